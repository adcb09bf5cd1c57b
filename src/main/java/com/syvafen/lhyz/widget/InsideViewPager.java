/*
 * A ViewPager that forwards every touch to an optional GestureDetector and then decides, on each
 * move event, whether its parent may intercept the gesture. Between pages it keeps horizontal
 * drags and releases vertical ones. On the first and last pages it releases a drag that points
 * past the edge, so an outer scroller can take it. It always consumes the event after letting
 * ViewPager handle it.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 为Detector提供一个接口
 */
public class InsideViewPager extends ViewPager {

	private GestureDetector gestureScanner;

	private float mLastMotionX, mLastMotionY;
	/**
	 * Latches set once a drag on an edge page heads inward; they keep the gesture claimed until up
	 * or cancel.
	 */
	private boolean slidingRight = false, slidingLeft = false;
	private Context context;

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public InsideViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public void setDetector(GestureDetector dectector) {
		this.gestureScanner = dectector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureScanner != null) {
			gestureScanner.onTouchEvent(ev);
		}
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {// 按下
			// 记录按下的坐标
			getParent().requestDisallowInterceptTouchEvent(true);

			mLastMotionX = ev.getX();
			mLastMotionY = y;
			break;
		}
		case MotionEvent.ACTION_MOVE: {// 移动
			final float dx = x - mLastMotionX;
			final float xDiff = Math.abs(dx);
			final float yDiff = Math.abs(y - mLastMotionY);

			if (yDiff > xDiff) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			// On page 0, x falling from 300 to 280 sets slidingRight and the pager keeps the drag,
			// while x rising from the down point hands it to the parent. This check runs after the
			// vertical test and overrides it.
			if (this.getCurrentItem() == 0) {// 处于第一张位置
				if (mLastMotionX > ev.getX() || slidingRight) {
					// 处于第一张位置时向左滑动（翻向下一张）则禁止父类拦截
					slidingRight = true;
					mLastMotionX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (this.getCurrentItem() == getAdapter().getCount() - 1) {// 处于最后一张
				if (mLastMotionX < ev.getX() || slidingLeft) {
					slidingLeft = true;
					mLastMotionX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {// 抬起
			getParent().requestDisallowInterceptTouchEvent(false);

			mLastMotionX = ev.getX();
			slidingLeft = false;
			slidingRight = false;
			break;
		}
		}
		super.onTouchEvent(ev);
		return true;
	}

}
