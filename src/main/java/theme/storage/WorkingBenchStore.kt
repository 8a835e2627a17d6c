/*
 * Gives the path of workingBench.json in the theme_material directory that ScreenshotCache also
 * uses. Its Jackson mapper ignores unknown properties when reading and does not fail on self
 * references when writing.
 */
package theme.storage

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import java.io.File

class WorkingBenchStore {

    val mapper = ObjectMapper().apply {
        configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false)
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    fun getWorkingBenchFile(baseDir: File): File {
        val dir = File(baseDir, "theme_material")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Only the directory is created; the file may not exist yet.
        return File(dir, "workingBench.json")
    }

}
