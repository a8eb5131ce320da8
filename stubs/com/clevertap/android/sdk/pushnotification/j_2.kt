// Stand-in for CleverTap's push-notification helper (see CleverTapAPI).
package com.clevertap.android.sdk.pushnotification

import android.os.Bundle

object j_2 {
    /** The key that marks a CleverTap payload as a push template. */
    const val TEMPLATE_MARKER = "ct_template"

    /** Tells whether extras are a push-template payload. */
    fun d(extras: Bundle) = extras.containsKey(TEMPLATE_MARKER)
}
