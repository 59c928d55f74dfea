/*
 * Displays an external page inside a WebView, taking the address from the "linkurl" intent extra
 * and an optional heading from the "title" extra. The network is checked once, on creation.
 * Without a connection the activity shows a toast and closes before any layout is set, so the view
 * fields stay null.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.NetworkDetector;

public class AdvActivity extends Activity {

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
			
			setContentView(R.layout.layout_adv);
			
			adv_content = (WebView) findViewById(R.id.wv_content);
			adv_title = (TextView) findViewById(R.id.adv_title);
			
			
			// An empty or missing title keeps whatever heading the layout defines.
			if(getIntent().getStringExtra("title") != null && !"".equals(getIntent().getStringExtra("title"))){
				adv_title.setText(getIntent().getStringExtra("title"));
			}
			
			WebSettings webSettings = adv_content.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			adv_content.loadUrl(getIntent().getStringExtra("linkurl"));
			adv_content.setWebChromeClient(new WebChromeClient());
			// Loading the URL into the same view and returning true keeps followed links inside
			// this WebView instead of handing them to another app.
			adv_content.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			// Back closes the activity directly; it does not step through the page history.
			btn_back.setOnClickListener(mGoBack);
			
		}else{
			Toast.makeText(this, this.getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	private View.OnClickListener mGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
