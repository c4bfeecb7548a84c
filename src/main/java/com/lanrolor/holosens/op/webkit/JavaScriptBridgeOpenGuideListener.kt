package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import com.baoyz.actionsheet.ActionSheet

import kotlin.jvm.internal.Ref

class JavaScriptBridgeOpenGuideListener(
    private val bridge: JavaScriptBridge,
    private val activity: AppCompatActivity,
    private val doubleLongitude: Ref.DoubleRef,
    private val doubleLatitude: Ref.DoubleRef,
    private val title: String,
    private val content: String
) : ActionSheet.ActionSheetListener {

    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {}

    /**
     * Button indexes follow the order of the other-button titles set in JavaScriptBridgeOpenGuide.
     */
    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
        when (index) {
            // Coordinates are read from the refs at click time, so later changes to them are used.
            0 -> bridge.openBaiduUri(activity, doubleLongitude.element, doubleLatitude.element, title, content)
            1 -> bridge.openTencentUri(activity, doubleLongitude.element, doubleLatitude.element, title, content)
            2 -> bridge.openGaodeUri(activity, doubleLongitude.element, doubleLatitude.element, title, content)
        }
    }
}
