package gcm.registration

import android.content.Context
import app.timedcache.TimeDeterminatedCache
import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData
import com.quabevik.aqua.launcher.app.error.InvalidTimeDeterminateDataFileException
import java.io.File
import java.io.IOException

/**
 * The push service's API key: a server parameter kept in a local file while it is valid. The file
 * holds validFrom, expiresAt (epoch milliseconds) and the key, one a line; the server's ttl is in
 * seconds.
 */
class LoggerConfig(context: Context) : TimeDeterminatedCache<String>(context) {
    override fun getFileName(): String = "push_api_key"

    override fun getRequestKey(): String = "push_api_key"

    override fun readFromFile(): String? = read(File(dataDirectory, fileName))

    override fun writeToFile(file: File, timeDeterminatedServiceData: TimeDeterminatedServiceData) {
        val now = System.currentTimeMillis()
        val expires = now + timeDeterminatedServiceData.ttl * 1000L
        try {
            file.writeText("$now\n$expires\n${timeDeterminatedServiceData.value}")
        } catch (e: IOException) {
            throw InvalidTimeDeterminateDataFileException(e)
        }
        validFrom = now
        expiresAt = expires
    }

    override fun prepareFile(localCacheFile: File) {
        read(localCacheFile)
    }

    private fun read(file: File): String? {
        if (!file.isFile) return null
        val lines = file.readLines()
        if (lines.size < 3) return null
        validFrom = lines[0].toLong()
        expiresAt = lines[1].toLong()
        return lines[2]
    }
}
