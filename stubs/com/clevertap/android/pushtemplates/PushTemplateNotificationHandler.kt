// Stand-in for CleverTap's push-template notification handler (its push-templates package is not
// served here): CleverTap hands it the template payloads; it keeps each one and renders it as
// CleverTap's standard notification.
package com.clevertap.android.pushtemplates

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.interfaces.NotificationHandler

class PushTemplateNotificationHandler : NotificationHandler {
    /** The payloads handed to this handler, oldest first. */
    val handled = mutableListOf<Bundle>()

    override fun onMessageReceived(context: Context, extras: Bundle, pushType: String): Boolean {
        handled.add(extras)
        // Every template, whatever its pt_id, comes out as a plain CleverTap notification, not in
        // the template's own layout.
        CleverTapAPI.createNotification(context, extras)
        return true
    }

    /** Tokens are left to CleverTap. */
    override fun onNewToken(context: Context, token: String, pushType: String) = false
}
