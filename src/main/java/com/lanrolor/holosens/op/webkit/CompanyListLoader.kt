/*
 * Fetches the company list without forcing a refresh and hands its JSON to the given JavaScript
 * callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.OrganizationClient
import timber.log.Timber

/**
 * 获取公司列表
 */
internal suspend fun getCompanyListBody(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String?) {
    try {
        val companyList = OrganizationClient.getCompanyList(false)
        // There is no null check here: the list goes to JSON.toJson exactly as returned.
        bridge.evaluateCallBackObj(callBack, JSON.toJson(companyList))
    } catch (e: Exception) {
        Timber.e(e)
    }
}
