/*
 * Checks the rules behind the points screens. It covers which goods the detail refuses to exchange
 * and why, and that a refused exchange changes nothing in the StandInServer store. It also checks
 * that the coupon list stops after its last page, what the screens do without a login, and that a
 * user with no score sees zero. The end of the list is reached by a synthesized pull-up gesture on
 * the real PullToRefreshListView.
 */
package com.syvafen.lhyz.ui.personal;

import static com.syvafen.lhyz.ui.personal.CreditJobsTest.open;
import static com.syvafen.lhyz.ui.personal.CreditJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.ui.personal.integral.IntegralCenterActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralDetailActivity;
import com.syvafen.lhyz.ui.personal.integral.MyExchageActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/**
 * The rules under the jobs: the exchange's checks, the end of the coupon list, login, a user with no
 * score.
 */
public class CreditRulesTest extends AppTestCase {

	/** The detail of a goods as the mall (or a push message) opens it. */
	private static IntegralDetailActivity detail(String id) {
		// Only the id is set, so the detail has to fetch the goods itself, as it would when opened
		// from a push message.
		IntegralItem item = new IntegralItem();
		item.setId(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralDetailActivity.class);
		intent.putExtra("integralItem", item);
		IntegralDetailActivity detail = start(IntegralDetailActivity.class, intent);
		// The exchanged count only appears once the goods has loaded.
		waitUntil(() -> shownText(detail).contains("已兑换"));
		return detail;
	}

	private static String score(String uid) {
		return Store.str(StandInServer.store().find("scores", "uid", uid), "score");
	}

	@Test
	public void exchangeChecksStatusPointsAndPhone() {
		login(PHONE, PASSWORD);
		// Each goods here is refused for a different reason, and the toast shows as soon as the
		// detail loads.
		String[][] closed = {{"1", "您已经兑换过该商品，不能重复兑换"}, {"3", "该商品已经全部兑换完了"},
				{"4", "该商品已经过期，不能兑换。"}};
		for (String[] goods : closed) {
			IntegralDetailActivity detail = detail(goods[0]);
			assertEquals(goods[1], lastToast());
			// A refused goods hides the bottom bar, so the exchange button cannot be pressed.
			assertEquals(View.GONE, detail.findViewById(R.id.buttom_view).getVisibility());
		}

		IntegralDetailActivity detail = detail("2");
		// Goods 2 costs 800 and has no limit on how many may exchange it.
		assertTrue(shownText(detail).contains("所需积分：\n800\n1已兑换\n剩余人数不限\n"));
		detail.findViewById(R.id.exchange_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
		// 500 points are short of 800, so the server refuses after the confirm.
		waitUntil(() -> "您的积分不足，无法兑换该商品".equals(lastToast()));
		assertFalse(detail.isFinishing());
		// A refused exchange leaves the score, the exchange rows and the stock exactly as they
		// were.
		assertEquals("500", score("1"));
		assertEquals(1, StandInServer.store().list("exchanges").size());
		assertEquals("1", Store.str(StandInServer.store().byId("mallgoods", "2"), "exnum"));

		// an account without a bound phone is sent to bind one first
		LHYZApplication.getInstance().loginUserItem.setTelphone("");
		// The phone check runs on the shared login user before any dialog, so the toast and the
		// bind screen follow the click at once.
		detail.findViewById(R.id.exchange_button).performClick();
		assertEquals("当前登录账号尚未绑定手机，请先绑定手机后才能进行下一步操作。", lastToast());
		assertEquals(BindTelphoneActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	/**
	 * Shared by every event of one gesture, since all of them must carry the down time of its
	 * ACTION_DOWN.
	 */
	private long downTime;

	private void touch(View view, int action, float y) {
		// x stays at 100 and meta state at 0; only the action and y change between events.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		// Returned to the pool that obtain takes events from.
		event.recycle();
	}

	/** A user's pull-up at the end of the list. */
	private void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Scrolling to the last row first puts the list at its end, where a pull-up asks for more
		// rows.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		downTime = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 400);
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 30 take y from 400 to 100, a 300-pixel upward pull; idling after each
			// lets the view handle it.
			touch(view, MotionEvent.ACTION_MOVE, 400 - 30 * i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		touch(view, MotionEvent.ACTION_UP, 100);
	}

	@Test
	public void code5081EndsTheCouponList() {
		login(PHONE, PASSWORD);
		MyCouponActivity screen = open(MyCouponActivity.class);
		View root = screen.getWindow().getDecorView();
		waitUntil(() -> rows(root, R.id.mycoupon_listview).getCount() == 3);
		pullUp((PullToRefreshListView) screen.findViewById(R.id.mycoupon_listview));
		// The pull-up asks for more, and the answer ends the list: the screen toasts that there is
		// no more data and the count stays at 3.
		waitUntil(() -> screen.getString(R.string.ysh_no_more_data).equals(lastToast()));
		assertEquals(3, rows(root, R.id.mycoupon_listview).getCount());
	}

	@Test
	public void loginRequired() {
		MyCouponActivity coupons = open(MyCouponActivity.class);
		waitUntil(() -> "请先登录".equals(lastToast()));
		assertEquals(0, rows(coupons.getWindow().getDecorView(), R.id.mycoupon_listview).getCount());
		MyExchageActivity exchanges = open(MyExchageActivity.class);
		// This toast has the same text as the first, so lastToast alone could not tell it apart;
		// the count of shown toasts does.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("请先登录", lastToast());
		assertEquals(0, rows(exchanges.getWindow().getDecorView(), R.id.myexchage_listview).getCount());

		// the mall lists its goods without a login, with no score, and the exchange asks for one
		IntegralCenterActivity mall = open(IntegralCenterActivity.class);
		waitUntil(() -> rows(mall.getWindow().getDecorView(), R.id.integral_listview).getCount() == 5);
		// Without a login the score line is hidden instead of showing zero.
		assertEquals(View.GONE, mall.findViewById(R.id.my_integral_textview).getVisibility());
		IntegralDetailActivity detail = detail("5");
		detail.findViewById(R.id.exchange_button).performClick();
		// The exchange of a logged-out user goes straight to login.
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void aUserWithNoScoreSeesZero() {
		login("13900000002", "654321");
		IntegralCenterActivity mall = open(IntegralCenterActivity.class);
		waitUntil(() -> mall.findViewById(R.id.my_integral_textview).getVisibility() == View.VISIBLE);
		// This user has no score, which the mall shows as 0.
		assertTrue(shownText(mall).contains("我的积分：\n0\n"));
	}
}
