/*
 * Downloads one image URL through the system DownloadManager into a new file under the public
 * Pictures/Coupons directory, and reports the outcome through Callback. startDownload creates the
 * target file, enqueues the request and stores its id in downloadId, then starts a CountDownTimer
 * that queries that id every half second. A successful or failed status, or running out of ticks,
 * ends polling with an onResult call. The shared finished flag keeps the timeout path from
 * reporting again after a result.
 */
package coupon

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ImageDownloader(private val activity: Activity,
                      private val url: String,
                      val callback: Callback) {

    /**
     * Holds the id returned by enqueue. It must be set before polling starts, because every query
     * and remove uses it.
     */
    private var downloadId: Long = 0L

    /**
     * Set once a terminal status has been reported, so onFinish knows not to send a timeout
     * failure.
     */
    private var finished = false

    @Throws(IOException::class)
    private fun createImageFile(url : String): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Coupons")

        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        // Takes the text after the last '.' of the path's last segment, e.g. ".../c/offer.png?w=2"
        // gives "png". With no dot there, the extension is empty.
        val extension = Uri.parse(url).lastPathSegment.orEmpty().substringAfterLast('.', "")
        // createTempFile inserts a generated number between prefix and suffix, so two downloads in
        // the same second still get distinct files.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".$extension",  /* suffix */
                storageDir /* directory */
        )
    }

    private fun pollDownloadStatus(downloadManager: DownloadManager) {
        // The total window is 20 ticks of 500 ms, which is 10 seconds, before onFinish treats the
        // download as timed out.
        object : CountDownTimer(NUMBER_OF_EVENTS * INTERVAL_MILLIS, INTERVAL_MILLIS) {

            override fun onTick(millisUntilFinished: Long) {
                if (checkStatus()) {
                    this.cancel()
                }
            }

            override fun onFinish() {
                if (!finished) {
                    // Request timedout
                    downloadManager.remove(downloadId)
                    callback.onResult(DownloadManager.STATUS_FAILED, null, null)
                }
            }

            fun checkStatus(): Boolean {
                val downloadQuery = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(downloadQuery)
                // An empty cursor, for example when the entry no longer exists, leaves finished
                // unchanged, and polling goes on.
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // Pending, running or paused statuses match no branch, so the timer keeps
                    // ticking.
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            val mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
                            Log.d(TAG, "DownloadManager path$path")
                            callback.onResult(DownloadManager.STATUS_SUCCESSFUL, Uri.parse(path), mediaType)
                            finished = true
                        }

                        DownloadManager.STATUS_FAILED -> {
                            downloadManager.remove(downloadId)
                            callback.onResult(DownloadManager.STATUS_FAILED, null, null)
                            finished = true
                        }
                    }
                }
                cursor.close()
                return finished
            }

        }.start()

    }

    fun startDownload() {
        val extDir = File(Environment.DIRECTORY_PICTURES)
        if (!extDir.exists()) {
            extDir.mkdirs()
        }
        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        //Create the destination file in Pictures/Coupons
        val image = createImageFile(url)
        //Build a request. The ALLOWED_NETWORK_TYPES includes only WiFi and Mobile
        val request = DownloadManager.Request(uri)
                .setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI or
                                DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true)
        val filename = url.substring(url.lastIndexOf("/") + 1)
        request.setTitle(filename)       //Set the download title
                .setDescription("Downloading the coupon")
                .setDestinationUri(Uri.fromFile(image))
        request.setVisibleInDownloadsUi(false) //Set visibility
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        //Start the download
        downloadId = downloadManager.enqueue(request)
        // Polling starts only after enqueue, so downloadId already holds this request's id.
        pollDownloadStatus(downloadManager)
    }

    /**
     * Receives the final status. uri and mediaType are set only on STATUS_SUCCESSFUL, and are null
     * on failure or timeout.
     */
    interface Callback {
        fun onResult(status: Int, uri: Uri?, mediaType: String?)
    }

    companion object {
        private const val TAG = "ImageDownloader"
        private const val NUMBER_OF_EVENTS = 20L
        private const val INTERVAL_MILLIS = 500L
    }
}
