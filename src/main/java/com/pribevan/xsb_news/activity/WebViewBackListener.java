/*
 * Click listener that moves the search activity's web view back one page in its history.
 */
package com.pribevan.xsb_news.activity;

import android.view.View;

class WebViewBackListener implements View.OnClickListener{

    final NewsSearchActivity activity;

    WebViewBackListener(NewsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.goBack();
    }

}
