/*
 * Shows one vertical news video as a page inside a parent pager fragment, playing it either
 * through the in-page VideoPlayerView or, for items flagged vr whose URL path ends in m3u8 or mp4,
 * through a child PlayerFragment; isVrVideo selects between the two everywhere. Visibility changes
 * from the pager drive the flow: becoming visible plays the video, starts read-time and
 * stay-duration tracking and requests article detail through the presenter, whose success callback
 * fills the title, share data and like/comment bar. Becoming hidden pauses or releases the player
 * and uploads the read time. A single overlay, ll_videoExtra, serves as both the mobile-data
 * warning and the error/retry panel, and play/pause toggles are ignored while it shows.
 * Orientation changes rearrange the control bar and pick one of two bottom action bars according
 * to a global style setting.
 */
package com.pribevan.xsb_news.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cn.daily.news.analytics.Analytics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.TimeBar;
import com.utovr.player.UVMediaPlayer;
import com.pribevan.application.NewsApplication;
import com.pribevan.community.VideoManager;
import com.pribevan.dialog.ShareDialog;
import com.pribevan.mvp.BaseFragment;
import com.pribevan.mvp.utils.ClickTracker;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.StatusBarUtils;
import com.pribevan.mvp.utils.UMengToolsInit;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.NetUtils;
import com.pribevan.utils.ShareUtils;
import com.pribevan.utils.Utils;
import com.pribevan.video.PlayerControlView;
import com.pribevan.video.VideoPlayerView;
import com.pribevan.video.VideoTimeBar;
import com.pribevan.view.LoadingView;
import com.pribevan.view.RoundTextView;
import com.pribevan.view.dialog.XSBBottomGridDialog;
import com.pribevan.view.item.ImgTextLayout;
import com.pribevan.widget.VrVideoExtraLayout;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_core_net.factory.CreateTaskFactory;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.R2;
import com.pribevan.xsb_news.bean.NewsDetailBean;
import com.pribevan.xsb_news.broadcast.VerticalVideoBroadcastReceiver;
import com.pribevan.xsb_news.fragment.NewsDetailVerticalVideoViewPagerFragment;
import com.pribevan.xsb_news.presenter.NewsDetailPresenter;
import com.pribevan.xsb_news.request.GetNewsDetailRequest;
import com.pribevan.xsb_news.request.ReadTimeRequest;
import com.pribevan.xsb_news.response.NewsDetailResponse;
import com.pribevan.xsb_news_common.VideoPlayerViewManager;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_news_common.utils.NewsCommonUtils;
import com.pribevan.xsb_news_common.widget.NewsReadCountdownView;
import com.pribevan.xsb_vr.PlayerFragment;
import com.pribevan.xsb_vr.VRPlayerEventListener;
import com.zjrb.core.common.glide.GlideApp;

import java.util.Random;

/**
 * 竖版视频 单独视频Fragment
 */
public class NewsDetailVerticalVideoFragment extends BaseFragment<NewsDetailPresenter> {
    /**
     * Root container of the page; tryAddReadCountdown adds the read countdown badge into it.
     */
    @BindView(R2.id.fl_Video)
    FrameLayout fl_Video;
    /**
     * Overlay shared by the mobile-data warning and the play-error panel; it is shown and hidden
     * by fading its alpha, and playPause and the continue/retry click read that alpha rather than
     * its visibility.
     */
    @BindView(R2.id.ll_videoExtra)
    View ll_videoExtra;
    /**
     * One button for both continuing on mobile data and trying again; playVideo or
     * onPlayerErrorLayout sets its text, and the click handler tells the two cases apart through
     * isVideoError.
     */
    @BindView(R2.id.rtv_VideoContinue)
    TextView rtv_VideoContinue;
    @BindView(R2.id.rtv_detail)
    TextView rtv_detail;
    @BindView(R2.id.rtv_message)
    TextView rtv_message;
    @BindView(R2.id.rtv_messageTitle)
    TextView rtv_messageTitle;
    @BindView(R2.id.img_thumb)
    ImageView img_thumb;
    @BindView(R2.id.img_play)
    ImageView img_play;
    @BindView(R2.id.vp_video)
    VideoPlayerView vp_video;//点播播放器
    /**
     * Position/duration label shown only while the time bar is being scrubbed; onTimeBarMove fades
     * it in and out.
     */
    @BindView(R2.id.tv_Time)
    TextView tv_Time;
    @BindView(R2.id.tv_title)
    TextView tv_title;

    //文章信息
    @BindView(R2.id.lv_loading)
    LoadingView lv_loading;
    /**
     * Title and summary block; its bottom margin is recomputed in initView and on every
     * orientation change.
     */
    @BindView(R2.id.ll_videoTextContent)
    View ll_videoTextContent;
    /**
     * Default like/comment/share bar, shown in portrait when isShowVideoBottomComment is not 2.
     */
    @BindView(R2.id.ll_zanPingLunShare)
    View ll_zanPingLunShare;

    //底部点赞/评论/分享
    @BindView(R2.id.itl_bottom_zan)
    ImgTextLayout itl_bottom_zan;
    @BindView(R2.id.itl_comment)
    ImgTextLayout itl_comment;
    @BindView(R2.id.civ_share)
    ImgTextLayout civ_share;
    @BindView(R2.id.rtvVideoComment)
    RoundTextView rtvVideoComment;


    /**
     * Tap target over the video; it toggles play/pause for whichever player isVrVideo selects.
     */
    @BindView(R2.id.vr_layout)
    VrVideoExtraLayout vr_layout;//竖版VR视频
// 竖版视频 start
    @BindView(R2.id.newsVideoBottom)
    View newsVideoBottom;
    /**
     * These bottom-bar views replace civ_share, itl_comment and itl_bottom_zan when
     * isShowVideoBottomComment is 2.
     */
    @BindView(R2.id.civVideoBottomShare)
    ImgTextLayout civVideoBottomShare;//底部分享
    @BindView(R2.id.itlVideoBottomComment)
    ImgTextLayout itlVideoBottomComment;//底部评论
    @BindView(R2.id.itlVideoBottomZan)
    ImgTextLayout itlVideoBottomZan;//底部点赞

    /**
     * 竖版视频底部样式配置，为 2 时使用视频底部栏
     */
    int isShowVideoBottomComment=1;
// 竖版视频 end


