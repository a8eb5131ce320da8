/*
 * Checks the reader and stream copy helpers and the text of the file exception messages.
 */
package streams

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.StringReader
import java.io.StringWriter

class StreamsTest {
    /**
     * 7 characters times 3000 makes 21000, more than twenty buffers of the size 1000 passed below.
     */
    private val text = "coupon-".repeat(3000)

    @Test
    fun copiesEverythingPastOneBuffer() {
        assertEquals(text, ReaderUtils.readText(StringReader(text)))
        val writer = StringWriter()
        // copyTo returns the number of characters copied, here 21000.
        assertEquals(text.length.toLong(), ReaderUtils.copyTo(StringReader(text), writer, 1000))
        assertEquals(text, writer.toString())

        val bytes = text.toByteArray()
        val out = ByteArrayOutputStream()
        assertEquals(bytes.size.toLong(), StreamUtils.copyTo(ByteArrayInputStream(bytes), out))
        assertArrayEquals(bytes, out.toByteArray())
    }

    @Test
    fun fileExceptionMessagesLeaveOutMissingParts() {
        assertEquals("a.txt", MissingFileException(File("a.txt")).message)
        // The message is the file, then an arrow and the other file, then a colon and the reason;
        // a null other file drops the arrow part.
        assertEquals("a.txt -> b.txt: exists", FileIoException(File("a.txt"), File("b.txt"), "exists").message)
        assertEquals("a.txt: locked", FileIoException(File("a.txt"), null, "locked").message)
    }
}
