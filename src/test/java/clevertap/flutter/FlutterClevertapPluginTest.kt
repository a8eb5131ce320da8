/*
 * Drives the clevertap_flutter method channel of a launched MainActivity under Robolectric and
 * checks the effect in the CleverTap SDK. setUp gives each test a fresh CleverTap instance and
 * waits for the token registered at start. It then swaps in a stale token and only then sends
 * initialise, so a test can see initialise register the Firebase token again. CleverTap works off
 * the main thread, so checks poll with awaitCleverTap rather than asserting at once.
 */
package clevertap.flutter

import android.app.NotificationChannel
import android.app.NotificationManager
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.StorageHelper
import com.clevertap.android.sdk.pushnotification.PushConstants
import com.google.firebase.messaging.FirebaseMessaging
import com.vallelia.b2bfnl.ajioBusiness.CLEVERTAP_ACCOUNT
import com.vallelia.b2bfnl.ajioBusiness.MainActivity
import com.vallelia.b2bfnl.ajioBusiness.awaitCleverTap
import com.vallelia.b2bfnl.ajioBusiness.dart
import com.vallelia.b2bfnl.ajioBusiness.freshCleverTap
import com.vallelia.b2bfnl.ajioBusiness.launchMainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterClevertapPluginTest {
    private val channel = "clevertap_flutter"
    private lateinit var activity: MainActivity
    private lateinit var cleverTap: CleverTapAPI
    private lateinit var initialised: DartExecutor.Reply

    @Before
    fun setUp() {
        // Must run before the launch, so the activity's CleverTap calls land in a new instance
        // with its callbacks on this test's application.
        freshCleverTap()
        activity = launchMainActivity().get()
        cleverTap = CleverTapAPI.getDefaultInstance(activity)!!
        // the app registers the token at start: a stale one stands in its place until initialise
        assertTrue(awaitCleverTap { pushToken() == firebaseToken })
        cleverTap.pushFcmRegistrationId("stale", true)
        assertTrue(awaitCleverTap { pushToken() == "stale" })
        // The reply is kept so that initialiseRegistersThePushToken can check it answered true.
        initialised = send("initialise")
    }

    /**
     * A property initializer, so it runs when the test instance is made, before setUp reads it.
     */
    private val firebaseToken = FirebaseMessaging.getInstance().token.result

    private fun pushToken() = cleverTap.getDevicePushToken(PushConstants.PushType.FCM)

    /**
     * The returned reply carries the value, the error code, notImplemented and whether an answer
     * came.
     */
    private fun send(method: String, arguments: Any? = null) = activity.dart.send(channel, method, arguments)

    private fun webviewEvent(event: String) = send("webviewEvent", event)

    @Test
    fun initialiseRegistersThePushToken() {
        // Passes once initialise has replaced the stale token with the Firebase one.
        assertTrue(awaitCleverTap { pushToken() == firebaseToken })
        assertEquals(true, initialised.value)
    }

    @Test
    fun methodsReachCleverTap() {
        // pushEvent takes the event name under the key argument.
        assertEquals(true, send("pushEvent", mapOf("argument" to "Viewed Cart")).value)
        assertTrue(awaitCleverTap { cleverTap.getCount("Viewed Cart") == 1 })
        assertEquals(true, send("setDebugLogLevel", 3).value)
        assertEquals(3, CleverTapAPI.getDebugLevel())
        assertEquals(true, send("enableDeviceNetworkInfoReporting", true).value)
        // The flag is read from CleverTap's own preferences, keyed by the manifest's account id.
        assertTrue(StorageHelper.getPreferences(activity).getBoolean("NetworkInfo:$CLEVERTAP_ACCOUNT", false))
        // An unknown method name gets notImplemented, not an error.
        assertTrue(send("noSuchMethod").notImplemented)
    }

    @Test
    fun updateProfileCarriesPushOptOut() {
        // push_opt_out must follow whether notifications can show: first the app-wide switch,
        // then, with that on, the importance of the offers channel.
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // Each update sends only Name, so push_opt_out must be added by the plugin; Name has to
        // arrive as well.
        fun optOut(expected: Boolean) {
            assertEquals(true, send("updateProfile", mapOf("Name" to "Asha")).value)
            assertTrue(awaitCleverTap { cleverTap.getProperty("push_opt_out") == expected })
            assertEquals("Asha", cleverTap.getProperty("Name"))
        }
        notifications.setNotificationsEnabled(false)
        optOut(true)
        notifications.setNotificationsEnabled(true)
        optOut(false)

        val created = send("createNotificationChannel", mapOf("channelId" to "offers", "channelName" to "Offers", "channelDescription" to "Deals"))
        assertEquals(true, created.value)
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        assertTrue(awaitCleverTap { manager.getNotificationChannel("offers")?.importance == NotificationManager.IMPORTANCE_MAX })
        optOut(false)
        // Recreated at IMPORTANCE_NONE, the channel makes the next update report opt-out, even
        // though notifications stay enabled app-wide.
        manager.deleteNotificationChannel("offers")
        manager.createNotificationChannel(NotificationChannel("offers", "Offers", NotificationManager.IMPORTANCE_NONE))
        optOut(true)
    }

    @Test
    fun webviewEventsRecordEvents() {
        webviewEvent("""{"action":"recordEventWithProps","event":"Product Viewed","properties":{"id":"p1"}}""")
        assertTrue(awaitCleverTap { cleverTap.getCount("Product Viewed") == 1 })

        // Charged, with a nested Items list, must also be recorded and answer true.
        val reply = webviewEvent("""{"action":"recordEventWithProps","event":"Charged","properties":{"Amount":10,"Items":[{"sku":"s1"}]}}""")
        assertEquals(true, reply.value)
        assertTrue(awaitCleverTap { cleverTap.getCount("Charged") == 1 })
    }

    @Test
    fun webviewEventsChangeTheProfile() {
        // After these five steps the property must be exactly ["l","xl"]: s, given twice, is gone
        // after one removal, and m goes with the last.
        webviewEvent("""{"action":"profileSetMultiValues","key":"Sizes","value":["s","m"]}""")
        webviewEvent("""{"action":"profileAddMultiValue","key":"Sizes","value":"l"}""")
        webviewEvent("""{"action":"profileAddMultiValues","key":"Sizes","value":["xl","s"]}""")
        webviewEvent("""{"action":"profileRemoveMultiValue","key":"Sizes","value":"s"}""")
        webviewEvent("""{"action":"profileRemoveMultiValues","key":"Sizes","value":["m"]}""")
        assertTrue(awaitCleverTap { cleverTap.getProperty("Sizes")?.toString() == """["l","xl"]""" })

        webviewEvent("""{"action":"profilePush","properties":{"City":"Pune"}}""")
        assertTrue(awaitCleverTap { cleverTap.getProperty("City") == "Pune" })
        assertEquals(false, cleverTap.getProperty("push_opt_out"))
        webviewEvent("""{"action":"profileRemoveValueForKey","key":"City"}""")
        assertTrue(awaitCleverTap { cleverTap.getProperty("City") == null })
    }

    @Test
    fun badWebviewEventsAnswerAnError() {
        // Three kinds of bad input: text that isn't JSON, an object with no action, and
        // profileAddMultiValue with no value.
        for (event in listOf("not json", """{"event":"x"}""", """{"action":"profileAddMultiValue","key":"Sizes"}""")) {
            val reply = webviewEvent(event)
            // The event is passed as the assertion message, so a failure shows which input got no
            // parse error.
            assertTrue(event, reply.errorCode!!.startsWith("Unable to Parse event to json"))
        }
    }
}
