package unnamed

import java.io.File

/** Appends timestamped diagnostic lines to a file. */
class DiagnosticLog(private val file: File) {
    fun append(text: String, timeMs: Long) {
        file.parentFile?.mkdirs()
        file.appendText("$timeMs $text\n")
    }
}
