/*
 * Supplies a new DialogFragmentProgress each time it is invoked, as a no-argument function object.
 */
package com.lanrolor.holosens.op.webkit

import com.lanrolor.holosens.op.widget.DialogFragmentProgress

private object JavaScriptBridgeDialogFragmentProgressFactory : () -> DialogFragmentProgress {
    override fun invoke(): DialogFragmentProgress {
        return DialogFragmentProgress()
    }
}
