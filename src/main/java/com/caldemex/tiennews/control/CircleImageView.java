/*
 * Draws the normal image into an offscreen layer, then keeps only the pixels inside the largest
 * centred circle by drawing a DST_IN mask over them.
 */
package com.caldemex.tiennews.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：照常画出任何 Drawable(包括 Glide 渐显用的 TransitionDrawable)，再用圆形遮罩裁掉四角。
 */
public class CircleImageView extends ImageView {
	private final Paint mMask = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer limits DST_IN to this view's own pixels; drawing straight onto the
		// canvas would also erase whatever lies behind the corners.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// Must come after super.onDraw: a 100×60 view keeps a circle of radius 30 centred at (50,
		// 30).
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mMask);
		canvas.restoreToCount(layer);
	}
}
