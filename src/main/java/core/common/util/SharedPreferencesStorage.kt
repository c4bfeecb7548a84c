/*
 * Keeps typed values in a named private SharedPreferences file as JSON strings, keyed as
 * "key:class name", so one key can hold one value per type. put only queues a value in needUpdate;
 * close writes the whole queue in one editor batch and mirrors it into cacheStorage, so nothing
 * put is readable or saved before close runs. get checks cacheStorage first, then parses and
 * caches the stored string.
 */
package core.common.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.reflect.TypeToken

import core.common.JSON

import java.io.Closeable

/**
 * 必须手动调用close
 */
class SharedPreferencesStorage @JvmOverloads constructor(val application: Application, val name: String = "default") : Closeable {
    val mSharedPreferences: SharedPreferences by lazy { application.getSharedPreferences(name, Context.MODE_PRIVATE) }

    /**
     * Holds values already parsed or written, under the same composite keys as the preferences
     * file.
     */
    val cacheStorage = HashMap<String, Any>()

    val needUpdate = HashMap<String, Any>()

    /**
     * Errors while reading or parsing return null; a missing key also returns null and is not
     * cached.
     */
    inline fun <reified T : Any> get(key: String): T? {
        return try {
            val k = "$key:${T::class.java.name}"
            return if (!cacheStorage.containsKey(k)) {
                val string = mSharedPreferences.getString(k, null)

                string?.let {
                    JSON.fromJson<T>(it, object : TypeToken<T>() {}.type)?.apply {
                        cacheStorage[k] = this
                    }
                }
            } else
                cacheStorage[k] as T
        } catch (e: Exception) {
            null
        }
    }

    inline fun <reified T : Any> put(key: String, value: T): SharedPreferencesStorage {
        synchronized(needUpdate) {
            needUpdate["$key:${T::class.java.name}"] = value
        }
        return this
    }

    override fun close() {
        synchronized(needUpdate) {
            // Skips opening an editor when nothing was put.
            if (needUpdate.size >= 1) {
                val edit = mSharedPreferences.edit()
                needUpdate.forEach {
                    val putJson = JSON.toJson(it.value)
                    edit.putString(it.key, putJson)
                    cacheStorage[it.key] = it.value
                }
                edit.apply()
            }
        }
    }
}
