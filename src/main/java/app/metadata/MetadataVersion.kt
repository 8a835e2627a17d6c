/*
 * Version type built from a list of integers, with a current version constant and a reader for the
 * serialized form.
 */
package app.metadata

import app.metadata2.ApiVersion
import java.io.DataInputStream
import java.io.InputStream

class MetadataVersion(vararg numbers: Int) : ApiVersion(*numbers) {
    companion object {
        val CURRENT: MetadataVersion = MetadataVersion(1,0,7)
        val unknownVersion: MetadataVersion? = null

        init {
            // An empty version is constructed once on load; the instance is not kept.
            MetadataVersion()
        }

        /**
         * Reads a big-endian int count, then that many ints; count 3 followed by 1, 0, 7 yields
         * version 1.0.7.
         */
        fun readFrom(input: InputStream): MetadataVersion {
            val dis = DataInputStream(input)
            val numbersCount: Int = dis.readInt()
            // A count of zero or less gives an empty range, so no further ints are read.
            val numbers = (1..numbersCount).map { dis.readInt() }.toIntArray()

            return MetadataVersion(*numbers)
        }
    }

}
