/*
 * Shares a remote coupon image and its text through an ACTION_SEND intent. shareCoupon shows a
 * progress dialog and downloads the image with ImageDownloader. In the callback it dismisses the
 * dialog, then either calls sendIntent with the local URI and media type, or shows a failure toast
 * when no URI came back.
 */
package coupon

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.vallelia.b2bfnl.ajioBusiness.R
import java.io.File

/**
 * Class used to download the image and share it to whatsapp
 */
class ShareHelper {

    companion object {

        private fun sendIntent(context: Context,
                               uri: Uri?,
                               mediaType: String?,
                               shareText: String?) {
            if (uri != null) {
                var coupontUri = uri
                if (ContentResolver.SCHEME_FILE == coupontUri.scheme) {
                    val newFile = File(coupontUri.path)
                    coupontUri = FileProvider.getUriForFile(context, context.packageName + ".versionprovider", newFile)
                }
                val whatsAppIntent = Intent(Intent.ACTION_SEND)
                whatsAppIntent.type = mediaType
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, coupontUri)
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI in
                // EXTRA_STREAM.
                whatsAppIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    context.startActivity(whatsAppIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(context,
                            "You have to install Whatsapp to share the coupon", Toast.LENGTH_LONG).show()
                }
            }
        }

        private fun showProgressDialog(activity: Activity): Dialog {
            val builder = AlertDialog.Builder(activity)
            builder.setView(R.layout.progress_dialog_layout)
            val dialog = builder.create()
            dialog.show()
            return dialog
        }

        fun shareCoupon(url: String,
                                     description: String,
                                     context: Activity) {
            val dialog = showProgressDialog(context)
            ImageDownloader(context, url, object : ImageDownloader.Callback{
                override fun onResult(status: Int, uri: Uri?, mediaType: String?) {
                    // The dialog is dismissed first, so it closes on success, failure and timeout
                    // alike.
                    dialog.dismiss()
                    if (uri != null) {
                        sendIntent(context, uri, mediaType, description)
                    } else {
                        Toast.makeText(context, "Failed to load the coupon", Toast.LENGTH_SHORT).show()
                    }
                }

            }).startDownload()
        }
    }

}
