package com.lanrolor.holosens.op

import android.app.Activity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry the callers name, in its plain form: Glide's request managers, with no generated API.
 */
object GlideApp {
    fun with(activity: Activity): RequestManager = Glide.with(activity)
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)
}
