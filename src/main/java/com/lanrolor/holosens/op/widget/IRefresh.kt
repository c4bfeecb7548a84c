package com.lanrolor.holosens.op.widget

/**
 * A page that a later page can ask to reload (the bridge's refreshParent).
 */
interface IRefresh {
    fun refresh()
}
