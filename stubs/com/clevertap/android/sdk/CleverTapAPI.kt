// Stand-in for CleverTap's Android SDK (its servers can't be reached here, and the served SDK holds
// none of the names that the app calls). One instance per process keeps in memory what the app
// sends it, so that a run can read it; notification channels and notifications are real.
package com.clevertap.android.sdk

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.clevertap.android.pushtemplates.d_2

class CleverTapAPI private constructor(val context: Context) {
    /** Events by name with their properties (empty for none), oldest first. */
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()

    /** Charged events: their details and their items, oldest first. */
    val chargedEvents = mutableListOf<Pair<Map<String, Any>, List<Map<String, Any>>>>()

    /** The user's profile as the app has set it; multi-values are lists of strings. */
    val profile = LinkedHashMap<String, Any>()

    /** The push token registered with [g0]. */
    var pushToken: String? = null
        private set

    var deviceNetworkInfoReporting = false
        private set

    /** Notification extras handed over by [h0], oldest first. */
    val notificationExtras = mutableListOf<Bundle?>()

    /** The activity in the foreground, kept by the lifecycle callbacks that [b] registers. */
    var currentActivity: Activity? = null

    /** Registers (or, with register false, drops) the push token. */
    fun g0(token: String, register: Boolean) {
        pushToken = if (register) token else null
    }

    /** Updates the profile with profile's entries. */
    fun i0(profile: Map<String, Any>) = this.profile.putAll(profile)

    /** Pushes a profile: its entries update the profile. */
    fun a0(profile: Map<String, Any>) = i0(profile)

    /** Records an event without properties. */
    fun e0(event: String) {
        events.add(event to emptyMap())
    }

    fun pushChargedEvent(chargeDetails: HashMap<String, Any>, items: ArrayList<HashMap<String, Any>>) {
        chargedEvents.add(chargeDetails to items)
    }

    /** Enables or disables device network-info reporting. */
    fun q(enabled: Boolean) {
        deviceNetworkInfoReporting = enabled
    }

    /** Takes the extras of a notification the user opened. */
    fun h0(extras: Bundle?) {
        notificationExtras.add(extras)
    }

    /** What CleverTap tells of a push payload: [a] is true when it comes from CleverTap. */
    class NotificationInfo(val a: Boolean)

    companion object {
        /** The key that marks a push payload as CleverTap's. */
        const val PUSH_MARKER = "ct_push"
        const val TITLE_KEY = "ct_title"
        const val MESSAGE_KEY = "ct_message"
        const val CHANNEL_KEY = "ct_channel"
        private const val DEFAULT_CHANNEL = "ct_default"

        var debugLevel = 0
            private set

        /** The handler set with [l0], which renders push templates. */
        var notificationHandler: d_2? = null
            private set

        private var instance: CleverTapAPI? = null

        /** The process's instance, made for its application on first use. */
        fun getDefaultInstance(context: Context): CleverTapAPI? {
            val application = context.applicationContext
            return instance?.takeIf { it.context === application }
                ?: CleverTapAPI(application).also { instance = it }
        }

        fun setDebugLevel(level: Int) {
            debugLevel = level
        }

        fun createNotificationChannel(context: Context, channelId: String?, channelName: CharSequence?,
                                      channelDescription: String?, importance: Int, showBadge: Boolean) {
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelDescription
            channel.setShowBadge(showBadge)
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }

        /** Sets the notification handler. */
        fun l0(handler: d_2) {
            notificationHandler = handler
        }

        /** Tells whether extras are a CleverTap push payload. */
        fun G(extras: Bundle) = NotificationInfo(extras.containsKey(PUSH_MARKER))

        /** Renders extras as a standard notification, on their channel or on a default one. */
        fun k(context: Context, extras: Bundle) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            val channelId = extras.getString(CHANNEL_KEY) ?: DEFAULT_CHANNEL
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
            }
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(extras.getString(TITLE_KEY))
                .setContentText(extras.getString(MESSAGE_KEY))
                .setAutoCancel(true)
                .build()
            manager.notify(System.identityHashCode(extras), notification)
        }
    }
}
