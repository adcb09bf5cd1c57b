/*
 * Sets up the shared title bar views found in the current activity. Both public overloads set the
 * title and back button through initLeftAndTitle. Each then shows one kind of right-hand control,
 * an image or text, and hides the other, and finally calls setRightVisible to set the visibility
 * of the right container. Every view lookup is null-checked, so layouts that lack part of the bar
 * still work.
 */
package com.syvafen.lhyz.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;

/**
 * 功能：公共标题栏（common_title）</br>
 * 左边返回按钮关闭当前界面，中间显示标题，右边显示图片或文字按钮（点击由界面自己处理）
 */
public class CommonTitleUtil {

	/**
	 * 右边显示图片
	 * 
	 * @param activity 当前界面
	 * @param title 标题
	 * @param rightResId 右边图片，0 为不显示图片
	 * @param isHideLeft 是否隐藏返回按钮（首页）
	 * @param isHideRight 是否隐藏右边按钮
	 */
	public static void initCommonTitle(Activity activity, String title, int rightResId, boolean isHideLeft,
			boolean isHideRight) {
		initLeftAndTitle(activity, title, isHideLeft);
		ImageView rightImageView = (ImageView) activity.findViewById(R.id.common_title_right_imageview);
		TextView rightTextView = (TextView) activity.findViewById(R.id.common_title_right_text);
		if (rightImageView != null) {
			// An id of 0 hides the image, but the container's own visibility still follows
			// isHideRight.
			if (rightResId != 0) {
				rightImageView.setImageResource(rightResId);
				rightImageView.setVisibility(View.VISIBLE);
			} else {
				rightImageView.setVisibility(View.GONE);
			}
		}
		if (rightTextView != null) {
			rightTextView.setVisibility(View.GONE);
		}
		// Runs last, so an INVISIBLE container hides whichever child was just made visible.
		setRightVisible(activity, isHideRight);
	}

	/**
	 * 右边显示文字
	 * 
	 * @param activity 当前界面
	 * @param title 标题
	 * @param rightText 右边文字，为空时不显示文字
	 * @param isHideLeft 是否隐藏返回按钮（首页）
	 * @param isHideRight 是否隐藏右边按钮
	 */
	public static void initCommonTitle(Activity activity, String title, String rightText, boolean isHideLeft,
			boolean isHideRight) {
		initLeftAndTitle(activity, title, isHideLeft);
		ImageView rightImageView = (ImageView) activity.findViewById(R.id.common_title_right_imageview);
		TextView rightTextView = (TextView) activity.findViewById(R.id.common_title_right_text);
		if (rightImageView != null) {
			rightImageView.setVisibility(View.GONE);
		}
		if (rightTextView != null) {
			// Null or empty text hides the text view instead of showing a blank label.
			if (!StringUtil.isEmpty(rightText)) {
				rightTextView.setText(rightText);
				rightTextView.setVisibility(View.VISIBLE);
			} else {
				rightTextView.setVisibility(View.GONE);
			}
		}
		setRightVisible(activity, isHideRight);
	}

	private static void initLeftAndTitle(final Activity activity, String title, boolean isHideLeft) {
		TextView titleView = (TextView) activity.findViewById(R.id.common_title_center_text);
		if (titleView != null) {
			titleView.setText(title);
		}
		View leftView = activity.findViewById(R.id.common_left_back);
		if (leftView != null) {
			if (isHideLeft) {
				// INVISIBLE keeps the button's space in the layout, and clearing the listener
				// stops a hidden button from closing the screen.
				leftView.setVisibility(View.INVISIBLE);
				leftView.setOnClickListener(null);
			} else {
				leftView.setVisibility(View.VISIBLE);
				leftView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back finishes the activity passed in, not one looked up later.
						activity.finish();
					}
				});
			}
		}
	}

	private static void setRightVisible(Activity activity, boolean isHideRight) {
		View rightView = activity.findViewById(R.id.common_title_right);
		if (rightView != null) {
			// INVISIBLE rather than GONE, so the right slot keeps its space.
			rightView.setVisibility(isHideRight ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
