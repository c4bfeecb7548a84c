/*
 * Passes the page's company id straight to CoreServe without parsing it.
 */
package com.lanrolor.holosens.op.webkit

import core.serve.CoreServe
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setCompanyIdBody(companyId: String) {
    CoreServe.setCompanyId(companyId)
}
