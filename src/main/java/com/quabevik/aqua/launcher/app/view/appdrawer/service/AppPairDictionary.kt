/*
 * Loads a tab-separated asset once, at construction, into an ordered in-memory map from a name to
 * a list of names, and answers package lookups from that map.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer.service

import android.content.res.AssetManager
import okio.buffer
import okio.source

class AppPairDictionary(
    manager: AssetManager,
    dictionaryReaderService: TextConstants = TextConstants()
) {
    val appPairs: Map<String, List<String>>

    init {
        val stream = manager.open("app-search/input-app-pair.tsv")
        val pairs = LinkedHashMap<String, List<String>>()
        // Each line: key, a tab, then comma-separated values
        stream.source().buffer().use { source ->
            source.readUtf8().split(TextConstants.LINE_SEPARATOR)
                    .filter { it.contains("\t") }
                    .forEach {
                        val columns = it.split("\t")
                        // For example, a line of a, a tab, then b,c maps a to [b, c].
                        pairs[columns[0]] = columns[1].split(",")
                    }
        }
        appPairs = pairs
    }

    fun getPairedApps(packageName: String?): List<String> {
        if (packageName.isNullOrEmpty())
            return emptyList()

        return appPairs[packageName] ?: emptyList()
    }
}
