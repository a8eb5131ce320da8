// Stand-in for CleverTap's push-message handler (see CleverTapAPI).
package com.clevertap.android.sdk.pushnotification.fcm

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.RemoteMessage

class a {
    /** Hands message's data to the notification handler set with CleverTapAPI.l0; false without one. */
    fun a(context: Context, message: RemoteMessage): Boolean {
        val handler = CleverTapAPI.notificationHandler ?: return false
        val extras = Bundle()
        for ((key, value) in message.data) extras.putString(key, value)
        handler.onMessageReceived(context, extras)
        return true
    }
}
