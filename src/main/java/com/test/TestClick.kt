/*
 * Clicks a randomly chosen view from those given, every 300 ms, until the calling coroutine is
 * cancelled.
 */
package com.test

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class TestClick(vararg view: View) {

    val list: List<View> = view.toMutableList()
    suspend fun clickTest() {
        withContext(Dispatchers.IO) {
            while (isActive) {
                withContext(Dispatchers.Main) {
                    // Clicks run on Main so views are touched on the UI thread, and an empty list
                    // throws here.
                    list.shuffled()[0].performClick()
                }
                delay(300)
            }
        }
    }
}
