/*
 * Shows the agreement layout as a dialog that can't be cancelled, with accept and decline buttons.
 * Either button dismisses it and reports the choice to the listener set beforehand. The listener
 * lives only in a plain field, so a recreated fragment has none until setDismissListener is called
 * again.
 */
package com.lanrolor.holosens.op.dialog

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lanrolor.holosens.op.databinding.FragmentUserAgreementBinding

/**
 * The first-run user agreement: the answer goes to the dismiss listener, true when accepted.
 */
class UserAgreementFragment : DialogFragment() {
    private var mDismissListener: OnDismissListener? = null

    fun setDismissListener(listener: OnDismissListener) {
        mDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this, back or an outside touch could close the dialog with no answer reported.
        isCancelable = false
        val binding = FragmentUserAgreementBinding.inflate(inflater, container, false)
        // LinkMovementMethod makes the links in txtClick respond to taps.
        binding.txtClick.movementMethod = LinkMovementMethod.getInstance()
        binding.btnPositive.setOnClickListener { answer(true) }
        binding.btnNegative.setOnClickListener { answer(false) }
        return binding.root
    }

    private fun answer(success: Boolean) {
        // The dialog is dismissed before the listener runs. The AllowingStateLoss form does not
        // throw when the host's state is already saved.
        dismissAllowingStateLoss()
        mDismissListener?.onDismiss(success)
    }

    interface OnDismissListener {
        fun onDismiss(success: Boolean)
    }
}
