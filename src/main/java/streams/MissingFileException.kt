/*
 * A FileException whose other file and reason default to null.
 */
package streams

import java.io.File

public class MissingFileException(file: File, otherFile: File? = null, reason: String? = null) : FileException(file, otherFile, reason)
