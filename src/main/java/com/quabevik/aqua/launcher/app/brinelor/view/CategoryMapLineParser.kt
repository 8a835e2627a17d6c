package com.quabevik.aqua.launcher.app.brinelor.view

class CategoryMapLineParser(
    private val categoryDefaultList: MutableMap<String, String>
) : (String) -> Unit {

    // Maps the second tab-separated column to the first one, both trimmed.
    override fun invoke(line: String) {
        line.split("\t").also {
            // A line without a tab throws; a repeated key keeps the later line's value.
            categoryDefaultList[it[1].trim()] = it[0].trim()
        }
    }

}
