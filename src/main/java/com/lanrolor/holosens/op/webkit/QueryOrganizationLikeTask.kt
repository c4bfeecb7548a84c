/*
 * Searches organizations by keyword via OrganizationClient inside the activity's lifecycleScope
 * and returns the match to a JavaScript callback as JSON; failures are only logged.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import core.common.JSON
import core.serve.client.OrganizationClient
import kotlinx.coroutines.launch
import timber.log.Timber

fun queryOrganizationLikeBody(
    activity: AppCompatActivity,
    keyword: String,
    javaScriptBridge: JavaScriptBridge,
    callBack: String?
) = activity.lifecycleScope.launch {
    try {
        // No callback when nothing matches
        val organization = OrganizationClient.queryOrganizationLike(keyword)
        if (organization != null) {
            javaScriptBridge.evaluateCallBackObj(callBack, JSON.toJson(organization))
        }
    } catch (ex: Exception) {
        // An exception also leaves the callback uncalled, so the page receives no error value.
        Timber.e(ex)
    }
}
