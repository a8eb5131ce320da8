/*
 * Sets up CleverTap when the app process starts. It turns on CleverTap's activity lifecycle
 * tracking and sets the push-template notification handler. It then asks Firebase Messaging for
 * the current FCM token without blocking. If the request succeeds and the token is not blank, it
 * passes the token to the default CleverTap instance.
 */
package com.vallelia.b2b.flutter_clevertap

import android.content.ContentValues.TAG
import android.util.Log
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.Application
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class MyApplication : Application() {
    override fun onCreate() {
        // Both CleverTap hooks are set before super.onCreate(), so they are in place before the
        // base class startup runs.
        ActivityLifecycleCallback.register(this)
        CleverTapAPI.setNotificationHandler(com.clevertap.android.pushtemplates.PushTemplateNotificationHandler())
        super.onCreate()
        try {
            // Fetch the current FCM token and hand it to CleverTap
            FirebaseMessaging.getInstance().token.addOnCompleteListener(object : OnCompleteListener<String> {
                override fun onComplete(task: Task<String>) {
                    if (!task.isSuccessful) {
                        Log.w(TAG, "getInstanceId failed", task.exception)
                        return
                    }
                    val token = task.result
                    val msg = "Firebase token$token"
                    // A null or blank token is logged but never registered.
                    if(token != null && !token.isNullOrBlank())
                    {
                        // Because of the safe call, the token is dropped without any log if no
                        // default instance comes back.
                        val cleverTapInstance = CleverTapAPI.getDefaultInstance(applicationContext)
                        cleverTapInstance?.pushFcmRegistrationId(token, true)
                    }
                    Log.d(TAG, msg)
                }
            })
        }catch (ex: java.lang.Exception) {
            // This catch only covers errors raised while asking for the token. The callback runs
            // later, outside this try block.
            ex.printStackTrace();
        }

    }
}
