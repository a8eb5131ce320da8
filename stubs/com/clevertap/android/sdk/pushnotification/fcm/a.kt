// Stand-in for CleverTap's push-message handler (see CleverTapAPI).
package com.clevertap.android.sdk.pushnotification.fcm

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.m0

class a {
    /** Hands message's data to the notification handler set with CleverTapAPI.l0; false without one. */
    fun a(context: Context, message: m0): Boolean {
        val handler = CleverTapAPI.notificationHandler ?: return false
        val extras = Bundle()
        for ((key, value) in message.m0()) extras.putString(key, value)
        handler.onMessageReceived(context, extras)
        return true
    }
}
