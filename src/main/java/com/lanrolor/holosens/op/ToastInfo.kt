package com.lanrolor.holosens.op

/**
 * A banner toast: title over content.
 */
class ToastInfo(val title: String, val content: String, val type: Int)
