/*
 * Implements a sliding drawer whose handle and content are children found by id after inflation.
 * Clicking the handle toggles the content between GONE and VISIBLE, and that visibility is the
 * only record of whether the drawer is open. setOpen decides whether to animate, and startSlide
 * slides the panel over the content's size. finishSlide ends every change: it hides the content
 * when closing, swaps the handle background and calls the listener.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.syvafen.lhyz.R;

/**
 * 滑动抽屉：由把手（handle）和内容（content）两个子视图组成，点击把手展开或收起内容，
 * position决定从哪一边滑出。初始为收起状态。
 */
public class Panel extends LinearLayout {

	/**
	 * Values of the position attribute: TOP and LEFT drawers slide toward negative offsets, BOTTOM
	 * and RIGHT toward positive ones.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	private int mPosition;
	private int mDuration;
	private boolean mLinearFlying;
	/** 内容占父视图的比例，0表示按内容自身大小 */
	private float mWeight;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private int mHandleId;
	private int mContentId;

	private View mHandle;
	private View mContent;
	/**
	 * True from the start of an animated change until finishSlide runs, so clicks during a slide
	 * are ignored.
	 */
	private boolean mAnimating;
	private OnPanelListener mOnPanelListener;

	/**
	 * 展开、收起的回调
	 */
	public static interface OnPanelListener {

		public void onPanelClosed(Panel panel);

		public void onPanelOpened(Panel panel);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		mPosition = a.getInteger(R.styleable.Panel_position, BOTTOM);
		mLinearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		mWeight = a.getFloat(R.styleable.Panel_weight, 0f);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		// Both ids are required because onFinishInflate looks the children up by them.
		if (mHandleId == 0 || mContentId == 0) {
			throw new IllegalArgumentException("Panel needs the handle and content attributes");
		}
		// Top and bottom drawers stack the handle and content vertically; left and right drawers
		// place them side by side.
		setOrientation(isVertical() ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("Panel has no child with the handle or content id");
		}
		// 把手在朝外的一边：上/左抽屉的把手在内容之后，下/右抽屉的把手在内容之前
		removeView(mHandle);
		if (mPosition == TOP || mPosition == LEFT) {
			addView(mHandle);
		} else {
			addView(mHandle, 0);
		}
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
		// The panel starts closed, because hiding the content here is what isOpen reads.
		mContent.setVisibility(View.GONE);
		updateHandle();
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mOnPanelListener = listener;
	}

	private boolean isOpen() {
		return mContent.getVisibility() == View.VISIBLE;
	}

	private boolean isVertical() {
		return mPosition == TOP || mPosition == BOTTOM;
	}

	/**
	 * 展开或收起；状态改变后回调OnPanelListener，已是该状态或正在滑动时不做任何事
	 */
	public void setOpen(final boolean open, boolean animate) {
		if (open == isOpen() || mAnimating) {
			return;
		}
		if (open) {
			// Opening makes the content visible before animating, so it gets laid out and has a
			// size to slide over.
			mContent.setVisibility(View.VISIBLE);
		}
		// When animation is off, the panel has no window, or it is not shown, the state changes at
		// once and the listener is still called.
		if (!animate || getWindowToken() == null || !isShown()) {
			finishSlide(open);
			return;
		}
		mAnimating = true;
		// For opening, the listener removes itself on its first call, so the slide starts only
		// once and only after the content has a size.
		if (open) {
			// 等内容完成布局、拿到尺寸后再开始滑动
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);
					startSlide(true);
					return true;
				}
			});
		} else {
			startSlide(false);
		}
	}

	private void startSlide(final boolean open) {
		// For example, a bottom drawer with 300 px of content opens from 300 to 0 and closes from
		// 0 to 300; a top drawer uses -300 instead.
		int size = isVertical() ? mContent.getHeight() : mContent.getWidth();
		int offset = (mPosition == TOP || mPosition == LEFT) ? -size : size;
		float from = open ? offset : 0;
		float to = open ? 0 : offset;
		// The animation runs on the whole Panel, so the handle moves together with the content.
		Animation animation = isVertical() ? new TranslateAnimation(0, 0, from, to)
				: new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(mDuration);
		// fillAfter holds the end position until onAnimationEnd clears it, so a closing drawer
		// does not jump back before its content is hidden.
		animation.setFillAfter(true);
		if (mLinearFlying) {
			animation.setInterpolator(new LinearInterpolator());
		} else {
			animation.setInterpolator(new DecelerateInterpolator());
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				finishSlide(open);
			}
		});
		startAnimation(animation);
	}

	private void finishSlide(boolean open) {
		mAnimating = false;
		// Content is hidden only after the closing slide, so it stays visible while it moves out.
		if (!open) {
			mContent.setVisibility(View.GONE);
		}
		updateHandle();
		if (mOnPanelListener != null) {
			if (open) {
				mOnPanelListener.onPanelOpened(this);
			} else {
				mOnPanelListener.onPanelClosed(this);
			}
		}
	}

	/**
	 * 把手背景随状态切换
	 */
	private void updateHandle() {
		Drawable drawable = isOpen() ? mOpenedHandle : mClosedHandle;
		if (drawable != null) {
			// A missing drawable leaves the current background unchanged.
			mHandle.setBackgroundDrawable(drawable);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 指定了weight时，内容占父视图可用大小的weight倍
		if (mWeight > 0 && mContent != null) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			if (isVertical()) {
				// For example, a weight of 0.5 with an 800 px height spec sets the content to 400
				// px; the layout params are rewritten before every measure.
				lp.height = (int) (MeasureSpec.getSize(heightMeasureSpec) * mWeight);
			} else {
				lp.width = (int) (MeasureSpec.getSize(widthMeasureSpec) * mWeight);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
