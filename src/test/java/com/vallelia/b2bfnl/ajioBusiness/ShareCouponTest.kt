/*
 * Checks the shareCoupon channel under Robolectric. The coupon image is queued with
 * DownloadManager while a progress dialog shows, and on success it is shared through the app's
 * FileProvider with a SEND intent. Tests finish a download by setting the request's status on the
 * shadow and idling the main looper, which lets the activity's completion handling run. A failed
 * download, a timeout, an empty url and missing storage permissions below Android S each get a
 * test.
 */
package com.vallelia.b2bfnl.ajioBusiness

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper.getMainLooper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareCouponTest {
    private val url = "https://shop.test/c/offer.png"
    private lateinit var activity: MainActivity
    private lateinit var downloads: DownloadManager

    @Before
    fun setUp() {
        // a device's layout: Pictures lies on external storage, which the provider's paths name
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        activity = launchMainActivity().get()
        downloads = activity.getSystemService(DownloadManager::class.java)!!
    }

    private fun share(url: String) =
        activity.dart.send(CHANNEL_PREFIX + "shareCoupon", "shareCoupon", mapOf("url" to url, "description" to "Flat 20% off"))

    /**
     * The tests count on the first request getting id 0 and the next id 1.
     */
    private fun finishDownload(id: Long, status: Int) {
        shadowOf(shadowOf(downloads).getRequest(id)).status = status
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun downloadedCouponIsSharedThroughTheFileProvider() {
        share(url)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val request = shadowOf(shadowOf(downloads).getRequest(0))
        // The title is the url's last path segment.
        assertEquals("offer.png", request.title)
        // The file is saved under Pictures/Coupons with a name starting JPEG_.
        assertTrue(request.destination.path, request.destination.path!!.contains("/Pictures/Coupons/JPEG_"))

        finishDownload(0, DownloadManager.STATUS_SUCCESSFUL)
        assertFalse(dialog.isShowing)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("Flat 20% off", sent.getStringExtra(Intent.EXTRA_TEXT))
        val stream = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", stream.scheme)
        // The stream is a content uri under the app provider's authority, which the receiver may
        // read because of the grant flag.
        assertEquals("com.vallelia.b2bfnl.ajioBusiness.versionprovider", stream.authority)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun couponUrlsWithAQueryOrNoExtensionAreDownloaded() {
        share("$url?w=200")
        share("https://shop.test/c/offer")
        assertEquals(2, shadowOf(downloads).requestCount)
        // With ?w=200 the file still ends in .png, so the extension comes from the path without
        // the query.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).destination.path!!.endsWith(".png"))
    }

    @Test
    fun emptyUrlIsRefused() {
        share("")
        // An empty url is refused with a toast before any download is queued.
        assertEquals("Coupon url is invalid", ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(downloads).requestCount)
    }

    @Test
    fun failedAndTimedOutDownloadsReportFailure() {
        share(url)
        finishDownload(0, DownloadManager.STATUS_FAILED)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Failed to load the coupon", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        share(url)
        val id = 1L
        // Idling eleven seconds runs past the download's time limit: the dialog closes, the
        // request is removed and nothing is shared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Failed to load the coupon", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(downloads).getRequest(id))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun belowAndroidSStoragePermissionsComeFirst() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is set by reflection and restored in finally for
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            share(url)
            // Without permissions no dialog shows at first: the share asks for write, then read
            // storage.
            assertNull(ShadowDialog.getLatestDialog())
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())

            // Once a rationale is due, the next share shows a dialog instead of asking; only its
            // positive button asks again.
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
            share(url)
            val rationale = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(rationale.isShowing)
            assertSame(asked, shadowOf(activity).lastRequestedPermission)
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(getMainLooper()).idle()
            assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
            // No download is queued while permissions are missing.
            assertEquals(0, shadowOf(downloads).requestCount)

            // With both permissions granted, share goes straight to the download.
            shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
            share(url)
            assertEquals(1, shadowOf(downloads).requestCount)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
