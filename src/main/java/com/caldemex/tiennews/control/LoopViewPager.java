/*
 * Wraps page swipes at both ends by watching each gesture's horizontal travel. The down position
 * is stored; on release, a swipe beyond the touch slop outward from the last or first page jumps
 * to the other end, after ViewPager has handled the release.
 */
package com.caldemex.tiennews.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可循环的轮播图：在最后一页继续左滑回到第一页，在第一页右滑到最后一页。
 * 页号不做转换，getCurrentItem() 和 onPageSelected 仍是 0..n-1。
 */
public class LoopViewPager extends ViewPager {
	private final int mTouchSlop;
	private float mDownX;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int wrapTo = -1;
		// With no adapter or a single page, count stays below 2 and no wrap happens.
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && count > 1) {
			// 松手前还在首/尾页并向外滑，说明已到边界
			float dx = ev.getX() - mDownX;
			// Example: with 5 pages, on page 4 a release 100 px left of the down point jumps to 0;
			// on page 3 nothing happens here, since ViewPager turns the page itself.
			if (dx < -mTouchSlop && getCurrentItem() == count - 1)
				wrapTo = 0;
			else if (dx > mTouchSlop && getCurrentItem() == 0)
				wrapTo = count - 1;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Set after super, so ViewPager's own settling back onto the edge page does not override
		// the jump.
		if (wrapTo >= 0)
			setCurrentItem(wrapTo);
		return handled;
	}
}
