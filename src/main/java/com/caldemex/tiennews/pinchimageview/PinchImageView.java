package com.caldemex.tiennews.pinchimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：图片先居中适应屏幕，双指缩放(最多放大 4 倍)，单指拖动，单击交给 OnClickListener。
 */
public class PinchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private float mFitScale = 1f; // 适应屏幕时的缩放
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				float target = Math.max(mFitScale, Math.min(scale * detector.getScaleFactor(), mFitScale * MAX_SCALE));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}

	// 居中适应 View 大小
	private void fit() {
		Drawable d = getDrawable();
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	// 图片比 View 小时居中，比 View 大时不留空边
	private void apply() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		float dx = mRect.width() <= getWidth() ? (getWidth() - mRect.width()) / 2 - mRect.left
				: Math.max(getWidth() - mRect.right, Math.min(0, -mRect.left));
		float dy = mRect.height() <= getHeight() ? (getHeight() - mRect.height()) / 2 - mRect.top
				: Math.max(getHeight() - mRect.bottom, Math.min(0, -mRect.top));
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
