/*
 * A ViewPager that pauses and resumes an auto-scroll driven by an outside Handler. On touch down
 * it marks the pager as held and drops every pending handler message. On up or cancel it marks it
 * running again and posts message 1. State is shared through static GlobalVariable flags, so other
 * code sees the latest touch. Without setHandler, only the flags change.
 */
package com.syvafen.lhyz.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.util.Util;

/** 
 * 按下时暂停handler的消息，抬起时重新发送消息
 *  
 */
public class UninterceptableViewPager extends ViewPager {
	private static String TAG = Util.makeLogTag(UninterceptableViewPager.class);
	public static boolean isMove = true;
	private Handler handler;
	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setHandler(Handler p_handler){
		handler = p_handler;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			GlobalVariable.isViewPagerRun=false;
			GlobalVariable.isViewPagerDown=true;
			if(handler!=null){
				// Passing null removes every pending message and Runnable on this handler, not
				// only auto-scroll ones.
				handler.removeCallbacksAndMessages(null);
			}
		}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			GlobalVariable.isViewPagerRun=true;
			GlobalVariable.isViewPagerDown=false;
			// Clearing before sending leaves exactly one message 1 queued, which restarts
			// auto-scrolling. Only DOWN, UP and CANCEL change state.
			if(handler!=null){
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(1);
			}
		}
		// Touches still reach ViewPager, so manual swiping keeps working while auto-scroll is
		// paused.
		return super.onTouchEvent(ev);
	}
	
	
}
