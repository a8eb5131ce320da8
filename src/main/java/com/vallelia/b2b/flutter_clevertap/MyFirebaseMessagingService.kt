package com.vallelia.b2b.flutter_clevertap

import android.content.ContentValues.TAG
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.fcm.a
import com.clevertap.android.sdk.pushnotification.j_2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService() : FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val context: Context = getApplicationContext()
            // Messages with no data entries are ignored.
            if (remoteMessage.data.isNotEmpty()) {
                val extras = Bundle()
                for (entry in remoteMessage.data.entries) {
                    extras.putString(entry.key, entry.value)
                }

                // Payloads where CleverTapAPI.G(extras).a is false are dropped without logging.
                val cleverTapSDK: Boolean = CleverTapAPI.G(extras).a
                if (cleverTapSDK) {
                    val pt: Boolean = j_2.d(extras)
                    // This branch passes on the original remoteMessage. The other branch gets only
                    // the copied extras.
                    if (pt) {
                        a().a(applicationContext, remoteMessage)
                    } else {
                        CleverTapAPI.k(context, extras)
                    }
                }
            }

        } catch (t: Throwable) {
            // Report Error
            Log.v("MyFirebaseMessService", "Error parsing FCM payload", t)
        }
    }
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // Blank tokens are logged but not registered.
        if(!token.isNullOrBlank())
        {
            val cleverTapInstance = CleverTapAPI.getDefaultInstance(applicationContext)
            cleverTapInstance?.g0(token, true)
        }
    }
}
