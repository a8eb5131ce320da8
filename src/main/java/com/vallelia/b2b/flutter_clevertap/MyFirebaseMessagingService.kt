/*
 * Handles incoming FCM messages and token refreshes. Each message with data is copied into a
 * Bundle and checked for CleverTap origin. CleverTap messages then go either to the FCM message
 * handler for push templates or to CleverTap's standard notification builder. Messages with no
 * data are ignored. A refreshed token goes to the default CleverTap instance, as at app startup.
 * Any Throwable from message handling is caught and logged at verbose level, so a bad payload does
 * not escape this method.
 */
package com.vallelia.b2b.flutter_clevertap

import android.content.ContentValues.TAG
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler
import com.clevertap.android.sdk.pushnotification.PushNotificationHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService() : FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val context: Context = getApplicationContext()
            if (remoteMessage.data.isNotEmpty()) {
                val extras = Bundle()
                // Each data entry becomes a string extra, because the CleverTap checks below read
                // this Bundle and not the RemoteMessage.
                for (entry in remoteMessage.data.entries) {
                    extras.putString(entry.key, entry.value)
                }

                // Payloads that are not from CleverTap are dropped without logging.
                val cleverTapSDK: Boolean = CleverTapAPI.getNotificationInfo(extras).fromCleverTap
                if (cleverTapSDK) {
                    val pt: Boolean = PushNotificationHandler.isForPushTemplates(extras)
                    if (pt) {
                        // This template path is given the original RemoteMessage, while the other
                        // path gets the Bundle.
                        CTFcmMessageHandler().createNotification(applicationContext, remoteMessage)
                    } else {
                        CleverTapAPI.createNotification(context, extras)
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
            // If no default instance comes back, the safe call skips registration and nothing is
            // logged.
            cleverTapInstance?.pushFcmRegistrationId(token, true)
        }
    }
}