    boolean isPlaying;
    /**
     * Set from onPause until onResume; while it is true, playVideo does not start playback and
     * onViewCreated does not auto-play.
     */
    boolean isPause;
    /**
     * Set on a player error and cleared by a rendered first frame, by any state change other than
     * state 1, or by the retry button; playVideo returns immediately while it is set.
     */
    boolean isVideoError;
    /**
     * Server detail from getNewsDetailSuccess; it stays null until that callback runs, so handlers
     * fall back to getNewsDetail(), which builds a bean from newsBean.
     */
    NewsDetailBean article;
    /**
     * List item passed in the arguments under NewsBeanKey; it supplies the video URL, id, cover
     * and the request parameters.
     */
    public NewsBean newsBean;
    /**
     * -1 plays through vp_video; 0 or 1, from getIsVrVideo, plays through PlayerFragment and is
     * passed to it as the video type.
     */
    public int isVrVideo = -1;
    VerticalVideoBroadcastReceiver videoBroadcastReceiver;
    private boolean isMainActivity;
    GetNewsDetailRequest mRequest;
    /**
     * Local like state seeded from article.liked; the like handlers only ever set it to true, and
     * once it is true they stop bumping the count.
     */
    boolean liked;
    ShareDialog shareDialog;
    /**
     * Rebuilt by both getNewsDetail and getNewsDetailSuccess; the share dialog uses whichever of
     * them ran last.
     */
    UMengToolsInit.ShareBean shareBean;//分享数据
    CountDownTimer countDownTimer;
    /**
     * Keeps tryAddReadCountdown from adding the badge more than once per fragment instance.
     */
    private boolean hasAddReadCountdown=false;
    private NewsReadCountdownView mReadCountdownView;
    /**
     * The bundle's class loader is set before getParcelable so the NewsBean can be unparcelled;
     * without arguments, newsBean keeps its previous value.
     */
    public void getNewsBean() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            bundle.setClassLoader(NewsBean.class.getClassLoader());
            newsBean = bundle.getParcelable("NewsBeanKey");
        }
    }

    public static int getIsVrVideo(String url) {
        int isVrVideo = -1;
        String path = Uri.parse(url).getPath();
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith("m3u8") || path.endsWith("M3U8")) {
                isVrVideo = 0;
            } else if (path.endsWith("mp4") || path.endsWith("MP4")) {
                isVrVideo = 1;
            }
        }
        return isVrVideo;
    }

    /**
     * Time bar inside the VR PlayerFragment's view; it is bound when that view is created, and
     * updateProgress writes the duration, buffer and position into it.
     */
    VideoTimeBar vr_bottom_progress;//VR视频进度条
    /**
     * Current VR child fragment; each playVr call replaces it, and onReleaseVr releases it but
     * keeps the reference.
     */
    PlayerFragment playerFragment;
    @BindView(R2.id.fl_VrVideo)
    FrameLayout fl_VrVideo;
    /**
     * Parent pager fragment; it supplies isMainActivity, the vvp_video pager and the
     * isContinuePlayWidthNet flag, which is kept on the parent rather than here.
     */
    NewsDetailVerticalVideoViewPagerFragment fragment;
    /**
     * 页面停留时长统计
     */
    public Analytics analytics;
    /**
     * Wall-clock millis at which the page became visible; 0 means no read time is pending, and
     * upLoadReadTime and onDestroy both check this.
     */
    long startReadTime;
    /**
     * Builds a fresh bean from the list item on each call, so edits to a returned bean, such as
     * like_count, are not kept between calls. As a side effect it rebuilds shareBean, using url
     * when share_url is empty and type 2 when getShareCoverUrl reports so. With no newsBean it
     * returns null and leaves shareBean alone.
     */
    public NewsDetailBean getNewsDetail() {
        NewsDetailBean newsDetailBean = null;
        if (newsBean != null) {
            newsDetailBean = new NewsDetailBean();
            newsDetailBean.id_2 = newsBean.id_2;
            newsDetailBean.url = newsBean.url;
            newsDetailBean.like_count = newsBean.like_count;
            newsDetailBean.share_url = newsBean.share_url;
            newsDetailBean.summary = newsBean.summary;
            newsDetailBean.doc_title = newsBean.doc_title;
            newsDetailBean.comment_count = newsBean.comment_count;
            newsDetailBean.mlf_id = newsBean.mlf_id;
            newsDetailBean.channel_id = newsBean.channel_id;
            newsDetailBean.channel_name = newsBean.channel_name;
            newsDetailBean.list_pics = newsBean.list_pics;


            Pair<Boolean, String> pair = newsDetailBean.getShareCoverUrl();
            shareBean = new UMengToolsInit.ShareBean(newsDetailBean.doc_title,
                    TextUtils.isEmpty(newsDetailBean.share_url) ? newsDetailBean.url : newsDetailBean.share_url,
                    pair.second, newsDetailBean.summary);
            if (pair.first) shareBean.type = 2;
        }
        return newsDetailBean;
    }


    /**
     * Failure callback for netRequestCode 1, the detail request sent by loadNewsDetail; the
     * presenter renders the error into lv_loading from the code, the message and the item id.
     */
    @MvpNetResult(netRequestCode=1,isSuccess =false)
    public void getNewsDetailFail(String msg, int code){
        NewsDetailPresenter.getNewsDetailFail(null,lv_loading,code,msg,newsBean.id_2,this,true);
    }


    @MvpNetResult(netRequestCode = 1)
    public void getNewsDetailSuccess(NewsDetailResponse response) {
        // A missing response or article shows a 404 loading error, and nothing else on the page is
        // updated.
        if (response == null || response.article == null) {
            Utils.showLoadingError(lv_loading, 404);
            return;
        }
        if (lv_loading != null) {
            lv_loading.stopLoading();
        }
        article = response.article;
        if (article != null) {
            liked = article.liked;
            // When isShowVideoBottomComment is 2, the alternative bottom bar's views are used here
            // and below in place of the default bar's.
            Utils.setVisibility(isShowVideoBottomComment==2?civVideoBottomShare:civ_share,article.support_share? View.VISIBLE : View.GONE);
            tv_title.setText(article.doc_title);
            String summary_ = article.summary;
            int keyShareSummary = R.bool.news_detail_local_number_share_summary;
            // For category 3 items, when the boolean resource enables it, the share summary
            // becomes the parent channel and the channel joined by a middle dot, e.g.
            // Province·City.
            if (article.channel_category_id == 3 && getResources().getBoolean(keyShareSummary)) {
                summary_ = article.parent_channel_name + "·" + article.channel_name;
            }
            Pair<Boolean, String> pair = article.getShareCoverUrl();
            shareBean = new UMengToolsInit.ShareBean(article.doc_title, TextUtils.isEmpty(article.share_url) ? article.url
                    : article.share_url, pair.second, summary_);
            if (pair.first) shareBean.type = 2;
        }
        NewsDetailPresenter.initBottomLayout(isShowVideoBottomComment==2?itlVideoBottomComment:itl_comment,
                isShowVideoBottomComment==2?itlVideoBottomZan:itl_bottom_zan,
                null, null,
                isShowVideoBottomComment==2?rtvVideoComment:null, article, false);
        // Reapplies the orientation layout so that the visible bottom bar matches the current
        // orientation after this update; with no activity, the page is treated as portrait.
        boolean isVertical = getActivity() == null || getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        initConfigurationChanged(isVertical ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Adds a temporary toast straight into the window's decor view, 68dp above the bottom, with a
     * check button that opens the detail page at its comments and removes the toast.
     */
    private void showSuccess(String msg) {
        if (getActivity() == null)
            return;
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        // Inflating with decorView as the parent, without attaching, gives the view the decor
        // FrameLayout's layout params, and the cast below relies on that.
        View layout = getLayoutInflater().inflate(R.layout.item_comment_success_toast, decorView, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
        ((RoundTextView) layout.findViewById(R.id.rtv_toast_msg)).setText(msg);
        layout.findViewById(R.id.rtv_check).setOnClickListener(v -> {
            toDetail(1);
            decorView.removeView(layout);
        });
        decorView.addView(layout);
        // Removes the toast after 3 seconds, unless the activity is already destroyed or
        // finishing.
        layout.postDelayed(() -> {
            if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
                return;
            decorView.removeView(layout);
        }, 3000);
    }

    /**
     * Returns this page's index from PosNewsBeanKey, or -1 when the key is absent.
     */
    public int getCurrentPosition() {
        int currentPosition = -1;
        Bundle bundle=getArguments();
        if (bundle!=null ){
            if (bundle.containsKey("PosNewsBeanKey")){
                currentPosition=bundle.getInt("PosNewsBeanKey");
            }
        }
        return currentPosition;
    }

    @Override
    public void initView(View view, NewsDetailPresenter presenter) {
        // A global app tag can override the bottom bar style; only an Integer value is taken,
        // otherwise the default of 1 stays.
        Object obj=XSBCoreApplication.getInstance().getTag(R.id.news_isShowVideoBottomComment,false);
        if (obj instanceof Integer){
            isShowVideoBottomComment=(int)obj;
        }

        // The parent must be the vertical video pager fragment, or the cast throws; with no parent
        // the field is null and this block is skipped.
        fragment = (NewsDetailVerticalVideoViewPagerFragment) getParentFragment();
        if (fragment!=null && fragment.getArguments()!=null){
            //竖版视频在主播放页的时候要多底部距离
            isMainActivity = fragment.getArguments().getBoolean("isMainActivity",false);
            if (isMainActivity){
                ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) ll_videoTextContent.getLayoutParams();
                // On the main activity the content block's bottom margin grows by its own bottom
                // padding plus main_content_paddingBottom, e.g. 0 + 16 + 48 = 64 px.
                layoutParams.bottomMargin=(int) (layoutParams.bottomMargin+ll_videoTextContent.getPaddingBottom()+ getResources().getDimension(R.dimen.main_content_paddingBottom));
                ll_videoTextContent.setLayoutParams(layoutParams);
            }
        }

        getNewsBean();
        // The VR type is derived only for items flagged vr that have a non-empty URL; a vr item
        // whose path ends in neither m3u8 nor mp4 still plays through vp_video.
        if (newsBean.vr) {
            if (!TextUtils.isEmpty(newsBean.video_url))
                isVrVideo = getIsVrVideo(newsBean.video_url);
        }
        // Built once here; every loadNewsDetail call reuses it, and its id is sent with likes.
        mRequest = new GetNewsDetailRequest(newsBean.id_2, newsBean.channel_id);

        //加载动画
        lv_loading.setListener(v -> true);
        // Reads the playing state of the player that isVrVideo selects and asks playPause for the
        // opposite.
        vr_layout.setOnClickListener(v -> {
            playPause(isVrVideo == -1 ? !vp_video.isPlaying() : !playerFragment.isPlaying());
        });
        if (vp_video != null) {
            vp_video.setShowVoiceButton(false);
        }
        LogUtils.log("-------NewsDetailVerticalVideoFragment---initView---->" + newsBean.video_cover);
        ClickTracker.setComment_short_word(rtvVideoComment);
        // Prepares the on-demand player without starting it; playback itself starts in play().
        preLoad();//准备视频数据
        // Adds the read countdown badge if it is enabled; its countdown starts in play().
        tryAddReadCountdown();
    }

    public void initCurrentView() {
        if (newsBean != null) {
            tv_title.setText(article.doc_title);
        }
    }

    @OnClick({R2.id.civ_share, R2.id.rtv_detail, R2.id.itl_comment, R2.id.rtv_VideoContinue, R2.id.itl_bottom_zan,R2.id.civVideoBottomShare,R2.id.itlVideoBottomComment,R2.id.itlVideoBottomZan,R2.id.rtvVideoComment})
    public void onClick(View view) {
        // Dispatches by view id; the default and alternative bottom bars route to the same
        // actions.
        int i = view.getId();
        if(i==R.id.civ_share||i==R.id.civVideoBottomShare){
            // Before the server detail arrives, sharing uses a bean built from the list item, and
            // the dialog gets no report listener and no report item.
            NewsDetailBean detail = article == null ? getNewsDetail() : article;
            shareDialog = ShareUtils.buildShareDialog(getActivity(), shareBean, detail,
                    null, null,article==null?null:ShareUtils.createReportListener(this, article.id_2, 3),
                    article==null?null: XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_report_dialog, ShareDialog.SHARE_REPORT_TITLE));
        }else if(i==R.id.rtv_detail){
            toDetail(0);
        }else if(i==R.id.itlVideoBottomComment){
            // The comment buttons open the detail page with isScrollToComment set to 1; rtv_detail
            // passes 0.
            toDetail(1);
        }else if(i==R.id.itl_comment){
            toDetail(1);
        }else if(i==R.id.rtvVideoComment ){
            // 3001 is the request code that onActivityResult matches to replay this button's click
            // after login.
            if (!Utils.checkLogin(this, 3001))
                return;
            // 60012 is matched in onActivityResult, where an OK result shows the success toast.
            NewsDetailPresenter.jump(null, this, article, i , 60012);
        }else if(i==R.id.itl_bottom_zan||i==R.id.itlVideoBottomZan){
            // 10090 is the code onActivityResult uses to repeat the like after a successful login.
            if (article == null || !Utils.checkLogin(this, 10090)) {
                return;
            }
            //点赞
            NewsDetailBean article = this.article == null ? getNewsDetail() : this.article;
            // The server call gets the state from before the tap. The UI is then updated only on
            // the change from not liked to liked: like_count 5 becomes 6 and liked turns true. A
            // later tap sends liked=true and leaves the count alone.
            NewsDetailPresenter.newsZan(article, this, mRequest.id, liked);
            if (!liked) {
                if (this.article == null)
                    article = getNewsDetail();
                article.liked = true;
                article.like_count += 1;
                ImgTextLayout zanLayout = isShowVideoBottomComment==2?itlVideoBottomZan:itl_bottom_zan;
                liked = true;
                NewsDetailPresenter.setZanNum(zanLayout, true, article.like_count);
                // The like event is sent only when server detail exists.
                if (this.article != null) {
                    //点赞统计
                    Analytics.create(getContext(), "A0021", "新闻详情页", false)
                            .name("点击点赞")
                            .objectID(this.article.mlf_id)
                            .selfObjectID(this.article.id_2)
                            .classID(this.article.channel_id)
                            .classShortName(this.article.channel_name)
                            .objectShortName(this.article.doc_title)
                            .ilurl(this.article.url)
                            .objectType("C01")
                            .build().send();
                }
            }
        }else if(i==R.id.rtv_VideoContinue){
            // With no error, the overlay was the mobile-data warning, so setting the parent's flag
            // makes playVideo skip the network check from then on.
            if (!isVideoError) fragment.isContinuePlayWidthNet = true;
            // Cleared before retrying because playVideo returns at once while isVideoError is
            // true.
            isVideoError = false;
            if (isVrVideo != -1) {
                // Retries only when the overlay is fully shown at alpha 1, not while it is partly
                // faded.
                if (playerFragment != null && ll_videoExtra.getAlpha() == 1.0f) {
                    playerFragment.retry();
                }
            } else {
                if (ll_videoExtra.getAlpha() == 1.0f) {
                    playVideo(newsBean.video_url);
                }
            }
            ll_videoExtra.animate().alpha(0.0f).start();
        }
    }

    /**
     * Opens the article by newsBean.url, passing the list item and the scroll flag: 0 from
     * rtv_detail, 1 from the comment buttons and the toast.
     */
    public void toDetail(int isScrollToComment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("news_bean", newsBean);
        bundle.putInt("isScrollToComment_Key",isScrollToComment);
        JumpUtils.activityJump(this,newsBean.url, bundle);
    }

    /**
     * Called only when the activity handles orientation changes itself instead of being recreated;
     * each call reapplies the layout for the new orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initConfigurationChanged(newConfig.orientation);
    }

    /**
     * An orientation value other than landscape or portrait leaves the layout untouched.
     */
    public void initConfigurationChanged(int orientation) {
        // Landscape shows the player's own control bar and shrinks the replay, fullscreen and
        // centre play/pause buttons to zero size so they take no space. It also adds 10dp margins
        // and hides both bottom action bars.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            vp_video.getPlayerControlView().getLl_control().setBackgroundResource(R.color.transparent);
            vp_video.getPlayerControlView().getPositionView().setPadding(0, 0, DensityUtil.dip2px(getContext(), 7f), 0);
            vp_video.getPlayerControlView().getLl_control().setPadding(DensityUtil.dip2px(getContext(), 10f), 0, (int) getResources().getDimension(R.dimen.xsb_video_control_padding_right), 0);
            vp_video.setBottomControlHeight(-3);
            vp_video.setNeverShowControl(false);
            vp_video.getPlayerControlView().show();
            ViewGroup.LayoutParams layoutParams = vp_video.getPlayerControlView().getExo_replay().getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            vp_video.getPlayerControlView().getExo_replay().setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams_full = vp_video.getImg_full().getLayoutParams();
            layoutParams_full.height = 0;
            layoutParams_full.width = 0;
            vp_video.getImg_full().setLayoutParams(layoutParams_full);
            vp_video.showSpeed(View.GONE);

            View view_middlePlay = vp_video.getPlayerControlView().findViewById(R.id.exo_play);
            View view_middlePause = vp_video.getPlayerControlView().findViewById(R.id.exo_pause);

            if (view_middlePlay != null) {
                ViewGroup.LayoutParams layoutParams_middlePlay = view_middlePlay.getLayoutParams();
                layoutParams_middlePlay.height = 0;
                layoutParams_middlePlay.width = 0;
                view_middlePlay.setLayoutParams(layoutParams_middlePlay);
            }
            if (view_middlePause != null) {
                ViewGroup.LayoutParams layoutParams_middlePause = view_middlePause.getLayoutParams();
                layoutParams_middlePause.height = 0;
                layoutParams_middlePause.width = 0;
                view_middlePause.setLayoutParams(layoutParams_middlePause);
            }

            int margin = DensityUtil.dip2px(getContext(), 10f);
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) vp_video.getPlayerControlView().getLl_control().getLayoutParams();
            layoutParams1.bottomMargin = margin;
            vp_video.getPlayerControlView().getLl_control().setLayoutParams(layoutParams1);
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) ll_videoTextContent.getLayoutParams();
            // The text block sits 20dp above the bottom, twice the control bar's margin.
            layoutParams2.bottomMargin = margin * 2;
            ll_videoTextContent.setLayoutParams(layoutParams2);
            Utils.setVisibility(newsVideoBottom, View.GONE);
            Utils.setVisibility(ll_zanPingLunShare, View.GONE);
            if (tv_title != null) {
                // The title is limited to one line in landscape; portrait allows up to 300.
                tv_title.setMaxLines(1);
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            // Portrait keeps the player's controls hidden and shows whichever bottom bar the style
            // value picks.
            vp_video.setBottomControlHeight(0);
            vp_video.setNeverShowControl(true);
            vp_video.getPlayerControlView().hide();
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) vp_video.getPlayerControlView().getLl_control().getLayoutParams();
            layoutParams1.bottomMargin = 0;
            vp_video.getPlayerControlView().getLl_control().setLayoutParams(layoutParams1);
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) ll_videoTextContent.getLayoutParams();
            // The bottom margin is the block's padding plus main_content_paddingBottom on the main
            // activity, and 0 otherwise.
            layoutParams2.bottomMargin = isMainActivity?(int) (ll_videoTextContent.getPaddingBottom()+ getResources().getDimension(R.dimen.main_content_paddingBottom)):0;
            ll_videoTextContent.setLayoutParams(layoutParams2);
            Utils.setVisibility(newsVideoBottom,isShowVideoBottomComment==2? View.VISIBLE:View.GONE);
            Utils.setVisibility(ll_zanPingLunShare,isShowVideoBottomComment!=2? View.VISIBLE:View.GONE);
            if (tv_title != null) {
                tv_title.setMaxLines(300);
            }
        }
    }

    /**
     * Reads newsBean if it is still missing and returns when there is none.
     */
    public void preLoad() {
        LogUtils.log("-------------preLoad---preLoad------->");
        if (newsBean == null) getNewsBean();
        if (newsBean == null) return;
        Utils.setVisibility(img_thumb, View.GONE);
        img_play.animate().alpha(0.0f).start();
        vp_video.getCiv_play().animate().alpha(0.0f).start();
        // Only the on-demand player is prepared here; for VR items the player is created later by
        // playVr.
        if (isVrVideo == -1) {
            if(isMainActivity){
                vp_video.setLineProgressMarginBottom((int) (getResources().getDimension(R.dimen.main_content_paddingBottom)+10));
            }
            Utils.setVisibility(vp_video.getPositionView(), View.GONE);
            Utils.setVisibility(vp_video.getDurationView(), View.GONE);
            vp_video.isShowFl_lineProgress(true);
            // 隐藏缓冲UI
            vp_video.getBufferingView().setAlpha(0.0f);
            vp_video.setBottomControlHeight(0);
            vp_video.setNeverShowControl(true);
            vp_video.setShowVoiceButton(false);
            vp_video.getPlayerControlView().setBottomProgressEnable(true);
            initBottomProgress(vp_video.getExo_bottom_progress());
            // Loads the URL without starting playback; play() starts it later.
            vp_video.initializePlayerNoPlay(newsBean.video_url);//准备
            vp_video.setVideoInfoListener(new VideoPlayerView.VideoInfoListener() {
                @Override
                public void onRenderedFirstFrame(VideoPlayerView videoPlayerView) {
                    // The first rendered frame hides the cover, the play icon and the overlay, and
                    // clears any earlier error.
                    hideOther();
                    isVideoError = false;
                }

                @Override
                public void onPlayStateChange(int playbackState, VideoPlayerView videoPlayerView) {
                    if (playbackState == VideoPlayerView.STATE_PLAY) {
                        hideOther();
                    }
                    int position = getCurrentPosition();
                    if (!isVideoError && position != -1) {
                        fragment.vvp_video.getCurrentItem();
                    }
                    // Any state other than 1 clears the error flag, so playVideo works again.
                    if (playbackState != 1) {
                        isVideoError = false;
                    }
                    // When playback ends, the play icon fades back in.
                    if (playbackState == VideoPlayerView.STATE_END) {
                        img_play.animate().alpha(1.0f).start();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error, VideoPlayerView videoPlayerView) {
                    // Errors are ignored while the player still reports that it is playing.
                    if (videoPlayerView.isPlaying()) return;
                    isVideoError = true;
                    onPlayerErrorLayout(videoPlayerView);
                    error.printStackTrace();
                }
            }).setOnUpDateProgressListener(new PlayerControlView.onUpDateProgressListener() {
                @Override
                public void onScrubStop(VideoPlayerView videoPlayerView, long position) {
                    if (videoPlayerView != null && !videoPlayerView.isPlaying()) {
                        //松开进度条后，若未在播放则继续播放
                        videoPlayerView.play();
                    }
                }
                @Override
                public void upDateProgress(VideoPlayerView videoPlayerView, long position_, long durationM) {
                    // Ignores updates in which both the position and the duration are 0.
                    if (durationM == position_ && durationM == 0) return;
                    // Saved positions are kept per video path in the shared VideoPlayerViewManager
                    // map. For example, 12000 of 60000 ms is stored and playVideo later seeks
                    // there. Reaching the end removes the entry, so no saved position is applied
                    // next time.
                    if (position_ >= durationM) {
                        VideoPlayerViewManager.getInstance().getPlayPositionMap().remove(videoPlayerView.getPath());
                    } else {
                        //记录播放进度
                        VideoPlayerViewManager.getInstance().getPlayPositionMap().put(videoPlayerView.getPath(), position_);
                    }
                }
            });
        }
    }

    /**
     * Returns false for a VR item whose PlayerFragment has not been created yet.
     */
    public boolean isPlaying() {
        if (isVrVideo == -1) {
            return vp_video.isPlaying();
        } else if (playerFragment != null) {
            return playerFragment.isPlaying();
        }
        return false;
    }

    /**
     * 显示封面
     */
    public void disPlayThumb() {
        // Uses the first list picture; with no pictures the URL is null and the image shows the
        // black colour set as placeholder and error.
        if(newsBean==null)return;
        Utils.setVisibility(img_thumb, View.VISIBLE);
        String url = Utils.isListEmpty(newsBean.list_pics) ? null : newsBean.list_pics.get(0);
        GlideApp.with(this).load(url)
                .placeholder(R.color.black)
                .error(R.color.black)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(img_thumb);
    }

    /**
     * 播放暂停
     *
     * @param play
     */
    public void playPause(boolean play) {
        // Ignored while the warning/error overlay has any alpha above 0, so only the overlay's
        // button can move on from that state; for VR nothing happens until playerFragment exists.
        if (ll_videoExtra.getAlpha() > 0) return;
        if (play) {
            if (isVrVideo == -1) {
                img_play.animate().alpha(0.0f).start();
                vp_video.play();//继续播放
            } else {
                if (playerFragment != null) {
                    img_play.animate().alpha(0.0f).start();
                    playerFragment.play();
                }
            }
        } else {
            if (isVrVideo == -1) {
                vp_video.pause();
                img_play.animate().alpha(1.0f).start();
            } else {
                if (playerFragment != null) {
                    img_play.animate().alpha(1.0f).start();
                    playerFragment.pause();
                }
            }
        }
    }

    /**
     * 事件统计
     *
     * @param stay 是否上传并清空缓存数据
     */
    public void onCreateAnalytics(boolean stay) {
        // true sends the pending stay-duration event and drops it; false starts a new one.
        // setUserVisibleHint passes the inverse of visibility, so each visible period becomes one
        // event.
        if (stay) {
            //发送之前统计的事件
            if (analytics != null) {
                analytics.sendWithDuration();
            }
            analytics = null;
        } else {
            // Built from the list item; when newsBean is absent this is null and no tracker is
            // created.
            NewsBean newsBean = getNewsDetail();
            if (newsBean != null) {
                analytics = Analytics.create(getContext(), "APS0010", "新闻详情页", true)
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
        }
    }

    /**
     * 初始化底部时间线
     *
     * @param exo_bottom_progress
     */
    public void initBottomProgress(VideoTimeBar exo_bottom_progress) {
        // Used for both the on-demand player's bottom bar and the VR time bar; a null bar is
        // ignored.
        if (exo_bottom_progress != null) {
            exo_bottom_progress.setEnabled(true);
            exo_bottom_progress.setClickable(true);
            // 视频时长(s)
            long DEFAULT_DURATION_SECOND = 0;
            if (newsBean != null) {
                // video_duration is in seconds and is converted to ms, e.g. 45 becomes 45000; a
                // duration of zero or less skips the sizing.
                DEFAULT_DURATION_SECOND = newsBean.video_duration;
                if (DEFAULT_DURATION_SECOND > 0) {
                    initBottomProgressHeight(exo_bottom_progress, DEFAULT_DURATION_SECOND * 1000);
                }
            }
            exo_bottom_progress.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar timeBar, long position) {
                    // The move states are 0 for scrub start, 1 for a move and 2 for a stop;
                    // onTimeBarMove acts on them.
                    onTimeBarMove(0, position);
                }

                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                    onTimeBarMove(1, position);
                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    // Only the VR player is seeked by this listener.
                    if (playerFragment != null) {
                        playerFragment.seekTo(position);
                    }
                    onTimeBarMove(2, position);
                }

            });
        }
    }

    /***
     * 初始化底部时间线大小
     *
     * @param exo_bottom_progress
     * @param duration_
     */
    public void initBottomProgressHeight(VideoTimeBar exo_bottom_progress, long duration_) {
        // Durations of zero or less are ignored; a positive one sets the bar height through
        // VideoManager, with !isMainActivity as the second argument.
        if (duration_ > 0) {
            if (duration_ < 31 * 1000) {
                VideoManager.initTimeBarHeight(exo_bottom_progress, !isMainActivity, getResources(), false);
            } else {
                VideoManager.initTimeBarHeight(exo_bottom_progress, !isMainActivity, getResources(), false);
            }
        }
    }

    /***
     * @param moveState
     * @param position   快进/快退当前位置
     */
    public void onTimeBarMove(int moveState, long position) {
        // The time text comes from the VR player when one exists. Otherwise it uses vp_video's
        // position label and the player's duration, falling back to the duration label while there
        // is no positive duration.
        String positionStr;
        String durationStr;
        if (playerFragment != null) {
            positionStr = com.pribevan.xsb_vr.Utils.formatTime(position);
            durationStr = com.pribevan.xsb_vr.Utils.formatTime(playerFragment.getDuration());
        } else {
            positionStr = vp_video.getPositionView().getText().toString();//位置信息
            if (vp_video.getPlayer() != null && vp_video.getPlayer().getDuration() > 0) {
                durationStr = com.pribevan.xsb_vr.Utils.formatTime(vp_video.getPlayer().getDuration());
            } else {
                durationStr = vp_video.getDurationView().getText().toString();//时长信息
            }
        }
        VideoManager.setTimeText(tv_Time, positionStr, durationStr);
        // On scrub start the text block and action bar fade out and the time label fades in; on
        // stop all of them are restored, and a move only refreshes the text.
        if (moveState == 0) {
            if (ll_videoTextContent.getAlpha() > 0) ll_videoTextContent.animate().alpha(0).start();
            if (ll_zanPingLunShare.getAlpha() > 0) ll_zanPingLunShare.animate().alpha(0).start();
            if (tv_Time.getAlpha() == 0) tv_Time.animate().alpha(1).start();
        } else if (moveState == 2) {
            ll_videoTextContent.animate().alpha(1).start();
            ll_zanPingLunShare.animate().alpha(1).start();
            tv_Time.animate().alpha(0).start();
        }
    }

    /**
     * 播放
     */
    public void play() {
        // Starts the read countdown badge first, even when there turns out to be no newsBean to
        // play.
        if(mReadCountdownView!=null){
            mReadCountdownView.startCountdown();
        }
        if (newsBean==null){
            getNewsBean();
        }
        if (newsBean==null){
            return;
        }
        LogUtils.log("--------play---->" + newsBean.list_title);
        if (isVrVideo == -1) {
            playVideo(newsBean.video_url);
        } else {
            playVr();
        }
    }

    /**
     * Vr视频播放
     */
    public void playVr() {
        // Each call releases and removes the previous PlayerFragment, then creates a new one and
        // adds it into fl_VrVideo.
        onReleaseVr();
        img_play.animate().alpha(0.0f).start();
        playerFragment = PlayerFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(PlayerFragment.KEY_URL, newsBean.video_url);
        // isVrVideo, which is 0 or 1 here, is passed as the VR player's video type.
        bundle.putInt(PlayerFragment.KEY_VIDEO_TYPE, isVrVideo);
        bundle.putBoolean(PlayerFragment.KEY_FLAG, false);
        playerFragment.setArguments(bundle);
        playerFragment.setPlayerEventListener(new VRPlayerEventListener(){
            @Override
            public void onError(Exception error, int errorType, int playbackState, int contentLength, int bitRate, int status, UVMediaPlayer mediaPlayer) {
                // Status 1 shows the shared error overlay; status 0 with playback state 4 only
                // hides the play icon.
                if (status == 1) onPlayerErrorLayout(null);
                if (status == 0 && playbackState == 4) {
                    img_play.animate().alpha(0.0f).start();
                }
            }

            @Override
            public void onStateChanged(int status) {
            }

            @Override
            public void updateProgress(long position) {
                // Each progress update copies the duration, buffer and position from the player
                // into the VR time bar bound in onViewCreated below.
                vr_bottom_progress.setDuration(playerFragment.getDuration());
                vr_bottom_progress.setBufferedPosition(playerFragment.getBufferedPosition());
                vr_bottom_progress.setPosition(playerFragment.getCurrentPosition());
            }

            @Override
            public boolean canPlay(UVMediaPlayer mediaPlayer) {
                // Playback is allowed on Wi-Fi or when the fragment has no activity; returning
                // false blocks it.
                return getActivity() == null || NetUtils.isWifiConnected(getActivity());//是否允许播放，false表示不允许播放
            }
        });
        playerFragment.setOnViewCreateListener(new PlayerFragment.OnViewCrateListener() {
            @Override
            public void onViewCreated(View view) {
                // The time bar lives in the child fragment's view, so it can be bound only after
                // that view exists.
                vr_bottom_progress = view.findViewById(R.id.vr_bottom_time_bar);//VR进度条
                initBottomProgress(vr_bottom_progress);
            }
        });

        // commitAllowingStateLoss lets the add run even after state is saved, in which case the
        // transaction is not kept if the state is restored.
        getChildFragmentManager().beginTransaction().add(R.id.fl_VrVideo, playerFragment).commitAllowingStateLoss();

    }

    /**
     * 隐藏各种控制按钮
     */
    public void hideOther() {
        // Called on the first rendered frame and whenever the playback state becomes playing.
        Utils.setVisibility(img_thumb, View.GONE);
        img_play.animate().alpha(0.0f).start();
        ll_videoExtra.animate().alpha(0.0f).start();
    }

    /**
     * 播放视频
     *
     * @param url
     */
    public void playVideo(String url) {
        // Returns without playing while an error is flagged; the retry button clears the flag
        // before calling this.
        if (vp_video == null || isVideoError) return;
        // Setting the path first means vp_video.getPath(), which keys saved positions, refers to
        // this URL.
        vp_video.setPath(url);
        if (TextUtils.isEmpty(url)) {
            onPlayerErrorLayout(vp_video);
            return;
        }
        // Once the parent's continue flag is set, the network check is skipped. On the network
        // types matched below, the warning overlay appears with a continue button and the player
        // is stopped.
        if (!fragment.isContinuePlayWidthNet) {
            //  获取当前网络连接的类型信息
            int networkType = NetUtils.getNetworkType(getActivity());
            // 连接中检测到流量
            if (networkType == 3 || networkType == 2) {
                // 暂停播放
                img_play.animate().alpha(0.0f).start();
                ll_videoExtra.animate().alpha(1.0f).start();
                rtv_VideoContinue.setText(R.string.news_video_play_continue);
                rtv_messageTitle.setText("");
                Utils.setVisibility(rtv_message, View.VISIBLE);
                rtv_message.setText(R.string.video_net_warning);
                vp_video.stop();
                return;
            }
        }

        // While paused the URL is not started, but a saved position is still applied if a player
        // exists.
        if (!isPause) {
            vp_video.play(url);//继续播放
        }
        // -1 means there is no saved position for this URL.
        long currentPosition = VideoPlayerViewManager.getInstance().getPlayPosition(url);
        if (currentPosition != -1) {
            if (vp_video.getPlayer() != null)
                vp_video.getPlayer().seekTo(currentPosition);
        }
    }

    /**
     * 播放错误问题（vr和点播很相似，封装一起）
     *
     * @param videoPlayerView
     */
    public void onPlayerErrorLayout(VideoPlayerView videoPlayerView) {
        // Switches the shared overlay to its error form: error title, no message and try-again
        // text. The caller's isVideoError tells the button to retry rather than allow mobile data.
        rtv_messageTitle.setText(R.string.news_commnuityVideo_playError);
        Utils.setVisibility(rtv_message, View.GONE);
        rtv_VideoContinue.setText(R.string.news_video_play_tryAgain);
        ll_videoExtra.animate().alpha(1.0f).start();
        if (videoPlayerView != null) Utils.setVisibility(videoPlayerView.getCiv_play(), View.GONE);
        img_play.animate().alpha(0.0f).start();
    }

    private boolean isPlayVideo = false;

    /**
     * Viewpager切换标记显示
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Driven by the pager: showing the page plays it and starts timing; hiding it pauses or
        // releases the player, sends the stay event and uploads the read time.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            play();
        } else {
            onRelease(true);
        }
        // Reads newsBean if it is still missing, since the analytics below build their bean from
        // it.
        if (newsBean==null){
            getNewsBean();
        }
        //设置统计是否显示
        onCreateAnalytics(!isVisibleToUser);
        if (isVisibleToUser) {
            startReadTime = System.currentTimeMillis();
            // This can run before the presenter is attached; the load is then tried once more
            // after 200 ms and dropped if there is still no presenter.
            if (presenter == null) {
                new Handler().postDelayed(() -> {
                    if (presenter != null) loadNewsDetail();
                },200);
            } else {
                loadNewsDetail();
            }
        } else {
            // Hiding uploads the read time of the period just ended and stops the countdown badge.
            upLoadReadTime();
            if(mReadCountdownView!=null){
                mReadCountdownView.stopCountdown();
            }
        }
    }

    public void loadNewsDetail() {
        presenter.getNewsDetail(this, mRequest, false);
    }

    /**
     * Same like flow as in onClick, but without the login and article checks; without server
     * detail it works on a bean freshly built from the list item.
     */
    public void loginForLikeCallback() {
        NewsDetailBean article = this.article == null ? getNewsDetail() : this.article;
        NewsDetailPresenter.newsZan(article, this, mRequest.id, liked);
        if (!liked) {
            if (this.article == null)
                article = getNewsDetail();
            article.liked = true;
            article.like_count += 1;
            ImgTextLayout zanLayout = isShowVideoBottomComment==2?itlVideoBottomZan:itl_bottom_zan;
            liked = true;
            NewsDetailPresenter.setZanNum(zanLayout, true, article.like_count);
            if (this.article != null) {
                Analytics.create(getContext(), "A0021", "新闻详情页", false)
                        .name("点击点赞").objectID(this.article.mlf_id)
                        .selfObjectID(this.article.id_2)
                        .classID(this.article.channel_id)
                        .classShortName(this.article.channel_name)
                        .objectShortName(this.article.doc_title)
                        .ilurl(this.article.url)
                        .objectType("C01")
                        .build().send();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause is set first, then the playing state is saved before pausing, so onResume
        // restarts only a video that was playing.
        isPause = true;
        isPlaying = isPlaying();
        playPause(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPause is cleared before play() so that playVideo actually starts the player.
        isPause = false;
        if (isPlaying) play();
    }

    /**
     * The flag is not read; on-demand video is only paused, while VR is released and its child
     * fragment removed.
     */
    public void onRelease(boolean isViewDestroyView) {
        //停止视频
        if (isVrVideo == -1) {
            if (vp_video != null) vp_video.pause();
        } else {
            onReleaseVr();
        }
    }

    /**
     * Releases the player, then removes the child fragment only if it is still added.
     */
    public void onReleaseVr() {
        if (playerFragment != null) {
            playerFragment.release();
            if (playerFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the app-wide video player before this page's own players.
        NewsApplication.releaseVideoPlayer();
        onRelease(false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only while the share dialog is showing.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10090 comes from the like click; after a successful login the like is applied as in
        // onClick.
        if (requestCode == 10090 && XSBCoreApplication.getInstance().isLogin()) {
            NewsDetailBean article = this.article == null ? getNewsDetail() : this.article;
            NewsDetailPresenter.newsZan(article, this, mRequest.id, liked);
            if (!liked) {
                if (this.article == null)
                    article = getNewsDetail();
                article.liked = true;
                article.like_count = article.like_count + 1;
                ImgTextLayout zanLayout = isShowVideoBottomComment==2?itlVideoBottomZan:itl_bottom_zan;
                liked = true;
                NewsDetailPresenter.setZanNum(zanLayout, true, article.like_count);
                if (this.article != null) {
                    Analytics.create(getContext(), "A0021", "新闻详情页", false)
                            .name("点击点赞").objectID(this.article.mlf_id)
                            .selfObjectID(this.article.id_2)
                            .classID(this.article.channel_id)
                            .classShortName(this.article.channel_name)
                            .objectShortName(this.article.doc_title)
                            .ilurl(this.article.url)
                            .objectType("C01")
                            .build().send();
                }
            }
        } else if (requestCode == 3001 && XSBCoreApplication.getInstance().isLogin()) {
            // 3001 comes from the comment button; after login its click is replayed.
            rtvVideoComment.performClick();
        }
        // -1 is Activity.RESULT_OK; an OK result for the 60012 comment request shows the success
        // toast.
        if (resultCode == -1 && requestCode == 60012) {
            showSuccess("评论成功");
        }
    }

    /**
     * Sends the ms since startReadTime for this item; for example, a start of 1000 with now at
     * 46000 sends 45000. Resetting to 0 stops onDestroy or a second hide from sending it again.
     */
    public void upLoadReadTime() {
        if (newsBean != null && startReadTime != 0) {
            long readTime = System.currentTimeMillis() - startReadTime;
            ReadTimeRequest request = new ReadTimeRequest(newsBean.id_2, readTime);
            CreateTaskFactory.createTask(XSBCoreApplication.getInstance(), NewsApplication.getApi().uploadReadTime(request), 100);
            startReadTime = 0;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        boolean isFirst = false;
        // Only the page flagged FirstPosNewsBeanKey auto-plays here; the other pages start
        // playback from setUserVisibleHint.
        if (bundle != null && getArguments().getBoolean("FirstPosNewsBeanKey", false)) {
            isFirst = true;
        }
        LogUtils.log("-------NewsDetailVerticalVideoFragment---onViewCreated---->" + isFirst);
        if (!isPause && isFirst) {
            play();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uploads read time that is still pending when the fragment is destroyed.
        if (startReadTime != 0) {
            upLoadReadTime();
        }
    }

    /**
     * Builds a timer of the given length in seconds that ticks every second. Each tick makes sure
     * a stay tracker exists. On finish it starts the next timer with a fresh random length, then
     * sends and restarts the tracker through tznewsCountDown.
     */
    private CountDownTimer getCountDownTimer(int second){
        return new CountDownTimer(second*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (analytics==null){
                    NewsBean newsBean=getNewsDetail();
                    analytics = Analytics.create(getContext(), "APS0010", "新闻详情页", true)
                            .name("页面停留时长")
                            .objectID(newsBean.mlf_id ).selfObjectID(newsBean.id_2)
                            .classID(newsBean.channel_id)
                            .classShortName(newsBean.channel_name)
                            .objectShortName(newsBean.doc_title)
                            .ilurl(newsBean.url)
                            .objectType("C01")
                            .build();
                }
                isCountDownTimer=true;
            }

            @Override
            public void onFinish() {
                // Random length in seconds: 0 to 6 hundreds, plus 0 to 99, plus 10, so 10 to 709;
                // for example, draws of 3, 4 and 5 give 300 + 45 + 10 = 355.
                timerRandom=random.nextInt(7) * 100+(random.nextInt(10) * 10+ random.nextInt(10))+10;
                isCountDownTimer=false;
                countDownTimer =getCountDownTimer(timerRandom); //开始随机数下一次倒计时
                countDownTimer.start();//开始倒计时
                //触发发送和初始化一次统计事件
                tznewsCountDown();
            }
        };

    }
    /**
     * Closes the current stay period by sending its duration, then starts a new tracker for the
     * same item.
     */
    private void tznewsCountDown(){
        if(analytics!=null){
            analytics.sendWithDuration();
            analytics = null;
        }
        if(analytics == null){
            NewsBean newsBean = getNewsDetail();
            analytics = Analytics.create(getContext(), "APS0010", "新闻详情页", true)
                    .name("页面停留时长").objectID(newsBean.mlf_id)
                    .selfObjectID(newsBean.id_2)
                    .classID(newsBean.channel_id)
                    .classShortName(newsBean.channel_name)
                    .objectShortName(newsBean.doc_title)
                    .ilurl(newsBean.url)
                    .objectType("C01")
                    .build();
        }
    }
    /**
     * Shared source for the random timer lengths.
     */
    Random random=new Random();
    /**
     * Length in seconds of the next timer, set in onFinish.
     */
    int timerRandom=10;
    /**
     * True after the first tick of a running timer, false again when it finishes.
     */
    private boolean isCountDownTimer=false;

    /**
     * NewsCommonUtils supplies the countdown time with 0 as the default, and a time of 0 or less
     * disables the badge.
     */
    private void tryAddReadCountdown() {
        if (hasAddReadCountdown){
            return;
        }
        int countdownTime=NewsCommonUtils.getDefaultReadCountdownTime(0);
        if (countdownTime<=0){
            return;
        }
        NewsReadCountdownView view=new NewsReadCountdownView(getContext());
        view.setCountdownTime(countdownTime);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity= Gravity.END|Gravity.TOP;
        int statusBarHeight= StatusBarUtils.getStatusBarHeight(getContext());
        // Placed at the top end, below the status bar plus 42dp and 5dp from the right edge.
        layoutParams.topMargin=statusBarHeight+DensityUtil.dip2px( getContext(),42f);
        layoutParams.rightMargin=DensityUtil.dip2px( getContext(),5f);
        fl_Video.addView(view,layoutParams);
        mReadCountdownView=view;
        hasAddReadCountdown=true;
    }

}
