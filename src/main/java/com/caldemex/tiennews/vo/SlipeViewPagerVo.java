/*
 * Holds a looping pager, its indicator dots and the index of the shown slide, and advances that
 * index with wraparound so a caller can step through the slides.
 */
package com.caldemex.tiennews.vo;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldemex.tiennews.control.LoopViewPager;

import java.util.List;

/**
 * 存放轮播图数据
 */
public class SlipeViewPagerVo {

	private LoopViewPager viewPager;
	private List<View> dots;
	private int currentItem;

	public SlipeViewPagerVo(LoopViewPager viewPager, List<View> dots, int currentItem) {
		super();
		this.viewPager = viewPager;
		this.dots = dots;
		this.currentItem = currentItem;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	/**
	 * The index wraps at dots.size(), so with 3 dots index 2 becomes 0; an empty dots list makes
	 * the modulo throw ArithmeticException.
	 */
	public void addCurrentItem() {
		if (viewPager.getChildCount() == 1) {
			currentItem = 0;
		} else
			currentItem = (currentItem + 1) % dots.size();

	}

	/**
	 * Leaves the pager and dots null, so set both before calling addCurrentItem.
	 */
	public SlipeViewPagerVo() {
		super();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(LoopViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public List<View> getDots() {
		return dots;
	}

	public void setDots(List<View> dots) {
		this.dots = dots;
	}

}
