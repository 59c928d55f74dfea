/*
 * Keeps the pull-to-refresh list from taking horizontal swipes that start on the focus-image
 * ViewPager. A down event records whether it landed inside the pager's on-screen bounds. Later
 * moves that are more horizontal than vertical are then not intercepted.
 */
package com.caldemex.tiennews.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 头部带焦点图(ViewPager)的下拉刷新列表：在焦点图上横向滑动时列表不拦截，交给 ViewPager 翻页。
 */
public class MyFocusImage extends XListView {
	private ViewPager mViewPager;
	private float mDownX, mDownY;
	private boolean mOnPager;
	private final int[] mLoc = new int[2];

	public MyFocusImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 将列表的横向 Touch 事件交给焦点图 */
	public void setViewPager(ViewPager viewPager, ArrayList<Map<String, Object>> focusList) {
		mViewPager = viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so they compare directly with getLocationOnScreen.
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mOnPager = false;
			// With no pager set, or a pager that is not shown, no gesture counts as starting on
			// the pager.
			if (mViewPager != null && mViewPager.isShown()) {
				mViewPager.getLocationOnScreen(mLoc);
				mOnPager = mDownX >= mLoc[0] && mDownX < mLoc[0] + mViewPager.getWidth()
						&& mDownY >= mLoc[1] && mDownY < mLoc[1] + mViewPager.getHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: down at (100, 300) and a move to (160, 320) give 60 > 20, so the list
			// declines and the pager keeps the move; the list's own interception code does not see
			// that event.
			if (mOnPager && Math.abs(ev.getRawX() - mDownX) > Math.abs(ev.getRawY() - mDownY))
				return false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
