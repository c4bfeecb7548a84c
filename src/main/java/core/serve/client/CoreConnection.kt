/*
 * Connects to CoreWorkService on demand and hands out its ICore binder. It also registers one
 * client stub that relays the service's callbacks to the abstract event method. getServe returns a
 * cached binder while it is alive. Otherwise it takes a mutex and binds again, so only one caller
 * starts a bind at a time. The connection callbacks update the shared volatile mServe.
 */
package core.serve.client

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import core.serve.CoreWorkService
import core.serve.ICore
import core.serve.ICoreClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Binds CoreWorkService on first use and registers a client that forwards the service's events to
 * [event]. The binder is bound again once it dies or disconnects.
 */
abstract class CoreConnection(private val mApplication: Application) {
    /**
     * Serializes bind attempts so that concurrent getServe callers wait for one bind instead of
     * each starting their own.
     */
    private val mMutex = Mutex()

    /**
     * Written from the ServiceConnection callbacks and read without the lock in getServe, so
     * writes must be visible across threads.
     */
    @Volatile
    private var mServe: ICore? = null

    /**
     * A single stub instance is registered with every ICore obtained, so each bound service
     * reports events to the same object.
     */
    private val mClient = object : ICoreClient.Stub() {
        override fun event(code: Int, data: String?) = this@CoreConnection.event(code, data)
    }

    abstract fun event(code: Int, data: String?)

    /**
     * Checks once without the lock as a fast path, then checks again inside the lock, because
     * another caller may have bound while this one waited.
     */
    suspend fun getServe(): ICore = mServe?.takeIf { it.asBinder().isBinderAlive } ?: mMutex.withLock {
        mServe?.takeIf { it.asBinder().isBinderAlive } ?: bind()
    }

    /**
     * Suspends until the first onServiceConnected or a failed bindService call resumes the
     * coroutine.
     */
    private suspend fun bind(): ICore = suspendCancellableCoroutine { continuation ->
        val connection = object : ServiceConnection {
            // This can run again after the service restarts while the connection stays bound. The
            // continuation is then no longer active, so the client is re-registered and mServe is
            // updated without resuming.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                try {
                    val serve = ICore.Stub.asInterface(service)
                    serve.register(mClient)
                    mServe = serve
                    if (continuation.isActive) continuation.resume(serve)
                } catch (e: Exception) {
                    if (continuation.isActive) continuation.resumeWithException(e)
                }
            }

            // Clearing the binder makes the next getServe call bind again.
            override fun onServiceDisconnected(name: ComponentName) {
                mServe = null
            }
        }
        val intent = Intent(mApplication, CoreWorkService::class.java)
        // bindService returns false when the service can't be found or bound, and then no callback
        // will ever resume the coroutine.
        if (!mApplication.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            continuation.resumeWithException(IllegalStateException("CoreWorkService can't be bound"))
        }
    }
}
