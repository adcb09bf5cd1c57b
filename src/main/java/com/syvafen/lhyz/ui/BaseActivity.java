/*
 * Base for the app's screens. onCreate sets the layout from getActivityLayout and then calls the
 * subclass hooks in a fixed order, and onResume records the activity in
 * GlobalVariable.currentActivity. It also holds shared comment-bar state: subclasses assign the
 * root and bar views, then call editTextListener and mRootViewListener to wire them; replyClick
 * switches to the reply bar and reSetEditText returns to the plain bar. For screens opened from a
 * push, getIntentPushFlagValue must run before lauchApp so that closing the screen opens
 * KindsMainActivity.
 */
package com.syvafen.lhyz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.CommentItem;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;

/**
 * 界面基类</br>
 * onCreate 中依次：设置布局、getBundle（取参数）、initViews（找控件）、bindListener（绑定事件）、initAdapter（设置适配器）</br>
 * 另含评论界面共用的评论栏和推送入口的返回处理
 */
public abstract class BaseActivity extends Activity {

	/** 推送打开界面时 intent 中的标记 */
	private static final String PUSH_FLAG = "pushFlag";

	/**
	 * Set to this in onCreate before any hook runs, so subclasses can use it in initViews and
	 * later.
	 */
	protected Context mContext;

	/** 图片加载器 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** 评论界面的根布局，用来判断键盘的弹出与收起 */
	protected View mRootView;
	/** 发表评论栏 */
	protected View sendCommentLayout;
	protected EditText sendCommentEditText;
	protected Button sendCommentButton;
	/** 回复某人的评论栏 */
	protected View sendCommentPeopleLayout;
	protected EditText sendCommentPeopleEditText;
	protected Button sendCommentPeopleButton;
	/** 被回复评论的id，为空表示发表评论 */
	protected String replyId = "";

	/** 是否由推送消息打开 */
	private boolean isFromPush = false;
	/** 键盘当前是否弹出 */
	private boolean isKeyboardShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(getActivityLayout());
		// 先取参数再找控件，控件与事件都就绪后再设置适配器
		getBundle();
		initViews();
		bindListener();
		initAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so it names whichever screen was last brought to the front.
		GlobalVariable.currentActivity = this;
	}

	/**
	 * 界面布局
	 */
	public abstract int getActivityLayout();

	/**
	 * 获取上个界面传递的参数（地图界面等不取参数的可不实现）
	 */
	public void getBundle() {
	}

	/**
	 * 初始化控件
	 */
	public abstract void initViews();

	/**
	 * 绑定事件
	 */
	public abstract void bindListener();

	/**
	 * 初始化适配器
	 */
	public abstract void initAdapter();

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 弹出软键盘
	 */
	public void showSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * dp 转 px
	 */
	public int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. At density 3.0, 5 dp gives 15.5 and
		// becomes 15, while 5.2 dp gives 16.1 and becomes 16.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 回复某条评论：切换到回复栏，提示回复谁，并弹出键盘
	 */
	public void replyClick(CommentItem item) {
		if (item == null || sendCommentPeopleLayout == null) {
			return;
		}
		// replyId is what marks the next send as a reply; reSetEditText sets it back to "".
		replyId = item.getId();
		sendCommentLayout.setVisibility(View.GONE);
		sendCommentPeopleLayout.setVisibility(View.VISIBLE);
		sendCommentPeopleEditText.setHint("回复 " + item.getUsername());
		sendCommentPeopleEditText.requestFocus();
		showSoftInputFromWindow();
	}

	/**
	 * 评论发表成功后清空输入，回到发表评论栏
	 */
	public void reSetEditText() {
		replyId = "";
		if (sendCommentEditText != null) {
			sendCommentEditText.setText("");
			hideSoftInputFromWindow(sendCommentEditText);
		}
		if (sendCommentPeopleEditText != null) {
			sendCommentPeopleEditText.setText("");
			hideSoftInputFromWindow(sendCommentPeopleEditText);
		}
		showSendCommentLayout();
	}

	/**
	 * 键盘上的发送键与对应的发送按钮相同
	 */
	public void editTextListener() {
		// Both pairs are optional: bindEditorSend skips any pair whose text field or button is
		// null.
		bindEditorSend(sendCommentEditText, sendCommentButton);
		bindEditorSend(sendCommentPeopleEditText, sendCommentPeopleButton);
	}

	private void bindEditorSend(EditText editText, final Button button) {
		if (editText == null || button == null) {
			return;
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 回车键会先后传来按下和抬起，只在按下时发送一次
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					// Consuming the key-up as well keeps it from reaching other handlers. A null
					// event, as sent for a soft-keyboard action, falls through and clicks.
					return true;
				}
				// performClick runs the button's own listener, so the send logic lives in one
				// place.
				button.performClick();
				return true;
			}
		});
	}

	/**
	 * 监听根布局的变化：回复时键盘收起，回到发表评论栏
	 */
	public void mRootViewListener() {
		if (mRootView == null) {
			return;
		}
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mRootView.getWindowVisibleDisplayFrame(r);
				// 可见区域比整个窗口矮出较多时，认为键盘弹出
				int heightDiff = mRootView.getRootView().getHeight() - (r.bottom - r.top);
				// A gap over 100 dp counts as the keyboard. For example, with a 1920 px root at
				// density 3.0 and a visible frame of 1000 px, the gap is 920 px, above 300 px, so
				// shown is true.
				boolean shown = heightDiff > dip2px(100);
				// Only the change from shown to hidden switches bars. A layout pass while the
				// keyboard stays up, or stays down, leaves the current bar alone.
				if (isKeyboardShown && !shown) {
					showSendCommentLayout();
				}
				// Stored on each pass so the next layout compares against this one.
				isKeyboardShown = shown;
			}
		});
	}

	private void showSendCommentLayout() {
		if (sendCommentPeopleLayout != null) {
			sendCommentPeopleLayout.setVisibility(View.GONE);
		}
		if (sendCommentLayout != null) {
			sendCommentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 读取是否由推送消息打开
	 */
	public void getIntentPushFlagValue() {
		// The extra's value must be the text "pushFlag" itself; a missing extra or any other value
		// leaves isFromPush false.
		isFromPush = PUSH_FLAG.equals(getIntent().getStringExtra(PUSH_FLAG));
	}

	/**
	 * 标题栏返回键按返回键处理（推送打开时回到首页）
	 */
	public void initPushBackView() {
		bindPushBack(R.id.common_left_back);
	}

	/**
	 * 标题栏左边区域按返回键处理（推送打开时回到首页）
	 */
	public void initPushLeftView() {
		// Only one of the two views is bound, chosen by whether the layout contains
		// common_title_left.
		if (findViewById(R.id.common_title_left) != null) {
			bindPushBack(R.id.common_title_left);
		} else {
			// 标题栏没有单独的左边区域时用返回键
			bindPushBack(R.id.common_left_back);
		}
	}

	private void bindPushBack(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click goes through onBackPressed, so a subclass override of the back key
					// also applies to the title-bar button.
					onBackPressed();
				}
			});
		}
	}

	/**
	 * 推送打开的界面关闭后进入首页，而不是直接退出
	 */
	public void lauchApp() {
		// Does nothing unless getIntentPushFlagValue has already found the push flag.
		if (isFromPush) {
			Intent intent = new Intent(this, KindsMainActivity.class);
			// CLEAR_TOP removes the screens above an existing KindsMainActivity in its task before
			// it is shown.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
