/*
 * Sends the operation request for the route's "warningId" with the value 1 and the app token, and
 * returns the response, or null when the id is absent.
 */
package com.lanrolor.holosens.op.webkit

import com.lanrolor.holosens.op.getQueryParameter
import com.lanrolor.holosens.op.net.CommonApi
import com.lanrolor.holosens.op.net.Response
import core.serve.CoreServe

internal suspend fun openPlayerOptQuery(
    route: String,
): Response<Any>? {
    val warningId = route.getQueryParameter("warningId") ?: return null
    return CommonApi.API_SERVICE.operation(CoreServe.appToken, warningId, 1)
}
