/*
 * Builds and shows the news share sheet and turns each tap into a share, an option callback or a
 * forum post. buildShareDialog fills a top row with the platforms UMengTools reports as supported
 * and a bottom row with copy link plus caller items; a top tap maps the item's icon to a
 * PlatformType through platformFromIcon and then shares a link, a card image or a mini-program
 * card. Every share is wrapped by createShareListener, whose start hook sends the web event and
 * broadcast, submits the share task and records tracking through trackShareSuccess.
 * notifyShareResult closes the dialog when the synchronous share call returns true. Separate
 * helpers add launcher shortcuts, build the shortcut help dialog and map platforms and page types
 * to labels.
 */
package com.pribevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import cn.daily.news.analytics.Analytics;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.pribevan.dialog.ShareDialog;
import com.pribevan.mvp.BaseTaskRequest;
import com.pribevan.mvp.utils.ClickTracker;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.UMengToolsInit;
import com.pribevan.mvp.widget.TitleView;
import com.pribevan.umeng_tools.UMengTools;
import com.pribevan.umeng_tools.common.PlatformType;
import com.pribevan.umeng_tools.share.builder.UMengShareBuilder;
import com.pribevan.umeng_tools.share.listener.UMengShareSimpleListener;
import com.pribevan.view.dialog.XSBBottomDialog;
import com.pribevan.view.dialog.XSBBottomGridDialog;
import com.pribevan.view.dialog.XSBDialog;
import com.pribevan.web.IWebView;
import com.pribevan.web.bean.EventEnum;
import com.pribevan.web.bean.Zjrb_Save_cp_subscribe_event;
import com.pribevan.web.bean.Zjrb_cp_subscribe_event;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.activity.NewsLocalNumberDetailActivity;
import com.pribevan.xsb_news.bean.NewsDetailBean;
import com.pribevan.xsb_news.presenter.NewsDetailPresenter;
import com.pribevan.xsb_news_common.NewsListTypeConstant;
import com.pribevan.xsb_statistics.SWUtil;
import com.zjrb.core.common.glide.GlideApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc 分享工具
 */

public class ShareUtils {

    /**
     * 选项类型：举报、拉黑、添加到桌面、复制链接
     */
    public interface OnClickListener {
        /**
         * Receives 0 for report, 1 for blacklist, 2 for add-to-desktop and 3 for copy link, which
         * are the values the bottom-row handler in buildShareDialog passes; the listener from
         * createReportListener acts only on 0.
         */
        void onClick(int option);
    }

    /**
     * Has empty default bodies so callers override only the events they need; createShareListener
     * forwards the Umeng callbacks to it, and notifyShareResult calls onSuccess with the tapped
     * item's position.
     */
    public static abstract class OnShareListener {
        public void onStart(PlatformType platform) {
        }

        public void onResult(PlatformType platform) {
        }

        public void onCancel(PlatformType platform) {
        }

        public void onError(PlatformType platform, String errMsg) {
        }

        /**
         * Called only from notifyShareResult, and only when the synchronous share call returned
         * true.
         */
        public void onSuccess(PlatformType platform, int position) {
        }
    }

    /**
     * Request code passed to the login route when a signed-out user taps the forum item, so the
     * caller's activity-result handling can tell that return apart.
     */
    public static final int LOGIN_REQUEST_CODE = 892192;
    public static final int SHARE_STYLE_DEFAULT = 3;
    public static final int SHARE_STYLE_ALT = 4;
    /**
     * Broadcast action that addShortcut sends to launchers below API 26.
     */
    public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    OnClickListener clickListener;

    /**
     * 显示分享弹窗
     */
    public static ShareDialog showShareDialog(Activity activity, UMengToolsInit.ShareBean mActivityShareBean, NewsDetailBean mNewsBean, OnShareListener onShareListener) {
        // Passes no extra Umeng listener, no option listener and no extra grid items, so the
        // bottom row holds only copy link.
        return buildShareDialog(activity, mActivityShareBean, mNewsBean, null, onShareListener, null);
    }

