/*
 * Shows one news article: a header in the list holds a web view with the article HTML, together
 * with the title, illustrations, ads, share and like areas, and comments fill the list below it;
 * with useNewStyle false, hot comments and recommendations fill it instead. initView prepares the
 * comment request, starts a background summary fetch and calls loadNewsDetail, which asks
 * ArticleCache for the article. getNewsDetailSuccess may fetch ads first and then hands off to
 * processResponse, which builds the header through initRecyclerViewData and starts the first
 * comment load. Collect, like, reply and comment-like actions that need login save their target
 * before the login check, and onActivityResult replays them by request code. Reading time is
 * reported from pause, stop and destroy, and by a countdown timer of random length that restarts
 * itself.
 */
package com.pribevan.xsb_news.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import cn.daily.news.analytics.Analytics;
import cn.daily.news.listen.AbsPlayerCallbacks;
import cn.daily.news.listen.AudioPlayer;
import cn.daily.news.listen.AudioPlayerCompat;
import cn.daily.news.listen.IPlayer;

import com.ads.adscore.manager.AdsHelper;
import com.ads.adscore.model.AdsData;
import com.ads.adscore.model.AdsEvent;
import com.ads.adscore.model.Tracking;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.pribevan.adapter.BaseRecyclerAdapter;
import com.pribevan.application.NewsApplication;
import com.pribevan.commone.i.IAnimationIng;
import com.pribevan.dialog.ShareDialog;
import com.pribevan.hz_ads.AdCallback;
import com.pribevan.hz_ads.AdsUtil;
import com.pribevan.hz_ads.model.AdResult;
import com.pribevan.hz_ads.model.ErrorEnum;
import com.pribevan.listener.OnItemClickListener;
import com.pribevan.mvp.BaseActivity;
import com.pribevan.mvp.utils.ClickTracker;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.SPUtil;
import com.pribevan.mvp.utils.UMengToolsInit;
import com.pribevan.mvp.view.IBaseView;
import com.pribevan.umeng_tools.UMengTools;
import com.pribevan.umeng_tools.common.PlatformType;
import com.pribevan.utils.AnimUtils;
import com.pribevan.utils.ArticleCache;
import com.pribevan.utils.CommonExtKt;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.NewsJumpUtils;
import com.pribevan.utils.ShareUtils;
import com.pribevan.utils.ToastUtils;
import com.pribevan.utils.Utils;
import com.pribevan.view.LoadingView;
import com.pribevan.view.RoundTextView;
import com.pribevan.view.dialog.XSBBottomGridDialog;
import com.pribevan.view.item.ImgTextLayout;
import com.pribevan.view.webview.BaseNativeWebView;
import com.pribevan.view.webview.IBaseWebView;
import com.pribevan.view.xrecyclerview.LoadType;
import com.pribevan.view.xrecyclerview.XRecyclerView;
import com.pribevan.web.BaseWebPresenter;
import com.pribevan.web.IWebView;
import com.pribevan.web.bean.EventEnum;
import com.pribevan.web.bean.Zjrb_Save_cp_subscribe_event;
import com.pribevan.web.weblistener.JsProxy;
import com.pribevan.web.weblistener.NewsJavaScriptObjectInterface;
import com.pribevan.web.weblistener.NewsWebOnTouchListener;
import com.pribevan.widget.CommentSelector;
import com.pribevan.widget.CommentType;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_core_net.basebean.BaseResponse;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.R2;
import com.pribevan.xsb_news.adapter.NewsDetailAppendixAdapter;
import com.pribevan.xsb_news.adapter.NewsDetailIllustrationAdapter;
import com.pribevan.xsb_news.bean.NewsDetailBean;
import com.pribevan.xsb_news.fragment.NewsCommentOperateDialog;
import com.pribevan.xsb_news.presenter.NewsCommentPresenter;
import com.pribevan.xsb_news.presenter.NewsDetailPresenter;
import com.pribevan.xsb_news.request.GetNewsCommentRequest;
import com.pribevan.xsb_news.request.GetNewsCommentZanRequest;
import com.pribevan.xsb_news.request.GetNewsDetailRequest;
import com.pribevan.xsb_news.response.NewsCommentResponse;
import com.pribevan.xsb_news.response.NewsDetailResponse;
import com.pribevan.xsb_news_common.NewsListTypeConstant;
import com.pribevan.xsb_news_common.VideoPlayerViewManager;
import com.pribevan.xsb_news_common.adapter.NewsCommentAdapter;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsBeanListAdapter;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsCommentHeaderViewHolder;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsNoPicViewHolder;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_news_common.bean.NewsCommentBean;
import com.pribevan.xsb_news_common.utils.NewsCommonUtils;
import com.pribevan.xsb_news_common.widget.NestedRecyclerView;
import com.pribevan.xsb_news_common.widget.NewsReadCountdownView;
import com.pribevan.xsb_statistics.SWBuilder;
import com.pribevan.xsb_statistics.SWUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Implements the web-view, comment-header, loading-reload, item-click and list load-more callbacks
 * itself, so most view listeners are this activity and onClick dispatches on the view id.
 */
