/*
 * Fetches the department list for a company and department id and hands it as JSON to a JavaScript
 * callback.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.common.JSON
import core.serve.client.OrganizationClient

import timber.log.Timber

suspend fun queryDepartmentListBody(activity: AppCompatActivity, companyId: Long, departmentId: Long, bridge: JavaScriptBridge, callBack: String) = try {
    // When the query returns null, the callback is not invoked at all.
    OrganizationClient.queryDepartmentList(companyId,departmentId)?.let {
        bridge.evaluateCallBackObj(callBack,JSON.toJson(it))
    }
} catch (e: Exception) { Timber.e(e) }
