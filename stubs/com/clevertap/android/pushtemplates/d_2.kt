// Stand-in for CleverTap's push-template notification handler (see CleverTapAPI): it keeps each
// payload it is handed and renders it as a notification.
package com.clevertap.android.pushtemplates

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI

class d_2 {
    /** The payloads handed to this handler, oldest first. */
    val handled = mutableListOf<Bundle>()

    fun onMessageReceived(context: Context, extras: Bundle) {
        handled.add(extras)
        CleverTapAPI.k(context, extras)
    }
}
