/*
 * Lists the options of the tutorial's two pickers, each with a title and an ultValue string.
 * valuesFor picks the set that belongs to a mode.
 */
package com.quabevik.aqua.launcher.app.brinelor

enum class TutorialChangeIconValues(var title: String, val ultValue: String) {
    HOME_PACK("きせかえる", "off"),
    DEFAULT("きせかえない", "on"),
    WIDGETS_ONLY("", ""),
    BASIC("基本アプリ", "basic"),
    CATEGORY("カテゴリー", "category"),
    NO_APP("配置しない", "noapp"),
    ORIGINAL("オリジナル", "original"),
    FREQUENCY("よく使うアプリ", "frequency")
    ;

    companion object {
        /**
         * The pattern mode gets five layout choices and any other mode gets HOME_PACK and DEFAULT,
         * so WIDGETS_ONLY is in neither list.
         */
        fun valuesFor(mode: TutorialIconMode): List<TutorialChangeIconValues> {
            return when (mode) {
                TutorialIconMode.ICON_PATTERN_MODE ->
                    listOf(
                        ORIGINAL,
                        BASIC,
                        NO_APP,
                        CATEGORY,
                        FREQUENCY
                    )
                else ->
                    listOf(
                        HOME_PACK,
                        DEFAULT
                    )
            }
        }
    }
}
