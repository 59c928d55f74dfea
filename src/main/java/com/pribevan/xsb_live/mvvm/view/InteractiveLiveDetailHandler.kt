/*
 * Handles the live-detail response for InteractiveLiveActivity: it stops the loading view, starts
 * the read countdown, fills the sunrise and danmaku views, shows a pending notice comment once,
 * and then requests the linked article.
 */
package com.pribevan.xsb_live.mvvm.view

import com.pribevan.xsb_live.mvvm.model.bean.LiveDetailsBean
import com.pribevan.xsb_live.mvvm.model.net.ApiService
import com.pribevan.xsb_live.mvvm.model.net.Network
import com.pribevan.xsb_live.mvvm.view.fragment.SingleWishFragment

class InteractiveLiveDetailHandler(val activity: InteractiveLiveActivity) :
    ((LiveDetailsBean?) -> Unit) {
    override fun invoke(bean: LiveDetailsBean?) {
        activity.binding.loadingView.stopLoading()
        activity.addReadCountdown()

        // The background shows only for type 7; a null bean gives false.
        activity.binding.sunRaise.showBackground(bean?.type == 7)
        activity.binding.sunRaise.setData(bean?.todaySunriseTime, bean?.tomorrowSunriseTime)

        activity.danmakuViewModel.getDanmaku(activity.currentLiveId)
        activity.binding.danmakuView.setWishName(bean?.customCommentName ?: "")

        activity.fromNoticeCommentId?.let {
            SingleWishFragment.newInstance(it, activity.currentLiveId)
                .show(activity.supportFragmentManager, "SingleWishFragment")
            // Clearing the id after showing the dialog keeps a later callback from opening it
            // again.
            activity.fromNoticeCommentId = null
        }

        bean?.articleId?.let {
            // On success, InteractiveArticleDetailHandler receives the same bean.
            Network().go(ApiService.api.getNewsArticleDetail(articleId = bean.articleId.toString()), onSuccess = InteractiveArticleDetailHandler(activity, bean))
        }
    }
}
