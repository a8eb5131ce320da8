package com.vallelia.b2b.flutter_clevertap

import android.content.ContentValues.TAG
import android.util.Log
import com.clevertap.android.sdk.b
import com.clevertap.android.sdk.d_2
import com.clevertap.android.sdk.o
import com.google.firebase.messaging.FirebaseMessaging
import e.f.a.d.k.i_2
import j.q.g_2

class MyApplication : d_2() {
    override fun onCreate() {
        // Both calls run before super.onCreate(), so they take effect before the base class starts
        // up.
        b.a(this)
        o.l0(com.clevertap.android.pushtemplates.d_2())
        super.onCreate()
        try {
            // Fetch the current FCM token and hand it to CleverTap
            FirebaseMessaging.f().i().b(object : e.f.a.d.k.d_2<String?> {
                override fun onComplete(task: i_2<String?>) {
                    // On failure the token is only logged and nothing reaches CleverTap.
                    if (!task.r()) {
                        Log.w(TAG, "getInstanceId failed", task.m())
                        return
                    }
                    val token = task.n()
                    val msg = "Firebase token$token"
                    // A null token, or one rejected by g_2.e, is logged but never registered.
                    if(token != null && !g_2.e(token))
                    {
                        val cleverTapInstance = o.z(applicationContext)
                        cleverTapInstance?.Z(token, true)
                    }
                    Log.d(TAG, msg)
                }
            })
        }catch (ex: java.lang.Exception) {
            ex.printStackTrace();
        }

    }
}
