/*
 * Stores the result of uploadReadTime for the bean's article on the activity, passing the detail's
 * t value, or null when the response is null.
 */
package com.pribevan.xsb_live.mvvm.view

import com.pribevan.xsb_live.mvvm.model.bean.LiveDetailsBean
import com.pribevan.xsb_live.mvvm.model.bean.NewsDetailResponse
import com.pribevan.xsb_live.mvvm.uploadReadTime

class LiveDetailArticleHandler(val activity: LiveRoomActivity, val bean: LiveDetailsBean) :
    ((NewsDetailResponse?) -> Unit) {
    override fun invoke(response: NewsDetailResponse?) {
        activity.uploadLoadTimePair = uploadReadTime(true, articleId = bean.articleId.toString(), dataTime = response?.t)
    }
}
