/*
 * Checks three building blocks under the plain Robolectric runner. NetHandler turns a message's
 * what code and reply error into onSuccess, onFailed or a toast. The pull-to-refresh list turns
 * simulated drags into calls on its down or up listener, then resets. ListViewAdapter.setList
 * updates a ListView. The overridden callbacks all append to calls, a fresh builder for each test
 * instance, so the order and number of calls compare as one string. Every touch event of one drag
 * shares the down time that pull stores in downTime.
 */
package com.syvafen.lhyz.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.adapter.ListViewAdapter;
import com.syvafen.lhyz.widget.view.PullToRefreshBase;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules every screen rests on: NetHandler's dispatch, pull-to-refresh calling the right listener
 * and resetting on onRefreshComplete, ListViewAdapter.setList refreshing the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFoundationsTest {

	private final StringBuilder calls = new StringBuilder();

	/**
	 * A null error gives a message with no object, as for the network failure codes. Any other
	 * error gives a CommonResp whose msg is "msg " plus the error, so 5081 becomes "msg 5081".
	 */
	private Message reply(int what, String error) {
		CommonResp resp = new CommonResp();
		resp.setError(error);
		resp.setMsg("msg " + error);
		return Message.obtain(null, what, error == null ? null : resp);
	}

	@Test
	public void netHandlerDispatchesEachOutcome() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NetHandler handler = new NetHandler(activity) {
			@Override
			public void onSuccess(Message msg) {
				calls.append("success;");
			}

			@Override
			public void onFailed(String errCode, String errMsg, Message msg) {
				calls.append("failed ").append(errCode).append(' ').append(errMsg).append(';');
			}
		};
		// Under code 1000 only error 200 reaches onSuccess; 5081 reaches onFailed with its code
		// and message.
		handler.handleMessage(reply(1000, "200"));
		handler.handleMessage(reply(1000, "5081"));
		assertEquals("success;failed 5081 msg 5081;", calls.toString());

		// Codes 500, 2000 and -1 carry no reply, and each one shows its own string resource as a
		// toast.
		handler.handleMessage(reply(500, null));
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		handler.handleMessage(reply(2000, null));
		assertEquals(activity.getString(R.string.network_timeout), ShadowToast.getTextOfLatestToast());
		handler.handleMessage(reply(-1, null));
		assertEquals(activity.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
		// A 1000 message whose obj is a plain String is treated as an error, making the fourth
		// toast.
		handler.handleMessage(Message.obtain(null, 1000, "not a reply"));
		assertEquals("a reply that is no CommonResp is an error", 4, ShadowToast.shownToastCount());
	}

	private long downTime;

	private void touch(View view, int action, float y) {
		// The pointer x stays at 100 and only y moves, so each gesture is purely vertical.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void pull(View view, float fromY, float toY) {
		downTime = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, fromY);
		// Ten equal steps: 100 to 400 moves 30 at a time, through 130 and 160 up to 400. Idling
		// after each step lets posted work run between moves.
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		touch(view, MotionEvent.ACTION_UP, toY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A list adapter of the app's own kind over plain strings. */
	private static class TextAdapter extends ListViewAdapter<String> {
		TextAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new view for each row and ignores convertView; mContext and mList come from
			// ListViewAdapter.
			TextView view = new TextView(mContext);
			view.setText(mList.get(position));
			return view;
		}
	}

	@Test
	public void pullDownAndUpCallTheirListenerAndResetOnComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView pullView = new PullToRefreshListView(activity, null);
		activity.setContentView(pullView);
		ListView list = pullView.getRefreshableView();
		TextAdapter adapter = new TextAdapter(activity);
		list.setAdapter(adapter);
		adapter.setList(new ArrayList<String>(Arrays.asList("a", "b")));
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.append("down;");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.append("up;");
			}
		});
		// Runs pending main-looper work before the first drag.
		shadowOf(Looper.getMainLooper()).idle();

		pull(pullView, 100, 400);
		// This drag comes while the first refresh is still open, because onRefreshComplete has not
		// yet been called.
		pull(pullView, 100, 400);
		assertEquals("a second pull while refreshing is ignored", "down;", calls.toString());
		pullView.onRefreshComplete();
		shadowOf(Looper.getMainLooper()).idle();
		// After the reset, the list's first child is back to zero height.
		assertEquals(0, list.getChildAt(0).getHeight());

		// A 30-pixel pull is too short to start a refresh.
		pull(pullView, 100, 130);
		assertEquals("a short pull does nothing", "down;", calls.toString());
		// Dragging upward from 400 to 100 over the two-row list calls the up listener and leaves
		// the widget scrolled. onRefreshComplete then returns it to 0 without any idling.
		pull(pullView, 400, 100);
		assertEquals("down;up;", calls.toString());
		assertTrue(pullView.getScrollY() > 0);
		pullView.onRefreshComplete();
		assertEquals(0, pullView.getScrollY());
	}

	@Test
	public void setListRefreshesTheListShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		TextAdapter adapter = new TextAdapter(activity);
		list.setAdapter(adapter);
		List<String> rows = new ArrayList<String>(Arrays.asList("一", "二"));
		// After setList and an idle pass, the ListView counts both rows.
		adapter.setList(rows);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		// A new list replaces the old one rather than being appended: the count drops to 1, and
		// the only child shows the new text.
		adapter.setList(new ArrayList<String>(Arrays.asList("三")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals("三", ((TextView) list.getChildAt(0)).getText().toString());
	}
}
