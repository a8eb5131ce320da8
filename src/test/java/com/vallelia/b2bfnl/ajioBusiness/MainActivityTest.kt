/*
 * Checks MainActivity's method channels and deep-link handling through the Dart executor of a
 * newly launched activity. Calls sent to the activity come back as reply values, and calls the
 * activity makes to Dart are read with invoked.
 */
package com.vallelia.b2bfnl.ajioBusiness

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import com.clevertap.android.sdk.CleverTapAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val deepLinkChannel = "flutter_deeplink_channel"

    @Test
    fun launchOpensEveryChannel() {
        val dart = launchMainActivity().get().dart
        // Uses containsAll, so channels beyond these don't fail the test.
        val expected = listOf("cleardata", "appAvailability", "packageInfo", "shareCoupon", "upiPayment")
            .map { CHANNEL_PREFIX + it } + listOf(deepLinkChannel, "clevertap_flutter")
        assertTrue(dart.channels.toString(), dart.channels.containsAll(expected))
    }

    @Test
    fun viewLinkIsAnsweredOnceAndNewLinksAreDispatched() {
        // Needs its own CleverTap state, because the notification click below is counted by
        // CleverTap.
        freshCleverTap()
        val controller = launchMainActivity(Intent(Intent.ACTION_VIEW, Uri.parse("ajiobusiness://offers/12")))
        val dart = controller.get().dart
        // The first getDeepLink answers the launch link without its scheme, offers/12; the second
        // gets an empty string, so the link is handed out once.
        assertEquals("offers/12", dart.send(deepLinkChannel, "getDeepLink").value)
        assertEquals("", dart.send(deepLinkChannel, "getDeepLink").value)

        // A later intent is pushed to Dart at once, as a map under deeplink; its wzrk_pn and
        // wzrk_id extras make CleverTap count Notification Clicked.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("ajiobusiness://cart")).putExtra("wzrk_pn", "true").putExtra("wzrk_id", "winter"))
        assertEquals(mapOf("deeplink" to "cart"), dart.invoked(deepLinkChannel).last().arguments)
        val cleverTap = CleverTapAPI.getDefaultInstance(controller.get())!!
        assertTrue(awaitCleverTap { cleverTap.getCount("Notification Clicked") == 1 })
    }

    @Test
    fun notificationExtrasDispatchTheirDeepLink() {
        // An explicit intent that carries the link in the deeplink_url extra rather than as data.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("deeplink_url", "ajiobusiness://orders")
        val dart = launchMainActivity(intent).get().dart
        assertEquals(mapOf("deeplink" to "orders"), dart.invoked(deepLinkChannel).last().arguments)
        // Here the link is both pushed to Dart and kept for getDeepLink.
        assertEquals("orders", dart.send(deepLinkChannel, "getDeepLink").value)
    }

    @Test
    fun clearDataClearsTheUserData() {
        val activity = launchMainActivity().get()
        assertEquals(true, activity.dart.send(CHANNEL_PREFIX + "cleardata", "clearData").value)
        assertTrue(shadowOf(activity.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
    }

    @Test
    fun onlyAnInstalledEnabledAppIsAvailable() {
        val activity = launchMainActivity().get()
        // Installs one enabled and one disabled package; the third id is never installed.
        for ((name, enabled) in listOf("com.test.enabled" to true, "com.test.disabled" to false)) {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; this.enabled = enabled }
            })
        }
        fun available(appId: String) =
            activity.dart.send(CHANNEL_PREFIX + "appAvailability", "appAvailability", mapOf("appId" to appId)).value
        assertEquals(true, available("com.test.enabled"))
        assertEquals(false, available("com.test.disabled"))
        assertEquals(false, available("com.test.unknown"))
    }

    @Test
    fun packageInfoAnswersTheManifestsVersion() {
        val reply = launchMainActivity().get().dart.send(CHANNEL_PREFIX + "packageInfo", "getPackageInfo")
        // The values come from the test manifest, and versionCode is a Long.
        assertEquals(mapOf("packageName" to "com.vallelia.b2bfnl.ajioBusiness", "versionName" to "1.0.0", "versionCode" to 1L),
            reply.value)
    }
}
