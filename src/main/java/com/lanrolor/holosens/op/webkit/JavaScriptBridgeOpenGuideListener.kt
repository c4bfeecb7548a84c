/*
 * Turns an action-sheet choice into a call to one of three bridge methods, each opening a map app
 * for the stored coordinates, title and content. The index is the button's position among the
 * sheet's other-button titles. Any index outside 0–2 does nothing, and cancel or dismissal is
 * ignored.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.baoyz.actionsheet.ActionSheet

class JavaScriptBridgeOpenGuideListener(
    private val bridge: JavaScriptBridge,
    private val activity: AppCompatActivity,
    private val doubleLongitude: Double,
    private val doubleLatitude: Double,
    private val title: String,
    private val content: String
) : ActionSheet.ActionSheetListener {

    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {}

    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
        when (index) {
            0 -> bridge.openBaiduUri(activity, doubleLongitude, doubleLatitude, title, content)
            1 -> bridge.openTencentUri(activity, doubleLongitude, doubleLatitude, title, content)
            2 -> bridge.openGaodeUri(activity, doubleLongitude, doubleLatitude, title, content)
        }
    }
}
