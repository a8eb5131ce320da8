/*
 * Copies a Reader into a Writer in bufferSize chunks until read returns -1, and returns the char
 * count. For example, 20000 chars with the default 8192 buffer take reads of 8192, 8192 and 3616.
 * readText collects the chars into a String.
 */
package streams

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

public object ReaderUtils {
    @JvmStatic
    public fun copyTo(reader: Reader, out: Writer, bufferSize: Int = 8192): Long {
        reader.apply {
            var charsCopied: Long = 0
            val buffer = CharArray(bufferSize)
            var chars = read(buffer)
            while (chars >= 0) {
                out.write(buffer, 0, chars)
                charsCopied += chars
                chars = read(buffer)
            }
            return charsCopied
        }
    }

    @JvmStatic
    public fun readText(reader: Reader): String {
        val buffer = StringWriter()
        copyTo(reader, buffer)
        return buffer.toString()
    }
}
