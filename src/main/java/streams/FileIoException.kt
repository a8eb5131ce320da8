/*
 * A FileException subtype that passes the file, other file and reason through unchanged.
 */
package streams

import java.io.File

public class FileIoException(file: File, otherFile: File?, reason: String?) : FileException(file, otherFile, reason)