    /**
     * 添加APP到桌面快捷方式。
     *
     * @param context      上下文
     * @param shortcutName 快捷方式的名字
     * @param bm           快捷方式的图标
     * @param shortcutAct  快捷方式打开的Intent
     */
    public static void addShortcut(Context context, String shortcutName, Bitmap bm, Intent shortcutAct) {
        // Android 8.0添加快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the pin request goes through ShortcutManager with a null callback, so
            // the app gets no confirmation that the shortcut was pinned.
            ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
            // The shortcut id is the package name joined with the label: package "a.b" and name
            // "News" give "a.bNews", so repeated calls with the same name reuse one id.
            ShortcutInfo info = new ShortcutInfo.Builder(context, context.getPackageName() + shortcutName)
                    .setIcon(Icon.createWithAdaptiveBitmap(bm))
                    .setShortLabel(shortcutName)
                    .setIntent(shortcutAct).build();
            //android 8.0请求固定快捷方式
            mShortcutManager.requestPinShortcut(info, null);
        } else {
            // Older launchers get the install broadcast, which returns no result either; this
            // matches createAddShortcutDialog, which tells the user the add was only attempted.
            Intent addShortcutIntent = new Intent(INSTALL_SHORTCUT_ACTION);
            // 是否允许重复创建
            addShortcutIntent.putExtra("duplicate", true);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName); // 快捷方式名称
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm); // 快捷方式图标
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutAct);
            context.sendBroadcast(addShortcutIntent);
        }
    }


    /**
     * 通知分享结果
     *
     * @param dialog           分享弹框
     * @param result           分享结果
     * @param onShareListener  分享监听器
     * @param platformType     分享平台类型
     * @param position         点击子项位置
     * @param activity         Activity对象
     * @param newsDetailShared 新闻详情数据
     */
    public static void notifyShareResult(XSBBottomDialog dialog, boolean result, OnShareListener onShareListener, PlatformType platformType, int position, Activity activity, NewsDetailBean newsDetailShared) {
        // A false result leaves the dialog open and calls no listener, so the user can pick
        // another item; the later Umeng callbacks still report through the wrapped listener.
        if (result) {
            if (onShareListener != null) {
                onShareListener.onSuccess(platformType, position);
            }
            dialog.dismiss();
        }
    }

    /**
     * 分享任务上报
     *
     * @param newsDetailShared 当前新闻详情
     * @param activity         Activity对象
     * @param shareTo          分享平台
     */
    public static void submitShareTask(NewsDetailBean newsDetailShared, Activity activity, String shareTo) {
        // Null news sends nothing. The member type comes from the xsb_mvp_task_share_name integer
        // resource and goes into both member_type and memberType; the target is the news id_2.
        if (newsDetailShared != null) {
            BaseTaskRequest request = new BaseTaskRequest();
            request.member_type = request.memberType = activity.getResources().getInteger(R.integer.xsb_mvp_task_share_name);
            request.target_id = newsDetailShared.id_2;
            UMengToolsInit.doTask(activity, request);
        }
    }

    /**
     * 上报点击项
     *
     * @param newsDetailShared 当前新闻详情
     * @param platform         分享平台
     */
    public static void reportSharePlatform(NewsDetailBean newsDetailShared, String platform) {
        // Turns the platform name into the code sent in the news_share event: WEIXIN 1,
        // WEIXIN_CIRCLE 2, QQ 3, QZONE 4, SINA 5, DINGDING 6, null 7 and any other string 8. For
        // example, a name equal to PlatformType.QQ.getName() sends share_platform "3".
        int sharePlatform = 7;
        if (platform == null) {
            sharePlatform = 7;
        } else if (platform.equals(PlatformType.WEIXIN.getName())) {
            sharePlatform = 1;
        } else if (platform.equals(PlatformType.WEIXIN_CIRCLE.getName())) {
            sharePlatform = 2;
        } else if (platform.equals(PlatformType.QQ.getName())) {
            sharePlatform = 3;
        } else if (platform.equals(PlatformType.QZONE.getName())) {
            sharePlatform = 4;
        } else if (platform.equals(PlatformType.SINA.getName())) {
            sharePlatform = 5;
        } else if (platform.equals(PlatformType.DINGDING.getName())) {
            sharePlatform = 6;
        } else {
            sharePlatform = 8;
        }
        // newsDetailShared is read without a check, so it must be non-null; both callers in this
        // class check it first.
        SWUtil.send(SWUtil.createEvent("news_share").put("news_id", newsDetailShared.id_2).put("share_platform", String.valueOf(sharePlatform)));
    }


    /**
     * 创建举报监听器
     *
     * @param o        调用对象
     * @param target   目标对象ID
     * @param position 位置
     */
    public static OnClickListener createReportListener(Object o, String target, int position) {
        // Only option 0 does anything. It opens the report route with the target id and a
        // target_type of position minus 2, so position 3 gives target_type 1. The jump starts from
        // o when it is an Activity or an androidx Fragment; for any other object the tap does
        // nothing.
        return new OnClickListener() {
            @Override
            public void onClick(int option) {
                if (option == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", target);
                    bundle.putInt("target_type", position - 2);
                    if (o instanceof Activity) {
                        JumpUtils.activityJump((Activity) o, R.string.news_ReportNewsOrCommentActivity, bundle);
                    } else if (o instanceof Fragment) {
                        JumpUtils.activityJump((Fragment) o, R.string.news_ReportNewsOrCommentActivity, bundle);
                    }
                }
            }
        };
    }


    /**
     * 图标资源id 对应分享的平台
     *
     * @param iconId 图标id
     */
    public static com.pribevan.umeng_tools.common.PlatformType platformFromIcon(int iconId) {
        // Reverses the icon choice made in buildShareDialog, so items are told apart by icon
        // resource, not title. The copy-link icon and any unknown icon both return null, which
        // getPlatformDisplayName labels as copy link.
        if (iconId == R.mipmap.app_share_icon_qzone_dialog) {
            return PlatformType.QZONE;
        } else if (iconId == R.mipmap.app_share_icon_weibo_dialog) {
            return PlatformType.SINA;
        } else if (iconId == R.mipmap.app_share_icon_link_dialog) {
            //复制链接
            return null;
        } else if (iconId == R.mipmap.app_share_icon_moments_dialog) {
            //朋友圈
            return PlatformType.WEIXIN_CIRCLE;
        } else if (iconId == R.mipmap.app_share_icon_wechat_dialog) {
            //微信
            return PlatformType.WEIXIN;
        } else if (iconId == R.mipmap.app_share_icon_qq_dialog) {
            //QQ
            return PlatformType.QQ;
        } else if (iconId == R.mipmap.app_share_icon_dingding_dialog) {
            //钉钉
            return PlatformType.DINGDING;
        }
        return null;
    }

    /**
     * 创建分享到论坛的入口，开关未打开时返回null
     */
    public static XSBBottomGridDialog.GridItem createStarForumItem() {
        // The switch, icon and name are read from application-wide tags. The item is built only
        // when the switch tag holds a non-zero Integer, so a Boolean or String value there hides
        // it. A missing icon or name becomes an empty string, and the trailing 1 is the item type
        // that the top-row handler checks to start the forum flow.
        Object starForumSwitch = XSBCoreApplication.getInstance()
                .getTag(R.id.news_share_to_star_forum_switch, false);
        if (starForumSwitch instanceof Integer && (int) starForumSwitch != 0) {
            Object starForumIcon = XSBCoreApplication.getInstance()
                    .getTag(R.id.news_share_to_star_forum_icon, false);
            Object starForumName = XSBCoreApplication.getInstance()
                    .getTag(R.id.news_share_to_star_forum_name, false);
            return XSBBottomGridDialog.createUrlItem(
                    starForumIcon == null ? "" : starForumIcon.toString(),
                    starForumName == null ? "" : starForumName.toString(),
                    1);
        }
        return null;
    }

    /**
     * 获取分享监听
     *
     * @param listener         分享监听器
     * @param activity         Activity对象
     * @param shareListener    额外的分享监听
     * @param newsDetailShared 新闻详情数据
     */
    public static UMengShareSimpleListener createShareListener(OnShareListener listener, Activity activity, UMengShareSimpleListener shareListener, NewsDetailBean newsDetailShared) {
        // Wraps the caller's listener and an optional extra Umeng listener. The extra listener
        // hears only errors and results, not starts or cancels.
        return new UMengShareSimpleListener() {
            @Override
            public void onCancel(PlatformType platform) {
                if (listener != null) {
                    listener.onCancel(platform);
                }
            }

            @Override
            public void onStart(PlatformType platform) {
                // The caller is told about the start only for a non-null platform, but the
                // broadcast, task report and success tracking below run on every start, with an
                // empty tag and the copy-link label when the platform is null. Success statistics
                // are therefore recorded when sharing starts.
                if (listener != null && platform != null)
                    listener.onStart(platform);
                sendShareEvent(activity, getPlatformTag(platform));
                onShareFinished(newsDetailShared, activity, getPlatformDisplayName(platform));
            }

            @Override
            public void onError(PlatformType platform, String s) {
                if (listener != null) {
                    listener.onError(platform, s);
                }
                ToastUtils.show(activity, "分享失败");
                if (shareListener != null) {
                    shareListener.onError(platform, s);
                }
            }

            @Override
            public void onResult(PlatformType platform) {
                if (listener != null) {
                    listener.onResult(platform);
                }
                // The success toast appears on every result callback, including the onResult(null)
                // that the forum flow fires itself.
                ToastUtils.show(activity, "分享成功");
                if (shareListener != null) {
                    shareListener.onResult(platform);
                }
            }
        };
    }

    /**
     * 返回平台对应中文名
     *
     * @param platform 平台类型，为null时表示复制链接
     */
    public static String getPlatformDisplayName(PlatformType platform) {
        // Returns null as the copy-link label and any unlisted enum value as an empty string.
        // onShareFinished passes this value on as shareTo for tracking; WEIXIN_CIRCLE, for
        // example, gives the moments label.
        if (platform == null) {
            return "复制链接";
        }
        switch (platform) {
            case DINGDING:
                return "钉钉";
            case QQ:
                return "QQ";
            case WEIXIN:
                return "微信";
            case SINA:
                return "微博";
            case QZONE:
                return "QQ空间";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            default:
                return "";
        }
    }

    /**
     * 返回平台上报名称
     *
     * @param platform 平台类型
     */
    @NonNull
    static String getPlatformTag(@Nullable PlatformType platform) {
        // Supplies the tag for the web event and broadcast sent from onStart. Null and unlisted
        // values give an empty string, never null.
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case DINGDING:
                return "DingDing";
            case QQ:
                return "ShareQQ";
            case WEIXIN:
                //微信好友类型分享
                return "AppMessage";
            case SINA:
                return "WeiBo";
            case QZONE:
                return "QQZone";
            case WEIXIN_CIRCLE:
                //微信朋友圈
                return "Timeline";
            default:
                return "";
        }
    }

    /**
     * 根据平台--分享相关
     *
     * @param platform         平台
     * @param activity         Activity对象
     * @param newsDetailShared 新闻详情数据
     * @param shareListener    额外的分享监听
     * @param shareBean        分享实体
     */
    public static void shareToPlatform(XSBBottomDialog dialog, int position, NewsDetailBean newsDetailShared, UMengShareSimpleListener shareListener, OnShareListener onShareListener, PlatformType platform, Activity activity, UMengToolsInit.ShareBean shareBean) {
        // The boolean returned by sharePlatformType decides whether the dialog closes at once; the
        // outcome arrives later through the wrapped listener.
        boolean result = UMengToolsInit.sharePlatformType(activity, platform, shareBean, createShareListener(onShareListener, activity, shareListener, newsDetailShared));
        notifyShareResult(dialog, result, onShareListener, platform, position, activity, newsDetailShared);
    }

    /**
     * 当地号详情跳转
     */
    public static Intent createLocalNumberIntent(Context context) {
        // Builds an explicit VIEW intent for the local-number detail screen with no extras.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClass(context, NewsLocalNumberDetailActivity.class);
        return intent;
    }

    public static void setTitleRightIcon(TitleView titleView, int resId) {
        // A null view and zero or negative resource ids are ignored.
        if (titleView != null && resId > 0) {
            titleView.setRightTextDrawableLeft(resId);
        }
    }

    /**
     * 分享小程序
     *
     * @param activity   Activity对象
     * @param image      分享图片
     * @param detailBean NewsDetailBean
     * @param shareBean  分享实体
     * @param simple     分享回调
     * @param platform   分享平台
     */
    public static void shareMiniProgram(Activity activity, Bitmap image, NewsDetailBean detailBean, UMengToolsInit.ShareBean shareBean, OnShareListener simple, UMengShareSimpleListener listener, PlatformType platform) {
        // The card uses the link as the UMMin url, the title, the message as its description and
        // the given bitmap as its thumbnail.
        UMImage thumb = new UMImage(activity, image);
        UMMin umMin = new UMMin(shareBean.link);
        umMin.setThumb(thumb);
        umMin.setTitle(shareBean.title);
        umMin.setDescription(shareBean.message);
        // A list_type of 104 picks the subject page path and anything else picks the detail page;
        // for id_2 "55" that gives /pages/subject?id=55 or /pages/detail?id=55.
        umMin.setPath(detailBean.list_type == 104 ? "/pages/subject?id=" + detailBean.id_2 : "/pages/detail?id=" + detailBean.id_2);
        // The mini-program id is read from the news_openMiniProgramAppId string resource and set
        // as the UMMin user name.
        String appId = activity.getResources().getString(R.string.news_openMiniProgramAppId);
        LogUtils.log("----------news_openMiniProgramAppId---->" + appId);
        umMin.setUserName(appId);
        UMengShareSimpleListener shareListener = createShareListener(simple, activity, listener, detailBean);
        // Initialises Umeng with the application object if it is not yet initialised, so the share
        // action below does not run against an uninitialised SDK.
        if (!UMConfigure.getInitStatus()) {
            UMengShareBuilder.initUMengTools(XSBCoreApplication.getInstance(), false, true);
        }
        // The share always targets SHARE_MEDIA.WEIXIN. Each Umeng callback is passed to the
        // wrapped listener with the caller's platform instead of Umeng's media value, so its start
        // hook still runs tracking and the task report.
        new ShareAction(activity).withMedia(umMin).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                shareListener.onStart(platform);
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                shareListener.onResult(platform);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // Throwable.getMessage() can return null, and that null then reaches the error
                // callbacks as the message.
                shareListener.onError(platform, throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                shareListener.onCancel(platform);
            }
        }).share();
    }

    /**
     * 分享成功事件
     * 业务统计
     */
    public static void trackShareSuccess(NewsDetailBean newsDetailShared, String shareTo, Context context) {
        // Returns early for null news. Otherwise it sends the news_share event through
        // reportSharePlatform, then an Analytics event named after shareTo, then the
        // NewsDetailPresenter statistics call with 4, and finally lets the bean record the success
        // itself.
        if (newsDetailShared == null) {
            return;
        }
        String pageTypeName = getPageTypeName(newsDetailShared.pageType);
        reportSharePlatform(newsDetailShared, shareTo);
        Analytics.create(context, "A0022", pageTypeName, false)
                .name("分享到" + shareTo + "成功").action(shareTo)
                .objectID(newsDetailShared.mlf_id)
                .selfObjectID(newsDetailShared.id_2)
                .classID(newsDetailShared.channel_id)
                .classShortName(newsDetailShared.channel_name)
                .objectShortName(newsDetailShared.list_title)
                .ilurl(newsDetailShared.url)
                .objectType("C01")
                .build().send();
        NewsDetailPresenter.onSHWAnalyticsEvent(newsDetailShared, 4, null);
        newsDetailShared.shareSuccess();
    }

    /**
     * 通知网页订阅的分享事件，并发送分享广播
     */
    public static void sendShareEvent(Activity activity, String shareTo) {
        // Only activities that implement IWebView get anything here; other activities neither
        // notify the page nor send the broadcast.
        if (activity instanceof IWebView) {
            IWebView iWebView = (IWebView) activity;
            Zjrb_Save_cp_subscribe_event sub = iWebView.getSubscribeEvent();
            Zjrb_cp_subscribe_event zjrb_event = new Zjrb_cp_subscribe_event("sub_share");
            // Looks for an event equal to a new sub_share event in the page's subscription list,
            // so the match depends on that class's equals. The stored entry's key, not the new
            // one, is sent back with shareTo and the saved _cp_event.
            if (sub != null && sub.events != null) {
                if (sub.events.contains(zjrb_event)) {
                    int index = sub.events.indexOf(zjrb_event);
                    iWebView.subscribe_event(sub.events.get(index).key, "shareTo", shareTo, sub._cp_event);
                }
            }
            // The broadcast with the SHARE action and a shareTo extra is sent whether or not the
            // page subscribed.
            Intent it = new Intent();
            it.setAction(EventEnum.SHARE.getEvent());
            Bundle bundle = new Bundle();
            bundle.putString("shareTo", shareTo);
            it.putExtras(bundle);
            activity.sendBroadcast(it);
        }
    }

    /**
     * 分享结束
     */
    public static void onShareFinished(NewsDetailBean newsDetailShared, Activity activity, String value) {
        // The task report runs before tracking, and null news skips both. When called from
        // createShareListener, value is the label from getPlatformDisplayName.
        if (newsDetailShared != null) {
            //上报分享成功任务
            submitShareTask(newsDetailShared, activity, value);
        }
        if (newsDetailShared != null) {
            trackShareSuccess(newsDetailShared, value, activity);
        }
    }

    /**
     * 桌面快捷方式指引
     */
    @NonNull
    public static AppCompatDialog createAddShortcutDialog(final Context context) {
        // A subclass instance is set up through the XSBDialog API. Touching outside does not close
        // it, and each button press closes it.
        final XSBDialog dialog = new AddShortCutDialog(context);
        dialog.setContentLayout(R.layout.news_dialog_addshortcut_layout);
        dialog.setCancelText("返回");
        dialog.setConfirmText("了解详情");
        dialog.setMessage("若添加失败，请前往系统设置，为" + context.getString(R.string.app_name) + "打开\"创建桌面快捷方式\"的权限");
        dialog.setTitleText("已尝试添加到桌面");
        dialog.setOnDialogClickListener(new XSBDialog.OnDialogClickListener() {
            @Override
            public void onClick(XSBDialog dialog, boolean isConfirm) {
                if (isConfirm) {
                    // Builds the help page URL. If the base URL contains the net_url_path string,
                    // that part is replaced with the route; otherwise the route is appended. For
                    // base "X/p/", path "p/" and route "r" the result is "X/r".
                    String baseUrl = XSBCoreApplication.getInstance().getBaseUrl();
                    String url_path = context.getString(R.string.net_url_path);
                    String route = context.getString(R.string.news_add_shortCut_dialog_route);
                    String url = baseUrl.contains(url_path) ? baseUrl.replace(url_path, route) : baseUrl + route;
                    JumpUtils.activityJump(context, url);
                }
                dialog.dismiss();
            }
        }).setOutsideCancelable(false);
        return dialog;
    }

    /**
     * 显示默认分享弹窗
     *
     * @param activity           新闻详情当前的activity
     * @param mActivityShareBean 分享内容构建实体
     * @param newsDetailShared   新闻详情数据
     */
    public static ShareDialog showDefaultShareDialog(Activity activity, UMengToolsInit.ShareBean mActivityShareBean, NewsDetailBean newsDetailShared) {
        // With a null listener, only the wrapped toasts, events and tracking react to shares.
        return showShareDialog(activity, mActivityShareBean, newsDetailShared, null);
    }


    /**
     * 构建并显示分享弹窗，分享链接为空时返回null
     *
     * @param activity        新闻详情当前的activity
     * @param shareBean       分享内容构建实体
     * @param newsBean        新闻详情数据
     * @param listener        额外的分享监听
     * @param onShareListener 分享监听器
     * @param onClickListener 底部选项点击监听
     * @param extraGridItems  底部自定义子项
     */
    public static ShareDialog buildShareDialog(Activity activity, UMengToolsInit.ShareBean shareBean, NewsDetailBean newsBean, UMengShareSimpleListener listener, OnShareListener onShareListener, OnClickListener onClickListener, XSBBottomGridDialog.GridItem... extraGridItems) {
        // Without a share bean or link, no dialog is built and null is returned, so callers must
        // handle null.
        if (shareBean == null || shareBean.link == null) {
            return null;
        }
        // For media list types the bean's type is forced to 1 unless it is already 2. This changes
        // the caller's bean and feeds setType at the end.
        if (newsBean != null && NewsListTypeConstant.isMediaListType(newsBean.doc_type) && shareBean.type != 2) {
            shareBean.type = 1;
        }

        /**顶部子项**/
        List<XSBBottomGridDialog.GridItem> list_top = new ArrayList<>();
        //微信
        boolean weixinSupport = UMengTools.isSupported(activity, PlatformType.WEIXIN, null);
        // One WEIXIN support check controls both the chat and moments items, and QQ support adds
        // both QQ and Qzone. The resulting top order is WEIXIN, forum, moments, QQ, Qzone,
        // DINGDING, SINA, with unsupported entries left out.
        if (weixinSupport) {
            list_top.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_wechat_dialog, "微信"));
        }
        //论坛
        if (newsBean != null) {
            // The forum item is offered only with news data, because its click handler needs
            // newsBean.
            XSBBottomGridDialog.GridItem starForumGridItem = createStarForumItem();
            if (starForumGridItem != null) {
                list_top.add(starForumGridItem);
            }
        }
        //朋友圈
        if (weixinSupport) {
            list_top.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_moments_dialog, "朋友圈"));
        }
        //QQ
        if (UMengTools.isSupported(activity, PlatformType.QQ, null)) {
            list_top.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_qq_dialog, "QQ"));
            list_top.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_qzone_dialog, "Qzone"));
        }
        //钉钉
        if (UMengTools.isSupported(activity, PlatformType.DINGDING, null)) {
            list_top.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_dingding_dialog, "钉钉"));
        }
        //微博
        if (UMengTools.isSupported(activity, PlatformType.SINA, null)) {
            list_top.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_weibo_dialog, "微博"));
        }

        /**底部子项**/
        List<XSBBottomGridDialog.GridItem> list_bottom = new ArrayList<>();
        //复制链接
        list_bottom.add(XSBBottomGridDialog.createItem(R.mipmap.app_share_icon_link_dialog, "复制链接"));
        //添加自定义子项
        if (extraGridItems != null) {
            // Null extra items are dropped and the rest follow copy link in their given order. The
            // click handler recognises report, blacklist and add-to-desktop extras by title or
            // icon.
            for (XSBBottomGridDialog.GridItem item : extraGridItems) {
                if (item != null) {
                    list_bottom.add(item);
                }
            }
        }
        final ShareDialog shareDialog = new ShareDialog(activity);

        //设置分享到卡片图片
        if (!TextUtils.isEmpty(shareBean.cardShareUrl)) {
            // The card image comes from the bean's cardShareUrl; the news card link and big card
            // link are applied after it, each only when non-empty and only with news data.
            shareDialog.setCardImageUrl(shareBean.cardShareUrl, shareBean.title);
        }
        if (newsBean != null && !TextUtils.isEmpty(newsBean.card_url_link)) {
            shareDialog.showCard(newsBean.card_url_link, newsBean);
        }
        if (newsBean != null && !TextUtils.isEmpty(newsBean.getBig_card_url_link())) {
            shareDialog.showCardNew(newsBean.getBig_card_url_link(), newsBean);
        }
        //本地号新闻显示来源频道
        if (newsBean != null && newsBean.channel_category_id == 3 && XSBCoreApplication.getInstance().getResources().getBoolean(R.bool.news_detail_local_number_share_summary)) {
            // Only for news whose channel_category_id is 3, and only when the boolean resource
            // enables it, the source is shown as the parent channel and the channel joined by a
            // middle dot.
            shareDialog.setShareLinkTypeFrom(newsBean.parent_channel_name + "·" + newsBean.channel_name);
        }

        // An empty row is hidden instead of shown blank; the bottom row always holds copy link, so
        // it stays visible.
        Utils.setVisibility(shareDialog.getTopRecyclerView(), Utils.size(list_top)>0?View.VISIBLE:View.GONE);
        Utils.setVisibility(shareDialog.getBottomRecyclerView(), Utils.size(list_bottom)>0?View.VISIBLE:View.GONE);
        shareDialog.setTopData(list_top);
        shareDialog.setBottomData(list_bottom);


        //设置底部item的逻辑处理
        shareDialog.setBottomOnItemClickListener((bottomRecyclerView, item, position, dialog) -> {
            //投诉选项响应(自己添加的)
            if (ClickTracker.isDoubleClick()) {
                return;
            }
            if (item == null) {
                return;
            }

            // The dialog is dismissed before dispatch, so option handlers and the share run with
            // it already closed; double clicks and null items return earlier and leave it open.
            dialog.dismiss();
            // Report is matched by title, blacklist and add-to-desktop by icon. Each of these
            // three calls the option listener with 0, 1 or 2 and stops.
            if (TextUtils.equals(item.title, ShareDialog.SHARE_REPORT_TITLE)) {
                if (onClickListener != null) {
                    onClickListener.onClick(0);
                }
                return;
            }
            //拉黑选项响应(自己添加的)
            if (item.iconRes == R.mipmap.app_share_icon_blacklist) {
                if (onClickListener != null) {
                    onClickListener.onClick(1);
                }
                return;
            }

            //添加到桌面选项响应(自己添加的)
            if (item.iconRes == R.mipmap.app_share_icon_add_desktop) {
                if (onClickListener != null) {
                    onClickListener.onClick(2);
                }
                return;
            }

            //复制链接选项响应
            if (TextUtils.equals(item.title, "复制链接")) {
                // Copy link calls option 3 without returning. It, and any extra item not matched
                // above, goes on to the share call and the reporting below.
                if (onClickListener != null) {
                    onClickListener.onClick(3);
                }
            }
            //注意返回NULL时，复制链接
            com.pribevan.umeng_tools.common.PlatformType type = platformFromIcon(item.iconRes);

            // Round-trips the link through Uri's builder and stores the result back in the shared
            // bean, so later taps and the snapshot URL use the rebuilt string.
            if (!TextUtils.isEmpty(shareBean.link)) {
                shareBean.link = Uri.parse(shareBean.link).buildUpon()
                        .build().toString();
            }

            // No listener is passed here, so the outcome reaches neither the dialog nor
            // onShareListener.
            UMengToolsInit.sharePlatformType(activity, type, shareBean);
            if (newsBean != null) {
                String pageTypeName = getPageTypeName(newsBean.pageType);
                // Reported with a null platform, which reportSharePlatform codes as 7. The
                // copy-link analytics event and the same task request that submitShareTask builds
                // follow.
                reportSharePlatform(newsBean, null);
                Analytics.create(activity, "A0030", pageTypeName, false)
                        .name("复制链接").objectID(newsBean.mlf_id)
                        .selfObjectID(newsBean.id_2)
                        .classID(newsBean.channel_id)
                        .classShortName(newsBean.channel_name)
                        .objectShortName(newsBean.list_title)
                        .ilurl(newsBean.url)
                        .objectType("C01")
                        .build().send();
                BaseTaskRequest request = new BaseTaskRequest();
                request.member_type = request.memberType = activity.getResources().getInteger(R.integer.xsb_mvp_task_share_name);
                request.target_id = newsBean.id_2;
                UMengToolsInit.doTask(activity, request);
            }
        });
        //设置顶部item的逻辑处理
        shareDialog.setTopOnItemClickListener((topRecyclerView, item, position, dialog) -> {
            if (ClickTracker.isDoubleClick()) {
                return;
            }
            if (item == null) {
                return;
            }
            //分享到论坛
            if (item.type == 1 && newsBean != null) {
                if (XSBCoreApplication.getInstance().isLogin()) {
                    UMengShareSimpleListener shareListener = createShareListener(onShareListener, activity, listener, newsBean);
                    sendShareEvent(activity, item.title);
                    //分享任务上传
                    submitShareTask(newsBean, activity, item.title);
                    shareListener.onResult(null);
                    Bundle bundle = new Bundle();
                    // The cover is the second value of the news cover pair, falling back to the
                    // app logo tag and then to an empty string. The array order is cover,
                    // doc_title, url.
                    String value = (String) newsBean.getShareCoverUrl().second;
                    Object app_logo = XSBCoreApplication.getInstance().getTag(R.id.app_appLogo, false);
                    bundle.putStringArray("FromNews_Key",
                            new String[]{
                                    TextUtils.isEmpty(value) ? (app_logo == null ? "" : app_logo.toString()) : value,
                                    newsBean.doc_title,
                                    newsBean.url
                            });
                    JumpUtils.activityJump(activity, R.string.are_router_post_link_forum, bundle);
                    dialog.dismiss();
                } else {
                    JumpUtils.activityJump(activity, R.string.loginregister_login_path, LOGIN_REQUEST_CODE);
                }
                return;
            }

            //注意返回NULL时，复制链接
            com.pribevan.umeng_tools.common.PlatformType type = platformFromIcon(item.iconRes);
            // Applies the same link rewrite as the bottom row before any top-row share.
            if (!TextUtils.isEmpty(shareBean.link)) {
                shareBean.link = Uri.parse(shareBean.link).buildUpon()
                        .build().toString();
            }
            //卡片分享时候就按下载的图片处理分享
            if (shareDialog.isShareCard()) {
                // In card mode, a set card URL makes Glide load getCardImgUrl as a bitmap, and the
                // share runs once the bitmap is ready. Without a set URL, the dialog's own bitmap
                // is shared at once.
                if (!TextUtils.isEmpty(shareDialog.getSetCardImageUrl())) {
                    GlideApp.with(activity).asBitmap().load(shareDialog.getCardImgUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            boolean result = UMengToolsInit.shareImagePlatformType(activity, type, bitmap, createShareListener(onShareListener, activity, listener, newsBean), null);
                            notifyShareResult(dialog, result, onShareListener, type, position, activity, newsBean);
                        }
                    });
                } else {
                    boolean result = UMengToolsInit.shareImagePlatformType(activity, type, shareDialog.getShareBitmap(), createShareListener(onShareListener, activity, listener, newsBean), null);
                    notifyShareResult(dialog, result, onShareListener, type, position, activity, newsBean);
                }
            } else {
                // The mini-program path runs only for WEIXIN with news data and with the
                // mini_program_switch resource equal to 1; moments and other platforms fall
                // through to shareToPlatform.
                if (newsBean != null && type == PlatformType.WEIXIN && activity.getResources().getInteger(R.integer.mini_program_switch) == 1) {
                    // Glide's submit().get() blocks, so the thumbnail fetch runs on a new thread.
                    // Any exception leaves the bitmap null, and the app logo resource is decoded
                    // instead.
                    new Thread(() -> {
                        Bitmap thumbImg = null;
                        try {
                            // 直接下载完会有一个缓存的文件，将这个文件转为文件流
                            File file = (File) GlideApp.with(activity).asFile().load(shareBean.imgUrl).submit().get();
                            if (file != null && file.exists()) {
                                FileInputStream fis = new FileInputStream(file);
                                thumbImg = BitmapFactory.decodeStream(fis);
                            }
                        } catch (Exception e) {
                        }
                        if (thumbImg == null) {
                            thumbImg = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_logo);
                        }
                        shareMiniProgram(activity, thumbImg, newsBean, shareBean, onShareListener, listener, type);
                    }).start();
                    // The dialog closes at once without waiting for the thread, and
                    // notifyShareResult is not called on this path.
                    dialog.dismiss();
                    return;
                }
                shareToPlatform(dialog,position,newsBean, listener, onShareListener, type, activity, shareBean);
            }
        });
        // Type, snapshot link and show are applied after both click listeners are set, using the
        // bean values that may have been changed above.
        shareDialog.setType(shareBean.type);
        shareDialog.setWebSnapshotUrl(shareBean.link);
        shareDialog.show();
        return shareDialog;
    }


    /**
     * 上报分享平台名称
     *
     * @param share_type 0微信，1朋友圈，2QQ，3QQ空间，4钉钉，5微博
     */
    public static String getSharePlatformName(int share_type) {
        // Maps 0 to 5 to the same labels getPlatformDisplayName uses: 0 WEIXIN, 1 moments, 2 QQ, 3
        // Qzone, 4 DINGDING, 5 SINA; any other value gives an empty string.
        switch (share_type) {
            case 0:
                return "微信";
            case 1:
                return "朋友圈";
            case 2:
                return "QQ";
            case 3:
                return "QQ空间";
            case 4:
                return "钉钉";
            case 5:
                return "微博";
            default:
                break;
        }
        return "";
    }

    /**
     * 获取跟订量页面枚举类型
     *
     * @param pageType 0、2为新闻详情页，1为专题页
     */
    public static String getPageTypeName(int pageType) {
        // Page type 0 and 2 share the detail label and 1 gives the topic label. The result names
        // the page in the Analytics.create calls, and any other value passes an empty string.
        switch (pageType) {
            case 0:
                return "新闻详情页";
            case 1:
                return "专题页";
            case 2:
                return "新闻详情页";
            default:
                break;
        }
        return "";
    }


}
