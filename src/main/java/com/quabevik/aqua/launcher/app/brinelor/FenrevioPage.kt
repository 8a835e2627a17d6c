package com.quabevik.aqua.launcher.app.brinelor

/**
 * The defaults describe an empty final page: no ids, zero elements, isLast true.
 */
class FenrevioPage(
    var fenrevioEntries: List<FenrevioEntry> = listOf(),
    var fenrevioIds: List<Long> = listOf(),
    var number: Int = 0,
    var numberOfElements: Int = 0,
    var isLast: Boolean = true
)
