/*
 * Turns a WeChat binding result into a "bindWx" reply: statuses 1 and 2 report 1, status 3 shows a
 * dialog and reports 0, status 4 opens another page, and any other status reports 0 with its
 * value.
 */
package com.pribevan.web.weblistener

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.alibaba.fastjson.JSON
import com.pribevan.mvp.utils.JumpUtils
import com.pribevan.view.dialog.XSBDialog
import com.pribevan.web.bean.BindWechatResponse
import com.pribevan.web.bean.JsResponse
import com.pribevan.xsb_news.R

class JsProxyDoBindWechatCallback<T : Bridge>(
    private val proxy: JsProxy<T>, private val context: Context)
  : ((response: BindWechatResponse?) -> Unit) {

  override fun invoke(response: BindWechatResponse?) {
    // A null response sends nothing back to the page.
    if (response == null) return
    when (response.status) {
    //以下两种情况，结果都相同，都是绑定成功
      1,
      2 -> proxy.onResult("bindWx",
          JsResponse(1).toJsonString())
      3 -> {
        XSBDialog.r(context, "已有其他手机号绑定该账号" + "\n" + "请解绑后再进行绑定", null, "好的").m { dialog, _ ->
          dialog.dismiss()
        }
        proxy.onResult("bindWx", JsResponse(0).toJsonString())
      }
      4 -> {
        // Status 4 reports no result here; candidate accounts go as JSON under
        // "intent_unmerge_account", and the cast requires the context to be an Activity.
        Bundle().apply {
          putString("intent_unmerge_account", JSON.toJSONString(response.candidateAccounts))
        }.let {
          JumpUtils.activityObjectJump(context, (context as Activity).resources.getString(R.string.bind_third_path), it, 110023)
        }
      }
      else -> proxy.onResult("bindWx", JsResponse(0, "unExpected status: ${response.status}").toJsonString())
    }
  }
}
