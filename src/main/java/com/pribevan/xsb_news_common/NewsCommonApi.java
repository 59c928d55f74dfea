/*
 * Declares the network endpoints shared by the news screens: article and recommended-news read
 * reports, user focus, forum post collect and like, live reminder setup, local-number attention,
 * and emoji group loading. Each method binds a request path through a GET or POST annotation and
 * returns a BaseTask that wraps the typed RT response, so callers get a task to run rather than
 * the result itself. The emoji endpoint uses an absolute URL while the others use relative paths.
 */
package com.pribevan.xsb_news_common;

import com.core.network.BaseTask;
import com.pribevan.utils.EmojiJsonGroup;
import com.pribevan.xsb_core_net.annotation.GET;
import com.pribevan.xsb_core_net.annotation.JSONPARAMS;
import com.pribevan.xsb_core_net.annotation.POST;
import com.pribevan.xsb_core_net.basebean.BaseResponse;
import com.pribevan.xsb_core_net.basebean.RT;
import com.pribevan.xsb_news_common.request.AttentionLocalNumberRequest;
import com.pribevan.xsb_news_common.request.ForumIdRequest;
import com.pribevan.xsb_news_common.request.NewsLiveReminderSetRequest;
import com.pribevan.xsb_news_common.request.NewsReadRequest;
import com.pribevan.xsb_news_common.request.PostRecommendNewsReadRequest;

import java.util.List;

/**
 * des: 资讯共用接口
 */
public interface NewsCommonApi {
    /**
     * 稿件阅读上报
     */
    @POST("article/read")
    BaseTask<RT<BaseResponse>> readArticle(NewsReadRequest newsReadRequest);

    /**
     * 关注
     */
    @GET("bbs/api/mine/userFocus?userId=%s")
    BaseTask<RT<BaseResponse>> getUserFocus(String userId);

    /**
     * 论坛 收藏
     */
    @GET("bbs/api/post/collect")
    BaseTask<RT<BaseResponse>> collectForumPost(ForumIdRequest forumIdRequest);

    /**
     * Forum post like request; it uses the same ForumIdRequest body type as the collect call above
     * and also goes out as a GET.
     */
    @GET("bbs/api/post/zan")
    BaseTask<RT<BaseResponse>> likeForumPost(ForumIdRequest forumIdRequest);

    /**
     * 直播 直播预约提醒
     */
    @POST("live/original/reminder_set")
    BaseTask<RT<BaseResponse>> setLiveReminder(NewsLiveReminderSetRequest newsLiveReminderSetRequest);

    /**
     * 推荐稿件阅读上报
     */
    @POST("article/recommend_news_read")
    BaseTask<RT<BaseResponse>> readRecommendNews(@JSONPARAMS PostRecommendNewsReadRequest postRecommendNewsReadRequest);

    /**
     * 创建或排序地方号
     */
    @POST("place/attention")
    BaseTask<RT<BaseResponse>> attentionLocalNumber(AttentionLocalNumberRequest attentionLocalNumberRequest);

    /**
     * 获取表情包数据
     */
    @GET("https://assets.example/emoji/%s/emoji.json")
    BaseTask<RT<List<EmojiJsonGroup>>> getEmojiGroups(String zoneId);
}
