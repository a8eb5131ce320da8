package upi

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri

/**
 * Finds the installed UPI apps and starts a payment in one of them. The activity is touched only
 * when a method is called, so the helper can be made before the activity is created.
 */
class UpiPaymentHelper(private val activity: Activity) {

    private fun upiApps(): List<ResolveInfo> {
        val upiIntent = Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"))
        return activity.packageManager.queryIntentActivities(upiIntent, 0)
    }

    private fun appName(app: ResolveInfo): String = app.loadLabel(activity.packageManager).toString()

    /**
     * The names of the installed apps that can pay a upi://pay link.
     */
    fun getUpiAppList(): List<String> = upiApps().map { appName(it) }

    /**
     * Opens uri in the UPI app named upiAppName for a result with requestCode. Returns false when
     * no such app is installed.
     */
    fun startPayment(uri: String, upiAppName: String, requestCode: Int): Boolean {
        // When two apps share a label, the first in query order is used.
        val app = upiApps().firstOrNull { appName(it) == upiAppName } ?: return false
        val paymentIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        paymentIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name)
        activity.startActivityForResult(paymentIntent, requestCode)
        return true
    }
}
