/*
 * Keeps two edge shade views in step with the scroll position. setParam stores the content row and
 * the shades. updateShade then runs after every scroll change and every layout, so the shades
 * follow both scrolling and changes in content width.
 */
package com.caldemex.tiennews.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 栏目条：滚动时左边还有内容就显示左阴影，右边还有内容就显示右阴影。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private View mContent;
	private ImageView mShadeLeft, mShadeRight;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** rlColumn 可以为 null；左右阴影可以是同一个 View */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, RelativeLayout rlColumn) {
		mContent = content;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
		updateShade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade();
	}

	private void updateShade() {
		// Before setParam is called there is nothing to measure, so the shades are left as they
		// are.
		if (mContent == null)
			return;
		int x = getScrollX();
		if (mShadeLeft != null)
			mShadeLeft.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		// Example: content 1000 px wide in a 400 px view at scrollX 600 reaches 1000, which is not
		// less than 1000, so the right shade hides. If both shades are the same view, this
		// right-hand rule is applied last and wins.
		if (mShadeRight != null)
			mShadeRight.setVisibility(x + getWidth() < mContent.getWidth() ? VISIBLE : INVISIBLE);
	}
}
