// Stand-in for CleverTap's activity lifecycle registration (see CleverTapAPI): the callbacks keep
// the activity in the foreground on the default instance.
package com.clevertap.android.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

object b {
    /** Registers CleverTap's activity lifecycle callbacks with application. */
    fun a(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                CleverTapAPI.getDefaultInstance(activity)?.currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                CleverTapAPI.getDefaultInstance(activity)?.currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
