/*
 * Checks and requests runtime permissions for an Activity, always with the fixed request code 102
 * returned by getRequestCode. requestPermissions first asks whether any permission needs a
 * rationale. If one does, it shows an OK/Cancel dialog, and only OK triggers the system request;
 * otherwise it requests right away. The grant result reaches the Activity's permission-result
 * callback with that code.
 */
package coupon

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper {

    companion object {
        private val REQUEST_CODE = 102

        /**
         * Returns false if any permission is not granted. An empty array gives true.
         */
        fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean {
            var allPermissionStatus = true
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                    allPermissionStatus = false
                    return@forEach
                }
            }
            println("allPermissionStatus$allPermissionStatus")
            return allPermissionStatus
        }

        private fun cancelDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        fun requestPermissions(context: Activity, permissions: Array<String>, title: String) {
            var requestPermissionRequired = false
            permissions.forEach {
                // The || keeps the flag true once any permission needs a rationale.
                requestPermissionRequired = (requestPermissionRequired) || ActivityCompat.shouldShowRequestPermissionRationale(context, it)
            }
            if (requestPermissionRequired) {
                AlertDialog.Builder(context)
                        .setTitle("Attention")
                        .setMessage(title)
                        .setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                            ActivityCompat.requestPermissions(context, permissions, getRequestCode())
                        }
                        .setNegativeButton("Cancel") { dialog: DialogInterface, which: Int ->
                            cancelDialog(dialog, which)
                        }
                        .create()
                        .show()
            } else {
                ActivityCompat.requestPermissions(context, permissions, getRequestCode())
            }
        }

        fun getRequestCode(): Int {
            return REQUEST_CODE
        }
    }
}