public class NewsDetailActivity<P> extends BaseActivity<NewsDetailPresenter> implements IAnimationIng, IWebView, NewsCommentHeaderViewHolder.OnSaySomethingClickListener, View.OnClickListener
        , LoadingView.ReloadListener, OnItemClickListener<Object>, XRecyclerView.XRecyclerViewListener {
    /**
     * analyticsBuilder and analytics together form one pending reading-duration event; analytics
     * is null when none is pending, and onPause, onDestroy and tznewsCountDown each set it back to
     * null after sendWithDuration, so onPageStart or a countdown tick can build the next one.
     */
    Analytics.AnalyticsBuilder analyticsBuilder;
    Analytics analytics;
    SWBuilder builder;
    @Nullable
    @BindView(R2.id.fl_content)
    FrameLayout fl_content;
    @Nullable
    @BindView(R2.id.ll_bottom)
    public LinearLayout ll_bottom;
    @Nullable
    @BindView(R2.id.lv_loading)
    public LoadingView lv_loading;
    @Nullable
    @BindView(R2.id.itl_comment)
    ImgTextLayout itl_comment;
    @Nullable
    @BindView(R2.id.itl_bottom_zan)
    ImgTextLayout itl_bottom_zan;
    @Nullable
    @BindView(R2.id.itl_collection)
    ImgTextLayout itl_collection;
    @Nullable
    @BindView(R2.id.itl_bottom_share)
    ImgTextLayout itl_bottom_share;
    @BindView(R2.id.rtv_bottom_comment)
    @Nullable
    RoundTextView rtv_bottom_comment;
    /**
     * Comment count label of the current header, looked up again each time initRecyclerViewData
     * inflates a header; updateCommentCount writes the text.
     */
    RoundTextView rtv_comment_count;
    NewsJavaScriptObjectInterface javaScriptObjectInterface;
    @Nullable
    @BindView(R2.id.xrv_newsDetail)
    XRecyclerView xrv_newsDetail;
    long resumeTime;
    long start;
    /**
     * Null until getNewsDetailSuccess gets a response with an article, so most handlers check it
     * before use.
     */
    public NewsDetailBean article;
    /**
     * While false, clicks on the bottom bar, the share action and the back button only call
     * disMissTitle, which is empty here and overridable.
     */
    protected boolean isShow = true;
    /**
     * Collected state as last confirmed by the server; newsCollectionSuccess flips it only after
     * its toast, events and cache update have used the old value.
     */
    protected boolean isKeep;
    /**
     * Set to true locally as soon as a like request goes out, without waiting for the server
     * reply.
     */
    protected boolean liked;
    public boolean isBottomAnim;
    protected BaseRecyclerAdapter adapter;
    int type;
    String title;
    /**
     * Seeded from the article in processResponse and then changed in place: it rises when a new
     * comment is inserted and drops on a delete, and a comment list result overwrites it.
     */
    long commentNum;
    /**
     * Local like count; each new like adds one and passes the new value to the bottom bar and the
     * header like view.
     */
    long likeCount;
    /**
     * Built in loadNewsDetail; reLoad repeats it, and collect and like calls reuse its id.
     */
    GetNewsDetailRequest mRequest;
    /**
     * Web view inside the header. It is looked up only while still null, so initWebView runs for
     * the first response only and later headers keep this instance.
     */
    private BaseNativeWebView bwv_news_detail;
    /**
     * The web view passed to initWebView, kept so the title audio button can run page script in
     * it.
     */
    BaseNativeWebView webView_tz;
    /**
     * Illustration adapters are created on first use and reused on reload; each is built with
     * mAdsClickListener so ad items report clicks.
     */
    NewsDetailIllustrationAdapter topImgAdapter;
    NewsDetailIllustrationAdapter bottomImgAdapter;
    NewsDetailIllustrationAdapter upImgAdapter;
    NewsDetailIllustrationAdapter bellowImgAdapter;
    NewsDetailAppendixAdapter appendixAdapter;
    NewsBeanListAdapter recommendAdapter;
    /**
     * Makes the fade-in and the ads scroll listener setup in disMissProgress run only once.
     */
    boolean isTitleHasClick = false;
    boolean isWebViewAdded = false;
    public String chlId;
    View zanViewOnClickTem;
    /**
     * Start of the current reading span in epoch seconds; sent with each news_page_view event and
     * reset after each countdown report.
     */
    public String view_start;
    /**
     * Epoch milliseconds taken in initView and passed to the read time upload in finish.
     */
    long startReadTime;
    /**
     * Passed to readPercent and reset to 0 when the content first fades in.
     */
    public int scrollHeight;
    public boolean news_detail_bottom_showShare;
    public boolean news_detail_Top_showShare = true;
    /**
     * Registered with the audio player in showTitleVoice and removed in onDestroy.
     */
    IPlayer.PlayerCallbacks playerCallbacks;
    /**
     * Returned by startLoadTimeUpload in processResponse and handed to cancelLoadTimeUpload in
     * onDestroy.
     */
    Pair<Handler, Runnable> uploadLoadTimePair;

    @Override
    @OnClick({R2.id.rtv_bottom_comment, R2.id.itl_comment, R2.id.itl_bottom_zan, R2.id.itl_collection, R2.id.itl_bottom_share, R2.id.tvLike})
    @Optional
    public void onClick(View v) {
        // While isShow is false every click is taken by disMissTitle and nothing else happens.
        if (!isShow) {
            disMissTitle();
            return;
        }
        int id1;
        // Comment entry points: the comment icon and the more-comments link need no login, while
        // say-something and the empty placeholder need it. If login starts, onActivityResult gets
        // TO_LOGIN_REPLY_REQUEST and opens the editor as if rtv_say had been clicked.
        if ((id1 = v.getId()) == R.id.itl_comment || id1 == R.id.rtv_more || id1 == R.id.rtv_say || id1 == R.id.rtv_empty) {
            //如果是评论，那么应该是不需要登录的
            if (id1 == R.id.itl_comment || id1 == R.id.rtv_more || Utils.checkLogin(this, TO_LOGIN_REPLY_REQUEST)) {
                // In the new style the comment icon scrolls the list to the first comment instead
                // of opening another screen; every other id goes to NewsDetailPresenter.jump with
                // request code -1.
                if (useNewStyle()) {
                    if (id1 == R.id.itl_comment) {
                        scrollToFirstComment();
                    } else {
                        NewsDetailPresenter.jump(getVideo_rel_id(), this, article, id1, -1);
                    }
                } else {
                    NewsDetailPresenter.jump(getVideo_rel_id(), this, article, id1, -1);
                }
                if (id1 == R.id.itl_comment) {
                    ((NewsDetailPresenter) presenter).onEvent("点击“评论”，进入评论列表", "900003", "AppTabClick", "新闻详情页", article, null, null, null, null, "评论按钮");
                }
                if (id1 == R.id.rtv_more) {
                    ((NewsDetailPresenter) presenter).onEvent("评论→点击“查看更多神评论”", "900007", "AppTabClick", "新闻详情页", article, null, null, null, null, "查看更多神评论");
                }
                if (id1 == R.id.rtv_say) {
                    ((NewsDetailPresenter) presenter).onEvent("评论→点击“来，说两句“", "900008", "AppTabClick", "新闻详情页", article, null, null, null, null, "来，说两句");
                }
            }
        } else if (id1 == R.id.civ_extra) {
            // Illustration items carry their bean under tag_item_position; the opened page gets
            // isDestroyVideoWhenDestroy set to false in its bundle.
            Object tag = v.getTag(R.id.tag_item_position);
            if (tag instanceof NewsDetailBean.IllustrationBean) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDestroyVideoWhenDestroy", false);
                JumpUtils.activityJump(this, ((NewsDetailBean.IllustrationBean) tag).relation_data, bundle);
            }
        } else if (id1 == R.id.itl_collection) {
            collectionOrZan(true);
        } else if (id1 == R.id.itl_bottom_zan || id1 == R.id.tvLike) {
            collectionOrZan(false);
        } else if (id1 == R.id.itl_bottom_share) {
            onRightClick(v, 4);
        } else if (v.getId() == R.id.itl_zan) {
            // View and comment are stored before the login check so that, if login is needed,
            // onActivityResult with request 100901 can repeat the same like on them.
            zanViewOnClickTem = v;
            zanBean = (NewsCommentBean) v.getTag(R.id.xsb_view_tag_item);
            if (!Utils.checkLogin(this, 100901)) {
                return;
            }
            // The like analytics event goes out only when the comment is not yet liked; the
            // request itself is sent in both cases.
            if (!zanBean.liked) {
                ((NewsDetailPresenter) presenter).onCommentZanEvent(this, article, "新闻详情页", "评论点赞");
            }
            NewsDetailPresenter.commentZan(this, zanBean, v, NewsApplication.getNewsApi().commentZan(new GetNewsCommentZanRequest(zanBean.id)));
        } else if (v.getId() == R.id.rtv_bottom_comment) {
            if (!Utils.checkLogin(this, TO_LOGIN_REPLY_REQUEST)) {
                return;
            }
            // Stores 1 under fourPowerAnalysis_toRegisterId before opening the editor with
            // ADD_COMMENT_REQUEST, whose RESULT_OK shows the new comment; collectionOrZan stores 2
            // under the same key.
            XSBCoreApplication.getInstance().setTag(R.id.fourPowerAnalysis_toRegisterId, 1);
            NewsDetailPresenter.jump(getVideo_rel_id(), this, article, id1, ADD_COMMENT_REQUEST);
        } else if (v.getId() == R.id.img_share_weChat) {
            sharePlatformType(PlatformType.WEIXIN);
        } else if (v.getId() == R.id.img_share_weChatFriend) {
            sharePlatformType(PlatformType.WEIXIN_CIRCLE);
        } else if (v.getId() == R.id.img_share_qq) {
            sharePlatformType(PlatformType.QQ);
        } else if (v.getId() == R.id.img_share_dingDing) {
            sharePlatformType(PlatformType.DINGDING);
        } else if (v.getId() == R.id.img_share_more) {
            showShare();
        } else {
            v.getId();
        }
    }

    public boolean needUploadReadTime() {
        return true;
    }

    @Override
    public void initView(NewsDetailPresenter presenter) {
        // isScrollToComment comes from the intent; a value of 1 makes both comment list handlers
        // scroll to the comments after the load.
        isScrollToComment = JumpUtils.getInt("isScrollToComment_Key", getIntent());
        // A resource flag can make hot the first order; otherwise requestType keeps its LATEST
        // default.
        mHotFirst = getResources().getBoolean(R.bool.news_comment_hot_first);
        if (mHotFirst) {
            requestType = CommentType.HOT;
        }
        news_detail_bottom_showShare = getResources().getBoolean(R.bool.news_detail_bottom_showShare);
        news_detail_Top_showShare = getResources().getBoolean(R.bool.news_detail_Top_showShare);
        if (lv_loading != null) {
            lv_loading.setListener(this);
        }
        // Reading span starts now, in epoch seconds.
        view_start = String.valueOf(System.currentTimeMillis() / 1000);
        // Extra script and style strings come from presenter URL parameters and are given to the
        // web view in initWebView.
        if (presenter != null) {
            csscss = presenter.getUrlParamsString("csscss");
            jsjs = presenter.getUrlParamsString("jsjs");
        }
        //设置倒计时的随机数
        timerRandom = random.nextInt(7) * 100 + random.nextInt(10) * 10 + random.nextInt(10) + 10;
        // The summary fetch runs on its own thread and starts before the article request, so the
        // summary block shows only if it has finished by the time initWebView runs.
        loadAIString();
        initRecyclerView();
        setShareTitleRight();
        if (titleView != null) {
            Utils.setVisibility(titleView.getTv_right_one(), View.GONE);
        }
        registerNetReceiver();
        startReadTime = System.currentTimeMillis();
        ClickTracker.setComment_short_word(rtv_bottom_comment);
        // Order matters: the comment request must exist before loadNewsDetail, since
        // processResponse may call loadComment as soon as the article arrives. For type 1 the
        // intent id is the second constructor argument, otherwise the first; sort_type is 0 for
        // latest and 1 for hot, as in onChangeRequestType.
        mCommentRequest = new GetNewsCommentRequest(type == 1 ? null : JumpUtils.getString("id", getIntent())
                , type == 1 ? JumpUtils.getString("id", getIntent()) : null);
        mCommentRequest.sort_type = requestType == CommentType.LATEST ? 0 : 1;
        // Sets the starting cursor for the chosen order before the first load.
        resetRequestParams();
        loadNewsDetail();
    }

    /**
     * Subclass hook. True gives the paged comment list, the comment selector and load-more; false
     * gives hot comments plus recommendations in a NewsBeanListAdapter.
     */
    protected boolean useNewStyle() {
        return true;
    }

    /**
     * New style lists comments with NewsCommentAdapter; the old style uses NewsBeanListAdapter,
     * which also draws hot comments and recommendations.
     */
    protected BaseRecyclerAdapter getAdapter() {
        if (useNewStyle()) {
            return new NewsCommentAdapter(R.layout.news_item_news_comment);
        }
        return new NewsBeanListAdapter(this);
    }

    /**
     * Appends one header row and then the given beans, only when recommendList has items; a null
     * target list is left alone. Example: calling it for two subjects and then three news gives
     * header, 2 subjects, header, 3 news.
     */
    public static void addRecommend(List<NewsBean> list, List<NewsBean> recommendList, boolean isTopic) {
        if (list == null) {
            return;
        }
        if (!Utils.isEmpty(recommendList)) {
            String header = XSBCoreApplication.getInstance().getResources().getString(isTopic
                    ? R.string.news_news_detail_recommendTopic_header_text
                    : R.string.news_news_detail_recommend_header_text);
            list.add(new NewsBean(NewsListTypeConstant.TYPE_RECOMMEND_HEADER, header));
            list.addAll(recommendList);
        }
    }

    /**
     * Channel id of the news bean passed in the intent, or an empty string when there is none.
     */
    private String findChannelId() {
        NewsBean bean = NewsJumpUtils.getNewsBean(getIntent());
        if (bean != null) {
            return bean.channel_id;
        }
        return "";
    }

    /**
     * Pull-to-refresh is always off and load-more follows the style.
     */
    protected void initRecyclerView() {
        if (xrv_newsDetail != null) {
            xrv_newsDetail.setFlashEnable(false).setLoadMoreEnable(useNewStyle());
            Utils.setupRecyclerView(xrv_newsDetail);
            xrv_newsDetail.setIsHuiTan(false);
            adapter = getAdapter();
            // New style: this activity handles load-more, item clicks and comment long clicks, and
            // change animations are off so a refreshed row does not flash.
            if (useNewStyle()) {
                RecyclerView.ItemAnimator animator = xrv_newsDetail.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    //防止item刷新动画
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                xrv_newsDetail.setXRecyclerViewListener(this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                xrv_newsDetail.setLayoutManager(layoutManager);
                adapter.setOnItemClickListener(this);
                if (adapter instanceof NewsCommentAdapter) {
                    ((NewsCommentAdapter) adapter).setOnCommentLongClickListener(this);
                }
            } else {
                ((NewsBeanListAdapter) adapter).setOnSaySomethingClickListener(this).setOnItemClickListener(this);
            }
            xrv_newsDetail.setAdapter(adapter);
            // The presenter's scroll listener goes on here; the ads exposure listener is added
            // later, in disMissProgress, once the content is shown.
            xrv_newsDetail.addOnScrollListener(((NewsDetailPresenter) presenter).getScrollListener());
            xrv_newsDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            });
        }
    }

    /**
     * Called only in the old style.
     */
    public void initHotComment(NewsDetailBean article) {
        //最后一条热评做标记
        if (!NewsCommonUtils.isListEmpty(article.hot_comments)) {
            // Marks the last hot comment so its row can be drawn as the last one; the adapter
            // shows comments unless comment_level is 0.
            int size = article.hot_comments.size();
            article.hot_comments.get(size - 1).isLastOne = true;
        }
        if (adapter instanceof NewsBeanListAdapter) {
            ((NewsBeanListAdapter) adapter).setComment(article.hot_comments, !(article.comment_level == 0)).setCommentNum(article.comment_count);
        }
    }

    /**
     * Inflated against the list so it takes the list's layout params, but not attached; each
     * response gets a new header.
     */
    public View getHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.news_header_newsdetail_webview, xrv_newsDetail, false);
    }

    /**
     * Hook returning the view that holds the video stub; the header itself here.
     */
    public View getVideoView(View view) {
        return view;
    }

    /**
     * Empty hook for subclasses that show a video in the header stub.
     */
    public void initVideoView(ViewStub viewStub, NewsDetailResponse coreResponse) {

    }

    /**
     * Fills the header: web view on first call, title, time and read count, authors and the
     * original channel label. A response without an article leaves the header empty.
     */
    public void initWebViewAndTitle(View headerView, NewsDetailResponse coreResponse) {
        if (coreResponse.article == null) {
            return;
        }
        if (bwv_news_detail == null) {
            bwv_news_detail = headerView.findViewById(R.id.bwv_news_detail);
            if (bwv_news_detail != null) {
                initWebView(bwv_news_detail, article);
            }
        }
        // Read count goes through getReadSQ with five slots, so reopening the same article within
        // a minute shows the same number.
        coreResponse.article.read_count_general = getReadSQ(coreResponse.article.id_2, coreResponse.article.read_count_general, 5);

        TextView tv_title = headerView.findViewById(R.id.tv_title);
        tv_title.setText(article.doc_title);
        // The title is selectable only when BaseWebPresenter.canCopy returns false.
        tv_title.setTextIsSelectable(!BaseWebPresenter.canCopy(this));
        TextView tv_timeAndReadCount = headerView.findViewById(R.id.tv_timeAndReadCount);
        TextView tv_newsSources = headerView.findViewById(R.id.tv_newsSources);
        TextView tvAuthor = headerView.findViewById(R.id.tv_Author);
        ((NewsDetailPresenter) presenter).setTimeAnReadCount(tv_timeAndReadCount, tv_newsSources, tvAuthor, coreResponse.article);
        //原渠道文章头
        TextView textView = headerView.findViewById(R.id.tv_channel);
        if (textView != null) {
            NewsDetailBean _article = coreResponse.article;
            boolean visible = !TextUtils.isEmpty(_article.original_channel_name);
            NewsCommonUtils.setVisibility(textView, visible ? View.VISIBLE : View.GONE);
            if (visible) {
                String channelName = _article.original_channel_name;
                // Names longer than five characters are cut: ABCDEFGH becomes ABCDE...
                textView.setText(channelName.length() > 5 ? channelName.substring(0, 5) + "..." : channelName);
            }
            // The listener is set even when the label is hidden and does nothing without an
            // original channel URL.
            textView.setOnClickListener(v -> {
                String originalChannelUrl = _article.original_channel_url;
                if (!TextUtils.isEmpty(originalChannelUrl)) {
                    JumpUtils.activityJump(this, originalChannelUrl);
                }
            });
        }
    }

    /**
     * 初始化webView
     */
    public void initWebView(BaseNativeWebView webView, NewsDetailBean article) {
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setUrlJsAndCss(jsjs, csscss);
        // Text zoom comes from the saved font_size value, with the default text size resource as
        // fallback, converted by NewsWebOnTouchListener.getTextZoom.
        webView.setTextZoom(NewsWebOnTouchListener.getTextZoom(SPUtil.get().getInt("font_size", XSBCoreApplication.getInstance().getResources().getInteger(R.integer.default_textSize))));
        jsProxy = JsProxy.getInstance(this);
        // Non-greedy patterns strip every crossorigin and videourl attribute from the HTML; the
        // change stays on the article bean.
        article.content = article.content.replaceAll("crossorigin=\"[\\s\\S]*?\"", "");
        article.content = article.content.replaceAll("videourl=\"[\\s\\S]*?\"", "");
        // The summary block is added only when the background fetch succeeded with a non-empty
        // brief. All whitespace is removed from the brief and it is escaped for a double-quoted
        // script literal; tip is HTML-encoded for the label and script-escaped for btnbefore,
        // topic only script-escaped for btnafter.
        if (isAIGet && !aiString.equals("")) {
            aiString = aiString.replaceAll("[\\t\\n\\r\\s]", "");
            aiString = escapeExprSpecialWord(aiString);
            String tipHtml = TextUtils.htmlEncode(tip);
            String tipJs = escapeJsString(tip);
            String topicJs = escapeJsString(topic);
            // Prepends a hidden box and appends its script: toggling shows the box and types the
            // brief one character every 12 ms with a trailing underscore, and swaps the label
            // between tip and topic. Each typing step schedules a height update 300 ms later,
            // which sets --div-height to the box height plus 10 px; collapsing sets it to 0.
            article.content = "<div id=\"typing-parent-ai\" class=\"typing-parent\"style=\"display:none\">\n" +
                    "      <span class=\"button-style\"  onclick=\"toggleTyping()\">\n" +
                    "        <span id=\"button-text-ai\" style=\"font-size: 10px; color: #8e96a9\">" + tipHtml + "</span>\n" +
                    "        <span id=\"button-label-ai\" style=\"color: brown\">点击展开</span>\n" +
                    "      </span>\n" +
                    "    <div id=\"typing-ai\" class=\"typing\">\n" +
                    "        <span id=\"display-text-ai\" style=\"font-size:17px\">-- 默认文本\n" +
                    "        内容由AI生成</span>\n" +
                    "    </div>\n" +
                    "</div>\n" +
                    "<div id=\"tzaigetok\" name=\" \"></div>" +
                    article.content +
                    "<script>\n" +
                    "      const aitypingParent = document.getElementById(\"typing-parent-ai\");\n" +
                    "      const aitypingDiv = document.getElementById(\"typing-ai\");\n" +
                    "      const aibuttonText = document.getElementById(\"button-text-ai\");\n" +
                    "      const aibuttonLabel = document.getElementById(\"button-label-ai\");\n" +
                    "      const aidisplayText = document.getElementById(\"display-text-ai\");\n" +
                    "      let aishowText = false;\n" +
                    "      let aidivHeight = 0;\n" +
                    "      let aiindex = 0;\n" +
                    "      let airesult = \"\";\n" +
                    "      \n" +
                    "      let text =\"" + aiString + "\";" +
                    "      \n      " +
                    "let btnbefore = \"" + tipJs + "\";" +
                    " \n      " +
                    "let btnafter = \"" + topicJs + "\";" +
                    " \n\n" +
                    "      function toggleTyping() {\n" +
                    "        aishowText = !aishowText;\n" +
                    "        aitypingDiv.style.display = aishowText ? \"block\" : \"none\";\n" +
                    "        if (aishowText) {\n" +
                    "          airesult = \"\";\n" +
                    "          aiindex = 0;\n" +
                    "          startTyping();\n" +
                    "        } else {\n" +
                    "          airesult = \"\";\n" +
                    "          aiindex = 0;\n" +
                    "          aitypingParent.style.setProperty(\"--div-height\", \"0\",\"important\");\n" +
                    "        }\n" +
                    "        updateButtonText();\n" +
                    "      }\n" +
                    "\n" +
                    "      function updateButtonText() {\n" +
                    "        aibuttonText.textContent = aishowText ? btnafter : btnbefore;\n" +
                    "        aibuttonLabel.textContent = aishowText ? \"点击收起\" : \"点击展开\";\n" +
                    "        aitypingParent.classList.toggle(\"expanded\", aishowText);\n" +
                    "      }\n" +
                    "\n" +
                    "      const intervalTime = 12;\n" +
                    "\n" +
                    "      function startTyping() {\n" +
                    "setTimeout(\"updateTypingDivheight()\", 300);\n" +
                    "        if (aiindex < text.length) {\n" +
                    "          airesult = text.substring(0, aiindex++) + \"_\";\n" +
                    "          aidisplayText.textContent = airesult;\n" +
                    "          setTimeout(startTyping, intervalTime);\n" +
                    "        } else {\n" +
                    "          airesult = text;\n" +
                    "          aidisplayText.textContent = airesult;\n" +
                    "        }\n" +
                    "      }\n" +
                    "\n" +
                    "      function updateTypingDivheight() {\n" +
                    "        aidivHeight = aitypingDiv.clientHeight;\n" +
                    "        if (aidivHeight !== 0) {aitypingParent.style.setProperty(\"--div-height\", aidivHeight + 10 + \"px\",\"important\");}\n" +
                    "      }\n" +
                    "    </script>";
            LogUtils.debug("lzaicontent1:" + article.content);
        }

        String btnTz = "";
        // With an audio URL, a button that runs the page function listenPlay and shows a bundled
        // asset image is put before the content.
        article.content = (!TextUtils.isEmpty(article.audio_url) ? "<div class=\"img_read\"><button id=\"myButton\" style=\"width: 75px; height: 20px; \" alt=\"Local Image\" onclick=\"listenPlay()\" ><img id=\"mytzImage\" src=\"file:///android_asset/tznews_btn_read_webview_0.png\" alt=\"Button Image\" style=\"width: 75px; height: 20px;\"></button></div>" : btnTz) + article.content;
        LogUtils.debug("lzaicontent:" + article.content);
        // The presenter loads the final HTML with the article's script and style lists and returns
        // the bridge object, kept for permission, activity-result and destroy forwarding.
        javaScriptObjectInterface = ((NewsDetailPresenter) presenter).initWebView(webView, article.content, article.content_js_list, article.content_css_list, jsProxy);
        webView_tz = webView;
    }

    /**
     * Page-callable audio bridge: listenPlay starts the article audio, and the two media callbacks
     * copy play state into isPlayVideo. Bridge methods are called off the UI thread, so listenPlay
     * posts its work through runOnUiThread.
     */
    public class tzlistenJsInterface {

        @JavascriptInterface
        public void listenPlay() throws JSONException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AudioPlayerCompat.playAudioBean(article, System.currentTimeMillis());
                    isPlayVideo = !isPlayVideo;
                    setResult(RESULT_OK);
                }
            });
        }

        @JavascriptInterface
        public void onMediaPausetz() {
            isPlayVideo = false;
        }

        @JavascriptInterface
        public void onMediaPlaytz() {
            isPlayVideo = true;
        }
    }

    /**
     * Extra script and style strings read in initView and applied in initWebView.
     */
    String csscss, jsjs;
    /**
     * Created in initWebView; gets permission, activity and location results and is destroyed and
     * cleared in onDestroy.
     */
    JsProxy<IBaseView> jsProxy;

    /**
     * Handles network request code 1 and is also called from the cache callback in loadData.
     * Returns early once the activity is finishing; a null response or article shows the 404 error
     * state.
     */
    @MvpNetResult(netRequestCode = 1)
    @CallSuper
    public void getNewsDetailSuccess(NewsDetailResponse coreResponse) {
        if (isDestroyed() || isFinishing()) return;
        if (coreResponse == null || coreResponse.article == null) {
            Utils.showLoadingError(lv_loading, 404);
            return;
        }
        this.article = coreResponse.article;
        // Article is stored before hasAds, which reads its doc type.
        addReadCountdown();
        // For ad doc types the page waits for the ad call; all three outcomes lead to
        // processResponse, so the article renders with or without ads. The list is cleared first
        // so a reload does not keep old ads.
        if (hasAds()) {
            AdsUtil.INSTANCE.getArticleAds(article.channel_id, new AdCallback() {
                @Override
                public void onGetAds(@NonNull List<AdResult> adResults) {
                    mAdsList.clear();
                    mAdsList.addAll(adResults);
                    processResponse(coreResponse);
                }

                @Override
                public void onNoAds(@NonNull ErrorEnum errorEnum) {
                    processResponse(coreResponse);
                }

                @Override
                public void onError(@NonNull String errorMessage) {
                    processResponse(coreResponse);
                }
            });
        } else {
            processResponse(coreResponse);
        }
    }

    /**
     * Doc types 2, 7 and 9 take article ads; needs article to be set.
     */
    protected boolean hasAds() {
        return article.doc_type == 2 || article.doc_type == 7 || article.doc_type == 9;
    }

    /**
     * Builds the page from the response: title and bottom actions, share data, local counters,
     * header and list, then analytics, the first comment load and the load time upload.
     */
    private void processResponse(NewsDetailResponse coreResponse) {
        if (isDestroyed() || isFinishing()) return;
        if (titleView != null) {
            // The title share icon shows only when both the resource flag and support_share allow
            // it; the bottom share item below follows the same rule.
            if (news_detail_Top_showShare) {
                Utils.setVisibility(titleView.getTv_right_one(), article.support_share ? View.VISIBLE : View.GONE);
            } else {
                Utils.setVisibility(titleView.getTv_right_one(), View.GONE);
            }
            showTitleVoice();
        }
        if (!news_detail_bottom_showShare) {
            Utils.setVisibility(itl_bottom_share, View.GONE);
        } else {
            Utils.setVisibility(itl_bottom_share, article.support_share ? View.VISIBLE : View.GONE);
        }
        String summary = article.summary;
        // For channel category 3, with the resource flag on, the share text becomes parent channel
        // and channel joined by a middle dot, e.g. A·B.
        if (article.channel_category_id == 3 && getResources().getBoolean(R.bool.news_detail_local_number_share_summary)) {
            summary = article.parent_channel_name + "·" + article.channel_name;
        }
        // getShareCoverUrl gives a flag and a cover URL; an empty share_url falls back to url, and
        // a true flag sets share type 2.
        Pair pair = article.getShareCoverUrl();
        shareBean = new UMengToolsInit.ShareBean(article.doc_title, TextUtils.isEmpty(article.share_url) ? article.url : article.share_url, (String) pair.second, summary);
        if ((Boolean) pair.first) {
            shareBean.type = 2;
        }
        title = article.doc_title;
        commentNum = article.comment_count;
        likeCount = article.like_count;
        isKeep = article.followed;
        liked = article.liked;
        if (lv_loading != null) {
            lv_loading.stopLoading();
        }
        initBottomLayout();
        initRecyclerViewData(coreResponse);
        onPageStart();
        NewsDetailPresenter.onSHWAnalyticsEvent(article, 0, null);
        // Comments load only when commenting is allowed and the new style is used; a non-empty
        // video relation id is put on the request first.
        if (article.comment_level != 0 && useNewStyle()) {
            String video_rel_id = getVideo_rel_id();
            if (!TextUtils.isEmpty(video_rel_id)) {
                mCommentRequest.video_rel_id = video_rel_id;
            }
            loadComment(LoadType.LOAD);
        }
        uploadLoadTimePair = NewsApplication.startLoadTimeUpload(true, article != null ? article.id_2 : null, coreResponse.t);
    }

    /**
     * Counts impressions of illustration ads in the first header while the list is near its top.
     * An ad counts once its view is visible and overlaps the list's visible area, and is forgotten
     * when it leaves, so scrolling it out and back reports it again.
     */
    private class AdsScrollListener extends RecyclerView.OnScrollListener {
        private boolean scrollStarted = false;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            String logInfo = "onScrolled, dy = " + dy;
            String stateInfo = "currentState=" + recyclerView.getScrollState();
            if (!hasAds()) {
                return;
            }
            if (mAdsList.isEmpty()) {
                return;
            }
            // From position 2 on the check is skipped and mExposedAds is left as it is.
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() >= 2) {
                return;
            }
            //取headerView里所有带广告的插图
            List<View> headerViews = xrv_newsDetail.getheaderViews();
            if (headerViews == null || headerViews.isEmpty()) {
                return;
            }
            List<View> allAdsView = findAllAdsView(headerViews.get(0));
            if (allAdsView.isEmpty()) {
                return;
            }
            //首次回调只在dy == 0时开始统计
            if (!scrollStarted) {
                // Callbacks are ignored until one arrives with dy 0; after that every callback is
                // checked.
                if (dy != 0) {
                    return;
                }
                scrollStarted = true;
            }
            Rect rvRect = new Rect();
            //RV如果可见才继续
            if (xrv_newsDetail.getGlobalVisibleRect(rvRect)) {
                for (int i = 0; i < allAdsView.size(); i++) {
                    View vi = allAdsView.get(i);
                    Rect adRect = new Rect();
                    boolean visible = vi.getGlobalVisibleRect(adRect);
                    Object tag = vi.getTag();
                    if (!(tag instanceof NewsDetailBean.IllustrationBean)) {
                        continue;
                    }
                    String adsId = ((NewsDetailBean.IllustrationBean) tag).adsId;
                    //广告可见才算
                    if (visible && adRect.intersect(rvRect)) {
                        //判断是否曝光过
                        if (!mExposedAds.contains(adsId)) {
                            //不包含就进行曝光并且记录为已曝光
                            exposeAds(adsId);
                            mExposedAds.add(adsId);
                        }
                    } else {
                        // Removal lets the same ad count again when it comes back into view.
                        mExposedAds.remove(adsId);
                    }
                }
            }
        }
    }

    /**
     * Looks only at direct children of the header's root LinearLayout that are NestedRecyclerViews
     * with a non-empty illustration adapter, then at their attached item views tagged with an
     * illustration bean of ILL_ADS_TYPE. Items not laid out at the moment are not returned.
     */
    private List<View> findAllAdsView(View view) {
        List<View> result = new ArrayList<>();
        if (!(view instanceof LinearLayout)) {
            return result;
        }
        LinearLayout llItems = (LinearLayout) view;
        final List<NestedRecyclerView> validNestedRvs = new ArrayList<>();
        int childCount = llItems.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llItems.getChildAt(i);
            if (childAt instanceof NestedRecyclerView) {
                NestedRecyclerView rv = (NestedRecyclerView) childAt;
                RecyclerView.Adapter adapter = rv.getAdapter();
                if ((adapter instanceof NewsDetailIllustrationAdapter) && adapter.getItemCount() > 0) {
                    //只有有数据且适配器是资讯插图适配器的才添加进来
                    validNestedRvs.add(rv);
                }

            }
        }
        if (validNestedRvs.isEmpty()) {
            return result;
        }
        for (NestedRecyclerView rv : validNestedRvs) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int count = layoutManager.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layoutManager.getChildAt(i);
                Object tag = child.getTag();
                if (!(tag instanceof NewsDetailBean.IllustrationBean)) {
                    continue;
                }
                if (((NewsDetailBean.IllustrationBean) tag).type == ILL_ADS_TYPE) {
                    result.add(child);
                }
            }
        }
        return result;

    }

    /**
     * Finds the first ad whose model id, as a string, equals adsId and sends an impression with
     * its tracking list; no match sends nothing.
     */
    private void exposeAds(String adsId) {
        for (int i = 0; i < mAdsList.size(); i++) {
            AdResult adResult = mAdsList.get(i);
            String idString = String.valueOf(adResult.getAdsModel().getId());
            if (!TextUtils.equals(idString, adsId)) {
                continue;
            }
            String logInfo = "expose ads = " + adResult.getAdsModel().getId();
            List<Tracking> tracking = adResult.getAdsData().getTracking();
            if (tracking != null) {
                AdsHelper.getInstance().upAdsEvent(AdsEvent.IMP.name(), tracking);
            }
            break;
        }

    }

    /**
     * Ids of ads now counted as exposed; an id stays until its view is seen outside the list area.
     */
    private Set<String> mExposedAds = new HashSet<>();

    /**
     * Rebuilds the header for a response and wires its comment, share, like, illustration,
     * recommendation and appendix parts.
     */
    private void initRecyclerViewData(NewsDetailResponse coreResponse) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        NewsDetailBean article = coreResponse.article;
        if (xrv_newsDetail == null) {
            return;
        }
        if (lv_loading != null) {
            lv_loading.startLoading();
        }
        // Old headers are removed first so a reload does not stack a second header.
        xrv_newsDetail.removeAllHeaderView();
        View headerView = getHeaderView();
        // Views found here belong to the new header and are kept in fields for later comment,
        // share and like updates.
        mCommentTitleContainer = headerView.findViewById(R.id.comment_title_container);
        rtv_comment_count = headerView.findViewById(R.id.rtv_commentCount);
        mEmptyLayout = headerView.findViewById(R.id.empty_layout);
        mShareContainer = headerView.findViewById(R.id.share_container);
        mLikeContainer = headerView.findViewById(R.id.likeContainer);
        // Ads must go into the article's illustration lists before any illustration adapter reads
        // them below.
        insertAdsData(coreResponse);
        if (useNewStyle()) {
            // Comment level 0 hides the comment title and empty placeholder, turns load-more off
            // and empties the list.
            if (article.comment_level != 0) {
                updateCommentCount();
                xrv_newsDetail.setLoadMoreEnable(true);
            } else {
                if (mCommentTitleContainer != null) {
                    mCommentTitleContainer.setVisibility(View.GONE);
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                xrv_newsDetail.setLoadMoreEnable(false);
                adapter.setData(new ArrayList());
            }
        }
        mCommentSelector = headerView.findViewById(R.id.comment_selector);
        if (mCommentSelector != null && useNewStyle()) {
            Utils.setVisibility(mCommentSelector, View.VISIBLE);
            // Each selector choice switches the order and reloads from the first page;
            // onChangeRequestType skips the reset when the order is already current, but
            // loadComment still runs.
            mCommentSelector.setSelectorListener(new CommentSelector.SelectorListener() {
                @Override
                public void selectHot() {
                    LogUtils.info("user select hot");
                    onChangeRequestType(CommentType.HOT, false);
                    loadComment(LoadType.LOAD);
                }

                @Override
                public void selectLatest() {
                    LogUtils.info("user select latest");
                    onChangeRequestType(CommentType.LATEST, false);
                    loadComment(LoadType.LOAD);

                }
            });
        }
        initWebViewAndTitle(headerView, coreResponse);
        initVideoView(((ViewStub) (getVideoView(headerView).findViewById(R.id.vs_video))), coreResponse);
        //添加源视图
        xrv_newsDetail.addHeaderView(headerView);
        //热评
        if (!useNewStyle()) {
            initHotComment(coreResponse.article);
            List<NewsBean> recommendList = null;
            // The old-style list stays null when there are no related subjects or news, and
            // addRecommend then adds nothing.
            if (!(Utils.isEmpty(article.related_news) && Utils.isEmpty(article.related_subjects))) {
                recommendList = new ArrayList<>();
            }
            addRecommend(recommendList, article.related_subjects, true);
            addRecommend(recommendList, article.related_news, false);
            adapter.setData(recommendList);
        }
        if (mShareContainer != null) {
            mShareContainer.setVisibility(coreResponse.article.support_share ? View.VISIBLE : View.GONE);
        }
        if (mLikeContainer != null) {
            ImgTextLayout likeView = mLikeContainer.findViewById(R.id.tvLike);
            if (likeView != null) {
                Utils.setVisibility(mLikeContainer, article.like_enabled ? View.VISIBLE : View.GONE);
                // Uses the liked field and article count just copied by processResponse.
                updateLikeContainer(liked, article.like_count);
                // The like view routes to onClick under tvLike, which likes the same way as the
                // bottom button.
                likeView.setOnClickListener(this);
            }
        }
        View weChatShare = headerView.findViewById(R.id.img_share_weChat);
        if (weChatShare != null) {
            weChatShare.setOnClickListener(this);
        }
        View weChatFriendShare = headerView.findViewById(R.id.img_share_weChatFriend);
        if (weChatFriendShare != null) {
            weChatFriendShare.setOnClickListener(this);
        }
        View qqShare = headerView.findViewById(R.id.img_share_qq);
        if (qqShare != null) {
            qqShare.setOnClickListener(this);
        }
        View dingDingShare = headerView.findViewById(R.id.img_share_dingDing);
        if (dingDingShare != null) {
            dingDingShare.setOnClickListener(this);
        }
        View moreShare = headerView.findViewById(R.id.img_share_more);
        if (moreShare != null) {
            moreShare.setOnClickListener(this);
        }
        RecyclerView topImg = headerView.findViewById(R.id.rcv_topImg);
        RecyclerView bottomImg = headerView.findViewById(R.id.rcv_bottomImg);
        RecyclerView upImg = headerView.findViewById(R.id.rcv_upImg);
        RecyclerView downImg = headerView.findViewById(R.id.rcv_downImg);
        RecyclerView appendix = headerView.findViewById(R.id.rcv_appendix);
        // The up row shows title_up_illustration and the down row share_down_illustration.
        setUpImg(upImg, null, coreResponse, true);
        setUpImg(downImg, null, coreResponse, false);
        if (useNewStyle()) {
            RecyclerView recommend = headerView.findViewById(R.id.rcv_recommend);
            if (recommend != null) {
                // Recommendation list side margins are set to zero in the new style.
                ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) recommend.getLayoutParams());
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                setRecommend(recommend, coreResponse);
            }
        }
        //设置附录
        if (appendix != null) {
            // Appendix documents get their own list; it is hidden when there are none, and its
            // adapter is created once.
            appendix.setItemViewCacheSize(10);
            appendix.setHasFixedSize(true);
            appendix.setNestedScrollingEnabled(false);
            if (!Utils.isEmpty(coreResponse.article.documents)) {
                Utils.setVisibility(appendix, View.VISIBLE);
                if (appendixAdapter == null) {
                    appendixAdapter = new NewsDetailAppendixAdapter(R.layout.news_detail_item_appendix);
                }
                appendixAdapter.setData(coreResponse.article.documents);
                appendix.setAdapter(appendixAdapter);
            } else {
                Utils.setVisibility(appendix, View.GONE);
            }
        }
        // Without both top and bottom illustration lists in the layout the rest is skipped;
        // appendix and recommendations above are already set.
        if (topImg == null || bottomImg == null) {
            return;
        }
        topImg.setItemViewCacheSize(5);
        topImg.setHasFixedSize(true);
        topImg.setNestedScrollingEnabled(false);
        bottomImg.setItemViewCacheSize(5);
        bottomImg.setHasFixedSize(true);
        bottomImg.setNestedScrollingEnabled(false);
        // head_illustration fills the top list and down_illustration the bottom one; each divider
        // shows only when its list has items.
        boolean isTopNull = Utils.isEmpty(coreResponse.article.head_illustration);
        boolean isBottomNull = Utils.isEmpty(coreResponse.article.down_illustration);
        View lineTop = headerView.findViewById(R.id.view_TopLine);
        View lineBottom = headerView.findViewById(R.id.view_BottomLine);
        Utils.setVisibility(lineTop, isTopNull ? View.GONE : View.VISIBLE);
        Utils.setVisibility(lineBottom, isBottomNull ? View.GONE : View.VISIBLE);
        if (!isTopNull) {
            Utils.setVisibility(topImg, View.VISIBLE);
            if (topImgAdapter == null) {
                topImgAdapter = new NewsDetailIllustrationAdapter(R.layout.item_ad_view, mAdsClickListener);
            }
            topImgAdapter.setData(coreResponse.article.head_illustration);
            topImg.setAdapter(topImgAdapter);
        } else {
            Utils.setVisibility(topImg, View.GONE);
        }
        if (!isBottomNull) {
            Utils.setVisibility(bottomImg, View.VISIBLE);
            if (bottomImgAdapter == null) {
                bottomImgAdapter = new NewsDetailIllustrationAdapter(R.layout.item_ad_view, mAdsClickListener);
            }
            bottomImgAdapter.setData(coreResponse.article.down_illustration);
            bottomImg.setAdapter(bottomImgAdapter);
        } else {
            Utils.setVisibility(bottomImg, View.GONE);
        }

    }

    /**
     * Shared by all illustration adapters. With no click URL and no deeplink nothing happens;
     * without a deeplink the click URL opens in the app; with one, both go to AdsHelper.adsJump. A
     * click event follows when tracking exists.
     */
    private NewsDetailIllustrationAdapter.AdsClickListener mAdsClickListener = new NewsDetailIllustrationAdapter.AdsClickListener() {
        @Override
        public void onAdClick(String adsId) {
            for (int i = 0; i < mAdsList.size(); i++) {
                AdResult adResult = mAdsList.get(i);
                String idString = String.valueOf(adResult.getAdsModel().getId());
                if (!TextUtils.equals(adsId, idString)) {
                    continue;
                }
                AdsData adsData = adResult.getAdsData();
                String clickUrl = adsData.getClickUrl();
                String deeplink = adsData.getDeeplink();
                if (TextUtils.isEmpty(clickUrl) && TextUtils.isEmpty(deeplink)) {
                    return;
                }
                if (TextUtils.isEmpty(deeplink)) {
                    JumpUtils.activityJump(NewsDetailActivity.this, clickUrl);
                } else {
                    AdsHelper.getInstance().adsJump(NewsDetailActivity.this, clickUrl, deeplink);
                }
                if (adsData.getTracking() != null) {
                    AdsHelper.getInstance().upAdsEvent(AdsEvent.CLICK.name(), adsData.getTracking());
                }
                break;
            }
        }
    };
    private CommentSelector mCommentSelector;
    private LinearLayout mCommentTitleContainer;
    private FrameLayout mEmptyLayout;
    /**
     * Current comment order; LATEST unless the hot-first flag or the selector changes it.
     */
    private CommentType requestType = CommentType.LATEST;
    private ViewGroup mShareContainer;
    private ViewGroup mLikeContainer;

    /**
     * Text padding is 0 for a zero count so the empty label adds no gap, otherwise 5 dp, and the
     * count is formatted by Utils.formatCount. When the article is cached, liked and count are
     * written back so a cached reopen shows the same state.
     */
    private void updateLikeContainer(boolean liked, long like_count) {
        if (mLikeContainer != null) {
            ImgTextLayout likeView = mLikeContainer.findViewById(R.id.tvLike);
            if (likeView != null) {
                View textView = likeView.findViewById(R.id.rtv_text);
                if (like_count == 0L) {
                    textView.setPadding(0, 0, 0, 0);
                } else {
                    textView.setPadding(DensityUtil.dp2px(this, 5), 0, 0, 0);
                }
                likeView.setChoose(liked);
                likeView.setText(like_count > 0L ? Utils.formatCount(like_count, true) : "");
            }
        }
        if (article != null && ArticleCache.INSTANCE.containCache(article.id_2)) {
            NewsDetailResponse response = ArticleCache.INSTANCE.getDataFromCache(article.id_2);
            if (response == null) {
                return;
            }
            if (response.article != null) {
                response.article.liked = liked;
                response.article.like_count = like_count;
                ArticleCache.INSTANCE.putMap(article.id_2, response);//数据完成缓存
            }

        }
    }

    /**
     * Related subjects come first under the topic header, then related news under the news header;
     * the adapter is created once and reused.
     */
    private void setRecommend(RecyclerView recommend, NewsDetailResponse coreResponse) {
        if (recommend == null) {
            return;
        }
        recommend.setItemViewCacheSize(5);
        recommend.setHasFixedSize(true);
        recommend.setNestedScrollingEnabled(false);
        if (recommendAdapter == null) {
            recommendAdapter = new NewsBeanListAdapter(this);
            recommendAdapter.setOnSaySomethingClickListener(this).setOnItemClickListener(this);
        }
        boolean isNull = Utils.isEmpty(coreResponse.article.related_news) && Utils.isEmpty(coreResponse.article.related_subjects);
        Utils.setVisibility(recommend, isNull ? View.GONE : View.VISIBLE);
        if (!isNull) {
            List<NewsBean> recommendList = new ArrayList<>();
            addRecommend(recommendList, coreResponse.article.related_subjects, true);
            addRecommend(recommendList, coreResponse.article.related_news, false);
            recommendAdapter.setData(recommendList);
            recommend.setAdapter(recommendAdapter);
        }
    }

    /**
     * Creates the up or down adapter on first use; the list is hidden when its data is empty, and
     * the adapter is set in both cases.
     */
    private void setUpImg(RecyclerView rcv, View line, NewsDetailResponse coreResponse, boolean isUp) {
        if (rcv == null) {
            return;
        }
        rcv.setItemViewCacheSize(5);
        rcv.setHasFixedSize(true);
        rcv.setNestedScrollingEnabled(false);
        if (isUp) {
            if (upImgAdapter == null) {
                upImgAdapter = new NewsDetailIllustrationAdapter(R.layout.item_ad_view, mAdsClickListener);
            }
        } else {
            if (bellowImgAdapter == null) {
                bellowImgAdapter = new NewsDetailIllustrationAdapter(R.layout.item_ad_view, mAdsClickListener);
            }
        }
        NewsDetailBean article = coreResponse.article;
        List<NewsDetailBean.IllustrationBean> data = isUp ? article.title_up_illustration : article.share_down_illustration;
        Utils.setVisibility(rcv, Utils.isEmpty(data) ? View.GONE : View.VISIBLE);
        if (isUp) {
            upImgAdapter.setData(data);
        } else {
            bellowImgAdapter.setData(data);
        }
        rcv.setAdapter(isUp ? upImgAdapter : bellowImgAdapter);
    }

    /**
     * Kind of comment load in flight, set by loadComment and read by both list result handlers.
     */
    LoadType loadType;

    @MvpNetResult(isSuccess = false, netRequestCode = 1)
    public void getNewsDetailFail(String msg, int httpCode) {
        // The presenter shows the error and returns a Timer that onDestroy cancels.
        timer = NewsDetailPresenter.getNewsDetailFail(ll_bottom, lv_loading, httpCode, msg, articleId, this, false);
    }

    @MvpNetResult(netRequestCode = 2)
    @CallSuper
    public void newsCollectionSuccess(BaseResponse coreResponse) {
        // Runs for request code 2. isKeep still holds the old state here, so !isKeep is the new
        // one for the toast, bottom text, events and cache; it is flipped last.
        ToastUtils.showToast(this, !isKeep ? "收藏成功" : "取消收藏成功");
        NewsDetailPresenter.setBottomCollectionText(itl_collection, !isKeep);
        if (article != null) {
            SWUtil.sendEvent((SWUtil.createEvent(!isKeep ? "news_collect" : "news_collect_cancel")
                    .put("news_id", article.id_2)));
            collectionAnalytics(!isKeep);
            article.followed = !isKeep;
            if (ArticleCache.INSTANCE.containCache(article.id_2)) {
                NewsDetailResponse response = ArticleCache.INSTANCE.getDataFromCache(article.id_2);
                if (response != null && response.article != null) {
                    response.article.followed = !isKeep;
                    ArticleCache.INSTANCE.putMap(article.id_2, response);//数据完成缓存
                }

            }

        }
        isKeep = !isKeep;
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 2)
    @CallSuper
    public void newsCollectionFail(String msg, int httpCode) {
        ToastUtils.showMessage(this, msg);
    }

    public void collectionAnalytics(boolean isCollection) {
        if (article != null) {
            // One event code for collect and another for cancel.
            Analytics.create(getApplicationContext(), isCollection ? "A0024" : "A0124", getSWPagerMsg(), false).
                    name(isCollection ? "点击收藏" : "取消收藏").objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                    .objectType("C01").build().send();
        }
    }

    public void initBottomLayout() {
        // Bottom bar comment, like, share and collect views are filled from the article by the
        // presenter.
        NewsDetailPresenter.initBottomLayout(itl_comment, itl_bottom_zan, itl_bottom_share, itl_collection, rtv_bottom_comment, article, useNewStyle());
    }

    /**
     * Stops a running countdown, then starts a reading span only when none is pending: the
     * duration event is built and resumeTime marks its start.
     */
    public void onPageStart() {
        if (isCountDownTimer) {
            countDownTimer.cancel();
            isCountDownTimer = false; //记录定时器已经取消
        }
        if (article != null && analytics == null) {
            analyticsBuilder = Analytics.create(getApplicationContext(), getSWEventCode(), getSWPagerMsg(), true).
                    name(getSWPagerTitle()).objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                    .objectType("C01");
            analytics = analyticsBuilder.build();
            resumeTime = System.currentTimeMillis();
            isDestroy = false;
        }
    }

    public String getSWEventCode() {
        return "APS0010";
    }

    public boolean isUploadReadTime() {
        return true;
    }

    @Override
    public void finish() {
        // The read time upload runs on every finish once the article is loaded.
        if (article != null && isUploadReadTime()) {
            NewsApplication.uploadReadTime(article.id_2, startReadTime, true);
        }
        super.finish();
    }

    @Override
    public void onRightClick(View view, int isImage) {
        // isImage 4 means share; 2 is the audio button, which plays the article audio, toggles
        // isPlayVideo, runs the page function changeImg and sets RESULT_OK.
        if (4 == isImage) {
            if (!isShow) {
                disMissTitle();
            } else {
                showShare();
            }
        } else if (2 == isImage) {
            AudioPlayerCompat.playAudioBean(article, System.currentTimeMillis());
            isPlayVideo = !isPlayVideo;
            webView_tz.evaluateJavascript("javascript:changeImg();", null);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onRightTwoClick(View v) {

    }

    @Override
    public View getWebViewParentView() {
        return xrv_newsDetail;
    }

    @Override
    public NewsJavaScriptObjectInterface getJavaScriptObjectInterface() {
        return javaScriptObjectInterface;
    }

    UMengToolsInit.ShareBean shareBean;

    public void setShareTitleRight() {
        ShareUtils.setTitleRightIcon(titleView, R.drawable.app_navigation_icon_share);
    }

    //提供给子类的空实现
    public void disMissTitle() {
    }

    ShareDialog shareDialog;

    public void showShare() {
        if (article != null) {
            // Report listener and report item are passed only with an article; the click event is
            // sent even before the article loads.
            article.setItl_bottom_share(itl_bottom_share);
        }
        shareDialog = ShareUtils.buildShareDialog(this, shareBean, article, null, null, article == null ? null : ShareUtils.createReportListener(this, article.id_2, 3), article == null ? null : XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_report_dialog, ShareDialog.SHARE_REPORT_TITLE));
        Utils.sendEvent(Utils.createSWBuilder("点击“分享”", "900001", "AppTabClick", "新闻详情页").putParam("clickTabName", "分享").putObjectParam(null, "se_objectType", "C01"));
    }

    public void showTitleVoice() {
        // The title audio icon shows only when the article has audio; its image reflects whether
        // this article is the one playing, and the callback keeps it in step with play state and
        // release.
        Utils.setVisibility(titleView.getImb_right_one(), TextUtils.isEmpty(article.audio_url) ? View.GONE : View.VISIBLE);
        if (titleView.getImb_right_one() != null) {
            boolean playCurrent = NewsNoPicViewHolder.isPlayCurrent(article.id_2);
            titleView.getImb_right_one().setImageResource(playCurrent ? R.mipmap.tznews_btn_read_select : R.mipmap.tznews_btn_read_normal);
            playerCallbacks = new AbsPlayerCallbacks() {
                @Override
                public void onPlayState(boolean isPlaying) {
                    if (isPlaying && NewsNoPicViewHolder.isPlayCurrent(article.id_2)) {
                        titleView.getImb_right_one().setImageResource(R.mipmap.tznews_btn_read_select);
                    } else {
                        titleView.getImb_right_one().setImageResource(R.mipmap.tznews_btn_read_normal);
                    }
                }

                @Override
                public void onPlayerRelease() {
                    titleView.getImb_right_one().setImageResource(R.mipmap.tznews_btn_read_normal);
                }
            };
            AudioPlayer.get().addPlayerCallbacks(playerCallbacks);
        }
    }

    public void sharePlatformType(PlatformType platformType) {
        // When the platform app is missing, a toast names the platform and nothing is shared.
        if (!UMengTools.isSupported(this, platformType, null)) {
            ToastUtils.showToast(this, "您尚未安装" + platformType.getName());
            return;
        }
        if (article != null) {
            article.setItl_bottom_share(itl_bottom_share);
        }
        UMengToolsInit.sharePlatformType(this, platformType, shareBean, ShareUtils.createShareListener(new ShareUtils.OnShareListener() {
            @Override
            public void onStart(PlatformType type) {
            }
        }, this, null, article));
    }

    @Override
    public void showProgressDialog(String msg) {
        // Progress is shown by the loading view instead of a dialog.
        if (lv_loading != null) {
            lv_loading.startLoading(msg);
        }
    }

    @Override
    protected void onLeftOneClick(View v) {
        // While isShow is false, back only calls disMissTitle.
        if (!isShow) {
            disMissTitle();
            return;
        }
        super.onLeftOneClick(v);
        Utils.sendEvent(Utils.createSWBuilder("点击“返回”", "900002", "AppTabClick", "新闻详情页").putParam("clickTabName", "返回").putObjectParam(null, "se_objectType", "C01"));
    }

    @Override
    public void onFlash() {

    }

    @Override
    public void onLoadUrlTitle(IBaseWebView webView, String title) {

    }

    public String getVideo_rel_id() {
        // Null here; a subclass returning an id adds it to comment requests and comment jumps.
        return null;
    }

    public static final String video_rel_idKey = "video_rel_id";
    public static final String IS_COMMENT_TO_REPLAY = "IS_COMMENT_TO_REPLAY";

    @Override
    public void onItemClick(View v, Object data, int position) {
        // The empty placeholder reuses onClick. A comment opens the reply screen after login and
        // is kept in item so onActivityResult can reply after a login; a news bean opens its
        // article.
        if (v.getId() == R.id.rtv_empty) {
            //点击空占位
            onClick(v);
        } else if (data instanceof NewsCommentBean) {
            this.item = data;
            if (!Utils.checkLogin(this, TO_LOGIN_COMMENT_REQUEST)) {
                return;
            }
            jumToReplyComment(data);
        } else if (data instanceof NewsBean) {
            NewsJumpUtils.jumpToNews((NewsBean) data, this, v);
        }
    }

    private void jumToReplyComment(Object data) {
        //新闻回复
        if (data == null) {
            return;
        }
        // Image comments are allowed only when the article says so; no article means false.
        boolean supportImage = article != null ? article.support_image_comment : false;
        NewsDetailPresenter.jumpComment(this, ((NewsCommentBean) data), articleId, BOTTOM_COMMENT_REPLY_REQUEST_CODE, supportImage);
        Utils.sendEvent(((NewsDetailPresenter) presenter).getSWBuilder("评论点击回复", "900009", "Comment", "新闻详情页", article).putParam("commentType", "评论").putObjectParam(null, "se_objectType", "C01"));
    }

    private Object item;
    private NewsCommentBean zanBean;
    /**
     * Request codes shared with the comment and login screens; onActivityResult matches these plus
     * 1001, 10090 and 100901 for collect, like and comment like.
     */
    public static final int TO_LOGIN_REPLY_REQUEST = 3001;
    public static final int BOTTOM_COMMENT_REPLY_REQUEST_CODE = 10232;
    public static final int TO_LOGIN_COMMENT_REQUEST = 4001;
    public static final int TO_LOGIN_collection_REQUEST = 5001;
    public static final int TO_LOGIN_notice_REQUEST = 6001;
    public static final int ADD_COMMENT_REQUEST = 60012;

    /**
     * Collect needs login with request 1001 and like with 10090; both replay in onActivityResult.
     * A like updates the screen only when not yet liked: likeCount 9 becomes 10 and liked turns
     * true, while the request is sent with the old liked value.
     */
    public void collectionOrZan(boolean isCollection) {
        if (isCollection) {
            if (!Utils.checkLogin(this, 1001)) {
                return;
            }
            XSBCoreApplication.getInstance().setTag(R.id.fourPowerAnalysis_toRegisterId, 2);
            NewsDetailPresenter.newsCollection(this, mRequest.id, isKeep);
        } else {
            if (!Utils.checkLogin(this, 10090)) {
                return;
            }
            if (article != null) {
                NewsDetailPresenter.newsZan(article, this, mRequest.id, liked);
                if (!liked) {
                    article.liked = true;
                    article.like_count += 1;
                    likeCount += 1;
                    NewsDetailPresenter.setZanNum(itl_bottom_zan, liked = true, likeCount);
                    updateLikeContainer(liked, likeCount);
                    Analytics.create(getApplicationContext(), "A0021", "新闻详情页", false).
                            name("点击点赞").objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                            .objectType("C01").build().send();
                }
            }
        }
    }

    @Override
    public void disMissProgress() {
        if (lv_loading == null) {
            return;
        }
        // When the delayed stop applies, the first call fades in the web view, adds the ads scroll
        // listener and, 70 ms later, fades in the list, scrolls to the top and stops loading;
        // later calls do nothing. Otherwise loading stops at once.
        if (delayStopLoading() && xrv_newsDetail != null && bwv_news_detail != null) {
            if (!isTitleHasClick) {
                isTitleHasClick = true;
                AnimUtils.fadeIn(bwv_news_detail, 0.1f, 0.1f);
                xrv_newsDetail.addOnScrollListener(new AdsScrollListener());
                xrv_newsDetail.postDelayed(() -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    AnimUtils.fadeIn(xrv_newsDetail, 0.1f, 0.1f);
                    if (xrv_newsDetail.getLayoutManager() instanceof LinearLayoutManager) {
                        xrv_newsDetail.scrollToPosition(0);
                    }
                    lv_loading.stopLoading();
                    scrollHeight = 0;
                }, 70);
            }
        } else {
            lv_loading.stopLoading();
        }
    }

    public boolean delayStopLoading() {
        // True only when the web view exists and the runtime class name ends with
        // NewsDetailActivity, so subclasses with other names stop loading at once.
        if (bwv_news_detail != null && this.getClass().getCanonicalName().endsWith("NewsDetailActivity")) {
            return true;
        }
        return false;
    }


    Timer timer;
    String articleId;

    public void loadNewsDetail() {
        // Article id, source channel and chlId come from the intent; chlId is also kept in a
        // field.
        articleId = JumpUtils.getString("id", getIntent());
        mRequest = new GetNewsDetailRequest(articleId, JumpUtils.getString("from_channel", getIntent()));
        chlId = mRequest.chlId = JumpUtils.getString("chlId", getIntent());
        loadData(mRequest, true);
    }

    public void loadData(GetNewsDetailRequest request, boolean loadTemp) {
        // Both cache callbacks go to the same handlers as network code 1; the lambdas return
        // Unit.INSTANCE because the cache takes Kotlin function types.
        if (loadTemp) {
            showProgressDialog("正在加载");
        }
        ArticleCache.INSTANCE.requestData(this, request,
                response -> {
                    getNewsDetailSuccess(response);
                    return Unit.INSTANCE;
                }, (error, code) -> {
                    getNewsDetailFail(error, code);
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Broadcasts the new screen width and height in pixels under the VIEW_SIZE action.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Intent intent = new Intent(EventEnum.VIEW_SIZE.getEvent());
        Bundle bundle = new Bundle();
        bundle.putInt("screenWidth", screenWidth);
        bundle.putInt("screenHeight", screenHeight);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @MvpNetResult(netRequestCode = 6)
    public void commentDelSuccess(BaseResponse response, NewsCommentBean bean) {
        // Old style: removes the first hot comment with the same id and breaks right after
        // removal, so the loop does not continue over the changed list; the count drops only when
        // one was found.
        if (!useNewStyle()) {
            boolean success = false;
            for (NewsCommentBean newsCommentBean : article.hot_comments) {
                if (Objects.equals(newsCommentBean.id, bean.id)) {
                    article.hot_comments.remove(newsCommentBean);
                    success = true;
                    break;
                }
            }
            if (success) {
                article.comment_count--;
                initBottomLayout();
            }

            initHotComment(article);
            adapter.notifyDataSetChanged();
            ToastUtils.showToast(this, "删除成功");
            return;
        }
        // New style: finds the bean in the list by equals and lowers commentNum only when present.
        int index = adapter.getData().indexOf(bean);
        if (index != -1) {
            adapter.getData().remove(index);
            adapter.notifyDataSetChanged();
            commentNum--;
            updateCommentCount();
        }
        ToastUtils.showToast(this, "删除成功");
        SWUtil.sendEvent(SWUtil.createEvent("news_comment_delete")
                .put("comment", bean.content)
                .put("news_id", bean.channel_article_id)
                .put("page_type", "评论页"));
        if (article != null) {
            Analytics.create(this, "A0123", "评论页", false).
                    name("删除评论").objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title == null ? article.list_title : article.doc_title).ilurl(article.url)
                    .objectType("C01").build().send();
        }
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 6)
    public void commentDelSuccess(String msg, int httpCode, NewsCommentBean bean) {
        ToastUtils.showMessage(this, msg);
    }

    /**
     * These two give the anonymous dialog listener plain references to this activity.
     */
    private IBaseView baseView() {
        return this;
    }

    private Activity activity() {
        return this;
    }

    @Override
    public void onLongClick(View view, NewsCommentBean bean, int position) {
        // Copy is offered only for type 1 comments with content, and bean.own is passed to the
        // dialog; reply uses the same login-and-replay path as a tap.
        boolean canCopy = !TextUtils.isEmpty(bean.content) && bean.type == 1;
        NewsCommentOperateDialog.showDialog(getSupportFragmentManager(), bean.own, canCopy, new NewsCommentOperateDialog.OperateListener() {
            @Override
            public void clickReport() {
                ShareUtils.createReportListener(NewsDetailActivity.this, bean.id, 4).onClick(0);
            }

            @Override
            public void clickReply() {
                NewsDetailActivity.this.item = bean;
                if (!Utils.checkLogin(NewsDetailActivity.this, TO_LOGIN_COMMENT_REQUEST)) {
                    return;
                }
                jumToReplyComment(bean);
            }

            @Override
            public void clickDelete() {
                NewsCommentPresenter.onLongClick(activity(), baseView(), bean);
            }

            @Override
            public void clickCopy() {
                CommonExtKt.copyToClipBoard(NewsDetailActivity.this, bean.content);
                ToastUtils.showMessage(NewsDetailActivity.this, getResources().getString(R.string.news_comment_copy_success));
            }
        });
    }

    private boolean isPlayVideo = false;
    CountDownTimer countDownTimer;

    public String readPercent() {
        // Share of the article read, worked out by the presenter from the web view and
        // scrollHeight, as a string.
        return NewsDetailPresenter.readPercent(bwv_news_detail, scrollHeight, false);
    }

    /**
     * True while a countdown runs; onPause and onStop check it so they don't start a second one.
     */
    private boolean isCountDownTimer = false;

    @Override
    public IBaseWebView getWebView() {
        return bwv_news_detail;
    }

    public String getSWPagerTitle() {
        return "页面停留时长";
    }

    public String getSWPagerMsg() {
        return "新闻详情页";
    }

    Random random = new Random();
    /**
     * Countdown length in seconds, 10 until initView draws a value from 10 to 709: draws 3, 4 and
     * 5 give 300 + 40 + 5 + 10 = 355.
     */
    int timerRandom = 10;

    //按秒倒计时的定时器
    private CountDownTimer getCountDownTimer(int seconds) {
        // Every caller starts the timer at once, so it counts as running from here; its first
        // tick comes only later, after an onStop right behind onPause would have run.
        isCountDownTimer = true;
        // Total length is seconds times 1000 ms, with a tick every second.
        return new CountDownTimer(seconds * 1000, 1000) {
            // 每隔1秒执行一次onTick()
            @Override
            public void onTick(long l) {
                // Each tick rebuilds the duration event when a pause or report has left none
                // pending.
                if (analytics == null && article != null) {
                    analyticsBuilder = Analytics.create(NewsDetailActivity.this, getSWEventCode(), getSWPagerMsg(), true).
                            name(getSWPagerTitle()).objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                            .objectType("C01");
                    analytics = analyticsBuilder.build();
                }
                Log.e("CountDownTimerononTick", "APS0010");
                //记录定时器开始
                isCountDownTimer = true;
            }

            @Override
            public void onFinish() {
                //更新随机数
                timerRandom = random.nextInt(7) * 100 + random.nextInt(10) * 10 + random.nextInt(10) + 10;
                // At the end a new countdown of fresh random length starts and the span just ended
                // is reported, so reports repeat until onPageStart or onDestroy cancels the
                // current timer.
                isCountDownTimer = false;
                //新开倒计时
                countDownTimer = getCountDownTimer(timerRandom);
                countDownTimer.start();
                tznewsCountDown();
            }
        };
    }

    private void tznewsCountDown(){

        // Sends the pending duration event, then news_page_view for the span from view_start to
        // now, and opens a new span with a fresh event. readPercent gives a fraction: 0.5 is sent
        // as 50.0, and an unparsable value sends 0.
        if (analytics != null) {
            String percent = readPercent();
            analyticsBuilder.pagePercent(percent);
            analytics.sendWithDuration();
            analytics = null;
        }
        if (analytics == null && article != null) {
            String per = "0";
            try {
                per = String.valueOf(Float.parseFloat(readPercent()) * 100);
            } catch (Exception e) {

            }
            //上报阅读时长事件
            SWUtil.sendEvent(SWUtil.createEvent("news_page_view").put("news_id", article.id_2).put("channel",String.valueOf(1)).put("percent",per).put("view_start",view_start).put("view_end",String.valueOf(System.currentTimeMillis() / 1000)));

            view_start = String.valueOf(System.currentTimeMillis() / 1000);//更新阅读开始时间戳
            analyticsBuilder = Analytics.create(this, getSWEventCode(), getSWPagerMsg(), true).
                    name(getSWPagerTitle()).objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                    .objectType("C01");
            analytics = analyticsBuilder.build();
        }
    }

    private void resetRequestParams() {
        // Latest order pages by cursor, so a null start asks for the first page; hot order pages
        // by number and restarts at page 1.
        if (requestType == CommentType.LATEST) {
            mCommentRequest.start = null;
        } else {
            hotPageNum = 1;
            mCommentRequest.start = String.valueOf(1);
        }
    }

    private List<AdResult> mAdsList = new ArrayList<>();

    private void insertAdsData(NewsDetailResponse response) {
        // Each ad's article picture position picks a list: 1 title up, 2 head, 3 down, 4 share
        // down; other positions are dropped. Missing lists are created on the article so ads can
        // go in.
        if (mAdsList.isEmpty()) {
            return;
        }
        List<AdResult> titleUpAdList = new ArrayList<>(mAdsList.size());
        List<AdResult> headUpAdList = new ArrayList<>(mAdsList.size());
        List<AdResult> downUpAdList = new ArrayList<>(mAdsList.size());
        List<AdResult> shareDownAdList = new ArrayList<>(mAdsList.size());
        List<NewsDetailBean.IllustrationBean> title_up_illustration = response.article.title_up_illustration;
        if (title_up_illustration == null) {
            title_up_illustration = new ArrayList<>();
            response.article.title_up_illustration = title_up_illustration;
        }
        List<NewsDetailBean.IllustrationBean> head_illustration = response.article.head_illustration;
        if (head_illustration == null) {
            head_illustration = new ArrayList<>();
            response.article.head_illustration = head_illustration;
        }
        List<NewsDetailBean.IllustrationBean> down_illustration = response.article.down_illustration;
        if (down_illustration == null) {
            down_illustration = new ArrayList<>();
            response.article.down_illustration = down_illustration;
        }
        List<NewsDetailBean.IllustrationBean> share_down_illustration = response.article.share_down_illustration;
        if (share_down_illustration == null) {
            share_down_illustration = new ArrayList<>();
            response.article.share_down_illustration = share_down_illustration;
        }
        for (AdResult adData : mAdsList) {
            int positionId = adData.getAdsModel().getArticlePicPosition();
            switch (positionId) {
                case 1: {
                    titleUpAdList.add(adData);
                    break;
                }
                case 2: {
                    headUpAdList.add(adData);
                    break;
                }
                case 3: {
                    downUpAdList.add(adData);
                    break;
                }
                case 4: {
                    shareDownAdList.add(adData);
                    break;
                }
                default:
            }
        }
        insertCertainPart(title_up_illustration, titleUpAdList);
        insertCertainPart(head_illustration, headUpAdList);
        insertCertainPart(down_illustration, downUpAdList);
        insertCertainPart(share_down_illustration, shareDownAdList);
    }

    /**
     * positionSort is 1-based: with 3 items, sort 2 inserts at index 1 and sort 4 or more appends.
     * Ads go in the order of adsList, so later ones see the list grown by earlier ones.
     */
    private void insertCertainPart(List<NewsDetailBean.IllustrationBean> data, List<AdResult> adsList) {
        if (adsList.isEmpty()) {
            return;
        }
        for (int i = 0; i < adsList.size(); i++) {
            AdResult flashModelAdVo = adsList.get(i);
            int dataSize = data.size();
            int positionSort = flashModelAdVo.getAdsModel().getPositionSort();
            int realPosition = positionSort - 1;
            if (realPosition > dataSize) {
                data.add(mapAdsModelTo(flashModelAdVo));
            } else if (realPosition == dataSize) {
                data.add(mapAdsModelTo(flashModelAdVo));
            } else {
                data.add(realPosition, mapAdsModelTo(flashModelAdVo));
            }
        }

    }

    /**
     * The bean gets the ad id as a string and the ILL_ADS_TYPE marker, which exposure and click
     * matching rely on.
     */
    private NewsDetailBean.IllustrationBean mapAdsModelTo(AdResult data) {
        NewsDetailBean.IllustrationBean bean = new NewsDetailBean.IllustrationBean();
        bean.adsId = String.valueOf(data.getAdsModel().getId());
        bean.type = ILL_ADS_TYPE;
        bean.image_url = data.getAdsData().getImageUrl();
        return bean;
    }

    GetNewsCommentRequest mCommentRequest;

    /**
     * Ends the load with the error text and shows the empty layout only when the list has no data.
     */
    @MvpNetResult(isSuccess = false, netRequestCode = 7)
    public void getCommentListFail(String s, int i) {
        if (xrv_newsDetail != null) {
            xrv_newsDetail.stopFlashOrLoad(loadType, getString(R.string.news_load_more_error));
        }
        if (mEmptyLayout != null) {
            Utils.setVisibility(mEmptyLayout, Utils.isEmpty(adapter.getData()) ? View.VISIBLE : View.GONE);
        }
        // For a failed load-more the page number pre-incremented by loadMore is taken back, so the
        // next try asks for the same page.
        if (loadType == LoadType.MORE && hotPageNum > 0) {
            hotPageNum--;
        }
        // With isScrollToComment 1 the list scrolls to the comments one second after the load
        // ends, on success or failure.
        if (isScrollToComment == 1) {
            NewsDetailActivity<P> activity = this;
            new Handler().postDelayed(() -> {
                activity.scrollToFirstComment();
            }, 1000);
        }
    }

    protected static final int COMMENT_LIST_REQUEST_CODE = 7;

    @MvpNetResult(netRequestCode = 7)
    public void getCommentListSuccess(NewsCommentResponse response) {
        // The list view gets the new comments for the current load type, and the server count
        // replaces commentNum.
        if (xrv_newsDetail != null) {
            xrv_newsDetail.notifyComplete(loadType, response.comment_list, Utils.hasData(response.comment_list));
        }
        commentNum = response.comment_count;
        updateCommentCount();
        if (isScrollToComment == 1) {
            NewsDetailActivity<P> activity = this;
            new Handler().postDelayed(() -> {
                activity.scrollToFirstComment();
            }, 1000);
        }
    }

    @Override
    public void loadMore() {
        // Old style has no comment paging.
        if (!useNewStyle()) return;
        // Cursor: latest order uses the last loaded comment, by id for type 1 and by sort_number
        // otherwise; hot order asks for the next page, e.g. hotPageNum 1 sends start 2. With an
        // empty list the cursor stays as it was.
        final int count = Utils.getSize(adapter.getData());
        if (count > 0) {
            if (type == 1) {
                if (requestType == CommentType.LATEST) {// 最新
                    mCommentRequest.start = ((NewsCommentBean) (((NewsCommentAdapter) adapter).getData().get(count - 1))).id;
                } else {// 热评
                    mCommentRequest.start = String.valueOf(++hotPageNum);
                }
            } else {
                if (requestType == CommentType.LATEST) {
                    mCommentRequest.start = ((NewsCommentBean) ((NewsCommentAdapter) adapter).getData().get(count - 1)).sort_number;
                } else {//热评,多页
                    mCommentRequest.start = String.valueOf(++hotPageNum);
                }
            }
        }
        loadComment(LoadType.MORE);
        if (type != 1) {
            //上拉加载的时候上报
            NewsDetailBean sendBean = new NewsDetailBean();
            Utils.sendEvent(new NewsDetailPresenter().getSWBuilder("上拉加载", "A0012", "Load", "评论页", sendBean).putObjectParam(null, "se_objectType", "C01"));
        }
    }

    private void loadComment(LoadType type) {
        // The load type is recorded before the request so the result handlers know whether to
        // replace or append.
        this.loadType = type;
        ((NewsDetailPresenter) presenter).getCommentList(mCommentRequest, this.type, COMMENT_LIST_REQUEST_CODE);
    }

    private void updateCommentCount() {
        if (!useNewStyle()) return;
        // With no comments the zero-count header is shown; otherwise the count goes into the
        // header format, and the empty layout shows only for zero.
        String text = getString(R.string.news_news_detail_comment_header_0);
        if (commentNum > 0) {
            text = String.format(getString(R.string.news_news_detail_comment_header), String.valueOf(commentNum));
        }
        if (rtv_comment_count != null) {
            rtv_comment_count.setText(text);
        }
        if (mEmptyLayout != null) {
            Utils.setVisibility(mEmptyLayout, commentNum > 0 ? View.GONE : View.VISIBLE);
        }
    }

    protected void updateVideoComment() {
        // Adds a non-empty video relation id to the comment request and reloads comments.
        if (!useNewStyle()) {
            return;
        }
        String video_rel_id = getVideo_rel_id();
        if (!TextUtils.isEmpty(video_rel_id)) {
            mCommentRequest.video_rel_id = video_rel_id;
            refreshCommentListByLogin();
        }
    }

    /**
     * Read from the intent; 1 makes comment list results scroll to the comments.
     */
    public int isScrollToComment;
    boolean isDestroy = true;

    @Override
    protected void onPause() {
        // resumeTime becomes the elapsed time: resumed at 1000 ms and paused at 6000 ms gives
        // 5000, over 10, so the event goes out with the read percent. A countdown starts unless
        // one is running.
        if (bwv_news_detail != null) {
            bwv_news_detail.onPause();
        }
        super.onPause();
        if (analytics != null) {
            resumeTime = System.currentTimeMillis() - resumeTime;
            if (resumeTime > 10) {//减少无效的埋点
                String percent = readPercent();
                analyticsBuilder.pagePercent(percent);
                analytics.sendWithDuration();
                analytics = null;
                isDestroy = true;
            }
        }
        if (!isCountDownTimer) {
            countDownTimer = getCountDownTimer(timerRandom);
            countDownTimer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the page show event with 0, then opens a reading span and resumes the web view.
        if (article != null) {
            NewsDetailPresenter.onSHWAnalyticsEvent(article, 0, null);
        }
        onPageStart();
        if (bwv_news_detail != null) {
            bwv_news_detail.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the share dialog when showing, the web view, the bridge and the
        // proxy, which takes boxed lists.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (bwv_news_detail != null) {
            bwv_news_detail.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        NewsJavaScriptObjectInterface.onRequestPermissionsResult(javaScriptObjectInterface, requestCode, permissions, grantResults, getWebView());
        if (jsProxy != null) {
            List<Integer> results = new ArrayList<>();
            for (int result : grantResults) {
                results.add(Integer.valueOf(result));
            }
            jsProxy.onRequestPermissionsResult(requestCode, Arrays.asList(permissions), results);
        }
    }

    @Override
    public boolean reLoad(View v) {
        // Reload from the error view repeats the stored request with the loading view shown.
        loadData(mRequest, true);
        return true;
    }

    @Override
    public String streamToString(InputStream is) {
        // Reads the stream in 1 KB chunks, closes both streams and decodes with the platform
        // default charset; any failure is logged and returns null.
        try {
            // 将流中的数据转换成字节数组
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                bo.write(buffer, 0, bytesRead);
            }
            bo.close();
            is.close();
            byte[] byteArray = bo.toByteArray();
            // 创建字符串
            String jsonStr = new String(byteArray);
            return jsonStr;
        } catch (Exception e) {
            // 处理异常情况
            Log.e("", "" + e.toString());
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the page show event with 1, even when no article has loaded.
        NewsDetailPresenter.onSHWAnalyticsEvent(article, 1, null);
        // Only runs with a loaded article. The flag keeps the timer started in onPause from being
        // duplicated.
        if (!isCountDownTimer && article != null) {
            countDownTimer = getCountDownTimer(timerRandom);
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        //关定时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isCountDownTimer = false;
        }
        if (analytics != null) {
            resumeTime = System.currentTimeMillis() - resumeTime;
            if (resumeTime > 10) {//减少无效的埋点
                String percent = readPercent();
                analyticsBuilder.pagePercent(percent);
                analytics.sendWithDuration();
                isDestroy = true;
                analytics = null;
            }
        }
        NewsApplication.cancelLoadTimeUpload(uploadLoadTimePair);
        if (javaScriptObjectInterface != null) {
            javaScriptObjectInterface.onDestroy();
        }
        if (jsProxy != null) {
            jsProxy.onDestroy();
            jsProxy = null;
        }
        AudioPlayer.get().removePlayerCallbacks(playerCallbacks);
        VideoPlayerViewManager.getInstance().release();
        if (mTimer != null) mTimer.cancel();
        // The application is told of the destroyed detail page except for the picture browse page.
        if (!(this instanceof NewsPicBrowseActivity)) {
            NewsApplication.onDetailDestroyed();
        }
        mAdsList.clear();
        if (timer != null) {
            timer.cancel();
        }
        if (bwv_news_detail != null) {
            bwv_news_detail.destroy();
        }
        // Unregister errors are ignored.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {
        }
        // Final page-view event for the span since view_start, with the read percent; an
        // unparsable percent sends 0.
        if (article != null) {
            String per = "0";
            try {
                per = String.valueOf(Float.parseFloat(readPercent()) * 100);
            } catch (Exception e) {

            }
            //上报阅读时长事件
            SWUtil.sendEvent(SWUtil.createEvent("news_page_view").put("news_id", article.id_2).put("channel",String.valueOf(1)).put("percent",per).put("view_start",view_start).put("view_end",String.valueOf(System.currentTimeMillis() / 1000)));
        }
        super.onDestroy();
    }

    private void loadAIString (){
        // Fetches the summary for the intent's article id and source channel on a new thread, with
        // 5-second connect and read timeouts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset before the request, so a failed fetch leaves the summary off.
                    isAIGet = false;
                    String urlString = "https://brief.example/brief/get_brief/?id="+JumpUtils.getString("id", getIntent())+"&channelid="+JumpUtils.getString("from_channel", getIntent());
                    URL url = new URL(urlString);
                    // 建立连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.setUseCaches(true);
                    // 设置请求方式为GET请求
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.addRequestProperty("Connection", "Keep-Alive");
                    // 设置请求头的字符集为UTF-8
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only a 200 reply is parsed, and isAIGet turns true only after brief, tip and
                    // topic have all been read.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 解析返回的数据
                        InputStream is = conn.getInputStream();
                        String html = streamToString(is);
                        JSONObject jsonObject = new JSONObject(html);
                        aiString = jsonObject.getString("brief");
                        tip = jsonObject.getString("tip");
                        topic = jsonObject.getString("topic");
                        isAIGet =true;
                    } else {

                        Log.e("lzai", "请求失败");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("lzai", "请求失败"+e.toString());
                }
            }
        }).start();
    }
    protected void addReadCountdown() {
        // Runs once per activity; the seconds come from the intent URL, and nothing is shown when
        // they are 0 or less.
        if (hasShowCountdown) {
            return;
        }
        String readCountdownFromUrl = NewsCommonUtils.getReadCountdownFromUrl(JumpUtils.getString(null, getIntent()));
        int secondCount = NewsCommonUtils.getDefaultReadCountdownTime(readCountdownFromUrl);
        if (secondCount > 0) {
            NewsReadCountdownView readCountdownView = new NewsReadCountdownView(this);
            readCountdownView.setCountdownTime(secondCount);
            // The countdown view sits at the top end, 42 dp from the top and 5 dp from the right.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.topMargin = DensityUtil.dp2px(this, 42);
            layoutParams.rightMargin = DensityUtil.dp2px(this, 5);
            if (fl_content != null) {
                fl_content.addView(readCountdownView, layoutParams);
            }
            readCountdownView.startCountdown();
            hasShowCountdown = true;
        }
    }
    private static String escapeJsString(String value) {
        // A null value becomes an empty string, then line breaks and the two Unicode line and
        // paragraph separators become escape sequences so the script literal stays on one line.
        return escapeExprSpecialWord(value == null ? "" : value)
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * The backslash is escaped first; if it came later, the backslashes added for the other
     * characters would be doubled. Example: a"b becomes a\"b. Inside a double-quoted JS literal
     * each escaped character reads back as itself. Also, a "</script>" in the text is written as
     * "\<\/script\>", which holds no "</" and so cannot close the surrounding script element.
     */
    public static String escapeExprSpecialWord(String keyword) {
        LogUtils.debug("replace:" + keyword);
        String[] fbsArr = {"\\", "|", "<", "/", ">", "\"", "[", "]", "{", "}","`","^","$"};
        for (String key : fbsArr) {
            keyword = keyword.replace(key, "\\" + key);
        }
        return keyword;
    }

    /**
     * Opts in to location callbacks, which go to the page and the proxy.
     */
    @Override
    protected boolean isOnCallBackLocation() {
        return true;
    }

    @Override
    public void onLocationCallBack(AMapLocation aMapLocation, int errorCode) {
        NewsJavaScriptObjectInterface.onLocationCallBack(getWebView(), aMapLocation);
        if (jsProxy != null) {
            jsProxy.onGetLocation(aMapLocation, errorCode);
        }
    }

    /**
     * Written by the summary thread and read by initWebView; tip and topic start with default
     * label texts.
     */
    boolean isAIGet = false;
    String aiString = "";
    String tip = "AI带你速读本文主要内容";
    String topic = "以下内容由AI生成,仅供参考";

    protected boolean hasShowCountdown = false;

    //本地缓存阅读数，同一文章一分钟内返回缓存的阅读数，最多保存length条
    private String getReadSQ(String id, String count, int length){
        // Caches read counts in the tzsq preferences under keys 0 to length minus 1, each value
        // being id, count and epoch ms joined by commas.
        SharedPreferences sharedPreferences = getSharedPreferences("tzsq", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        List<String> sqString = new ArrayList<String>();
        // First pass: a slot holding this id returns its cached count when younger than a minute,
        // otherwise it is refreshed with the new count. Example: stored 120 at time T; called with
        // 150 at T+30 s returns 120, at T+90 s stores and returns 150.
        for (int i = 0; i < length; i++) {
            String sq = sharedPreferences.getString(""+i,"");
            Log.e("lzread","sqString"+i+"--->"+sq);
            String[] arrSq = sq.split(",");
            if(arrSq[0].equals(id)){
                if (System.currentTimeMillis() -  Long.parseLong(arrSq[2]) > 60 * 1000){
                    editor.putString(""+i, id+","+count+","+System.currentTimeMillis());
                    editor.apply();
                    return count;
                }else{
                    return arrSq[1];
                }

            }
            sqString.add(sq);
        }
        List<Long> arr = new ArrayList<Long>();
        // Second pass: the first empty slot, or the first slot at least a minute old, takes this
        // id.
        for (int i = 0; i < length; i++) {
            String sq = sqString.get(i);
            String[] arrSq = sq.split(",");
            if(sq.equals("")){
                editor.putString(""+i, id+","+count+","+System.currentTimeMillis());
                editor.apply();
                return count;
            }
            if (System.currentTimeMillis() -  Long.parseLong(arrSq[2]) >= 60 * 1000){
                editor.putString(""+i, id+","+count+","+System.currentTimeMillis());
                editor.apply();
                return count;
            }else{
                arr.add(Long.parseLong(arrSq[2]));
            }
        }
        // All slots fresh: the slot with the oldest time is replaced.
        Long min = arr.get(0);
        int minCharAt = 0;
        for (int i = 1; i < length; i++) {
            Long compare = arr.get(i);
            if (compare < min) {
                min =  arr.get(i);
                minCharAt = i;
            }
        }
        editor.putString(""+minCharAt, id+","+count+","+System.currentTimeMillis());
        editor.apply();
        return count;


    }

    @Override
    public Zjrb_Save_cp_subscribe_event getSubscribeEvent() {
        // Last event saved by saveSubscribeEvent, or null before one is saved.
        return events;
    }

    @Override
    public void subscribe_event(String eventType, String eventName, String eventContent, String eventUrl) {
        // Delegates to a new BaseWebPresenter, with this page's web view as target.
        new BaseWebPresenter(this).subscribe_event(getWebView(), eventType, eventName, eventContent, eventUrl);
    }

    Zjrb_Save_cp_subscribe_event events;

    @Override
    public void saveSubscribeEvent(Zjrb_Save_cp_subscribe_event events) {
        this.events = events;
    }

    BroadcastReceiver receiver;

    @Override
    public void registerNetReceiver() {
        // Receiver is kept so onDestroy can unregister it.
        receiver = new BaseWebPresenter(this).getNetChangeReceiver();
        registerReceiver(receiver, VideoPlayerViewManager.getNetIntentFilter());

    }

    private void refreshCommentListByLogin() {
        // After login the comment list is reloaded. When the current order is the configured
        // default it is reselected and reloaded; otherwise selectDefault is called on the selector
        // and no load starts here. Nothing happens before the selector exists.
        if (!useNewStyle()) return;
        if (mCommentSelector != null) {
            if (mHotFirst && requestType == CommentType.HOT) {
                onChangeRequestType(CommentType.HOT, true);
                loadComment(LoadType.LOAD);
                return;
            }
            if (!mHotFirst && requestType == CommentType.LATEST) {
                onChangeRequestType(CommentType.LATEST, true);
                loadComment(LoadType.LOAD);
                return;
            }
            mCommentSelector.selectDefault();
        }
    }

    private int hotPageNum = 1;
    private boolean mHotFirst = false;

    private void onChangeRequestType(CommentType targetType, boolean reselect) {
        // Without reselect, asking for the current order changes nothing; otherwise sort_type and
        // the cursor are reset.
        if (!reselect && requestType == targetType) {
            return;
        }
        requestType = targetType;
        mCommentRequest.sort_type = requestType == CommentType.LATEST ? 0 : 1;
        resetRequestParams();
    }

    // 底部动画的回调
    @Override
    public void onAnimationIng(int value, int start, int end) {
        // isBottomAnim is cleared when the callback reports equal start and end.
        if (end == start) {
            isBottomAnim = false;
        }
    }

    @Override
    public void onActivityResultBase(int requestCode, int resultCode, @Nullable Intent data) {
        // Base class result hook forwards to onActivityResult.
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the share tool and the web view first; the bridge and proxy don't get the
        // login codes this activity replays itself.
        super.onActivityResult(requestCode, resultCode, data);
        UMengTools.onActivityResult(this, requestCode, resultCode, data);
        if (bwv_news_detail != null) {
            bwv_news_detail.onActivityResult(requestCode, resultCode, data);
            if (requestCode != 1001
                    && requestCode != TO_LOGIN_REPLY_REQUEST
                    && requestCode != TO_LOGIN_COMMENT_REQUEST
                    && requestCode != 10090) {
                NewsJavaScriptObjectInterface.onActivityResult(javaScriptObjectInterface, resultCode, requestCode, bwv_news_detail, data);
                if (jsProxy != null) {
                    jsProxy.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // Replays run only when the user is logged in.
        if (XSBCoreApplication.getInstance().isLogin()) {
            if (requestCode == 1001) {
                // After a collect login, the collect request is sent with false as the current
                // state.
                NewsDetailPresenter.newsCollection(this, mRequest.id, false);
                refreshCommentListByLogin();
            } else if (requestCode == 10090) {
                NewsDetailPresenter.newsZan(article, this, mRequest.id, liked);
                if (!liked) {
                    article.liked = true;
                    article.like_count += 1;
                    likeCount += 1;
                    NewsDetailPresenter.setZanNum(itl_bottom_zan, liked = true, likeCount);
                    updateLikeContainer(liked, likeCount);
                    Analytics.create(getApplicationContext(), "A0021", "新闻详情页", false).
                            name("点击点赞").objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                            .objectType("C01").build().send();
                }
                refreshCommentListByLogin();
            } else if (requestCode == TO_LOGIN_REPLY_REQUEST) {
                NewsDetailPresenter.jump(getVideo_rel_id(), this, article, R.id.rtv_say, ADD_COMMENT_REQUEST);
                refreshCommentListByLogin();
            } else if (requestCode == TO_LOGIN_COMMENT_REQUEST) {
                jumToReplyComment(item);
                refreshCommentListByLogin();
            } else if (requestCode == 100901) {
                if (!zanBean.liked) {
                    ((NewsDetailPresenter) presenter).onCommentZanEvent(this, article, "新闻详情页", "评论点赞");
                }
                NewsDetailPresenter.commentZan(this, zanBean, zanViewOnClickTem, NewsApplication.getNewsApi().commentZan(new GetNewsCommentZanRequest(zanBean.id)));
                refreshCommentListByLogin();
            } else if (requestCode == 892192) {
                if (shareDialog != null && shareDialog.isShowing() && shareDialog.getTopOnItemClickListener() != null) {
                    XSBBottomGridDialog.GridItem forumShareItem = ShareUtils.createStarForumItem();
                    if (forumShareItem != null) {
                        shareDialog.getTopOnItemClickListener().onItemClick(null, forumShareItem, 1, shareDialog);
                    }
                }
            }
        }
        if (resultCode == RESULT_OK) {
            // Reply and new-comment results show a success toast; a reply also sends the
            // posted-comment event.
            if (requestCode == BOTTOM_COMMENT_REPLY_REQUEST_CODE) {//底部回复评论成功
                if (useNewStyle()) {
                    showNewSuccessStyle("回复成功", data);
                }
                if (article != null) {
                    Analytics.create(getApplicationContext(), "A0023", "新闻详情页", false).
                            name("发表评论成功").objectID(article.mlf_id).selfObjectID(article.id_2).classID(article.channel_id).classShortName(article.channel_name).objectShortName(article.doc_title).ilurl(article.url)
                            .objectType("C01").build().send();
                }
            } else if (requestCode == ADD_COMMENT_REQUEST) {
                if (useNewStyle()) {
                    showNewSuccessStyle("评论成功", data);
                }

            }


        }
    }

    private void showNewSuccessStyle(String success, Intent data) {
        // The new comment is put at the top only in latest order, 100 ms later; the toast shows in
        // every order.
        if (requestType == CommentType.LATEST && data != null) {
            final NewsCommentBean bean = data.getParcelableExtra("key_comment_bean");
            if (bean != null && xrv_newsDetail != null) {
                xrv_newsDetail.postDelayed(() -> insertCommentToTop(bean), 100);
            }
        }
        showSuccess(success);
    }

    private void insertCommentToTop(NewsCommentBean data) {
        // Creates the list when missing, puts the comment first, clears list focus and raises the
        // count.
        List<NewsCommentBean> originData = adapter.getData();
        if (data != null) {
            if (originData == null) {
                originData = new ArrayList<>();
                adapter.setData(originData);
            }
            originData.add(0, data);
            adapter.notifyDataSetChanged();
            if (xrv_newsDetail != null) {
                xrv_newsDetail.setFocusable(false);
                xrv_newsDetail.clearFocus();
            }
            commentNum++;
            updateCommentCount();
        }
    }

    private void scrollToFirstComment() {
        // Target is header count plus one when comments exist. With none, the list is scrolled by
        // its whole scroll range through the private recycler and state fields read by reflection,
        // and reflection errors are only logged.
        if (xrv_newsDetail == null || isFinishing() || isDestroyed()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) xrv_newsDetail.getLayoutManager();
        if (manager == null) {
            return;
        }
        int offsetIndex = xrv_newsDetail.getheaderViews().size();
        offsetIndex = adapter.getItemCount() == 0 ? 0 : offsetIndex + 1;
        if (offsetIndex == 0) {
            //没有评论时通过反射滚动到底部
            try {
                Field fieldRecycler = RecyclerView.class.getDeclaredField("mRecycler");
                fieldRecycler.setAccessible(true);
                RecyclerView.Recycler mRecycler = (RecyclerView.Recycler) fieldRecycler.get(xrv_newsDetail);
                Field fieldState = RecyclerView.class.getDeclaredField("mState");
                fieldState.setAccessible(true);
                RecyclerView.State mState = (RecyclerView.State) fieldState.get(xrv_newsDetail);
                manager.scrollVerticallyBy(xrv_newsDetail.computeVerticalScrollRange(), mRecycler, mState);
            } catch (NoSuchFieldException e) {
                LogUtils.debug("reflect error, no such field, msg = " + e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                LogUtils.debug("reflect error, no permission to access recyclerView field");
            }
        } else {
            manager.scrollToPositionWithOffset(offsetIndex, mCommentTitleContainer != null ? mCommentTitleContainer.getHeight() : 100);
        }

    }

    /**
     * Type marker on illustration beans built from ads; findAllAdsView picks item views by it.
     */
    public static final int ILL_ADS_TYPE = 10023456;

    private void showSuccess(String msg) {
        // Adds a toast view to the window decor, 68 dp above the bottom; its check button cancels
        // the timer, removes it, switches to latest when in hot and scrolls to the comments.
        // Otherwise it is removed on the UI thread after 3 seconds.
        final ViewGroup root = (ViewGroup) getWindow().getDecorView();
        final ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_comment_success_toast, root, false);
        FrameLayout.LayoutParams originParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        originParams.gravity = Gravity.BOTTOM;
        originParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
        RoundTextView tvMsg = rootView.findViewById(R.id.rtv_toast_msg);
        tvMsg.setText(msg);
        rootView.findViewById(R.id.rtv_check).setOnClickListener(v -> {
            mTimer.cancel();
            root.removeView(rootView);
            if (requestType == CommentType.HOT) {
                mCommentSelector.selectLatest();
                scrollToFirstComment();
            } else {
                scrollToFirstComment();
            }
        });
        root.addView(rootView);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    root.removeView(rootView);
                });
            }
        }, 3000);

    }

    /**
     * Toast timer, replaced by showSuccess and cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();

    @Override
    public void onBackPressed() {
        // Back goes to the video player first, then the web view history, then closes the page.
        if (VideoPlayerViewManager.getInstance().onBackPressed(this)) {
            return;
        }
        if (bwv_news_detail != null) {
            if (bwv_news_detail.canGoBack()) {
                bwv_news_detail.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
