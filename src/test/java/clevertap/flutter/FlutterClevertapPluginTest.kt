package clevertap.flutter

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Looper.getMainLooper
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.FirebaseMessaging
import com.vallelia.b2bfnl.ajioBusiness.MainActivity
import com.vallelia.b2bfnl.ajioBusiness.dart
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
        activity = launchMainActivity().get()
        cleverTap = CleverTapAPI.getDefaultInstance(activity)!!
        cleverTap.g0("", false)
        initialised = send("initialise")
        shadowOf(getMainLooper()).idle()
    }

    private fun send(method: String, arguments: Any? = null) = activity.dart.send(channel, method, arguments)

    private fun webviewEvent(event: String) = send("webviewEvent", event)

    @Test
    fun initialiseRegistersThePushToken() {
        assertEquals(FirebaseMessaging.getInstance().token.result, cleverTap.pushToken)
        assertEquals(true, initialised.value)
    }

    @Test
    fun methodsReachCleverTap() {
        assertEquals(true, send("pushEvent", mapOf("argument" to "Viewed Cart")).value)
        assertEquals("Viewed Cart" to emptyMap<String, Any>(), cleverTap.events.last())
        assertEquals(true, send("setDebugLogLevel", 3).value)
        assertEquals(3, CleverTapAPI.debugLevel)
        assertEquals(true, send("enableDeviceNetworkInfoReporting", true).value)
        assertTrue(cleverTap.deviceNetworkInfoReporting)
        assertTrue(send("noSuchMethod").notImplemented)
    }

    @Test
    fun updateProfileCarriesPushOptOut() {
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        fun optOut(): Any? {
            assertEquals(true, send("updateProfile", mapOf("Name" to "Asha")).value)
            assertEquals("Asha", cleverTap.profile["Name"])
            return cleverTap.profile["push_opt_out"]
        }
        notifications.setNotificationsEnabled(false)
        assertEquals(true, optOut())
        notifications.setNotificationsEnabled(true)
        assertEquals(false, optOut())

        val created = send("createNotificationChannel", mapOf("channelId" to "offers", "channelName" to "Offers", "channelDescription" to "Deals"))
        assertEquals(true, created.value)
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationManager.IMPORTANCE_MAX, manager.getNotificationChannel("offers").importance)
        assertEquals(false, optOut())
        manager.deleteNotificationChannel("offers")
        manager.createNotificationChannel(NotificationChannel("offers", "Offers", NotificationManager.IMPORTANCE_NONE))
        assertEquals(true, optOut())
    }

    @Test
    fun webviewEventsRecordEvents() {
        webviewEvent("""{"action":"recordEventWithProps","event":"Product Viewed","properties":{"id":"p1"}}""")
        assertEquals("Product Viewed", cleverTap.events.last().first)
        assertEquals("p1", cleverTap.events.last().second["id"])

        val reply = webviewEvent("""{"action":"recordEventWithProps","event":"Charged","properties":{"Amount":10,"Items":[{"sku":"s1"}]}}""")
        assertEquals(true, reply.value)
        assertEquals(mapOf("Amount" to 10) to listOf(mapOf("sku" to "s1")), cleverTap.chargedEvents.last())
    }

    @Test
    fun webviewEventsChangeTheProfile() {
        webviewEvent("""{"action":"profileSetMultiValues","key":"Sizes","value":["S","M"]}""")
        webviewEvent("""{"action":"profileAddMultiValue","key":"Sizes","value":"L"}""")
        webviewEvent("""{"action":"profileAddMultiValues","key":"Sizes","value":["XL","S"]}""")
        webviewEvent("""{"action":"profileRemoveMultiValue","key":"Sizes","value":"S"}""")
        webviewEvent("""{"action":"profileRemoveMultiValues","key":"Sizes","value":["M"]}""")
        assertEquals(listOf("L", "XL"), cleverTap.profile["Sizes"])

        webviewEvent("""{"action":"profilePush","properties":{"City":"Pune"}}""")
        assertEquals("Pune", cleverTap.profile["City"])
        assertTrue(cleverTap.profile.containsKey("push_opt_out"))
        webviewEvent("""{"action":"profileRemoveValueForKey","key":"City"}""")
        assertTrue(!cleverTap.profile.containsKey("City"))
    }

    @Test
    fun badWebviewEventsAnswerAnError() {
        for (event in listOf("not json", """{"event":"x"}""", """{"action":"profileAddMultiValue","key":"Sizes"}""")) {
            val reply = webviewEvent(event)
            assertTrue(event, reply.errorCode!!.startsWith("Unable to Parse event to json"))
        }
    }
}
