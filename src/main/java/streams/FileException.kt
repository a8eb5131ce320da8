/*
 * An IOException whose message ExceptionMessages builds from the files and the reason.
 */
package streams

import java.io.File
import java.io.IOException

public open class FileException(private val file: File, private val otherFile: File?, private val reason: String?) : IOException(ExceptionMessages.getMessage(file, otherFile, reason))
