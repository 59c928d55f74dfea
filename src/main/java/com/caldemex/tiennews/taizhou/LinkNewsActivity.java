/*
 * Displays a news page from the "linkurl" extra in the SDK WebView and adds reader settings and
 * sharing. The settings popup changes text size and night mode. Both settings are stored as
 * strings under "font" and "night" and are re-read each time SetFontSize and initNight run. Night
 * mode is a dark window laid over the activity rather than a change to the page. Sharing builds a
 * dialog from the intent's title, image and share URL. When offline on creation, the activity
 * shows a toast and finishes before any of this is set up.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStream;

public class LinkNewsActivity extends Activity {

	WebView news_content;
	String title = "";
	String source = "";
	String modtime = "";
	String content = "";
	String collect = "";
	String iscomment = "";
	String videourl = "";
	String imgurl = "";
	String shareurl = "";
	
	private LayoutInflater inflater;
	private View view;
	private View tv_tips;
	
	private NetworkDetector cd;
	private Boolean isConnection = false;
	
	private TextView tv_newssetting;
	private int newsId;
	
	/**
	 * The last text-size level applied by SetFontSize, 0 to 4.
	 */
	private int mCurrentFont = 0;
	private boolean isNews;
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		inflater = getLayoutInflater();
		if(isConnection){
			
			view=inflater.inflate(R.layout.layout_linknews, null);
			setContentView(view);
			
			news_content = (WebView) view.findViewById(R.id.wv_content);
			tv_newssetting = (TextView) view.findViewById(R.id.tv_setting);
			
			tv_tips = inflater.inflate(R.layout.view_newstips, null);
			
			WebSettings webSettings = news_content.getSettings();
			webSettings.setJavaScriptEnabled(true);	
			news_content.setWebChromeClient(new WebChromeClient());
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			news_content.loadUrl(getIntent().getStringExtra("linkurl"));
			title = getIntent().getStringExtra("title");
			imgurl = getIntent().getStringExtra("imgurl");
			shareurl = getIntent().getStringExtra("shareurl");
			isNews = getIntent().getBooleanExtra("isNews",false);
			
			news_content.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
			
			tv_newssetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow();
				}
			});
			
			RelativeLayout btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);
			
			iv_share = (ImageView) view.findViewById(R.id.iv_share);
			iv_share.setOnClickListener(mGoShareSDK);
			
		}else{
			Toast.makeText(this, this.getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
			// Returning here matters: SetFontSize and initNight below use news_content, which is
			// only set when connected.
			return;
		}
		
		
		// Applying the saved text size and night mode after the page setup means each opened
		// article starts with the reader's stored choices.
		SetFontSize();
		initNight(true);
	}
	
	private ImageView iv_share;
	private View.OnClickListener mGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener mGoShareSDK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showShare();
		}
	};
	
	
	/**
	 * Decodes the ic_player drawable from its raw stream and passes it, with the given bitmap, to
	 * Utils.combineBitmap. The merged result is wrapped as a drawable for an ImageView.
	 */
	private Drawable combineBitmap(Bitmap bitmap) {
		Resources res = getResources();
		InputStream is = res.openRawResource(R.drawable.ic_player);
		BitmapDrawable bmpDraw = new BitmapDrawable(res,is);
		Bitmap ic_player = bmpDraw.getBitmap();
		return new BitmapDrawable(res, Utils.combineBitmap(bitmap,ic_player));
	}
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		// The share link prefers the "shareurl" extra and falls back to the page address that was
		// loaded.
		String newsurl = "";
		if(!Utils.isNullString(shareurl)){
			newsurl = shareurl;
		}else{
			newsurl = this.getIntent().getStringExtra("linkurl");
		}
		// A fixed logo image is used unless the intent supplied an image URL.
		String imageurl = "http://app.example/images/applogo.png";
		if(!Utils.isNullString(imgurl)){
			imageurl = imgurl;
		}
		
		oks.setNotification(R.drawable.ic_launcher, LinkNewsActivity.this.getString(R.string.app_name));		
		// With no title, the link itself becomes the share title; the comment field still receives
		// the raw title.
		if(Utils.isNullString(title)){
			oks.setTitle(newsurl);	
		}else{
			oks.setTitle(title);	
		}
		oks.setText(LinkNewsActivity.this.getString(R.string.news_share));	
		oks.setTitleUrl(newsurl);
		oks.setImageUrl(imageurl);
		oks.setUrl(newsurl);
		oks.setComment(title);
		oks.setSite(LinkNewsActivity.this.getString(R.string.app_name));
		oks.setSiteUrl(newsurl);
		oks.show(this);

	}
	
	private void showPopupWindow() {
		View contentView = inflater.inflate(R.layout.alert_newssetting, null);
		// The slider is four fifths of the window width and centred; for example, a
		// 1080-pixel-wide window gives 864 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getWindowsWidth(LinkNewsActivity.this)*4/5,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		SeekBar seekbar_def = (SeekBar) contentView.findViewById(R.id.seekbar_def);
		// Without a saved value the slider starts at 2, the same default SetFontSize uses, so the
		// slider and the page agree.
		if(Utils.getUserPreferencesItem(this.getApplicationContext(), "font") == null){
			seekbar_def.setProgress(2);
		}else{
			seekbar_def.setProgress(Integer.valueOf(Utils.getUserPreferencesItem(this.getApplicationContext(), "font")));
		}
		seekbar_def.setLayoutParams(lp);
		seekbar_def.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Each progress step is committed at once and applied to the page, so the text
				// resizes while the user drags.
				SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("font", Integer.toString(progress));
				editor.commit();
				SetFontSize();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		RelativeLayout parent = (RelativeLayout) contentView.findViewById(R.id.parent);
		LinearLayout ll_something = (LinearLayout) contentView.findViewById(R.id.ll_something);
		Button btn_night = (Button) contentView.findViewById(R.id.btn_night);
		// The label shows the mode a tap will switch to: the night-mode label while night is 0 or
		// unset, otherwise the day-mode label.
		if(Utils.getUserPreferencesItem(this.getApplicationContext(), "night") == null){
			btn_night.setText(getString(R.string.news_nightmode));
		}else{
			if(Integer.valueOf(Utils.getUserPreferencesItem(this.getApplicationContext(), "night")) == 0){
				btn_night.setText(getString(R.string.news_nightmode));
			}else{
				btn_night.setText(getString(R.string.news_whitemode));
			}
		}
		btn_night.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int night;
				if(Utils.getUserPreferencesItem(LinkNewsActivity.this.getApplicationContext(), "night") == null){
					night = 0;
				}else{
					night = Integer.valueOf(Utils.getUserPreferencesItem(LinkNewsActivity.this.getApplicationContext(), "night"));
				}
				
				// The flag toggles between 0 and 1, with unset treated as 0. initNight(false) then
				// adds or removes the overlay to match.
				if(night == 0){
					SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString("night", Integer.toString(1));
					editor.commit();
				}else{
					SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString("night", Integer.toString(0));
					editor.commit();
				}
				initNight(false);
			}
		});
		
		// swallows clicks so they do not reach the dismissing parent
		ll_something.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// The popup is full-screen and focusable, so a tap outside the inner panel lands on the
		// parent, whose listener dismisses it.
		final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch continue to the popup's own views instead of
				// being consumed here.
				return false;
			}
		});
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(news_content, 0, 0);
	}
	
	/**
	 * Maps the saved level to a text size: 0 smallest, 1 smaller, 2 normal (also the default when
	 * unset), 3 larger, 4 largest. Any other number leaves the current size unchanged. A
	 * non-numeric saved value makes Integer.valueOf throw.
	 */
	private void SetFontSize() {
		WebSettings webSettings = news_content.getSettings();
	
		int font_size;
		if(Utils.getUserPreferencesItem(this.getApplicationContext(), "font") == null){
			font_size = 2;
		}else{
			font_size = Integer.valueOf(Utils.getUserPreferencesItem(this.getApplicationContext(), "font"));
		}
		
		mCurrentFont = font_size;
		switch (font_size) {
			case 0:
				webSettings.setTextSize(WebSettings.TextSize.SMALLEST);// 最小
				break;
			case 1:
				webSettings.setTextSize(WebSettings.TextSize.SMALLER);// 较小
				break;
			case 2:
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);//正常
				break;
			case 3:
				webSettings.setTextSize(WebSettings.TextSize.LARGER);// 较大
				break;
			case 4:
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);// 最大
				break;
		}
	}
	/**
	 * Created once and reused, so the same view instance is added and removed across toggles.
	 */
	private TextView layer;
	private boolean layerAdded = false;
	private void initNight(boolean isFirst) {
		int night;
		if(Utils.getUserPreferencesItem(this.getApplicationContext(), "night") == null){
			night = 0;
		}else{
			night = Integer.valueOf(Utils.getUserPreferencesItem(this.getApplicationContext(), "night"));
		}
		
		if(layer == null){
			layer = new TextView(this.getApplicationContext());
			layer.setAlpha(0.6f);
			layer.setBackgroundColor(getResources().getColor(R.color.black));
		}
		
		// a translucent dark overlay over the whole window for night mode
		if(night == 1){
			// The overlay is neither focusable nor touchable, so taps and scrolls pass through to
			// the page while the 0.6-alpha black layer dims it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,  
                    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);  
			getWindowManager().addView(layer, lp); 
		}else{
			// On the first call nothing has been added, so removal is skipped. Later calls with
			// night 0 remove the layer added by an earlier toggle.
			if(!isFirst){
				getWindowManager().removeViewImmediate(layer);			
			}	
		}
	}
	
	/**
	 * Expects parameters in the order holder, image URL, Integer position. It rechecks the
	 * connection, which also updates isConnection, and downloads off the main thread.
	 * onPostExecute then overlays the play icon and stores the bitmap. A null result, after
	 * cancellation or while offline, leaves the image unchanged.
	 */
	class ImgUrlLoadTask extends AsyncTask<Object, Void, Bitmap> {
		ImgUrlHolder mHolder;
		int position;
		@Override
		protected Bitmap doInBackground(Object... holdparams) {
			if (isCancelled()) {
				return null;
			}
			Bitmap bitmap = null;
			mHolder = (ImgUrlHolder) (holdparams[0]);
			String imgurl = (String) holdparams[1];
			position = (Integer) holdparams[2];
			
			isConnection = cd.isConnectingToInternet();
			if(isConnection){
				bitmap = Utils.getHttpBitmap(imgurl, false);	
			}

			return bitmap;
		}
		
		private void cacheImage(int position, Bitmap bitmap){
			// m_caches has a single slot, so position must be 0.
			m_caches[position] = bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mHolder.m_videoimage.setImageDrawable(combineBitmap(bitmap));
				//缓存
				cacheImage(position, bitmap);
			}
		}
	}
	private class ImgUrlHolder {
		ImageView m_videoimage;
	}
	private Bitmap[] m_caches = new Bitmap[1];
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page is reloaded every time the activity pauses.
		news_content.reload();
	}
	private void addtips(){
		// Injects a script that appends a div with fixed text to the end of the page body.
		news_content.loadUrl("javascript:(function(){var div = document.createElement(\"div\"); div.innerText = \"helloworld\";document.body.appendChild(div);})();");
	}
}
