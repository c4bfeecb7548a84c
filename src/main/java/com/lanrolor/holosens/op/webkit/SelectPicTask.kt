/*
 * Shows an action sheet with cancel, local-picture and photograph buttons that a touch outside
 * also closes. Its clicks go to a SelectPicListener holding this bridge, factor and callBack.
 * Errors while building or showing it are only logged.
 */
package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import com.baoyz.actionsheet.ActionSheet
import com.lanrolor.holosens.op.R
import timber.log.Timber

/*
 * 弹出选择图片的操作菜单（本地图片 / 拍照）
 */
class SelectPicTask(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val factor: Float,
    private val callBack: String
) {
    fun run() {
        try {
            ActionSheet.createBuilder(activity, activity.supportFragmentManager)
                .setCancelButtonTitle(activity.getString(R.string.cancel))
                .setOtherButtonTitles(
                    activity.getString(R.string.choose_local_picture),
                    activity.getString(R.string.photograph)
                )
                .setCancelableOnTouchOutside(true)
                .setListener(SelectPicListener(bridge, activity, factor, callBack)).show()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
