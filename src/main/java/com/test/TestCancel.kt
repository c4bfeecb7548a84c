/*
 * Runs a repeating worker that logs its name every 500 ms on the IO dispatcher. startJob cancels
 * the previous worker and waits for it before launching a new one, and stopJob cancels the current
 * worker and waits for it.
 */
package com.test

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class TestCancel(private val mCoroutineScope: CoroutineScope) {
    private var mJobAction: Job? = null
   suspend fun startJob(name :String) {
       Timber.i("WORKER_A=> cancelAndJoin")
       // Joining first means the old worker's finally log comes before the new start log.
       mJobAction?.cancelAndJoin()
       Timber.i("WORKER_A=> start $name")
       mJobAction = mCoroutineScope.launch((Dispatchers.IO)) {
           try {

               // After cancellation, delay throws, so the loop exits through the catch and finally
               // blocks.
               while (isActive) {
                   delay(500)
                   Timber.i("WORKER=> $name")
               }
           } catch (e: CancellationException) {
               Timber.e("WORKER_A=> $name  CancellationException")
           } finally {
               Timber.i("WORKER_A=> $name  finally")
           }
       }


    }
    suspend fun stopJob() {
        mJobAction?.cancelAndJoin()
    }
}
