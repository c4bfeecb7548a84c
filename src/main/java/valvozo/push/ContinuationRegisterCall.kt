/*
 * Adapts registration callbacks to a suspended coroutine, resuming it with the token or with an
 * Exception carrying the code and message.
 */
package valvozo.push

import kotlinx.coroutines.CancellableContinuation
import valvozo.push.base.IRegisterCall

class ContinuationRegisterCall(private val cancellableContinuation: CancellableContinuation<String>): IRegisterCall {
    override fun success(token:String) {
        // Callbacks that arrive after cancellation, a timeout or an earlier resume are ignored.
        if (cancellableContinuation.isActive){
            cancellableContinuation.resumeWith(Result.success(token))
        }
    }
    override fun error(code: Long, error: String?) {
        if (cancellableContinuation.isActive){
            val errorStr = "code:$code ${error?.let { "error:$it" } ?: ""}"
            cancellableContinuation.resumeWith(Result.failure(Exception(errorStr)))
        }
    }
}
