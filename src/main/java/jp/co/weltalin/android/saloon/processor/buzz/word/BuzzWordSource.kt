/*
 * Supplies raw response bytes; BuzzWordProcessor treats a null result as an empty body.
 */
package jp.co.weltalin.android.saloon.processor.buzz.word

import java.io.IOException

internal interface BuzzWordSource {
    @Throws(IOException::class)
    fun fetch(): ByteArray?
}
