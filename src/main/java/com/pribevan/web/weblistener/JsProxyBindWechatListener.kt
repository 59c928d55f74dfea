/*
 * Answers the page's "bindWx" request from an account-info lookup: failure or null info reports
 * 12002, a linked third party with auth_type 1 reports 1, and otherwise a WeChat binding starts
 * through the proxy.
 */
package com.pribevan.web.weblistener

import com.pribevan.web.bean.JsResponse
import com.zjrb.passport.Entity.AccountInfo
import com.zjrb.passport.listener.ZbGetAccountInfoListener

class JsProxyBindWechatListener<T : Bridge>(private val proxy: JsProxy<T>) : ZbGetAccountInfoListener {

  override fun onFailure(errorCode: Int, errorMessage: String?) {
    proxy.onResult("bindWx", JsResponse(
        12002, errorMessage ?: "").toJsonString())
  }

  override fun onSuccess(info: AccountInfo?) {
    var isBindedWechat = false
    if (info != null) {
      // firstOrNull stops at the first auth_type 1 entry, so duplicates report success once; a
      // null list leaves the flag false.
      info.third_parties?.firstOrNull {
        //绑定了微信,回调bindwx
        if (it.auth_type == 1) {
          isBindedWechat = true
          proxy.onResult("bindWx", JsResponse(1).toJsonString())
          true
        } else {
          false
        }
      }
      //未绑定微信, 发起微信绑定
      if (!isBindedWechat) {
        proxy.doBindWechat()
      }
    } else {
      proxy.onResult("bindWx", JsResponse(12002).toJsonString())
    }
  }
}
