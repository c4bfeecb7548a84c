package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.model.PhotoInfo
import com.baoyz.actionsheet.ActionSheet
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/*
 * 选择图片菜单的回调
 */
class SelectPicListener(
    private val bridge: JavaScriptBridge,
    private val appActivity: AppCompatActivity,
    private val factor: Float,
    private val callBack: String
) : ActionSheet.ActionSheetListener {

    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {

        val listener = object : GalleryFinal.OnHanlderResultCallback {
            override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
                if (resultList != null) {
                    // Only the first selected photo is reported to the page.
                    val info = resultList[0]
                    if (info != null) {
                        bridge.mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                            try {
                                File(info.photoPath).let {
                                    // A missing file sends nothing to the page.
                                    if (it.exists()) {
                                        // 路径放在 JS 单引号字符串中，需转义
                                        val path = it.absolutePath.replace("\\", "\\\\").replace("'", "\\'")
                                        val script =
                                            "$callBack('local://${path}')".toScript()
                                        Timber.i("selectPic evaluateJavascript =>$script")
                                        bridge.mWebView?.evaluateJavascript(script, null)
                                    }
                                }
                            } catch (e: Exception) {
                                Timber.e(e)
                            }
                        }
                    }
                }
            }

            override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {

            }

        }
        // In SelectPicTask's menu, index 0 is local picture and index 1 is photograph.
        bridge.galleryHelper.open(appActivity, index == 1, factor, listener)
    }

    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {

    }

}
