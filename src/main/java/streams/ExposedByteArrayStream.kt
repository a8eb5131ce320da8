/*
 * Exposes the live backing buffer; only its first size() bytes hold data.
 */
package streams

import java.io.ByteArrayOutputStream

internal class ExposedByteArrayStream(size : Int) : ByteArrayOutputStream(size) {
    fun getBuffer(): ByteArray = buf
}
