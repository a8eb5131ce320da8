package com.vallelia.b2bfnl.ajioBusiness

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpiPaymentTest {
    private val channel = CHANNEL_PREFIX + "upiPayment"
    private val payLink = "upi://pay?pa=shop@bank&am=10.00"
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        activity = launchMainActivity().get()
        for ((name, pkg) in listOf("BHIM" to "in.test.bhim", "PayApp" to "in.test.payapp")) {
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")),
                ResolveInfo().apply {
                    // nonLocalizedLabel is what loadLabel returns, the name the channel uses to
                    // pick the app.
                    nonLocalizedLabel = name
                    activityInfo = ActivityInfo().apply {
                        packageName = pkg
                        this.name = "$pkg.PayActivity"
                        applicationInfo = ApplicationInfo().apply { packageName = pkg }
                    }
                })
        }
    }

    private fun pay(app: String) = activity.dart.send(channel, "doUpiPayment", mapOf("uri" to payLink, "upiAppname" to app))

    @Test
    fun listsTheInstalledUpiApps() {
        assertEquals(listOf("BHIM", "PayApp"), activity.dart.send(channel, "getUPIAppList").value)
    }

    @Test
    fun paymentIsAnsweredByTheActivityResult() {
        // Only RESULT_OK with Status SUCCESS counts as paid: no Status, a lower-case failure, or a
        // cancel with no data all answer false.
        val results = listOf(
            Intent().putExtra("Status", "SUCCESS") to true,
            Intent() to false,
            Intent().putExtra("Status", "failure") to false,
            null to false)
        for ((data, paid) in results) {
            val reply = pay("PayApp")
            // Nothing is answered until the activity result comes back.
            assertFalse(reply.answered)
            val started = shadowOf(activity).nextStartedActivityForResult
            // Payments use request code 1.
            assertEquals(1, started.requestCode)
            assertEquals("in.test.payapp", started.intent.component!!.packageName)
            assertEquals(payLink, started.intent.dataString)
            shadowOf(activity).receiveResult(started.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
            assertEquals(paid, reply.value)
        }
    }

    @Test
    fun anAppThatIsNotInstalledAnswersFalseAtOnce() {
        // No app has that name, so the answer is false at once and no activity is started.
        assertEquals(false, pay("NoSuchApp").value)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
