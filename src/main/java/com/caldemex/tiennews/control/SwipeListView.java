package com.caldemex.tiennews.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.caldemex.tiennews.xlist.XListView;

/**
 * 行向左滑动露出右侧按钮(item_right)的下拉刷新列表。
 * 行是横向 LinearLayout：item_left 占满宽度，item_right 宽 getRightViewWidth()，放在屏幕右侧之外，
 * 滑动时整行 scrollTo 露出 item_right。
 */
public class SwipeListView extends XListView {
	private int mRightViewWidth;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private View mRow; // 按下的行
	private View mOpened; // 已展开的行
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density); // 默认 80dp
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRightViewWidth(int width) {
		mRightViewWidth = width;
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** 删除后收起展开的行 (view 可以为 null) */
	public void deleteItem(View view) {
		if (view != null)
			view.scrollTo(0, 0);
		close();
	}

	private void close() {
		if (mOpened != null)
			mOpened.scrollTo(0, 0);
		mOpened = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	// 处理横向滑动，正在滑动行时返回 true
	private boolean swipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int pos = pointToPosition((int) mDownX, (int) mDownY);
			mRow = pos >= getHeaderViewsCount() && pos < getCount() - getFooterViewsCount()
					? getChildAt(pos - getFirstVisiblePosition()) : null;
			if (mOpened != null && mOpened != mRow)
				close();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && mRow != null) {
				if (Math.abs(dy) > mTouchSlop) {
					mRow = null; // 纵向滚动，不再横滑
					close();
				} else if (Math.abs(dx) > mTouchSlop) {
					mSwiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mSwiping) {
				int start = mRow == mOpened ? mRightViewWidth : 0;
				mRow.scrollTo((int) Math.max(0, Math.min(mRightViewWidth, start - dx)), 0);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping)
				return false;
			mSwiping = false;
			boolean open = mRow.getScrollX() > mRightViewWidth / 2;
			mRow.scrollTo(open ? mRightViewWidth : 0, 0);
			mOpened = open ? mRow : null;
			return true;
		}
		return mSwiping;
	}
}
