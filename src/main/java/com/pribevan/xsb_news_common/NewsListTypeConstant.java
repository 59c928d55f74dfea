/*
 * Holds integer codes for list layouts and article types, plus String keys that carry local-number
 * navigation data between pages; isMediaListType is its only behavior. Several codes share a
 * value: LIST_TYPE_8 and TYPE_8 are both 8, LIST_TYPE_9 and TYPE_9 are both 9, and TYPE_10 and
 * TYPE_10_ALT are both 10. Code that switches on these values can tell them apart only from the
 * context it is in, not from the number.
 */
package com.pribevan.xsb_news_common;

/***
 * 列表类型、稿件类型等常量
 */
public class NewsListTypeConstant {
    /**
     * 时间轴=8
     */
    public static final int LIST_TYPE_8 = 8;
    /**
     * 常规=9
     */
    public static final int LIST_TYPE_9 = 9;
    /**
     * 时间轴
     */
    public static final int LIST_TYPE_11 = 11;
    /**
     * 常规列表
     */
    public static final int LIST_TYPE_115 = 115;
    /**
     * 地方号纵列表
     */
    public static final int LIST_TYPE_7 = 7;
    /**
     * 政务号纵列表
     */
    public static final int LIST_TYPE_1220 = 1220;
    /**
     * 政务号横排列表第一种展示 type=101,列表类型：纵列表
     */
    public static final int LIST_TYPE_1221 = 1221;
    /**
     * 政务号横排列表第二种展示 type=101, 列表类型：横列表
     */
    public static final int LIST_TYPE_1222 = 1222;
    /**
     * vip列表
     */
    public static final int LIST_ID_96279528 = 96279528;


    /**
     * A second list ID kept next to the VIP list ID; like that one, it is a list ID value rather
     * than a layout type code.
     */
    public static final int LIST_ID_95279529 = 95279529;
    /**从地方号分类页过来地方号页面*/
    public static final String LOCAL_NUMBER_CODE_KEY = "difanghao";
    /**跳转到地方号详情页面*/
    public static final String LOCAL_NUMBER_DETAIL_KEY = "NewsLocalNumberDetailActivityKey";
    /**跳转到地方号渠道页面*/
    public static final String LOCAL_NUMBER_CHANNEL_KEY = "NewsLocalNumberChannelActivityKey";
    /**跳转到地方号渠道页面的位置*/
    public static final String LOCAL_NUMBER_CHANNEL_POSITION_KEY = "NewsLocalNumberChannelPositionActivityKey";

    /*************************正文下方推荐章节内容的type**********************/
    /**
     * 常规列表：type=9 、视频列表：type=8、音频列表：type=10
     */
    public static final int TYPE_9 = 9;
    /**
     * Video list type in the recommended section; it has the same value as LIST_TYPE_8.
     */
    public static final int TYPE_8 = 8;
    /**
     * Audio list type in the recommended section; it has the same value as the audio article type
     * TYPE_10_ALT.
     */
    public static final int TYPE_10 = 10;

    /**
     * 普通图文
     */
    public static final int TYPE_1 = 1;
    /**
     * 视频稿件
     */
    public static final int TYPE_2 = 2;
    /**
     * 多图稿件
     */
    public static final int TYPE_3 = 3;
    /**
     * 直播稿件
     */
    public static final int TYPE_4 = 4;
    /**
     * 专题稿件
     */
    public static final int TYPE_5 = 5;
    /**
     * 音频稿件
     */
    public static final int TYPE_10_ALT = 10;
    /**
     * 动图（不要也行，图片内容设置为动图）
     */
    public static final int TYPE_104 = 104;
    /**
     * 论坛
     */
    public static final int TYPE_103 = 103;

    /**
     * 外链
     */
    public static final int TYPE_106 = 106;
    /**
     * 互动
     */
    public static final int TYPE_107 = 107;
    /**
     * 问答
     */
    public static final int TYPE_108 = 108;
    /**
     * 标题
     */
    public static final int TYPE_111 = 111;
    /**
     * hashing标题样式
     */
    public static final int TYPE_110 = 110;
    /**
     * 历史上的今天一栏查看更多
     */
    public static final int TYPE_112 = 112;
    /**
     * 历史上的今日点击进入栏目内容详情
     */
    public static final int TYPE_113 = 113;
    /**
     * 客户端专有，交友联盟/域名由up_alliance_URL配置/海报等
     */
    public static final int TYPE_114 = 114;
    /**
     * 合刊
     */
    public static final int TYPE_6 = 6;
    /**
     * 问政直播稿件
     */
    public static final int TYPE_220 = 220;
    /**
     * 评论区
     */
    public static final int TYPE_1210 = 1210;
    /**是否为常规、视频或音频列表类型*/
    public static boolean isMediaListType(int type) {
        // Compares against 9, 8 and 10, so 10 returns true and 1 returns false. Because the values
        // overlap, LIST_TYPE_8, LIST_TYPE_9 and TYPE_10_ALT also return true.
        return type == TYPE_9 || type == TYPE_8 || type == TYPE_10;
    }
}
