/*
 * Hosts the Flutter UI and links it to native Android features over several method channels:
 * deep-link retrieval and push, clearing app data, checking whether a package is installed and
 * enabled, sharing a coupon, and starting UPI payments. Deep links from VIEW intents or
 * notification extras are normalized by parseDeepLink into the shared deepLink field. Flutter
 * either pulls that field once with getDeepLink or receives the link pushed through
 * dispatchDeepLink. UPI payments keep the channel result in pendingResult until onActivityResult
 * reports the outcome.
 */
package com.vallelia.b2bfnl.ajioBusiness

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import apps.PackageInfoChannel
import coupon.PermissionHelper
import coupon.ShareHelper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import upi.UpiPaymentHelper

class MainActivity : FlutterActivity() {
    /**
     * Holds the reply for the latest doUpiPayment call so onActivityResult can complete it, and
     * each new payment call overwrites it.
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Last parsed deep link with the scheme prefix removed; getDeepLink consumes it by resetting
     * it to null.
     */
    private var deepLink: String? = null
    /**
     * Assigned in configureFlutterEngine, and dispatchDeepLink pushes links through it, so it must
     * be set before any dispatch.
     */
    lateinit var deeplinkMethodChannel : MethodChannel

    private val toastChannelName = "toast.flutter.io/toast"
    private val clearDataChannelName = "com.vallelia.b2bfnl.ajiobusiness/cleardata"

    /** UPI Payment Method Call - Constants **/
    private val upiPaymentChannelName = "com.vallelia.b2bfnl.ajiobusiness/upiPayment"
    private val getUpiAppListMethod = "getUPIAppList"
    private val doUpiPaymentMethod = "doUpiPayment"
    /**
     * Passed to startPayment and matched in onActivityResult to recognize the payment app's reply.
     */
    private val upiRequestCode = 1
    /**End**/

    /** App Availability Method Call - Constants **/
    private val appAvailabilityChannelName = "com.vallelia.b2bfnl.ajiobusiness/appAvailability"
    private val appAvailabilityMethod = "appAvailability"
    private val appIdArgument = "appId"
    /** End **/

    /** Share Coupon - Constants **/
    private val shareCouponChannelName = "com.vallelia.b2bfnl.ajiobusiness/shareCoupon"
    /** End **/

    private val upiPaymentHelper = UpiPaymentHelper(this)
    private val logTag = "MainActivity"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        // Pull side of deep-link delivery, where Flutter asks for the pending link and receives it
        // only once.
        val flutterMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter_deeplink_channel")
        flutterMethodChannel.setMethodCallHandler { call, result ->
            if (call.method == "getDeepLink") {
                Log.i(
                    flutterMethodChannel.javaClass.name,
                    "Method call for getDeepLink : $deepLink"
                )
                val deeplink = deepLink
                if (deeplink != null) {
                    result.success(deeplink)
                    // Cleared after delivery so a second getDeepLink returns the empty string
                    // instead of replaying the same link.
                    deepLink = null
                } else {
                    // An empty string, not null, tells Flutter that no link is pending.
                    result.success("")
                }
            }
        }


