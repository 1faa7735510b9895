/*
 * Keeps horizontal swipes inside the pager when it sits in a parent that also scrolls. Each
 * gesture starts by barring the parent from intercepting. A mostly horizontal move, such as 30
 * pixels across against 10 down, keeps the bar and clears the shared Constant.CanPull flag, while
 * a mostly vertical move lets the parent take over.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mobile.mes.util.Constant;

public class HomeViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;
	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_MOVE:
			float moveX = ev.getX();
			float moveY = ev.getY();
			if(Math.abs(moveX - mDownX) > Math.abs(moveY - mDownY)){
				Constant.CanPull = false;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			else
			{
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returning true whatever super reports keeps the rest of the gesture's events coming to
		// this view.
		return true;
	}

}
