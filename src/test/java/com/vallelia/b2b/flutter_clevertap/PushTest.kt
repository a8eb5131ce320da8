/*
 * Checks the push side of the app under Robolectric. It tests that MyApplication sets up
 * CleverTap's lifecycle handling and the Firebase token at start, that MyFirebaseMessagingService
 * shows CleverTap pushes and ignores other messages, and that a new token reaches CleverTap unless
 * it is blank. The init block clears CleverTap's instances before the cleverTap property is read,
 * so each test gets a default instance bound to its own application. The order of these two
 * initializers matters.
 */
package com.vallelia.b2b.flutter_clevertap

import android.app.Notification
import android.app.NotificationManager
import com.clevertap.android.pushtemplates.PushTemplateNotificationHandler
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.CoreMetaData
import com.clevertap.android.sdk.pushnotification.PushConstants
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.vallelia.b2bfnl.ajioBusiness.CLEVERTAP_ACCOUNT
import com.vallelia.b2bfnl.ajioBusiness.awaitCleverTap
import com.vallelia.b2bfnl.ajioBusiness.launchMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    init {
        // CleverTap keeps its instances for the process: this test's application gets one of its own
        CleverTapAPI.setInstances(null)
    }

    private val cleverTap = CleverTapAPI.getDefaultInstance(application)!!

    private fun pushToken() = cleverTap.getDevicePushToken(PushConstants.PushType.FCM)

    /** Waits for the token that the app registers at start. */
    private fun startToken() = awaitCleverTap { pushToken() == FirebaseMessaging.getInstance().token.result }

    @Test
    fun appStartRegistersLifecycleHandlerAndToken() {
        // Robolectric builds the application class named in the manifest, so this shows that
        // MyApplication is that class.
        assertEquals(MyApplication::class.java, application.javaClass)
        assertTrue(startToken())
        // CleverTap registers its callbacks once a process, with the first test's application
        ActivityLifecycleCallback.registered = false
        // With the flag cleared, a second onCreate registers the callbacks with this application,
        // so the launched activity becomes CleverTap's current activity.
        application.onCreate()
        val activity = launchMainActivity().get()
        assertSame(activity, CoreMetaData.getCurrentActivity())
    }

    @Test
    fun pushMessagesAreRenderedByKind() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val handler = CleverTapAPI.getNotificationHandler() as PushTemplateNotificationHandler
        val notifications = shadowOf(application.getSystemService(NotificationManager::class.java))
        fun titles() = notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() }
        CleverTapAPI.createNotificationChannel(application, "offers", "Offers", "Deals", NotificationManager.IMPORTANCE_DEFAULT, true)
        val message = mapOf("wzrk_acct_id" to CLEVERTAP_ACCOUNT, "wzrk_cid" to "offers", "nm" to "Half price")

        // Of these three messages, only the one marked wzrk_pn may show: the titles must be
        // exactly [Sale].
        service.onMessageReceived(RemoteMessage(message + ("nt" to "Not ours")))
        service.onMessageReceived(RemoteMessage(emptyMap()))
        service.onMessageReceived(RemoteMessage(message + mapOf("wzrk_pn" to "true", "nt" to "Sale")))
        assertTrue(titles().toString(), awaitCleverTap { titles() == listOf("Sale") })

        // A payload with pt_id goes to the push-template handler, which must still lead to a shown
        // notification.
        service.onMessageReceived(RemoteMessage(message + mapOf("wzrk_pn" to "true", "nt" to "Carousel", "pt_id" to "pt_carousel")))
        assertTrue(titles().toString(), awaitCleverTap { "Carousel" in titles() })
        // Only the template message reached the handler; the plain one did not.
        assertEquals(listOf("pt_carousel"), handler.handled.map { it.getString("pt_id") })
    }

    @Test
    fun newTokenIsRegisteredUnlessBlank() {
        // Waits for the start token first, so a late start-up registration can't overwrite
        // token-2.
        assertTrue(startToken())
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("token-2")
        assertTrue(awaitCleverTap { pushToken() == "token-2" })
        service.onNewToken(" ")
        // A blank token must change nothing: the check for any other token stays false through all
        // ten tries, about one second.
        assertFalse(awaitCleverTap(10) { pushToken() != "token-2" })
    }
}
