/*
 * Builds file exception messages as the file, then " -> other" and ": reason" when they are
 * non-null. For example, the message can read "a.txt -> b.txt: denied".
 */
package streams

import java.io.File

public object ExceptionMessages {
    @JvmStatic
    public fun getMessage(file: File, otherFile: File?, reason: String?): String {
        return buildMessage(file, otherFile, reason)
    }

    private fun buildMessage(file: File, otherFile: File?, reason: String?): String {
        return buildString {
            append(file)
            if (otherFile != null) {
                append(" -> $otherFile")
            }
            if (reason != null) {
                append(": $reason")
            }
        }
    }
}
