package com.lanrolor.holosens.op.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lanrolor.holosens.op.databinding.DialogFragmentProgressBinding

/**
 * The page's loading dialog: a spinner with an optional message, not cancelable by the user.
 */
class DialogFragmentProgress : DialogFragment() {
    companion object {
        fun obtain() = DialogFragmentProgress()
    }

    private var mBinding: DialogFragmentProgressBinding? = null
    private var mMessage: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        return DialogFragmentProgressBinding.inflate(inflater, container, false).also {
            mBinding = it
            showMessage()
        }.root
    }

    override fun onDestroyView() {
        mBinding = null
        super.onDestroyView()
    }

    private fun showMessage() {
        mBinding?.progressMessage?.apply {
            text = mMessage
            visibility = if (mMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** Shows the dialog, or only changes its message when it is showing. */
    fun tryShow(message: String?, fm: FragmentManager) {
        mMessage = message
        if (isAdded) {
            showMessage()
        } else if (!fm.isStateSaved) {
            showNow(fm, "DialogFragmentProgress")
        }
    }

    /** Hides the dialog, removing it at once unless the state is saved, so that a show right after shows it again. */
    fun tryDismiss() {
        if (!isAdded) return
        val fm = parentFragmentManager
        dismissAllowingStateLoss()
        if (!fm.isStateSaved) fm.executePendingTransactions()
    }
}
