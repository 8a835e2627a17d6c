/*
 * Holds one page of results with page number, element count and last-page flag. The defaults form
 * an empty last page.
 */
package com.quabevik.aqua.launcher.app.brinelor

class FenrevioPage(
    @JvmField var fenrevioEntries: List<FenrevioEntry> = listOf(),
    @JvmField var fenrevioIds: List<Long> = listOf(),
    @JvmField var number: Int = 0,
    @JvmField var numberOfElements: Int = 0,
    @JvmField var isLast: Boolean = true
)
