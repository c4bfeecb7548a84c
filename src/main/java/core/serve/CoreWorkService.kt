/*
 * A lifecycle-aware bound service that gives every binding client the same ICoreStub. The stub is
 * built lazily on the first bind from the application and the service's lifecycle coroutine
 * context.
 */
package core.serve

import android.content.Intent
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import core.serve.stub.ICoreStub

import timber.log.Timber

class CoreWorkService : LifecycleService() {
    private val mBinder by lazy {
        ICoreStub(application, lifecycleScope.coroutineContext)
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.i("CoreWorkService-> onBind ")
        super.onBind(intent)
        return mBinder
    }
}
