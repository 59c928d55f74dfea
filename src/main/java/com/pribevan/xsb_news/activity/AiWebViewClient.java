/*
 * Routes link loads from the search page's embedded web view. Links carrying the custom scheme
 * prefix are rewritten to https, passed to JumpUtils.activityJump and also loaded in place; other
 * non-http links go to TurnToUrlUtils.a, which may take them. The page-finished and error
 * callbacks keep the superclass behaviour and add a log line.
 */
package com.pribevan.xsb_news.activity;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.utils.TurnToUrlUtils;

class AiWebViewClient extends WebViewClient {

    /**
     * Activity handed to both jump helpers; the client holds it for as long as the client itself
     * is referenced.
     */
    final NewsSearchActivity activity;

    AiWebViewClient(NewsSearchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.e("webviewai", "PageFinished=" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e("webviewai", "WebResourceError=" + description+failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Log.e("webviewai", "onReceivedHttpError=" + request.toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        Log.e("webviewai", "WebResourceError=" + error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Uses contains rather than startsWith, so the prefix matches anywhere in the URL;
        // replaceFirst then rewrites only its first occurrence into https.
        if(url.contains("wangchao://")){
            url = url.replaceFirst("wangchao://","https://");
            Log.e("webviewai", "shouldOverrideUrlLoading=" + url);
            JumpUtils.activityJump(activity,url);
            // Returning true after both the jump and loadUrl marks the load as handled here, so
            // the view does not load the original custom-scheme URL itself.
            view.loadUrl(url);
            return true;
        }

        // Empty URLs and any URL starting with http, which includes https, skip the helper and get
        // the default handling; a non-http link is consumed only when TurnToUrlUtils.a returns
        // true.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            if (TurnToUrlUtils.a(url, activity))
                return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
