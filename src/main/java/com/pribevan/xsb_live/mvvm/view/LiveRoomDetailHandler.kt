/*
 * Handles the live-detail response for LiveRoomActivity. It records the live id and type, and for
 * wish lives it shows the danmaku settings button, the danmaku view and the sunrise view. For any
 * type with an article id, it then requests the article detail.
 */
package com.pribevan.xsb_live.mvvm.view

import androidx.core.view.isVisible
import com.pribevan.xsb_live.R
import com.pribevan.xsb_live.mvvm.isWishLive
import com.pribevan.xsb_live.mvvm.model.bean.LiveDetailsBean
import com.pribevan.xsb_live.mvvm.model.net.ApiService
import com.pribevan.xsb_live.mvvm.model.net.Network
import com.pribevan.xsb_live.mvvm.view.dialog.DanmakuSettingDialog

class LiveDetailRoomHandler(val activity: LiveRoomActivity) : ((LiveDetailsBean?) -> Unit) {
    override fun invoke(bean: LiveDetailsBean?) {
        activity.binding.loadingView.stopLoading()
        // A null bean or id yields 0, which is then used for the danmaku request and the danmaku
        // view.
        activity.currentLiveId = bean?.id?.toLong() ?: 0
        activity.addReadCountdown()
        // A missing type becomes 0, and isWishLive decides from it whether the wish views are set
        // up.
        activity.liveType = bean?.type ?: 0
        if (isWishLive(activity.liveType)) {
            activity.wishName = bean?.customCommentName
            activity.binding.ivDanmakuSetting.isVisible = true
            activity.binding.ivDanmakuSetting.setOnClickListener { DanmakuSettingDialog.getInstance().show(activity.supportFragmentManager, "DanmakuSettingDialog") }
            activity.danmakuViewModel.getDanmaku(activity.currentLiveId)
            activity.binding.danmakuView.apply {
                isVisible = true
                setLiveId(activity.currentLiveId)
                setWishName(activity.wishName ?: "")
            }
            // Except for type 5, the background shows only when the type is 7.
            activity.binding.sunRaise.apply {
                isVisible = true
                setData(bean?.todaySunriseTime, bean?.tomorrowSunriseTime)
                // live type 5 uses the round background image
                if (activity.liveType == 5) showBackground(false, R.drawable.image_sun_raise_round_bg)
                else showBackground(bean?.type == 7)
            }

            // A pending notice comment opens its wish detail only inside the wish-live branch.
            activity.fromNoticeCommentId?.let { activity.gotoWishDetail(it) }
            activity.tryAddFullScreenInfoListener()
        }
        // This request runs for every live type whenever articleId is non-null, and
        // LiveDetailArticleHandler stores the read-time pair on success.
        bean?.articleId?.let {
            Network().go(ApiService.api.getNewsArticleDetail(articleId = bean.articleId.toString()), onSuccess = LiveDetailArticleHandler(activity, bean))
        }
    }
}
