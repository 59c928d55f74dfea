/*
 * Lets the user reorder cells by long-pressing one and dragging it. The long-click handler
 * snapshots the cell into a bitmap and hides it; onTouchEvent reports each new cell the finger
 * enters and follows the moved item to its new position; dispatchDraw paints the bitmap under the
 * finger. Both touch methods refresh mX and mY, so the long-click handler, which gets no event,
 * knows where the finger is. Dropping clears the drag and shows every cell again.
 */
package com.caldemex.tiennews.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 可拖动排序的格子(全高，放在 ListView 头部或 ScrollView 里)。
 * 长按一格开始拖动，手指经过别的格子时回调 OnItemMoveListener.onItemMove(from, to)，
 * 由调用者移动数据并 notifyDataSetChanged()；松手结束。
 * 内部使用 OnItemLongClickListener，调用者不要再设置它。
 */
public class DragGrid extends MyGridView {
	private OnItemMoveListener mMoveListener;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap; // 跟随手指的格子图像
	private float mDragX, mDragY; // 手指相对格子左上角的位置
	private float mX, mY;
	private final Paint mPaint = new Paint();

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 180 of 255 makes the floating copy partly see-through.
		mPaint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a move listener a long press starts no drag and is reported as
				// unhandled.
				if (mMoveListener == null)
					return false;
				mDragPosition = position;
				// The finger's offset inside the cell keeps the bitmap from jumping so that its
				// corner sits at the touch point.
				mDragX = mX - view.getLeft();
				mDragY = mY - view.getTop();
				mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(mDragBitmap));
				view.setVisibility(INVISIBLE);
				// Stops a scrolling parent from taking over the gesture while the cell is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
		});
	}

	public void setOnItemMoveListener(OnItemMoveListener listener) {
		mMoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mX = ev.getX();
		mY = ev.getY();
		// Once a drag is active the grid keeps every later event for itself instead of passing it
		// to the cells.
		return mDragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mX = ev.getX();
		mY = ev.getY();
		if (mDragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition((int) mX, (int) mY);
			if (to != INVALID_POSITION && to != mDragPosition) {
				mMoveListener.onItemMove(mDragPosition, to);
				// The listener has just moved the dragged item to to, so the drag now follows it
				// there: dragging from 2 over 5 calls onItemMove(2, 5), and later moves compare
				// against 5.
				mDragPosition = to;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared before hideDragged, so no child matches and all of them become visible.
			mDragPosition = INVALID_POSITION;
			hideDragged(); // 全部显示
			mDragBitmap = null;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// A data change lays out and rebinds the children to new positions, so the hidden cell
		// must be chosen again by position.
		if (mDragBitmap != null)
			hideDragged();
	}

	// 数据移动后重新排列，只隐藏拖动中的那一格
	private void hideDragged() {
		// getFirstVisiblePosition plus the child index turns a child slot into an adapter
		// position.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mDragPosition ? INVISIBLE : VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the floating copy appears above them.
		super.dispatchDraw(canvas);
		if (mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, mX - mDragX, mY - mDragY, mPaint);
	}

	/** 拖动经过别的格子时回调，调用者把 from 的数据移到 to */
	public interface OnItemMoveListener {
		void onItemMove(int from, int to);
	}
}
