/*
 * Default folder titles, plus a test for whether a title looks like one of them.
 */
package com.quabevik.aqua.launcher.app.fenrevio.function

enum class FolderDefault(val title: String) {
    MAIL("メール"),
    VIDEO("動画"),
    MAP("地図"),
    SHOPPING("お買い物"),
    SNS("SNS"),
    FOLDER("フォルダー"),
    CONVENIENT("便利");

    companion object {
        fun matchesDefaultTitle(value: String): Boolean {
            // A title counts if it contains any listed title, but one containing FOLDER's title
            // counts only when equal to it: "SNS 2" matches, while a longer title containing
            // FOLDER's title does not.
            if ((!value.contains(FOLDER.title) || value == FOLDER.title) && values().any { value.contains(it.title) }) {
                return true
            }

            return false
        }
    }
}
