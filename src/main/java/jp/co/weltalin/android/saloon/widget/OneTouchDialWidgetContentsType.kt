/*
 * Four pages of a one-touch dial widget, each owning three consecutive slot indices (left, centre,
 * right), with cyclic forward and back navigation and ordinal lookup that falls back to the
 * default page.
 */
package jp.co.weltalin.android.saloon.widget

enum class OneTouchDialWidgetContentsType {

    FIRST, SECOND, THIRD, FOURTH;

    fun getCentreIndex(): Int {
        // Slots are 1-based and grouped by three per page: THIRD (ordinal 2) gives left 7, centre
        // 8, right 9, while FIRST covers 1 to 3.
        return ordinal * 3 + 2
    }

    fun getLeftIndex(): Int {
        return ordinal * 3 + 1
    }

    fun getRightIndex(): Int {
        return ordinal * 3 + 3
    }

    fun getNext(): OneTouchDialWidgetContentsType {
        // Navigation wraps, so FOURTH advances to FIRST.
        return when (this) {
            FIRST -> SECOND
            SECOND -> THIRD
            THIRD -> FOURTH
            FOURTH -> FIRST
        }
    }

    fun getBack(): OneTouchDialWidgetContentsType {
        // Mirrors getNext, so FIRST steps back to FOURTH.
        return when (this) {
            FIRST -> FOURTH
            SECOND -> FIRST
            THIRD -> SECOND
            FOURTH -> THIRD
        }
    }

    companion object {

        @JvmStatic
        fun getDefault(): OneTouchDialWidgetContentsType {
            return FIRST
        }

        // Falls back to FIRST when no type has the given ordinal
        @JvmStatic
        fun findByIndex(index: Int): OneTouchDialWidgetContentsType {
            var contentsType = getDefault()

            for (type in values()) {
                if (type.ordinal == index) {
                    contentsType = type
                    break
                }
            }

            return contentsType
        }
    }
}
