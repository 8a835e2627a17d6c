/*
 * Persists a device id as the single line of a file in the app's files directory and caches it in
 * memory. get reads the file lazily and caches the id once a valid value is found; setDeviceId
 * writes a new valid id, or deletes the file and returns to the unknown id for an invalid one.
 * Both entry points are synchronized on the instance, so cache fields and file access do not
 * interleave between threads. Whenever loaded is false, deviceId holds UNKNOWN_DEVICE_ID.
 */
package app.deviceid

import android.content.Context
import logging.ErrorLogger
import app.text.isNumeric
import com.quabevik.aqua.homepackbuzz.client.DeviceId
import com.quabevik.aqua.homepackbuzz.client.android.DeviceIdImpl
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

class DeviceIdStore(private val context: Context) : com.quabevik.aqua.homepackbuzz.client.DeviceIdStore {

    companion object {
        /**
         * Wraps null and is returned whenever no valid id has been loaded or written.
         */
        val UNKNOWN_DEVICE_ID : DeviceId = DeviceIdImpl(null)
    }

    /**
     * Only true after a valid id is read or written; while false, each get call rereads the file.
     */
    private var loaded : Boolean = false
    private var deviceId : DeviceId = UNKNOWN_DEVICE_ID

    @Synchronized
    override fun setDeviceId(newDeviceId: String?) {
        // A value equal to the cached one does no file work; before the first load it is compared
        // with UNKNOWN_DEVICE_ID's value.
        if (deviceId.value != newDeviceId) {
            val idFile = getIdFile()

            if (isInvalidId(newDeviceId)) {
                idFile.delete()
                deviceId = UNKNOWN_DEVICE_ID
                loaded = false
                return
            }

            var writer : BufferedWriter? = null
            // On an IOException the error is logged and the cached id and loaded flag keep their
            // previous values.
            try {
                writer = BufferedWriter(FileWriter(idFile))
                writer.write(newDeviceId)
                deviceId = DeviceIdImpl(newDeviceId)
                loaded = true
            } catch (e: IOException) {
                ErrorLogger.log(e)
            } finally {
                try {
                    if (writer != null) writer.close()
                } catch (e: IOException) {
                    ErrorLogger.log(e)
                }
            }
        }
    }

    // Ids that are not numeric or are below 50000000 are treated as invalid
    private fun isInvalidId(deviceId: String?) : Boolean{
        if (!deviceId.isNumeric()) {
            return true
        }

        try {
            // For example "49999999" is invalid and "50000000" is accepted.
            return deviceId!!.toLong() < 50000000
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        return false
    }

    private fun getIdFile() : File {
        // The mkdir result is ignored, so an existing directory is fine.
        val parentFile = File(context.filesDir, "homepackbuzz_devicd_id")
        parentFile.mkdir()
        return File(parentFile, "data")
    }

    @Synchronized
    override fun get(): DeviceId {
        if (loaded) {
            return deviceId
        }

        val idFile = getIdFile()
        if (idFile.exists()) {
            var deleteFile = false
            var reader : BufferedReader? = null
            try {
                reader = BufferedReader(FileReader(idFile))
                // Only the first line is used; an empty file yields null, which then goes through
                // isInvalidId.
                val newDeviceId: String? = reader.readLine()

                if (isInvalidId(newDeviceId)) {
                    deleteFile = true
                } else {
                    deviceId = DeviceIdImpl(newDeviceId)
                    loaded = true
                }
            } catch (e: IOException) {
                ErrorLogger.log(e)
            } finally {
                try {
                    if (reader != null) reader.close()
                } catch (e: IOException) {
                    ErrorLogger.log(e)
                }
            }

            // Deleting only after the reader is closed removes bad content, so later calls find no
            // file and return the unknown id.
            if (deleteFile) {
                idFile.delete()
            }
        }

        return deviceId
    }
}
