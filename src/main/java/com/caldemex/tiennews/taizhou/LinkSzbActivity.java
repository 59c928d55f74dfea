/*
 * Shows the web page named by the "linkurl" extra in a WebView, with the "title" extra as the
 * header text when that extra is present. The page loads only when NetworkDetector reports a
 * connection. Otherwise the activity shows a toast and finishes. JavaScript, zoom controls, DOM
 * storage and geolocation are enabled. Each location request from a page gets a non-cancelable
 * allow/deny dialog. Links tapped inside the page load in the same WebView. The hardware back key
 * and the on-screen back button follow one rule: close the activity when the current URL contains
 * "node", otherwise step back through the WebView history.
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
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.NetworkDetector;

public class LinkSzbActivity extends Activity {

	WebView adv_content;

	TextView adv_title;
	
	private NetworkDetector networkDetector;

	/**
	 * Set once in onCreate. When it is false, no layout is set and adv_content stays null.
	 */
	private Boolean isConnection = false;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		networkDetector = new NetworkDetector(this);
		isConnection = networkDetector.isConnectingToInternet();
		if (isConnection) {
			
			setContentView(R.layout.layout_link);

			this.adv_content = (WebView) findViewById(R.id.wv_content);

			this.adv_title = (TextView) findViewById(R.id.tv_detail);
			
			// The title is replaced only when the extra is non-null and non-empty. Otherwise the
			// layout's own text stays.
			if(getIntent().getStringExtra("title")!=null&&!"".equals(getIntent().getStringExtra("title"))){
				adv_title.setText(getIntent().getStringExtra("title"));
			}

			final WebSettings webSettings = adv_content.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDomStorageEnabled(true);
			// 启用地理定位
			webSettings.setGeolocationEnabled(true);
			adv_content.setWebChromeClient(new WebChromeClient() {

				public void onGeolocationPermissionsHidePrompt() {
					super.onGeolocationPermissionsHidePrompt();
				}

				public void onGeolocationPermissionsShowPrompt(final String origin,
						final GeolocationPermissions.Callback callback) {
					new AlertDialog.Builder(LinkSzbActivity.this)
							.setMessage(origin + " 请求获取您的位置信息")
							.setCancelable(false)
							.setPositiveButton("允许", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The third argument (retain) is false, so the answer is not
									// remembered and the page is asked again on its next request.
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
			adv_content.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Clears the cache, including disk files, before every in-page navigation. The
					// new URL is then loaded here, so pages never open in an outside browser.
					adv_content.clearCache(true);
					view.loadUrl(url);
					return true; // 默认返回false，用系统WebView加载,返回true，用户必须自己处理

				}
			});

			adv_content.loadUrl(getIntent().getStringExtra("linkurl"));
			
			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);
		
		} else {
			Toast.makeText(this, getString(R.string.not_connect),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回事件
		if ((keyCode == KeyEvent.KEYCODE_BACK) && adv_content.canGoBack()) {
			WebBackForwardList webBackForwardList = adv_content
					.copyBackForwardList();
			// Example: if the current item is ".../zhuanti/node_21260.htm", its URL contains
			// "node", so back closes the activity instead of returning to earlier pages.
			if (webBackForwardList.getSize() > 0) {
				if (webBackForwardList.getCurrentItem().getUrl()
						.contains("node")) {
					finish();
				} else {
					adv_content.goBack();
				}

			} else {
				finish();
			}
			// Consuming the key stops the default back handling from also finishing the activity
			// after goBack.
			return true;
		}
		// Reached when there is no WebView history or for any other key. For back, the default
		// handling finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses the same "node" rule as onKeyDown; without history it ends the activity.
	 */
	private View.OnClickListener mGoBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WebBackForwardList webBackForwardList = adv_content
					.copyBackForwardList();
			if (adv_content.canGoBack() && webBackForwardList.getSize() > 0) {
				if (webBackForwardList.getCurrentItem().getUrl()
						.contains("node")) {
					finish();
				} else {
					adv_content.goBack();
				}

			} else {
				finish();
			}

		}
	};

}
