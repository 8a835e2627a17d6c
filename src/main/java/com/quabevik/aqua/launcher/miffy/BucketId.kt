/*
 * Groups six A/B experiment enums. Each has a CONTROL bucket and a NEW bucket, whose bucketId
 * strings are "control" and "new", and each uses CONTROL as its Default.
 */
package com.quabevik.aqua.launcher.miffy

object BucketId {

    /**
     * The semicolon after the constants is required because a companion object follows them.
     */
    enum class AppDrawerPhase2(val bucketId: String) {
        CONTROL("control"),
        NEW("new")
        ;

        companion object {
            @JvmStatic
            val Default = CONTROL
        }
    }

    enum class ClearLastChosen(val bucketId: String) {
        CONTROL("control"),
        NEW("new"),
        ;

        companion object {
            @JvmStatic
            val Default = CONTROL
        }
    }

    enum class IntroApp(val bucketId: String) {
        CONTROL("control"),
        NEW("new"),
        ;

        companion object {
            @JvmStatic
            val Default = CONTROL
        }
    }

    enum class SearchWidgetDialog(val bucketId: String) {
        CONTROL("control"),
        NEW("new"),
        ;

        companion object {
            @JvmStatic
            val Default = CONTROL
        }
    }

    enum class SelectionThemeUI(val bucketId: String) {
        CONTROL("control"),
        NEW("new")
        ;

        companion object {
            @JvmStatic
            val Default = CONTROL
        }
    }

    enum class TutorialSetting(val bucketId: String) {
        CONTROL("control"),
        NEW("new")
        ;

        companion object {
            @JvmStatic
            val Default = CONTROL
        }
    }
}
