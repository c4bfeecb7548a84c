/*
 * Shows an action sheet that offers three map apps for navigating to a location. The sheet has a
 * cancel button and closes when the user touches outside it. A JavaScriptBridgeOpenGuideListener
 * handles the choice, using the double coordinates, title and content. Errors raised while
 * building or showing the sheet are logged, not rethrown.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.baoyz.actionsheet.ActionSheet
import com.lanrolor.holosens.op.R

import timber.log.Timber

class JavaScriptBridgeOpenGuide(
    private val activity: AppCompatActivity,
    private val latitude: String,
    private val longitude: String,
    private val bridge: JavaScriptBridge,
    private val doubleLongitude: Double,
    private val doubleLatitude: Double,
    private val title: String,
    private val content: String
) {

    fun execute() {
        try {
            // Only the string coordinates are logged; navigation uses the doubles instead.
            Timber.i("openGuideApp geo:$latitude,$longitude")
            ActionSheet.createBuilder(activity, activity.supportFragmentManager)
                .setCancelButtonTitle(activity.getString(R.string.cancel))
                .setOtherButtonTitles("百度地图", "腾讯地图", "高德地图")
                .setCancelableOnTouchOutside(true)
                .setListener(
                    JavaScriptBridgeOpenGuideListener(
                        bridge,
                        activity,
                        doubleLongitude,
                        doubleLatitude,
                        title,
                        content
                    )
                )
                .show()
        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }
}
