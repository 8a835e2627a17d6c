package jp.co.weltalin.android.saloon

/**
 * The help pages the floating help menu opens, one per menu entry.
 */
enum class FloatingHelpDialogType {
    DEFAULT_HOME,
    BUZZ_MENU,
    INFO_BADGE,
    APP_ADD;

    companion object {
        /**
         * The page the menu's default-home entry opens.
         */
        fun defaultType(): FloatingHelpDialogType = DEFAULT_HOME
    }
}
