/*
 * Supplies previous items for a context; reading may throw IOException or XmlPullParserException,
 * which Java callers must handle.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

interface PreviousItemSource {

    @Throws(IOException::class, XmlPullParserException::class)
    fun loadItems(context: Context): Collection<PreviousItem>

}
