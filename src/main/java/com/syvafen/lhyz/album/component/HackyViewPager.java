/*
 * Passes touch interception to ViewPager, but when the superclass throws IllegalArgumentException
 * the event is not intercepted and stays with the child; all other results pass through unchanged.
 */
package com.syvafen.lhyz.album.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager：双指缩放时ViewPager拦截触摸会因手指序号抛出IllegalArgumentException，这里吞掉它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
