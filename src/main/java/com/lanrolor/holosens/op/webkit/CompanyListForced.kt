/*
 * Fetches the company list, optionally forcing a refresh, and passes its JSON to the named
 * JavaScript callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.OrganizationClient
import timber.log.Timber

/**
 * 获取公司列表
 *
 * 由 forceUpdate 决定是否强制更新公司列表
 */
internal suspend fun AppCompatActivity.loadCompanyListForced(
    bridge: JavaScriptBridge,
    forceUpdate: Boolean,
    callBack: String
) {
    try {
        val list = OrganizationClient.getCompanyList(forceUpdate)
        // A null list returns early, so the JavaScript side gets no callback at all.
        if (list == null) return
        val json = JSON.toJson(list)
        Timber.i("getCompanyList=> $json")
        bridge.evaluateCallBackObj(callBack, json)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
