package com.vallelia.b2b.flutter_clevertap

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper.getMainLooper
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.j_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.vallelia.b2bfnl.ajioBusiness.launchMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val application = RuntimeEnvironment.getApplication()
    private val cleverTap = CleverTapAPI.getDefaultInstance(application)!!

    @Test
    fun appStartRegistersLifecycleHandlerAndToken() {
        assertEquals(MyApplication::class.java, application.javaClass)
        shadowOf(getMainLooper()).idle()
        assertEquals(FirebaseMessaging.getInstance().token.result, cleverTap.pushToken)
        val activity = launchMainActivity().get()
        assertSame(activity, cleverTap.currentActivity)
    }

    @Test
    fun pushMessagesAreRenderedByKind() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val handler = CleverTapAPI.notificationHandler!!
        val notifications = shadowOf(application.getSystemService(NotificationManager::class.java))
        val handled = handler.handled.size

        service.onMessageReceived(RemoteMessage(mapOf(CleverTapAPI.PUSH_MARKER to "1", j_2.TEMPLATE_MARKER to "carousel")))
        assertEquals(handled + 1, handler.handled.size)
        assertEquals("carousel", handler.handled.last().getString(j_2.TEMPLATE_MARKER))

        service.onMessageReceived(RemoteMessage(mapOf(CleverTapAPI.PUSH_MARKER to "1", CleverTapAPI.TITLE_KEY to "Sale")))
        assertEquals(handled + 1, handler.handled.size)
        val titles = notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() }
        assertTrue(titles.toString(), "Sale" in titles)

        val shown = notifications.size()
        service.onMessageReceived(RemoteMessage(mapOf(CleverTapAPI.TITLE_KEY to "Not ours")))
        service.onMessageReceived(RemoteMessage(emptyMap()))
        assertEquals(shown, notifications.size())
        assertEquals(handled + 1, handler.handled.size)
    }

    @Test
    fun newTokenIsRegisteredUnlessBlank() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-2")
        assertEquals("token-2", cleverTap.pushToken)
        service.onNewToken(" ")
        assertEquals("token-2", cleverTap.pushToken)
    }
}
