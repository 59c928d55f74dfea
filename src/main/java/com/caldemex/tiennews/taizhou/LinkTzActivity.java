/*
 * Shows a web page whose address arrives in the intent extra linkurl, with an optional title extra
 * above it. When onCreate finds no network, it shows a toast and finishes without setting a
 * layout. Otherwise it sets up the WebView for JavaScript, zoom, DOM storage and geolocation, and
 * keeps every link click inside the same view. The Back key and the on-screen back button follow
 * one rule: step back in the WebView's history, and close the activity only when there is no
 * earlier page.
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

public class LinkTzActivity extends Activity {
	WebView adv_content;
	TextView adv_title;
	private NetworkDetector cd;
	private Boolean isConnection = false;

	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cd = new NetworkDetector(this);
		// Connectivity is checked once, at creation, and losing the network later does not close
		// the page.
		isConnection = cd.isConnectingToInternet();

		if (isConnection) {
			setContentView(R.layout.layout_link);
			adv_content = (WebView) findViewById(R.id.wv_content);
			adv_title = (TextView) findViewById(R.id.tv_detail);
			// The title is replaced only when the extra is non-null and non-empty; otherwise the
			// layout's own text stays.
			if (getIntent().getStringExtra("title") != null
					&& !"".equals(getIntent().getStringExtra("title"))) {
				adv_title.setText(getIntent().getStringExtra("title"));
			}
			WebSettings webSettings = adv_content.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			// webView 定位问题
			webSettings.setDomStorageEnabled(true);
			// 启用地理定位
			webSettings.setGeolocationEnabled(true);

			adv_content.setWebChromeClient(new WebChromeClient() {
				public void onGeolocationPermissionsHidePrompt() {
					super.onGeolocationPermissionsHidePrompt();
				}

				// Asks the user on each request: OK grants the origin, while Cancel or dismissing
				// the dialog denies it. The last argument false means the choice is not retained,
				// so the same origin is asked again next time.
				public void onGeolocationPermissionsShowPrompt(final String origin,
						final GeolocationPermissions.Callback callback) {
					new AlertDialog.Builder(LinkTzActivity.this)
							.setMessage("是否允许 " + origin + " 获取您的位置？")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											callback.invoke(origin, true, false);
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											callback.invoke(origin, false, false);
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									callback.invoke(origin, false, false);
								}
							})
							.show();
				}
			});

			adv_content.setWebViewClient(new WebViewClient() {
				// Returning true after loadUrl keeps navigation inside this WebView rather than
				// leaving it to the system. The cache, including disk files, is cleared before
				// each such navigation.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					adv_content.clearCache(true);
					view.loadUrl(url);
					return true;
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

	/**
	 * Consumes Back in every case, so the system default of closing at once never runs for that
	 * key. Other keys fall through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (adv_content.canGoBack()) {
				adv_content.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the same history-first rule as onKeyDown, bound to the layout's btn_back.
	 */
	private View.OnClickListener mGoBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 返回前一个页面
			if (adv_content.canGoBack()) {
				adv_content.goBack();
			} else {
				// 退出当前activity
				finish();
			}

		}
	};

}
