/*
 * Shows a web page from the "linkurl" extra in a WebView with DOM storage and geolocation enabled,
 * and keeps its own stack of visited URLs alongside the WebView history. Each link followed inside
 * the view is pushed on the stack. The on-screen back button and the hardware back key both pop
 * the stack while stepping the WebView back, until only the first page is left. Geolocation
 * requests from a page are answered through a dialog. When offline on creation, the activity shows
 * a toast and finishes.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.NetworkDetector;

import java.util.Stack;

public class LinkActivity extends Activity {

	WebView adv_content;
	TextView adv_title;
	
	private NetworkDetector cd;
	private Boolean isConnection = false;
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		if(isConnection){
			setContentView(R.layout.layout_link);
			adv_content = (WebView) findViewById(R.id.wv_content);
			adv_title = (TextView) findViewById(R.id.tv_detail);
			if(getIntent().getStringExtra("title") != null && !"".equals(getIntent().getStringExtra("title"))){
				adv_title.setText(getIntent().getStringExtra("title"));
			}
			WebSettings webSettings = adv_content.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setGeolocationEnabled(true);
			adv_content.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onGeolocationPermissionsHidePrompt() {
					super.onGeolocationPermissionsHidePrompt();
				}
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
					new AlertDialog.Builder(LinkActivity.this)
							.setMessage(origin + " 请求获取您的位置信息")
							.setCancelable(false)
							.setPositiveButton("允许", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, true, false);
								}
							})
							.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									callback.invoke(origin, false, false);
								}
							})
							.show();
				    super.onGeolocationPermissionsShowPrompt(origin, callback); 
				}
			});
			adv_content.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The cache is cleared on every followed link, before that link is loaded.
					adv_content.clearCache(true);
					view.loadUrl(url);
					loadUrlStack.push(url);
					return true;
				}
			});
			adv_content.loadUrl(getIntent().getStringExtra("linkurl"));
			// The first page is pushed too, so the stack size is 1 on the starting page. After
			// following one link it is 2, and a back press returns it to 1.
			loadUrlStack.push(getIntent().getStringExtra("linkurl"));
			
			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);
			
		}else{
			Toast.makeText(this, this.getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Initialized with the instance, so it exists even when onCreate finishes early; it then stays
	 * empty, and the back key falls through to the default handling.
	 */
	private Stack<String> loadUrlStack = new Stack<String>();
	private View.OnClickListener mGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps back only when the WebView has history and the stack holds more than the
			// starting URL; otherwise the activity closes.
			if(adv_content.canGoBack() && loadUrlStack.size() > 1){
				adv_content.goBack();
				loadUrlStack.pop();
			}else{
				finish();						
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key handler relies on the stack size alone. With one entry left, the key goes to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (loadUrlStack.size() > 1)) {   
            adv_content.goBack();
            loadUrlStack.pop();
            return true;
        } 
		return super.onKeyDown(keyCode, event);
	}
	
	
}
