/*
 * Builds the home screen's bottom tab bar from a server config and runs a first-launch flow made
 * of an agreement dialog and, when enabled, a web slider captcha. buildTabGroup makes one tab view
 * per config entry and maps each entry's URL path to a fragment. It tags the view with that
 * fragment and a path, then styles it through bindTabView, which uses parseColor and
 * loadTabImages. showStartupDialog waits for a current activity, then either opens the captcha or
 * moves on to the main screen. showCaptchaDialog stores its activity, dialog, WebView and
 * countdown text in static fields that the outside-touch handler, shiftWindow and the JavaScript
 * bridge tzJsInterface all read and write.
 */
package com.pribevan.xsb_main.mainHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.xsb.xsb_richEditText.fragment.ForumVideoTabFragment;
import com.zjfemale.familyeducation.fragment.FamilyEducationFragment;
import com.pribevan.community.fragment.CommunityVideoGridFragment;
import com.pribevan.community.fragment.CommunityVideoViewPagerFragment;
import com.pribevan.mvp.BaseTitleFragment;
import com.pribevan.mvp.news_title.MainTabBean;
import com.pribevan.mvp.news_title.NewsTitleUtils;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.SPUtil;
import com.pribevan.subordinate.fragment.SubordinateFragment;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.NewsJumpUtils;
import com.pribevan.utils.Utils;
import com.pribevan.xsb.loginregister.activity.FirstOpenAppWebActivity;
import com.pribevan.xsb.loginregister.utils.DialogUtil;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_local.fragment.LocalFragment;
import com.pribevan.xsb_main.R;
import com.pribevan.xsb_main.XSBApplication;
import com.pribevan.xsb_main.bean.HomeConfigResponse;
import com.pribevan.xsb_main.maintab.MainTabView;
import com.pribevan.xsb_main.maintab.MainTabViewGroup;
import com.pribevan.xsb_mine.fragment.MineFragment;
import com.pribevan.xsb_news.fragment.HomeNewsTabLocalNumberFragment;
import com.pribevan.xsb_news.fragment.NewsDetailVerticalVideoViewPagerFragment;
import com.pribevan.xsb_news.fragment.NewsDoubleColumnsFragment;
import com.pribevan.xsb_news.fragment.NewsFragment;
import com.pribevan.xsb_news.fragment.NewsLiveTabFragment;
import com.pribevan.xsb_news.fragment.NewsQuKanTabFragment;
import com.pribevan.xsb_news.fragment.NewsTitleTabFragment;
import com.pribevan.xsb_news_common.bean.NewsTab;
import com.pribevan.xsb_service.fragment.ServiceFragment;
import com.pribevan.xsb_splash.activity.GuideActivity;
import com.pribevan.xsb_splash.activity.SplashActivity;
import com.zjrb.core.common.glide.GlideApp;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CreateHomeTab {

    /**
     * Set when the countdown timer starts and cleared only in its onFinish, so repeated outside
     * touches during a countdown cannot start a second timer.
     */
    static  boolean isCountingDown; // 标记是否正在倒计时

    /**
     * Static and never reset when a new captcha dialog is built, so counts carry over between
     * dialogs until a countdown finishes and sets it back to 0.
     */
    static int failCount = 0; // 点击弹窗外部的次数计数器

    // 触发随机移动所需的点击次数阈值
    static int offsetDirection;

    // 用于记录上一次弹窗的位置Y坐标
    static int windowOffsetY;

    // 移动计数器
    static int moveCount = 0;

    /**
     * Static so that tzJsInterface, which has no reference to the dialog, can remove its bridge
     * from this view once the captcha succeeds.
     */
    static WebView webView;

    static TextView countdownText;

    // 最大尝试次数
    static int maxAttempts = 5;

    /**
     * The captcha dialog, created in showCaptchaDialog and dismissed from getSlideData on a
     * successful result.
     */
    static Dialog dialog;

    /**
     * Activity given to the latest showCaptchaDialog call, which tzJsInterface uses to reach the
     * UI thread, navigate to the main screen and finish screens.
     */
    static  Activity activity;

    /**
     * Page loaded into the captcha WebView; isCaptchaOrigin compares every navigation against this
     * URL's host.
     */
    private static final String CAPTCHA_URL = "https://news.example/afs/afs.html";

    /**
     * Copies the item's tab types, name and colours into the view, lays it out for the selected or
     * default type, then fetches the remote icons. An unreadable colour string becomes black
     * through parseColor instead of throwing.
     */
    public static void bindTabView(MainTabView mainTab, MainTabBean item, boolean isSelected) {
        mainTab.setTabType(item.tabType);
        mainTab.setTabType_selected(item.tabType_selected);
        mainTab.setText(item.tabName);
        mainTab.setTabColor_select(parseColor(item.tabColor_select));
        mainTab.setTabColor_default(parseColor(item.tabColor_default));
        mainTab.initLayout(isSelected ? item.tabType_selected : item.tabType);
        //imgs
        loadTabImages(mainTab, item);
    }

    /**
     * Moves the dialog vertically by a random offset that differs from the last one by at least
     * 500 px, or by the largest offset (a third of screenHeight, less 1) on a shorter screen.
     * screenHeight must be at least 3, or nextInt gets a bound of 0 and throws.
     */
    public static void shiftWindow(Activity activity, Window window) {
        // Height comes from the default display in pixels, so the offset range scales with the
        // screen. For example, 2400 px gives random offsets from -799 to 799.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = window.getAttributes();

        // 使用随机数作为偏移量
        Random random = new Random();
        // Starts at 0, so the first call after process start must land at least 500 px from the
        // centre position on a tall screen.
        int randomOffset = 0;
        boolean condition = true;

        // Retries until the new offset is far enough from windowOffsetY. With screenHeight 2400
        // and a previous offset of 300, a draw of -150 (difference 450) is rejected and a draw of
        // -250 (difference 550) is accepted.
        while (condition) {
            // 0到屏幕高度的三分之一
            randomOffset = random.nextInt(screenHeight / 3);

            // 随机决定方向，0为负，1为正
            if (random.nextInt(2) == 0) {
                // Flipping the sign for half of the draws lets the dialog move above or below its
                // usual position with equal chance.
                randomOffset = -randomOffset;
            }

            // 计算两个位置之间的绝对差值
            int offsetDifference = randomOffset > windowOffsetY ? randomOffset - windowOffsetY : windowOffsetY - randomOffset;

            // 如果新位置与上次位置的差距不小于500像素（屏幕较矮时不小于最大偏移量），则满足条件结束循环
            if (offsetDifference >= Math.min(500, screenHeight / 3 - 1)) {
                condition = false; // 结束循环
            }
        }

        // 随机移动次数的阈值
        offsetDirection = random.nextInt(2);
        // offsetDirection is redrawn as 0 or 1 and moveCount is set back to 0. The outside-touch
        // handler increments moveCount before comparing, so 1 >= 0 and 1 >= 1 both pass, and each
        // outside touch moves the window while failCount is below 3.
        moveCount = 0; // 重置移动次数计数器

        // 更新windowOffsetY为当前的随机偏移量
        windowOffsetY = randomOffset;

        // params.y shifts the window vertically from the position its gravity gives it. The value
        // is also kept in windowOffsetY so the next call can keep its distance from it.
        params.y = randomOffset;
        window.setAttributes(params);
    }


    /**
     * Inflates one tab per config entry and picks a fragment by comparing the URL path, ignoring
     * case, with route strings from resources; the first route that matches wins. A path that
     * matches nothing becomes a web tab. The post-forum route creates no fragment, so its tab
     * carries only the full URL as its path.
     */
    public static MainTabViewGroup buildTabGroup(HomeConfigResponse homeConfigBean) {
        MainTabViewGroup group = (MainTabViewGroup) LayoutInflater.from(XSBCoreApplication.getInstance()).inflate(R.layout.main_home_radio_group, null, false);
        List<MainTabBean> config_json = homeConfigBean.config_json;
        for (int i = 0, count = Utils.getListSize(config_json); i < count; i++) {
            final MainTabBean item = config_json.get(i);
            final MainTabView mainTab = (MainTabView) LayoutInflater.from(XSBCoreApplication.getInstance()).inflate(R.layout.main_home_tab, group, false);
            mainTab.setTag(R.id.tag_item_position, item);

            BaseTitleFragment fragment = null;
            Uri uri = Uri.parse(item.url);
            String urlPath = uri.getPath();
            String path = urlPath;
            if (XSBCoreApplication.getInstance().getString(R.string.news_fragment_route).equalsIgnoreCase(urlPath)) {
                //新闻
                fragment = new NewsFragment<>();
                // The news fragment's title area gets the tab-bar height, and the group records
                // this tab's index under id_newsFragmentPosition for later lookup.
                fragment.setTitleBottomContent(XSBCoreApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.news_fragment_tab_height));
                group.setTag(R.id.id_newsFragmentPosition, i);
            } else if (XSBCoreApplication.getInstance().getString(R.string.NewsLocalActivity).equalsIgnoreCase(urlPath)) {
                //本地
                fragment = new LocalFragment();
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_CommunityVideoActivity).equalsIgnoreCase(urlPath)) {
                //融媒
                CommunityVideoViewPagerFragment fragment1 = new CommunityVideoViewPagerFragment();
                fragment1.setForum_id(uri.getQueryParameter(FORUM_ID));
                fragment = fragment1;
            } else if (XSBCoreApplication.getInstance().getString(R.string.NewsSubordinateActivity).equalsIgnoreCase(urlPath)) {
                //订阅
                fragment = new SubordinateFragment<>();
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_channelPath).equalsIgnoreCase(urlPath)) {
                //栏目
                NewsTab newsTab = createNewsTab(uri.getQueryParameter("code"), uri.getQueryParameter("id"), item.title_name, 2);
                // The channel tab is built from the code and id query parameters, with the
                // configured title and tab_type 2.
                fragment = NewsJumpUtils.createTabFragment(newsTab, 1);
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_localNumberPath).equalsIgnoreCase(urlPath)) {
                //本地号
                NewsTab newsTab = new NewsTab();
                newsTab.tab_type = 2;
                newsTab.nav_parameter = item.url;
                fragment = HomeNewsTabLocalNumberFragment.getInstance(newsTab, true, false);
            } else if (XSBCoreApplication.getInstance().getString(R.string.service_activity_path).equalsIgnoreCase(urlPath)) {
                //服务
                group.setTag(R.id.id_serviceFragmentPosition, i);
                // The group also records the service tab's index; a web tab whose URL equals
                // main_tab_service_url records it too.
                fragment = new ServiceFragment();
            } else if (XSBCoreApplication.getInstance().getString(R.string.xsb_mine_Fragment).equalsIgnoreCase(urlPath)) {
                //我的
                mainTab.setId(R.id.main_tab_mine);
                // The Mine tab gets a fixed view id and overrides the item's status bar darkness
                // from a resource flag. The Zhejiang women tab below does the same with its own id
                // and flag.
                item.isStatusBarDark = XSBCoreApplication.getInstance().getResources().getBoolean(R.bool.isMineStatusBarDark);
                fragment = new MineFragment();
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_CommunityVideoListActivity).equalsIgnoreCase(urlPath)) {
                //视频
                String forum_id = uri.getQueryParameter(FORUM_ID);
                // The video grid fragment gets the forumId query parameter, which may be null when
                // the URL lacks it.
                NewsTab newsTab = new NewsTab();
                newsTab.tab_type = 2;
                fragment = CommunityVideoGridFragment.getInstance(newsTab, forum_id, true, true);
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_NewsChannelLiveActivity).equalsIgnoreCase(urlPath)) {
                //直播
                String channelId = uri.getQueryParameter("id");
                // The live tab passes the id query parameter as the channel id.
                NewsTab newsTab = new NewsTab();
                newsTab.tab_type = 2;
                fragment = NewsLiveTabFragment.getInstance(newsTab, channelId, true, true);
            } else if (XSBCoreApplication.getInstance().getString(R.string.FamilyEducationStudyActivity).equalsIgnoreCase(urlPath)) {
                //浙女
                mainTab.setId(R.id.main_tab_zjFemale);
                item.isStatusBarDark = XSBCoreApplication.getInstance().getResources().getBoolean(R.bool.isZjFemaleStatusBarDark);
                fragment = new FamilyEducationFragment();
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_type_webChannelsVideo).equalsIgnoreCase(urlPath)) {
                //联媒体web视频tab
                NewsTab newsTab = new NewsTab();
                newsTab.tab_type = 2;
                fragment = NewsDetailVerticalVideoViewPagerFragment.getInstance(newsTab, item.url, true);
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_channelQuKanPath).equalsIgnoreCase(urlPath)) {
                //趣看栏目
                String channel_id = uri.getQueryParameter("channelId");
                // Only a type of exactly "2" selects show type 2; a missing or other value gives
                // 1.
                String show_type = uri.getQueryParameter("type");
                NewsQuKanTabFragment fragment1 = NewsQuKanTabFragment.getInstance(channel_id, TextUtils.equals(show_type, "2") ? 2 : 1, true);
                // getInstance may leave no arguments, so a Bundle is created only then. This lets
                // taskId be added without replacing what getInstance already stored.
                Bundle arguments = fragment1.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                    fragment1.setArguments(arguments);
                }
                arguments.putString("taskId", uri.getQueryParameter("taskId"));
                fragment = fragment1;
            } else if (XSBCoreApplication.getInstance().getString(R.string.are_router_post_forum).equalsIgnoreCase(urlPath)) {
                //发帖
                path = item.url;
                LogUtils.log("----------发帖--->" + path);
            } else if (XSBCoreApplication.getInstance().getString(R.string.are_router_video_forum_Tab_home).equalsIgnoreCase(urlPath)
                    || XSBCoreApplication.getInstance().getString(R.string.are_router_video_forum_Tab_videoCategory).equalsIgnoreCase(urlPath)
                    || XSBCoreApplication.getInstance().getString(R.string.are_router_video_forum_detail_videoSubject).equalsIgnoreCase(urlPath)) {
                //视频tab
                ForumVideoTabFragment fragment1 = new ForumVideoTabFragment();
                // SHOW_BACK_IMG false hides the back image, since this fragment sits in a main tab
                // rather than a pushed screen.
                Bundle bundle = new Bundle();
                bundle.putBoolean("SHOW_BACK_IMG", false);
                fragment1.setArguments(bundle);
                fragment = fragment1;
            } else if (XSBCoreApplication.getInstance().getString(R.string.news_NewsDoubleColumnsFragment).equalsIgnoreCase(urlPath)) {
                //双列
                NewsTab newsTab = new NewsTab();
                newsTab.tab_type = 2;
                // The channel id is looked up under id, then channelId, then channel_id; the first
                // non-empty value wins.
                String nav_parameter = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(nav_parameter)) {
                    nav_parameter = uri.getQueryParameter("channelId");
                }
                if (TextUtils.isEmpty(nav_parameter)) {
                    nav_parameter = uri.getQueryParameter("channel_id");
                }
                String code = uri.getQueryParameter("code");
                newsTab.nav_parameter = nav_parameter;
                newsTab.code = code;
                fragment = NewsDoubleColumnsFragment.getInstance(newsTab, true);
            } else if (XSBCoreApplication.getInstance().getString(R.string.path_newsTitleTab).equalsIgnoreCase(urlPath)) {
                //新闻子TabTab
                fragment = new NewsTitleTabFragment();
            } else {
                //web页面
                if (item.isShopping == 1) {
                    // Only an isShopping value of 1 is tagged on the view; other values leave the
                    // tag unset.
                    mainTab.setTag(R.id.mainTabTag_path_isShopping, item.isShopping);//购物
                }
                path = item.url;
                // A web tab with no configured title takes the name query parameter of its URL,
                // which is also written back into the item.
                if (TextUtils.isEmpty(item.title_name)) {
                    item.title_name = uri.getQueryParameter("name");
                }
                // Web tabs use the whole URL as nav_parameter with no code and nav_type "link".
                NewsTab newsTab = createNewsTab(null, item.url, item.title_name, 2);
                newsTab.nav_type = "link";
                //服务
                if (TextUtils.equals(item.url, XSBCoreApplication.getInstance().getResources().getString(R.string.main_tab_service_url))) {
                    group.setTag(R.id.id_serviceFragmentPosition, i);
                }
                fragment = NewsJumpUtils.createTabFragment(newsTab, 1);
            }
            // Tabs without a fragment, such as post-forum, skip registration, padding and the
            // fragment tag, so a null view tag marks them.
            if (fragment != null) {
                NewsTitleUtils.getInstance().put(item, fragment);
                // Bottom padding is zero when the fragment asks for it; otherwise it is
                // main_content_paddingBottom, which keeps content clear of the tab bar.
                fragment.setPaddingBottom(fragment.getPaddingBottom_zero() ? 0 : (int) XSBCoreApplication.getInstance().getResources().getDimension(R.dimen.main_content_paddingBottom));
                mainTab.setTag(fragment);
            }
            // path is the URL path for routed tabs and the full URL for post-forum and web tabs,
            // so the stored value's form depends on the branch taken.
            mainTab.setTag(R.id.mainTabTag_path, path);
            group.addView(mainTab);

            //根据配置文件更新绑定tab
            List<MainTabBean> configJson = homeConfigBean.config_json;
            // Recomputed for each tab from the first entry's default_module_index, capped at the
            // last index. With 4 entries and an index of 7 the fourth tab is selected; a negative
            // index matches no tab.
            int default_module_index = 0;
            if (configJson != null && !configJson.isEmpty()) {
                int defIndex = homeConfigBean.config_json.get(0).default_module_index;
                default_module_index = Math.min(homeConfigBean.config_json.size() - 1, defIndex);
            }
            bindTabView(mainTab, item, i == default_module_index);

            //改变subFragment的tv_TabText
            if (fragment instanceof SubordinateFragment) {
                ((SubordinateFragment) fragment).setMainTabText(mainTab.getRtv_TabText());
            }
        }
        // SubordinateFragment tabs receive their own tab-text view just before the loop ends, so
        // that fragment can change the label shown in the bar.
        return group;
    }


    /**
     * Returns at once when neither icon URL is set, leaving the tab's drawables untouched. Each
     * load calls Future.get, which blocks the calling thread until Glide finishes or fails.
     */
    public static void loadTabImages(MainTabView mainTab, MainTabBean item) {
        if (TextUtils.isEmpty(item.tabImg_select) && TextUtils.isEmpty(item.tabImg_default)) {
            return;
        }

        // Load selected image
        if (!TextUtils.isEmpty(item.tabImg_select)) {
            // A failed or interrupted load is only printed, so that tab keeps whatever selected
            // drawable it already had. The default image below is handled the same way.
            try {
                Future<Drawable> submit = GlideApp.with(XSBCoreApplication.getInstance()).asDrawable().load(item.tabImg_select).submit();
                Drawable select = submit.get();
                // Bounds are set to the drawable's minimum size, which its caller needs for
                // compound-drawable style drawing.
                select.setBounds(0, 0, select.getMinimumWidth(), select.getMinimumHeight());
                mainTab.setSelectDrawable(select);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        // Load default image
        if (!TextUtils.isEmpty(item.tabImg_default)) {
            try {
                Future<Drawable> submit = GlideApp.with(XSBCoreApplication.getInstance()).asDrawable().load(item.tabImg_default).submit();
                Drawable defaultDrawable = submit.get();
                defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(), defaultDrawable.getMinimumHeight());
                mainTab.setDefaultDrawable(defaultDrawable);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    private String escapeJsString(String input) {
        return input.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("\"", "\\\"");
    }

    /**
     * Returns opaque black for null, empty or any string that fails to parse, because every
     * exception is swallowed.
     */
    public static int parseColor(String colorString) {
        int color = Color.BLACK;
        try {
            if (!TextUtils.isEmpty(colorString)) {
                if (colorString.startsWith("#")) {
                    // Strings starting with "#" and shorter than 7 characters are read as one hex
                    // digit per channel, used as 0-15 directly. For example, "#F80" gives
                    // argb(255, 15, 8, 0), and "#F" throws in substring and falls back to black.
                    if (colorString.length() < 7) {
                        int r, g, b;
                        String rStr = colorString.substring(1, 2);
                        String gStr = colorString.substring(2, 3);
                        String bStr = colorString.substring(3, 4);
                        r = (int) Long.parseLong(rStr, 16);
                        g = (int) Long.parseLong(gStr, 16);
                        b = (int) Long.parseLong(bStr, 16);
                        color = Color.argb(255, r, g, b);
                    } else {
                        // Seven or more characters go to Color.parseColor, which accepts #RRGGBB
                        // and #AARRGGBB.
                        color = Color.parseColor(colorString);
                    }
                } else {
                    JSONObject colorJson = JSONObject.parseObject(colorString);
                    // Any non-"#" string must be a JSON object with a, r, g and b. A missing key
                    // gives a null Integer whose unboxing throws, so the result is black.
                    color = Color.argb(colorJson.getInteger("a"), colorJson.getInteger("r"), colorJson.getInteger("g"), colorJson.getInteger("b"));
                }
            }
        } catch (Exception e) {}
        return color;
    }

    /**
     * Plain factory that fills the four NewsTab fields used by the channel, web and other tab
     * branches.
     */
    public static NewsTab createNewsTab(String code, String nav_parameter, String title_name, int tab_type) {
        NewsTab newsTab = new NewsTab();
        newsTab.tab_type = tab_type;
        newsTab.code = code;
        newsTab.name = title_name;
        newsTab.nav_parameter = nav_parameter;
        return newsTab;
    }

    /**
     * Builds the captcha dialog but does not show it; onPageFinished shows it once the captcha
     * page has loaded. The static fields are overwritten on each call, so only the latest dialog
     * is reachable from tzJsInterface.
     */
    public static void showCaptchaDialog(Activity activity) {
        // Stored before anything else because tzJsInterface and the touch handler read this static
        // rather than the parameter.
        CreateHomeTab.activity = activity;
        AlertDialog.Builder openBuilder = new AlertDialog.Builder(activity);

        // Inflate the custom layout
        View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_webview_captcha, null);
        openBuilder.setView(mView);

        dialog = openBuilder.create();
        // Back presses and outside taps cannot close the dialog; it leaves only through
        // tzJsInterface.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Initialize the TextView and WebView from the layout
        countdownText = mView.findViewById(R.id.tv_captcha_tz);
        webView = mView.findViewById(R.id.webview);

        // A white background keeps the dialog from showing through before the page paints.
        webView.setBackgroundColor(Color.WHITE);

        Window window = dialog.getWindow();

        // 允许窗口外的触摸事件传递，并接收外部点击通知
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // With this flag, touches outside the dialog arrive as ACTION_OUTSIDE on its decor view,
        // which the outside-touch handler counts.
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Disable hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed content is refused on API 21 and above, so http resources inside the https
            // captcha page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The captcha page is fetched from the network on every show instead of from the WebView
        // cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished page load, so each load shows the dialog, shifts
                // it again and reinstalls the outside-touch listener.
                super.onPageFinished(view, url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.show();
                        shiftWindow(activity, window);

                        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Handle touch events
                                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    // Trace: the first and second outside touches raise failCount
                                    // to 1 and 2 and move the dialog. The third raises it to 3,
                                    // skips the move and starts the countdown. Later touches
                                    // during the countdown only raise failCount further.
                                    moveCount++;
                                    failCount++; // 增加点击弹窗外部的次数计数器
                                    if (moveCount >= offsetDirection && failCount < 3) {
                                        shiftWindow(activity, window);
                                    }
                                    // 检查是否达到3次，以启动倒计时
                                    if (failCount >= 3 && !isCountingDown) {
                                        isCountingDown = true;
                                        // Six seconds with a tick each second. During the
                                        // countdown the WebView is hidden and the text shows whole
                                        // seconds left, by integer division, so 2500 ms shows 2.
                                        new CountDownTimer(6000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 更新UI
                                                        countdownText.setVisibility(View.VISIBLE);
                                                        webView.setVisibility(View.GONE);
                                                        countdownText.setText((millisUntilFinished / 1000)+"");

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // INVISIBLE rather than GONE keeps the countdown
                                                        // text's space in the layout, so the WebView does
                                                        // not jump when it reappears.
                                                        countdownText.setVisibility(View.INVISIBLE);
                                                        webView.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                                isCountingDown = false;
                                                // Resetting here lets three more outside touches
                                                // start a new countdown.
                                                failCount = 0; // 重置计数器，允许再次记录
                                            }
                                        }.start();
                                    }

                                    // Consuming ACTION_OUTSIDE stops it from going further. Other
                                    // events return false so the dialog keeps its normal touch
                                    // handling.
                                    return true;
                                }
                                return false;
                            }
                        });


                    }
                });
                Log.e("CaptchaFinished", "1");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors are only logged, so a failed page leaves the dialog hidden because
                // nothing else calls show.
                Log.e("CaptchaReceivedError", error.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to any URL that is not https on the captcha
                // host.
                if (!isCaptchaOrigin(url)) {
                    return true;
                }
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Exposes tzJsInterface to the page's JavaScript as window.tzInterface. Only its
        // @JavascriptInterface methods are callable, and WebView runs them on its own thread.
        webView.addJavascriptInterface(new tzJsInterface(), "tzInterface");

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Return false to allow normal handling of touch events
                return false;
            }
        });

        // Loading the page starts the chain: onPageFinished shows the dialog, and the page reports
        // its result through getSlideData.
        webView.loadUrl(CAPTCHA_URL);
    }

    /**
     * True only for an https URL whose host exactly equals the captcha page's host; path, port and
     * query are ignored. For example, http on the same host or https on another host both return
     * false, as does null or empty.
     */
    private static boolean isCaptchaOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(url);
        return "https".equalsIgnoreCase(target.getScheme())
                && TextUtils.equals(target.getHost(), Uri.parse(CAPTCHA_URL).getHost());
    }

    /**
     * When no activity is current yet, it retries after 1500 ms through a Handler on the calling
     * thread's Looper, and repeats until one exists.
     */
    public static void showStartupDialog() {
        final Activity currentActivity = XSBCoreApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            new Handler().postDelayed(CreateHomeTab::showStartupDialog, 1500);
        } else {
            DialogUtil.showFirstInstallDialog(currentActivity, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If checkRulerApp fails, the click does nothing more, so neither the captcha
                    // nor navigation happens.
                    if (!((XSBApplication) XSBCoreApplication.getInstance()).checkRulerApp(currentActivity)) {
                        return;
                    }
                    // 根据配置决定是否开启验证码
                    boolean issuccess = SPUtil.get().getString("tzcaptcha","0").equals("1");

                    // The captcha runs only when the stored tzcaptcha value is exactly "1"; a
                    // missing key defaults to "0" and skips it.
                    if(issuccess) {
                        showCaptchaDialog(currentActivity);
                    } else {
                        // Marks first install as done before navigating, so this startup flow is
                        // not repeated on the next launch.
                        SPUtil.get().put("isFirstInstallKey", Boolean.FALSE);
                        XSBCoreApplication.getInstance().doSomething(1000);
                        // The jump waits 500 ms from FirstOpenAppWebActivity and 1700 ms
                        // otherwise. It is skipped for GuideActivity, and splash or first-open web
                        // screens are finished after it so back does not return to them.
                        new Handler().postDelayed(() -> {
                                if (currentActivity instanceof GuideActivity) {
                                    return;
                                }
                                JumpUtils.activityJump(currentActivity, R.string.MainActivity);
                                if (currentActivity instanceof SplashActivity || currentActivity instanceof FirstOpenAppWebActivity) {
                                    currentActivity.finish();
                                }

                        }, currentActivity instanceof FirstOpenAppWebActivity ? 500 : 1700);
                    }
                }
            }, false);
        }
    }

    /**
     * Bridge called from the captcha page's JavaScript. Its methods run off the UI thread, so each
     * UI change is posted with runOnUiThread on the stored activity.
     */
    public static class tzJsInterface {

        /**
         * Closes the whole stored activity rather than only the dialog.
         */
        @JavascriptInterface
        public void closeWebView() {

            activity.runOnUiThread(() -> {
                activity.finish();
            });
        }

        /**
         * Expects a JSON string with msg and code. Code "200" finishes the captcha and navigates
         * the same way as the path without a captcha. Any other code, a missing key or unparseable
         * text ends the process through System.exit(0).
         */
        @JavascriptInterface
        public void getSlideData(String slideData) throws JSONException {
            System.out.println(slideData);
            try {
                Log.e("getSlideData",slideData);
                org.json.JSONObject data = new org.json.JSONObject(slideData);
                // The value is unused, but getString throws when msg is absent, which sends the
                // result to the exit path.
                data.getString("msg");
                if (data.getString("code").equals("200")) {
                    // When webView is null the success result does nothing at all: the dialog
                    // stays open and no navigation happens.
                    if (webView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the bridge means the page can no longer call
                                // tzInterface after a successful result.
                                webView.removeJavascriptInterface("tzInterface");

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // From here the steps match the path without a captcha in
                                // showStartupDialog: mark first install done, call doSomething,
                                // then jump after 500 or 1700 ms.
                                SPUtil.get().put("isFirstInstallKey", Boolean.FALSE);
                                XSBCoreApplication.getInstance().doSomething(1000);
                                new Handler().postDelayed(() -> {

                                    if (activity instanceof GuideActivity) {
                                        return;
                                    }
                                    JumpUtils.activityJump(activity, R.string.MainActivity);
                                    if (activity instanceof SplashActivity || activity instanceof FirstOpenAppWebActivity) {
                                        activity.finish();
                                    }

                                }, activity instanceof FirstOpenAppWebActivity ? 500 : 1700);

                            }
                        });
                    }
                } else {
                    System.exit(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(0);
            }



        }
    }

    /**
     * Query parameter key read from video tab URLs in buildTabGroup for the forum id.
     */
    public static final String FORUM_ID = "forumId";

}
