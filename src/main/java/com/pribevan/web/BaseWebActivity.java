/*
 * Hosts a web page in a BaseWebView and links it to the presenter, two JavaScript bridges (the
 * JsProxy and the NewsJavaScriptObjectInterface), the title bar and the status bar. initView reads
 * the Intent, which gives the close-page count, the news bean, the sign flag, and the URL with its
 * query flags. It then sets up the web view and calls loadData, which obtains a JsProxy and has
 * the presenter load the URL and return the interface object. Activity callbacks for results,
 * permissions, location and configuration are passed on to the web view and both bridges. A
 * page-stay analytics record opens on resume and is sent on pause. While paused, a self-restarting
 * CountDownTimer with a random period of 10 to 709 seconds sends and reopens it.
 */
package com.pribevan.web;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.daily.news.analytics.Analytics;

import com.amap.api.location.AMapLocation;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.smtt.sdk.ValueCallback;
import com.pribevan.dialog.ShareDialog;
import com.pribevan.mvp.BaseActivity;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.StatusBarUtils;
import com.pribevan.mvp.utils.UMengToolsInit;
import com.pribevan.mvp.view.IBaseView;
import com.pribevan.umeng_tools.UMengTools;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.NetUtils;
import com.pribevan.utils.NewsJumpUtils;
import com.pribevan.utils.ScreenOprUtils;
import com.pribevan.utils.ShareUtils;
import com.pribevan.utils.Utils;
import com.pribevan.view.LoadingView;
import com.pribevan.view.dialog.XSBBottomGridDialog;
import com.pribevan.view.webview.BaseWebView;
import com.pribevan.view.webview.IBaseWebView;
import com.pribevan.view.webview.OnRenderProcessGoneListener;
import com.pribevan.web.bean.EventEnum;
import com.pribevan.web.bean.Zjrb_Save_cp_subscribe_event;
import com.pribevan.web.weblistener.JsProxy;
import com.pribevan.web.weblistener.NewsJavaScriptObjectInterface;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.activity.NewsDetailWebActivity;
import com.pribevan.xsb_news.bean.NewsDetailBean;
import com.pribevan.xsb_news_common.VideoPlayerViewManager;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_statistics.SWUtil;
import com.pribevan.xsb_uploader_media.MediaUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BaseWebActivity extends BaseActivity<BaseWebPresenter> implements IProgressWebView, LoadingView.ReloadListener {
    /**
     * Intent extra keys read with JumpUtils.getInt in initView.
     */
    public final static String isCompleteSignKey = "isCompleteSign";
    public final static String isShareCardKey = "isShareCardKey";
    /**
     * 是否关闭H5页面缓存数据
     */
    public final static String noCacheKey = "noCache";
    /**
     * reLoad 标识
     */
    public static final String gaze_reload_key = "gaze_reload";
    /**
     * Request code checked in onActivityResult; only a RESULT_OK with this code is inspected for
     * the sport completion extras.
     */
    public final static int WEB_TO_OTHER_ACTIVITY_REQUEST = 0x10e2;
    /**
     * When true, onLoadUrlTitle stops overwriting shareBean's title and link with the page's own
     * values.
     */
    boolean isSetShare = false;

    @Nullable
    @BindView(R.id.ll_webContent)
    public LinearLayout ll_webContent;
    /**
     * Null unless the URL carries the gaze_reload query parameter.
     */
    public String gaze_reload = null;
    @Nullable
    @BindView(R.id.bwv_news_tab)
    public BaseWebView bwv_news_tab;
    /**
     * Replaced on every loadWebUrlData call, so it always belongs to the most recent page load.
     */
    protected NewsJavaScriptObjectInterface javaScriptObjectInterface;
    @Nullable
    @BindView(R.id.lv_loading)
    protected LoadingView lv_loading;
    //保存用户触发时产生的订阅事件
    Zjrb_Save_cp_subscribe_event events;
    /**
     * 是否认证完成
     */
    public int isCompleteSign = -1;
    /**
     * When false, onBackPressed does nothing. onLeftOneClick sets it back to true so the title-bar
     * back button still works.
     */
    private boolean enableSwipeBack = true;
    /**
     * Obtained again on each loadWebUrlData and set to null in onDestroy, so every use is
     * null-checked.
     */
    protected JsProxy<IBaseView> jsProxy;
    public String noCache;

    //返回 直接回多个页面需求
    private int closePageCount = 0;

    /**
     * False when the web view is null, which is the case after its render process died.
     */
    private boolean canBack() {
        return bwv_news_tab != null && bwv_news_tab.canGoBack();
    }

    /**
     * Lets the page's JavaScript claim the back action first; with no JsProxy yet, nothing is
     * intercepted.
     */
    private boolean isInterceptBack() {
        if (jsProxy == null) {
            return false;
        }
        return jsProxy.shouldInterceptBack();
    }

    /**
     * Reloads through loadData, which also obtains a new JsProxy and interface object for the
     * page.
     */
    public void afterLogin() {
        reloadWeb();
    }

    @Override
    public void onBackPressed() {
        // The checks run in order: the page intercept, then the swipe-back flag, and only then web
        // history or finish.
        if (isInterceptBack()) {
            return;
        }
        if (!enableSwipeBack){
            return;
        }
        // closePageCount comes from the "closePageCount" extra. With a value of 2, the loop runs
        // twice, and each pass chooses on its own between going back in web history and finishing.
        // The count then ends at 0, so later presses take the normal path.
        if(closePageCount > 0){//直接回到 n 个页面处理
            while (closePageCount > 0){
                if(canBack() && bwv_news_tab != null){
                    bwv_news_tab.goBack();
                }else{
                    finish();
                }
                closePageCount--;
            }
        }else{
            if (canBack() && bwv_news_tab != null) {
                bwv_news_tab.goBack();
            } else {
                finish();
            }
        }

    }

    /**
     * Parent that receives a replacement web view at index 0 after the render process is lost.
     */
    @Nullable
    @BindView(R.id.fl_webParent)
    ViewGroup flWebParent;

    @Override
    public void onLoadUrlTitle(IBaseWebView wbview, String title) {
        if (bwv_news_tab == null) {
            return;
        }
        // A title is used for sharing only when sharing is not locked by isSetShare, the title is
        // not part of the current URL, and this activity is not a NewsDetailWebActivity. Titles
        // found inside the URL are treated as having no real title.
        if (!isSetShare && !TextUtils.isEmpty(title) && shareBean != null && !bwv_news_tab.getUrl().contains(title) && !(this instanceof NewsDetailWebActivity)) {//如果与标题相同则不显示标题，文章类详情页的title做特殊处理
            shareBean.title = title;
            shareBean.link = wbview.getUrl();
        }
        // An empty title never reaches setTitle, because String.contains("") is always true.
        if (titleView != null && !TextUtils.isEmpty(wbview.getUrl()) && !wbview.getUrl().contains(title)) {//如果与标题相同则不显示标题
            titleView.setTitle(title);
        }
        // Refreshed on every title change so the close button tracks whether web history exists.
        setTitleLeftImg();
    }

    @Override
    protected void onLeftOneClick(View imbLeftOne) {
        if (isInterceptBack()) {
            return;
        }

        // Resets the flag first so this explicit tap is not swallowed by a disabled swipe-back.
        enableSwipeBack = true;
        onBackPressed();
    }

    @Override
    protected void onLeftTwoClick(View imbLeftTwo) {
        if (isInterceptBack()) {
            return;
        }

        // Closes the whole activity at once, skipping any web history.
        finish();
    }

    /**
     * The second left icon gets the close image only while web history exists; otherwise 0 is
     * passed.
     */
    private void setTitleLeftImg() {
        //可以后退时显示标题栏的关闭按钮
        if(titleView!=null)
            titleView.setLeftTwoImge(canBack() ? R.mipmap.app_navigation_icon_close_dark : 0);
    }

    public void setTitleRefreshIcon(){
        if(titleView!=null)
            titleView.setRightOneImge(R.drawable.nav_bar_refresh_btn_normal);
    }

    /**
     * Stops the spinning refresh icon started by onRightClick position 2; disMissProgress and
     * disMissProgressError call it when loading ends.
     */
    public void stopTitleRefreshIcon(){
        if(titleView!=null)
            titleView.getImb_right_one().clearAnimation();
    }

    @Override
    public void onRightClick(View v, int position) {
        // Position 4 opens the share dialog, preferring the live page URL and, when the page has
        // one, its title. Position 2 reloads the page.
        if (4 == position) {
            // getBean returns null in this class, so the report listener and report item are
            // passed as null unless a subclass supplies a bean.
            NewsDetailBean bean = getBean();
            if (bwv_news_tab != null && bwv_news_tab.getUrl() != null) {
                shareBean.link = bwv_news_tab.getUrl();
                if (!TextUtils.isEmpty(bwv_news_tab.getTitle())) {
                    shareBean.title = bwv_news_tab.getTitle();
                }
            }
            shareDialog = ShareUtils.buildShareDialog(this, shareBean, bean, null, null,
                    bean == null ? null
                            : ShareUtils.createReportListener(this, bean.id_2, 3), bean == null ? null
                            : XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_report_dialog, ShareDialog.SHARE_REPORT_TITLE));
        } else if (2 == position) {
            if(bwv_news_tab!=null){
                // Rotation about the icon's centre: 1 is Animation.RELATIVE_TO_SELF, with the
                // pivot at 0.5f on both axes. One turn takes 700 ms and -1 repeats it without end,
                // until stopTitleRefreshIcon clears it.
                RotateAnimation operatingAnim = new RotateAnimation(0, 360, 1, 0.5f, 1, 0.5f);
                operatingAnim.setInterpolator(new LinearInterpolator());
                operatingAnim.setDuration(700);
                operatingAnim.setRepeatCount(-1);
                operatingAnim.setStartOffset(10);
                titleView.getImb_right_one().startAnimation(operatingAnim);
                bwv_news_tab.reload();
            }
        }
    }

    private ShareDialog shareDialog;

    /**
     * Hook for subclasses; returning null here disables the report entry in the share dialog.
     */
    public NewsDetailBean getBean() {
        return null;
    }

    @Override
    public void setStatusBarTextColor() {
        // Uses the title bar's status-bar view when a title bar exists, otherwise the layout's
        // view_status_bar.
        View view_statusBar = titleView == null ? findViewById(R.id.view_status_bar) : titleView.getView_statusBar();
        StatusBarUtils.setStatusBar(BaseWebActivity.this, view_statusBar);
        boolean isLightMode = true;
        if (!TextUtils.isEmpty(url)) {
            // Title types 2 and 3 hide the title and turn off fitsSystemWindows so the page
            // reaches the top edge. Type 3 sets isLightMode to false. Type 2 and every other type,
            // or an empty URL, leave it true.
            int type = Utils.getTitleType(url, 2);
            boolean hideTitle = type == 2 || type == 3;
            if (hideTitle) {
                isLightMode = type != 3;
                if (ll_webContent != null) {
                    if (slidingPaneLayout != null) {
                        slidingPaneLayout.setFitsSystemWindows(false);
                    }
                    ll_webContent.setFitsSystemWindows(false);
                    if(bwv_news_tab != null) {
                        bwv_news_tab.setFitsSystemWindows(false);
                    }
                    ImmersionBar.r3(this).r1(true).b1();
                }
            }
        }

        ImmersionBar.r3(this).U2(isLightMode).r1(true).t1(32).b1();
        StatusBarUtils.setAndroidNativeLightStatusBar(this, isLightMode);
    }

    /**
     * Set once in initView from getWebUrl; loadData always reloads this value, not the web view's
     * current URL.
     */
    String url;
    @BindView(R.id.pb_load)
    @Nullable
    ProgressBar pb_load;
    @BindView(R.id.tv_webError)
    @Nullable
    TextView tv_webError;

    public String getUrl() {
        return url;
    }

    /**
     * For an Intent whose data path matches the member-centre path, the configured user-centre URL
     * string wins when non-empty. Otherwise a URL is built from the Intent URI's scheme and host,
     * the configured path, and the tenantId, gaze_control and isCompleteSign query values. Any
     * other Intent takes its URL from JumpUtils.
     */
    public String getWebUrl() {
        Intent intent = getIntent();
        String url = "";
        if (null != intent && null != intent.getData() &&
                TextUtils.equals(intent.getData().getPath(), getString(R.string.member_MemberActivity))) {
            Uri uri = intent.getData();
            url = getString(R.string.path_userCenter_url);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = getString(R.string.path_userCenter_path);
            Uri uri1 = new Uri.Builder().scheme(scheme).authority(host).path(path).appendQueryParameter("tenantId", XSBCoreApplication.getInstance().getTENANT_ID())
                    .appendQueryParameter("gaze_control", "023").appendQueryParameter("isCompleteSign", String.valueOf(isCompleteSign)).build();
            url = uri1.toString();
        } else {
            url = JumpUtils.getString(null, getIntent());
        }
        return url;
    }

    @Override
    public void disMissProgressError(String msg, int error) {
        // With a connection and any error other than 804, only the loading view is stopped.
        // Otherwise the error page is shown with 804 passed through and every other code shown as
        // 404; for example, error 500 while offline shows 404.
        if (NetUtils.isNetworkConnected(getApplicationContext()) && error != 804) {
            disMissProgress();
        } else {
            Utils.showLoadingError(lv_loading, error != 804 ? 404 : 804);
        }
        setTitleLeftImg();

        stopTitleRefreshIcon();
    }

    @Override
    public void disMissProgress() {
        if (lv_loading != null) {
            lv_loading.stopLoading();
        }
        setTitleLeftImg();
        stopTitleRefreshIcon();
    }

    /**
     * Called by the LoadingView reload listener; it reloads the original url and reports the click
     * as handled.
     */
    @Override
    public boolean reLoad(View view) {
        loadData();
        return true;
    }

    @Override
    public void saveSubscribeEvent(Zjrb_Save_cp_subscribe_event events) {
        this.events = events;
    }

    @Override
    public Zjrb_Save_cp_subscribe_event getSubscribeEvent() {
        return events;
    }

    @Override
    public void subscribe_event(String event_code, String cmp_code, String subscribe_id, String ins_id) {
        // Passes the current web view, which is null after a render-process loss.
        presenter.subscribe_event(getWebView(), event_code, cmp_code, subscribe_id, ins_id);
    }

    @Override
    public NewsJavaScriptObjectInterface getJavaScriptObjectInterface() {
        return javaScriptObjectInterface;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sends the current pixel size as screenWidth and screenHeight in a VIEW_SIZE broadcast
        // after the superclass has handled the change.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        //通知页面尺寸变化
        Intent intent = new Intent(EventEnum.VIEW_SIZE.getEvent());
        Bundle bundle = new Bundle();
        bundle.putInt("screenWidth", screenWidth);
        bundle.putInt("screenHeight", screenHeight);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    RotationObserver mRotationObserver;
    /**
     * Watches the system auto-rotate setting. When it reads 1, the orientation stored in
     * currentRequestedOrientation is restored; for any other value the screen is locked to
     * portrait.
     */
    private class RotationObserver extends ContentObserver {
        ContentResolver contentResolver = getContentResolver();
        public RotationObserver(Handler handler) {
            super(handler);
        }

        // start observing
        public void registerObserver() {
            // notifyForDescendants is false, so only this exact settings URI triggers onChange.
            contentResolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        // stop observing
        public void unregisterObserver() {
            contentResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 系统自动旋转开关变化时调整屏幕方向
            if (ScreenOprUtils.getAccelerometerRotation(BaseWebActivity.this) == 1) {
                setRequestedOrientation(currentRequestedOrientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    //供外部方法改变屏幕方向用
    public int currentRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Does not update currentRequestedOrientation, so a later change to the auto-rotate setting
     * restores the stored field instead of this value.
     */
    public void changeScreenOrientation(int orientation){
        setRequestedOrientation(orientation);
    }

    public void initWbViewSetting() {
        if (bwv_news_tab != null) {
            // Lets media start without a user tap, and takes focus so the page can receive key and
            // touch input.
            bwv_news_tab.getSettings().setMediaPlaybackRequiresUserGesture(false);

            bwv_news_tab.requestFocus();
            bwv_news_tab.requestFocusFromTouch();
            bwv_news_tab.requestFocus(View.FOCUS_DOWN);
            bwv_news_tab.setOnRenderProcessGoneListener(onRenderProcessGoneListener);
            // Runs on the first setup and again on each replacement web view after a
            // render-process loss.
            XSBCoreApplication.getInstance().doSomething(1025, this, bwv_news_tab);
        }
    }

    /**
     * When the renderer dies, the field is set to null so every null-checked path skips the dead
     * view, and the error text is shown. Tapping it inflates a fresh web view with the same id,
     * inserts it at index 0, hides the text, reapplies the settings and reloads the original url.
     */
    OnRenderProcessGoneListener<BaseWebView> onRenderProcessGoneListener = new OnRenderProcessGoneListener<BaseWebView>(){

        @Override
        public void onRenderProcessGone(BaseWebView webView) {
            int id = webView.getId();
            bwv_news_tab= null;
            Utils.setVisibility(tv_webError, View.VISIBLE);
            if(tv_webError!=null){
                tv_webError.setOnClickListener(v -> {
                    bwv_news_tab = (BaseWebView) LayoutInflater.from(BaseWebActivity.this).inflate(R.layout.news_layout_web_instance,flWebParent, false);
                    bwv_news_tab.setId(id);
                    flWebParent.addView(bwv_news_tab,0);
                    Utils.setVisibility(v, View.GONE);
                    initWbViewSetting();//初始化副本状态
                    reloadWeb();
                });
            }

        }
    };

    public void reloadWeb() {
        loadData();
    }

    @Override
    public IBaseWebView getWebView() {
        return bwv_news_tab;
    }

    @Override
    public View getWebViewParentView(){
        // Returns null while no web view exists.
        FrameLayout wv = bwv_news_tab;
        return wv == null?null:(View)(wv.getParent());
    }

    @Override
    protected boolean isOnCallBackLocation() {
        return true;
    }

    @Override
    public void onLocationCallBack(AMapLocation location, int error) {
        // The interface object is told about the location through a static call; the JsProxy is
        // told only while it exists, along with the error code.
        NewsJavaScriptObjectInterface.onLocationCallBack(bwv_news_tab, location);
        if (jsProxy != null) {
            jsProxy.onGetLocation(location, error);
        }
    }

    public int isShareCard;

    @Override
    public void initView(BaseWebPresenter presenter) {
        Intent intent = getIntent();
        // A missing Intent or extras leaves closePageCount at 0.
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                closePageCount = bundle.getInt("closePageCount",0);
            }
        }

        newsBean = NewsJumpUtils.getNewsBean(getIntent());
        // Read before getWebUrl, which embeds isCompleteSign in the member-centre URL.
        isCompleteSign = JumpUtils.getInt(isCompleteSignKey, getIntent());

        url = getWebUrl();

        LogUtils.log("----------BaseWebActivity--url----->" + url);

        if (!TextUtils.isEmpty(url)) {
            Uri u = Uri.parse(url);
            // Both flags come from the page URL's query; an empty URL leaves them null.
            gaze_reload = u.getQueryParameter(gaze_reload_key);
            noCache = u.getQueryParameter(noCacheKey);
        }
        // Start of the current view period in epoch seconds, as a string for the service_page_view
        // event.
        view_start = String.valueOf(System.currentTimeMillis() / 1000);
        isShareCard = JumpUtils.getInt(isShareCardKey, getIntent());

        // Period in seconds of the first background timer. For example, draws of 3, 4 and 5 give
        // 300 + 40 + 5 + 10 = 355; the range is 10 to 709.
        timerRandom = random.nextInt(7) * 100 + random.nextInt(10) * 10 + random.nextInt(10) + 10;
        // Settings are applied before loadData so they are in place when the URL loads.
        initWbViewSetting();
        loadData();
        // Default share data, later replaced by onLoadUrlTitle. Title callbacks that arrive before
        // this line are skipped by its null check.
        shareBean = new UMengToolsInit.ShareBean(getString(R.string.share_default_title_link), url, null, getString(R.string.share_default_summary));
        x_serviceID = JumpUtils.getString("x_serviceID",getIntent());
        x_serviceName = JumpUtils.getString("x_serviceName",getIntent());
        presenter.initTitleView(titleView, this);
        if (lv_loading != null) {
            lv_loading.setListener(this);
        }

        //获取url判断标题显示
        Utils.setTitleVisibilityByUrl(url, titleView, ll_webContent);
        if (titleView != null) {
            Utils.setVisibility(titleView.getView_statusBar(), View.GONE);
        }

        setTitleRefreshIcon();
        registerSportJsReceiver();

    }

    public String view_start;
    /**
     * 获取拼接后的大数据
     */
    public String getBigData(){
        // Read from the Intent again on each call.
        return JumpUtils.getString("bigData",getIntent());
    }

    protected void loadData() {
        loadWebUrlData(url);
    }

    protected void loadWebUrlData(String webUrl) {
        jsProxy = JsProxy.getInstance(this);
        // The presenter loads webUrl into the current web view and returns the interface object
        // that replaces the field.
        javaScriptObjectInterface = presenter.initUrlWebView(BaseWebActivity.this, webUrl, bwv_news_tab, true, jsProxy);
    }

    /**
     * A non-empty x_serviceID marks a service page. onPageStart then skips the news stay record,
     * and onDestroy and tznewsCountDown send a service_page_view event.
     */
    public String x_serviceID;
    public String x_serviceName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (bwv_news_tab != null) {
            bwv_news_tab.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK && requestCode == WEB_TO_OTHER_ACTIVITY_REQUEST) {//运动
                if (data != null && data.getBooleanExtra("SPORT_XSBBodySportFragment", false)) {
                    int count = data.getIntExtra("XSB_SPORT_COUNT", 0);
                    int time = data.getIntExtra("XSB_SPORT_TIME_COUNT", 0);
                    String execJs = "javascript:xsb_sport_complete(" + count + "," + time + ")";
                    // has_exec_sport_js lets the completion script run at most once per activity
                    // instance. For example, a count of 20 and a time of 60 run
                    // xsb_sport_complete(20,60).
                    if (!has_exec_sport_js) {
                        has_exec_sport_js = true;
                        bwv_news_tab.evaluateJavascript(execJs, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            }
        }

        // Result code 10020 reloads the page, but only when the user is now logged in.
        if(resultCode == RESULT_OK && requestCode == 10020 && bwv_news_tab != null ){
            if (XSBCoreApplication.getInstance().isLogin()) {//登录后刷新数据
                afterLogin();
            }
        }

        // After the web view, the result is passed to the interface object, the JsProxy and
        // UMengTools, whatever the request code.
        NewsJavaScriptObjectInterface.onActivityResult(javaScriptObjectInterface, resultCode, requestCode,
                bwv_news_tab, data);

        if (jsProxy != null) {
            jsProxy.onActivityResult(requestCode, resultCode, data);
        }

        UMengTools.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Sets only the isSetShare flag and does not touch shareBean.
     */
    public void setShareBean(boolean isSetShare) {
        this.isSetShare = isSetShare;
    }

    public void setShareDialog(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    public UMengToolsInit.ShareBean shareBean;

    @Override
    public void showProgressDialog(String msg) {
        // The message is ignored; only the loading view's animation starts.
        if (lv_loading != null) {
            lv_loading.startLoading();
        }
    }

    CountDownTimer countDownTimer;
    Random random = new Random();
    /**
     * Seconds for the next background timer, redrawn in initView and after each timer finishes.
     */
    int timerRandom = 1;
    boolean isDestroy = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate, so it exists by the first onResume, which registers it.
        mRotationObserver = new RotationObserver(new Handler());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer chain so it cannot create or send analytics after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isCountDownTimer = false;
        }

        // Sends any open stay record before the web view is torn down.
        if (analytics != null) {
            analytics.sendWithDuration();
            isDestroy = true;
            analytics = null;
        }
        if (bwv_news_tab != null) {
            if (TextUtils.equals("1", noCache)) {
                // Exceptions from clearing are ignored so destroy still runs.
                try {
                    bwv_news_tab.clearCache(true);
                    bwv_news_tab.clearHistory();
                } catch (Exception e) {
                }
            }
            bwv_news_tab.destroy();
        }
        if (javaScriptObjectInterface != null) {
            javaScriptObjectInterface.onDestroy();
        }
        if (jsProxy != null) {
            jsProxy.onDestroy();
            jsProxy = null;
        }

        MediaUploader.release();

        if(!TextUtils.isEmpty(x_serviceID)) {
            SWUtil.track(SWUtil.createEvent("service_page_view")
                    .addParam("service_name", x_serviceName)
                    .addParam("service_id", x_serviceID)
                    .addParam("view_start", view_start)
                    .addParam("view_end",String.valueOf(System.currentTimeMillis()/1000)));
        }
        // Exceptions are ignored so a receiver that was never registered cannot break destruction.
        try {
            if(sportReceiver != null){
                unregisterReceiver(sportReceiver);
            }
        }catch (Exception e){

        }
    }

    private CountDownTimer getCountDownTimer(int seconds) {
        // The seconds are widened to long before multiplying; ticks arrive once per second. Each
        // tick opens a stay record if none is open and there is a news bean, and marks a timer as
        // running.
        return new CountDownTimer((long)seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("CountDownTimerononTick", "APS0010");
                if (analytics == null && newsBean != null) {
                    analytics = (Analytics.create(BaseWebActivity.this, "APS0010", "新闻详情页", true)
                            .name("页面停留时长")
                            .objectID(newsBean.mlf_id)
                            .selfObjectID(newsBean.id_2)
                            .classID(newsBean.channel_id)
                            .classShortName(newsBean.channel_name)
                            .objectShortName(newsBean.doc_title)
                            .ilurl(newsBean.url)
                            .objectType("C01")).build();
                }
                isCountDownTimer = true;
            }

            @Override
            public void onFinish() {
                // On finish, a new random period is drawn and a new timer is started. The current
                // record is then sent and reopened, so stay time keeps being reported at random
                // intervals until onPageStart or onDestroy cancels the chain.
                timerRandom = random.nextInt(7) * 100 + random.nextInt(10) * 10 + random.nextInt(10) + 10;
                countDownTimer = getCountDownTimer(timerRandom);
                isCountDownTimer = false;
                countDownTimer.start();
                tznewsCountDown();
            }
        };
    }

    boolean isResume = false;
    /**
     * True once a timer has ticked. onPageStart cancels a timer only when this is true, and
     * onPause starts a new one only when it is false.
     */
    boolean isCountDownTimer = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // The network receiver is registered on every resume and unregistered on every pause, so
        // each registration is paired by the lifecycle.
        registerNetReceiver();
        if (bwv_news_tab != null) {
            bwv_news_tab.onResume();
        }
        onPageStart();
        mRotationObserver.registerObserver();
    }

    /**
     * Cancels the background timer, then skips the news record on service pages. Otherwise it
     * opens a stay record when there is a news bean and no record is open yet.
     */
    public void onPageStart() {
        if (isCountDownTimer) {
            countDownTimer.cancel();
            isCountDownTimer = false;
        }
        if(!TextUtils.isEmpty(x_serviceID))
            return;
        if (newsBean != null && analytics == null) {
            analytics = Analytics.create(BaseWebActivity.this, "APS0010", "新闻详情页", true)
                    .name("页面停留时长")
                    .objectID(newsBean.mlf_id)
                    .selfObjectID(newsBean.id_2)
                    .classID(newsBean.channel_id)
                    .classShortName(newsBean.channel_name)
                    .objectShortName(newsBean.doc_title)
                    .ilurl(newsBean.url)
                    .objectType("C01").build();
            isDestroy = false;
        }
    }

    @Override
    protected void onPause() {
        if (bwv_news_tab != null) {
            // The web view is paused before the superclass's onPause.
            bwv_news_tab.onPause();
        }
        super.onPause();
        // Sends and closes the stay record for the time spent in the foreground.
        if (analytics != null) {
            analytics.sendWithDuration();
            isDestroy = true;
            analytics = null;
        }
        // Starts a background timer using the current timerRandom period unless one is already
        // ticking.
        if (!isCountDownTimer) {
            countDownTimer = getCountDownTimer(timerRandom);
            countDownTimer.start();
        }
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }
        mRotationObserver.unregisterObserver();

    }

    BroadcastReceiver receiver;

    @Override
    public void registerNetReceiver() {
        // 注册接收
        receiver = presenter.getNetChangeReceiver();
        // The presenter supplies the receiver and the video manager supplies the filter; the field
        // keeps it so onPause can unregister it.
        registerReceiver(receiver, VideoPlayerViewManager.getNetChangeFilter());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The share dialog gets the result only while it is showing.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (bwv_news_tab != null) {
            bwv_news_tab.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        NewsJavaScriptObjectInterface.onRequestPermissionsResult(javaScriptObjectInterface, requestCode,
                permissions, grantResults, bwv_news_tab);

        if (jsProxy != null) {
            // The JsProxy takes lists, so the int results are boxed in order; for example {0, -1},
            // granted then denied, becomes [0, -1].
            List<Integer> grants = new ArrayList<>();
            for (int g : grantResults) {
                grants.add(g);
            }
            jsProxy.onRequestPermissionsResult(requestCode, Arrays.asList(permissions), grants);
        }
    }

    /**
     * 定时上报页面停留时长，并重新开始统计
     */
    private void tznewsCountDown() {
        // Sends the open record, then reopens it from the news bean. Without a news bean there is
        // no record, so the method returns before the service event.
        if (analytics != null) {
            analytics.sendWithDuration();
            analytics = null;
        }
        if (analytics == null && newsBean != null) {
            analytics = Analytics.create(BaseWebActivity.this, "APS0010", "新闻详情页", true)
                    .name("页面停留时长")
                    .objectID(newsBean.mlf_id)
                    .selfObjectID(newsBean.id_2)
                    .classID(newsBean.channel_id)
                    .classShortName(newsBean.channel_name)
                    .objectShortName(newsBean.doc_title)
                    .ilurl(newsBean.url)
                    .objectType("C01")
                    .build();
        }

        if (analytics == null) {
            return;
        }
        if (!TextUtils.isEmpty(x_serviceID)) {
            SWUtil.track(SWUtil.createEvent("service_page_view")
                    .addParam("service_name", x_serviceName)
                    .addParam("service_id", x_serviceID)
                    .addParam("view_start", view_start)
                    .addParam("view_end",String.valueOf(System.currentTimeMillis()/1000)));
            // Starts the next service view period from now, so each event covers one interval.
            view_start = String.valueOf(System.currentTimeMillis()/1000);
        }
    }

    /**
     * Read from the Intent in initView; each analytics path checks it for null.
     */
    NewsBean newsBean;
    Analytics analytics;

    /**
     * Methods callable from page JavaScript that record whether page media is playing.
     */
    public class tzlistenJsInterface {
        @JavascriptInterface
        public void onMediaPlaytz() {
            isPlayVideo = true;
        }

        @JavascriptInterface
        public void onMediaPausetz() {
            isPlayVideo = false;
        }
    }

    private boolean isPlayVideo = false;

    public void playVoice(){
    }

    /**
     * Created once and reused. Registered as not exported, so it receives only this app's
     * "xsb.action.sport" broadcasts. It runs the SPORT_execJS extra as a script in the current web
     * view.
     */
    BroadcastReceiver sportReceiver = null;//注册一个广播，用于处理h5 js的执行
    public boolean has_exec_sport_js;
    public void registerSportJsReceiver() {
        IntentFilter filter = new IntentFilter("xsb.action.sport");
        if (sportReceiver == null) {
            sportReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String execUrl = intent.getStringExtra("SPORT_execJS");
                    LogUtils.log("------registerSportJsReceiver---execUrl----->" + execUrl);
                    if(bwv_news_tab != null) {
                        bwv_news_tab.evaluateJavascript(execUrl, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            };
        }
        try {
            // Exceptions from registration are ignored.
            ContextCompat.registerReceiver(this, sportReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }catch (Exception e){

        }
    }

    public void toggleSwipeBack(boolean enableSwipeBack) {
        // Also sets the flag that makes onBackPressed ignore back presses while disabled.
        setSwipeBack(enableSwipeBack);
        this.enableSwipeBack = enableSwipeBack;
    }

    /**
     * 是否显示导航栏(标题栏)
     */
    public void toggleNavigationBar(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 修改头部状态栏文字颜色
     *
     * @param isDark               true 暗色、false 亮色
     * @param translucentStatusBar 是否透明状态栏
     */
    public void setStatusBarTextColor(boolean isDark, boolean translucentStatusBar, String captionTitleBarColor, boolean isHideTitle) {
        // Does nothing without the content layout. Top padding is 0 only when the title is hidden
        // and the status bar is translucent; otherwise it equals the status bar height. For
        // example, a hidden title with an opaque bar turns off fitsSystemWindows but keeps the
        // padding.
        if (ll_webContent != null) {
            ll_webContent.setFitsSystemWindows(!isHideTitle);
            if (isHideTitle && translucentStatusBar) {
                ll_webContent.setPadding(0, 0, 0, 0);
            } else {
                ll_webContent.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            }
            ImmersionBar.r3(this).U2(isDark).r1(true).t1(32).b1();
            if (titleView != null) {
                titleView.setVisibility(isHideTitle ? View.GONE : View.VISIBLE);
                Utils.setVisibility(titleView.getView_statusBar(), View.GONE);
            }
        }
    }

    private void injectJavaScript(String script) {
        // From API 19 the script is evaluated directly; older versions load it as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= 19) {
            bwv_news_tab.evaluateJavascript(script, null);
        } else {
            bwv_news_tab.loadUrl("javascript:" + script);
        }
    }

    @Override
    public boolean isAudioFloatDisable() {
        // True only when the original URL's path is exactly "/community/videoPlay"; an empty URL
        // gives false.
        return !TextUtils.isEmpty(url) && "/community/videoPlay".equals(Uri.parse(url).getPath());
    }
}
