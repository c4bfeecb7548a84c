/*
 * Opens ImagePreviewActivity for a web page's picture request. The JSON becomes a
 * ViewPictureRequest, and the start position and the cleaned image paths are passed as intent
 * extras. Parse errors are only logged.
 */
package com.lanrolor.holosens.op.webkit

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.op.activity.ImagePreviewActivity
import com.lanrolor.holosens.op.webkit.vo.ViewPictureRequest

import core.common.JSON

import timber.log.Timber

fun viewPictureBody(activity: AppCompatActivity, json: String) = with(activity) {
    try {
        val data = JSON.fromJson<ViewPictureRequest>(json, object : TypeToken<ViewPictureRequest>() {}.type)
        val position = data.current
        val imageArray = data.images.map { it.replace("local://", "") }.toTypedArray()
        // An empty image list starts nothing.
        if (imageArray.isNotEmpty()) {
            val intent = Intent(this, ImagePreviewActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("images", imageArray)
            startActivity(intent)
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
