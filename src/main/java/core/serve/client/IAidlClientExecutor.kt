/*
 * Stores callback interfaces under increasing int ids and removes each one when its binder dies. A
 * concurrent map holds them, so register, unregister and lookups can run on different binder
 * threads.
 */
package core.serve.client

import android.os.IInterface
import android.os.RemoteException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the registered plugin callbacks under an int id; a callback whose binder dies is dropped.
 */
abstract class IAidlClientExecutor<T : IInterface> {
    private val mPluginId = AtomicInteger(0)
    private val mPlugins = ConcurrentHashMap<Int, T>()

    fun register(plugin: T): Int {
        // Ids start at 1 and never repeat within one instance.
        val pluginId = mPluginId.incrementAndGet()
        mPlugins[pluginId] = plugin
        try {
            // If the binder is already dead, linkToDeath throws. The entry is then removed at
            // once, but the id is still returned.
            plugin.asBinder().linkToDeath({ unregister(pluginId) }, 0)
        } catch (e: RemoteException) {
            unregister(pluginId)
        }
        return pluginId
    }

    fun unregister(pluginId: Int) {
        mPlugins.remove(pluginId)
    }

    /**
     * Copies the keys into a list, so callers can iterate while entries are being removed.
     */
    fun getPluginCallBackKeys(): Iterable<Int> = mPlugins.keys.toList()

    fun findPluginCallback(key: Int): T? = mPlugins[key]
}
