/*
 * Bottom-sheet dialog base that reports one result when it closes. submit stores the value and
 * dismisses, and onDismiss then passes it, or null if nothing was submitted, to the listener.
 */
package com.lanrolor.holosens.op.widget

import android.content.DialogInterface

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseReturnDialogFragment<T : Any> : BottomSheetDialogFragment() {
    private var submitData: T? = null
    var dismissListener: OnDismissListener<T>? = null
    fun submit(data: T?) {
        submitData = data
        // Allowing state loss lets submit close the dialog even after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(submitData)
    }

    interface OnDismissListener<T> {
        fun onDismiss(submit: T?)
    }
}
