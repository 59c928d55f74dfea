/*
 * Grid cell view that inflates grid_item into itself and keeps its image view and selection-mark
 * view. setChecked records the flag and shows or hides the mark; setImg fills the image from a
 * Bitmap or a resource id.
 */
package com.caldemex.tiennews.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldemex.tiennews.taizhou.R;

public class PicSelectModel extends RelativeLayout {
	
	private ImageView mImgView = null;
	private ImageView mSecletView = null;
	private boolean mChecked;
	private Context mContext;
	
	public PicSelectModel(Context context) {
		this(context, null, 0);
	}

	public PicSelectModel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PicSelectModel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		// Attaches the inflated views to this layout, which must happen before findViewById can
		// find them.
		LayoutInflater.from(mContext).inflate(R.layout.grid_item, this);

		mImgView = (ImageView) findViewById(R.id.img_view);
		mSecletView = (ImageView) findViewById(R.id.select);
	}
		
	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
		mSecletView.setVisibility(mChecked ? View.VISIBLE : View.GONE);
		// Raises the mark above the image so that a visible mark is not drawn underneath it.
		mSecletView.bringToFront();
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public ImageView getmImgView() {
		return mImgView;
	}

	public void setImg(Bitmap bitmap){
		if(mImgView != null) mImgView.setImageBitmap(bitmap);
	}

	public void setImg(int resId){
		mImgView.setImageResource(resId);
	}
}
