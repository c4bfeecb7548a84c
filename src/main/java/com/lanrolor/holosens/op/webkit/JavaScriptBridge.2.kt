package com.lanrolor.holosens.op.webkit

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import cn.hzw.doodle.DoodleParams
import com.lanrolor.holosens.op.activity.XDoodleDialogFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import top.zibin.luban.SelfEngine

internal suspend fun JavaScriptBridge.startDoodleActivity(path: String) {
    withContext(Dispatchers.Main) {
        mActivity?.let {
            val params = DoodleParams()
            params.mIsFullScreen = true
            params.mImagePath = path
            params.mPaintColor = Color.RED
            params.mSupportScaleItem = true
            val fragment = XDoodleDialogFragment()
            fragment.mJavaScriptBridge = this@startDoodleActivity
            val bundle = Bundle()
            bundle.putParcelable("key_doodle_params", params)
            fragment.arguments = bundle
            fragment.show(it.supportFragmentManager, "doodle")
        }
    }
}

private suspend fun compressFile(src: File): File = withContext(Dispatchers.IO) {
    SelfEngine(
        src.absolutePath,
        File(src.parent, "temp_${src.name}")
    ).compress(60)
}

internal suspend fun decodeFileByQrFrom(parent: File, value: String): File? =
    withContext(Dispatchers.IO) {
        Timber.i("decodeFileFrom-> ${parent.absolutePath}")
        Timber.i("decodeFileFrom-> $value")
        var bitmap: Bitmap? = null
        try {
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return@withContext null
                }
            }
            bitmap = CodeUtils.createImage(value, 500, 500, null)
            val file = File(parent, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use {
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            return@withContext file
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bitmap?.recycle()
        }
        return@withContext null
    }

internal fun String.toScript(): String {
    return "javascript:$this"
}

internal suspend fun JavaScriptBridge.evaluateCallBackObj(name: String?, params: Array<Any?>) =
    withContext(Dispatchers.Main) {
        if (recycled) return@withContext
        val builder = StringBuilder()
        for (param in params) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            if (param == null) {
                builder.append("undefined")
            } else {
                builder.append(param)
            }
        }
        val script = "$name($builder)".toScript()
        Timber.i("evaluateCallBack $script")
        mWebView?.evaluateJavascript(script, null)
    }

fun JavaScriptBridge.notifyOrganizationChange() {
    mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
        try {
            setStorage("userInfoChange", "1")
            evaluateCallBackObj("AddressUpdata", arrayOf())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

fun JavaScriptBridge.notifyMessageChange(data: String) {
    mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
        try {
            evaluateCallBackObj("acceptMessage", arrayOf(data))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

fun JavaScriptBridge.notifyTopicChange(data: String) {
    mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
        try {
            evaluateCallBackObj("topicUserUpdata", arrayOf(data))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
