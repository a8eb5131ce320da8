/*
 * Copies an InputStream to an OutputStream in bufferSize chunks until read returns -1, and returns
 * the total byte count. Neither stream is closed or flushed.
 */
package streams

import java.io.InputStream
import java.io.OutputStream

public object StreamUtils {
    @JvmStatic
    public fun copyTo(stream: InputStream, out: OutputStream, bufferSize: Int = 8192): Long {
        stream.apply {
            var bytesCopied: Long = 0
            val buffer = ByteArray(bufferSize)
            var bytes = read(buffer)
            while (bytes >= 0) {
                out.write(buffer, 0, bytes)
                bytesCopied += bytes
                bytes = read(buffer)
            }
            return bytesCopied
        }
    }
}
