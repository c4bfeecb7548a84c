/*
 * Tracks activities through the Application lifecycle callbacks. It counts live PushSchemeActivity
 * instances apart from a list of all other activities, and it records whether IndexActivity is
 * between start and stop. It also keeps at most one live instance of each of the three playback
 * activities. onActivityCreated claims a slot with compareAndSet on an AtomicReference and
 * finishes any duplicate. onActivityDestroyed clears the slot only when the destroyed activity is
 * the one held, so destroying a rejected duplicate leaves the original registered.
 */
package com.lanrolor.holosens.op

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lanrolor.holosens.op.activity.PlayOnlineActivity
import com.lanrolor.holosens.op.activity.PlayRecordActivity
import com.lanrolor.holosens.op.activity.PlayTabRecordActivity
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

class AppLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * The count rises on every create, even for an instance that is finished at once. Every
     * destroy lowers it, so the count stays balanced.
     */
    var pushSchemeActivityCount = 0
    val activityList = LinkedList<Activity>()
    /**
     * True only while IndexActivity is between onStart and onStop.
     */
    var indexActivityState = false
    private val tabRecordActivity = AtomicReference<Activity>()
    private val recordActivity = AtomicReference<Activity>()
    private val playOnlineActivity = AtomicReference<Activity>()
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.e("PluginAppLifecycleCallbacks->onActivityCreated ${activity.javaClass.name} task ${activity.taskId} ")
        if (activity is PushSchemeActivity) {
            // A second push activity is finished while the first is alive. It is still counted,
            // because its later destroy will decrement.
            if (pushSchemeActivityCount >= 1) {
                activity.finish()
            }
            pushSchemeActivityCount++
        } else {
            activityList.add(activity)
        }

        if (activity is PlayTabRecordActivity) {
            // compareAndSet(null, activity) succeeds only while no instance is held.
            if (!tabRecordActivity.compareAndSet(null, activity)){
            // 已存在关闭此页
                activity.finish()
            }
        }else if(activity is PlayRecordActivity){
            if (!recordActivity.compareAndSet(null, activity)){
                activity.finish()
            }
        }else if(activity is PlayOnlineActivity){
            if (!playOnlineActivity.compareAndSet(null, activity)){
                activity.finish()
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is IndexActivity) {
            indexActivityState = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is IndexActivity) {
            indexActivityState = false
        }
        Timber.e("PluginAppLifecycleCallbacks-> onActivityStopped ${activity.javaClass.name}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is PushSchemeActivity) {
            pushSchemeActivityCount--
        } else {
            activityList.remove(activity)
        }

        if (activity is PlayTabRecordActivity) {
            // The compare on the activity matters here: a rejected duplicate being destroyed must
            // not clear the original's slot.
            tabRecordActivity.compareAndSet(activity, null)
        }else if(activity is PlayRecordActivity){
            recordActivity.compareAndSet(activity, null)
        }else if(activity is PlayOnlineActivity){
            playOnlineActivity.compareAndSet(activity, null)
        }
        Timber.e("PluginAppLifecycleCallbacks-> onActivityDestroyed ${activity.javaClass.name}")
    }
}
