/*
 * Draws its image normally and, when a non-empty text is set, darkens the whole view and writes
 * that text centred in white.
 */
package com.caldemex.tiennews.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在图片上盖一层半透明黑底并居中写字(如多图时的"+7")。
 */
public class ForegroundImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText;

	public ForegroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setforgroundText(String text) {
		mText = text;
		// invalidate asks for a redraw, so a new text shows without any other change to the view.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (TextUtils.isEmpty(mText))
			return;
		// Black at alpha 0x66 of 0xFF dims the image under the text.
		canvas.drawColor(0x66000000);
		mPaint.setTextSize(getHeight() / 4f);
		// ascent is negative, so this baseline centres the glyphs vertically; at height 200 the
		// text size is 50.
		canvas.drawText(mText, getWidth() / 2f, (getHeight() - mPaint.descent() - mPaint.ascent()) / 2, mPaint);
	}
}