        // Stored before the intent is handled below, because handleIntentExtras may dispatch
        // through this channel right away.
        deeplinkMethodChannel = flutterMethodChannel

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, clearDataChannelName).setMethodCallHandler { call, result ->
            if (call.method == "clearData") {
                val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                result.success(activityManager.clearApplicationUserData())
            }
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, appAvailabilityChannelName).setMethodCallHandler { call, result ->
            if (call.method == appAvailabilityMethod) {
                // A missing appId argument throws here, inside the handler.
                val appId = call.argument<String>(appIdArgument)!!
                val available = isAppEnabled(appId)
                result.success(available)
            }
        }.also {
            PackageInfoChannel().register(flutterEngine.dartExecutor.binaryMessenger, packageName, packageManager)
        }

        // VIEW intents only store the link for Flutter to pull, while notification extras go
        // through handleIntentExtras, which also pushes the link.
        if (intent.action == Intent.ACTION_VIEW) {
            Log.d("Deeplink ", "on action view")
            this.parseDeepLink(intent.dataString)
        } else {
            handleIntentExtras(intent)
        }

        this.setupShareCouponChannel(flutterEngine.dartExecutor.binaryMessenger)
        this.setupUpiPaymentChannel(flutterEngine.dartExecutor.binaryMessenger)
    }

    fun isAppEnabled(packageName: String): Boolean {
        val info: ApplicationInfo?
        try {
            info = this.packageManager.getApplicationInfo(packageName, 0)
            // Installed but disabled packages report false.
            val enabled = info != null && info.enabled
            Log.d("AppAvailability", " $enabled")
            return enabled
        } catch (e: Exception) {
            return false
        }
    }

    fun dispatchDeepLink(deeplink: String?) {
        val arguments: MutableMap<String, Any?> = HashMap<String, Any?>()
        // A null link sends nothing; otherwise Flutter's deeplink method receives a map with the
        // single key deeplink.
        if (deeplink != null) {
            arguments["deeplink"] = deeplink
            Log.i(
                MainActivity::class.java.name,
                "dispatching DeepLink : $deeplink"
            )
            deeplinkMethodChannel?.invokeMethod("deeplink", arguments)
        }
    }

    fun handleIntentExtras(intent: Intent?){
        val extras: Bundle? = intent?.extras
        if(extras!= null) {
            for (key in extras.keySet()) {
                Log.i(
                    MainActivity::class.java.name,
                    "Notification ::: Key = " + key + ", value = " + extras[key]
                )
            }
            // A notification carrying actionId is only logged, and the deeplink_url extra is read
            // only when actionId is absent.
            val actionId = extras.getString("actionId")
            if (actionId != null) {
                Log.d("ACTION_ID", actionId)
            } else {
                val deeplinkUrl = extras.getString("deeplink_url")
                Log.i(
                    MainActivity::class.java.name,
                    "Notification ::: deeplinkurl = $deepLink"
                )
                // Parsed into deepLink and pushed at once, so the link is both pending for
                // getDeepLink and sent to Flutter.
                parseDeepLink(deeplinkUrl)
                this.dispatchDeepLink(this.deepLink)
            }
        }
    }

    fun setupShareCouponChannel(flutterView: BinaryMessenger) {
        MethodChannel(
            flutterView,
            shareCouponChannelName
        ).setMethodCallHandler { call, result ->
            val url = call.argument<String>("url")!!
            val description = call.argument<String>("description")!!
            Log.d("Share ", "url : $url , desc : $description")
            if (url.isNotEmpty()) {
                // Below API 31 the storage read and write permissions are checked before sharing;
                // from API 31 on, sharing proceeds without the check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    val permissions = arrayOf<String>(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
                    Log.d("Share ", "check perm")
                    if (PermissionHelper.hasAllPermissions(this, permissions)) {
                        Log.d("Share ", "has perm")
                        ShareHelper.shareCoupon(url, description, this)
                    } else {
                        Log.d("Share ", "request perm")
                        // When permissions are missing, only the request is made and the coupon is
                        // not shared in this call.
                        PermissionHelper.requestPermissions(
                            this,
                            permissions,
                            "Grant file permission to share the coupon"
                        )
                    }
                } else {
                    ShareHelper.shareCoupon(url, description, this)
                }
            } else {
                Toast.makeText(this, "Coupon url is invalid", Toast.LENGTH_SHORT).show()
            }
            // The Flutter call always completes with null, whether the coupon was shared,
            // permissions were requested or the url was empty.
            result.success(null)
        }
    }


    fun setupUpiPaymentChannel(flutterView: BinaryMessenger) {
        MethodChannel(
            flutterView,
            upiPaymentChannelName
        ).setMethodCallHandler { call, result ->
            if (call.method == getUpiAppListMethod){
                result.success(upiPaymentHelper.getUpiAppList())
            }
            else if (call.method == doUpiPaymentMethod) {
                // Saved before starting so the reply can be completed later from onActivityResult.
                pendingResult = result
                val data = call.argument<String>("uri")!!
                val upiAppName = call.argument<String>("upiAppname")!!
                val success = upiPaymentHelper.startPayment(data, upiAppName, upiRequestCode)
                // When the payment app could not be started, the call completes immediately with
                // false; otherwise it stays open until onActivityResult.
                if (!success) {
                    result.success(false)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only replies carrying upiRequestCode are treated as UPI results, and other request codes
        // go only to super.
        if (requestCode == this.upiRequestCode) {
            Log.d(this.logTag, "UPI Payment Result")
            if (resultCode == Activity.RESULT_OK) {
                Log.d(this.logTag, data.toString())
                Log.d(this.logTag, data?.dataString.toString())
                Log.d(this.logTag, data?.extras?.keySet()?.map { "$it: ${data.extras?.get(it)}" }?.joinToString().toString())
                Log.d(this.logTag, data?.extras.toString())

                // Success needs RESULT_OK and a Status extra equal to SUCCESS ignoring case:
                // Status "success" gives true, while Status "FAILURE", no Status or no extras all
                // give false.
                var isPaymentFailed = data?.extras?.getString("Status")?.equals("SUCCESS", true) != true
                if(isPaymentFailed){
                    pendingResult?.success(false)
                    Log.d(this.logTag, "UPI Payment Failure")
                }
                else{
                    pendingResult?.success(true)
                    Log.d(this.logTag, "UPI Payment Success")
                }
            } else {
                // Any non-OK result code, such as the user backing out, completes the payment call
                // with false.
                pendingResult?.success(false)
                Log.d(this.logTag, "UPI Payment Cancelled")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MainActivity ", "on create")
        // Same split as in configureFlutterEngine: VIEW intents only store the link, and other
        // intents go through the extras path.
        if (intent.action == Intent.ACTION_VIEW) {
            Log.d("Deeplink ", "on action view on create")
            this.parseDeepLink(intent.dataString)
        } else {
            handleIntentExtras(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        Log.d("Deeplink ", "on new intent")
        try {
            // Reports the notification click to the push analytics SDK; any failure, including a
            // null default instance, is printed and ignored so deep-link handling still runs.
            val clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this)!!
            clevertapInstance.pushNotificationClickedEvent(intent.extras)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (intent.action == Intent.ACTION_VIEW) {
            // Unlike the launch path, a VIEW intent arriving while the activity runs is both
            // stored and pushed to Flutter immediately.
            this.parseDeepLink(intent.dataString)
            this.dispatchDeepLink(this.deepLink)
        } else {
            handleIntentExtras(intent)
        }
        super.onNewIntent(intent)
    }

    private fun parseDeepLink(link: String?) {
        this.deepLink = link
        if (this.deepLink != null && this.deepLink!!.startsWith("ajiobusiness://")) {
            deepLink = deepLink!!.substring(15)
        }
        Log.d("Deeplink ", "deeplink parsed : $deepLink")
    }
}
