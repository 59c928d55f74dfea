/*
 * Builds the newspaper entry screen. Each of the three paper images opens LinkSzbActivity with
 * that paper's title string and a fixed index-page address, and the user button opens
 * UserHomeActivity. The listeners are attached to the inflated view before it is set as the
 * content, and no other state is kept.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 
 * @ClassName: SzbActivity
 * @Description: entrance to the digital newspapers and the user home
 */
public class SzbActivity extends Activity {
	private LayoutInflater inflater;
	private View rootView;
	private ImageView iv_tzrb;
	private ImageView iv_tzwb;
	private ImageView iv_tzsb;
	private RelativeLayout btn_user;
	
	/**
	 * 初始化data
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		rootView = inflater.inflate(R.layout.fragment_szb, null);
		
		iv_tzrb = (ImageView) rootView.findViewById(R.id.iv_tzrb);
		// The "title" and "linkurl" extras are the only inputs the opened page gets, so the three
		// handlers differ only in those two values.
		iv_tzrb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SzbActivity.this, LinkSzbActivity.class);
				intent.putExtra("title", getString(R.string.szb_tzrb));
				intent.putExtra("linkurl", "http://paper.example/rbwap/paperindex.htm");
				startActivity(intent);
			}
		});
		iv_tzwb = (ImageView) rootView.findViewById(R.id.iv_tzwb);
		iv_tzwb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SzbActivity.this, LinkSzbActivity.class);
				intent.putExtra("title", getString(R.string.szb_tzwb));
				intent.putExtra("linkurl", "http://paper.example/wbwap/paperindex.htm");
				startActivity(intent);
			}
		});
		iv_tzsb = (ImageView) rootView.findViewById(R.id.iv_tzsb);
		iv_tzsb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SzbActivity.this, LinkSzbActivity.class);
				intent.putExtra("title", getString(R.string.szb_tzsb));
				intent.putExtra("linkurl", "http://paper.example/sbwap/paperindex.htm");
				startActivity(intent);
			}
		});
		
		// Unlike the paper images, this opens UserHomeActivity without extras.
		btn_user = (RelativeLayout) rootView.findViewById(R.id.btn_user);
		btn_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SzbActivity.this, UserHomeActivity.class);
				startActivity(intent);
			}
		});
		// The whole tree comes from the single inflated fragment_szb layout, whose views were
		// already looked up and wired above.
		this.setContentView(rootView);
	}
}
