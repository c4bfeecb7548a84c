/*
 * Clears the organization data through OrganizationClient from a suspend call, and reports no
 * result back to any caller.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.OrganizationClient
import timber.log.Timber

class ClearAddressDataJob(
    private val activity: AppCompatActivity,
) {
    suspend fun run() {
        try {
            OrganizationClient.clearOrganization()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
