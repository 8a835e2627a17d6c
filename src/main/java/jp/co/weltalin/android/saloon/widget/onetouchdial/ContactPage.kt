/*
 * Groups twelve contact slots into four pages of three. Each slot is built from a number from 1 to
 * 12 and a background color resource. The pages form a closed cycle: nextPage and previousPage
 * wrap between FOURTH and FIRST, so paging in either direction never runs off an end. findByIndex
 * turns a stored ordinal back into a page, and unknown values resolve to the same page as default.
 */
package jp.co.weltalin.android.saloon.widget.onetouchdial

import app.widget.onetouchdial.ContactSlot
import com.quabevik.aqua.launcher.buzzhome.R

enum class ContactPage(
        val firstItem: ContactSlot,
        val secondItem: ContactSlot,
        val thirdItem: ContactSlot) {

    FIRST(
            ContactSlot(1, R.color.background_color_1st_item),
            ContactSlot(2, R.color.background_color_2nd_item),
            ContactSlot(3, R.color.background_color_3rd_item)
    ),
    SECOND(
            ContactSlot(4, R.color.background_color_4th_item),
            ContactSlot(5, R.color.background_color_5th_item),
            ContactSlot(6, R.color.background_color_6th_item)
    ),
    THIRD(
            ContactSlot(7, R.color.background_color_7th_item),
            ContactSlot(8, R.color.background_color_8th_item),
            ContactSlot(9, R.color.background_color_9th_item)
    ),
    FOURTH(
            ContactSlot(10, R.color.background_color_10th_item),
            ContactSlot(11, R.color.background_color_11th_item),
            ContactSlot(12, R.color.background_color_12th_item)
    ),
    ;

    /**
     * Walks forward and wraps from FOURTH back to FIRST, so four calls in a row return to the
     * starting page.
     */
    val nextPage: ContactPage
        get() = when (this) {
            FIRST -> SECOND
            SECOND -> THIRD
            THIRD -> FOURTH
            FOURTH -> FIRST
        }

    /**
     * Exact inverse of nextPage: FIRST.previousPage is FOURTH, and FOURTH.nextPage.previousPage is
     * FOURTH again.
     */
    val previousPage: ContactPage
        get() = when (this) {
            FIRST -> FOURTH
            SECOND -> FIRST
            THIRD -> SECOND
            FOURTH -> THIRD
        }

    companion object {
        // Falls back to FIRST when no page has the given ordinal.
        @JvmStatic
        fun findByIndex(index:Int): ContactPage = values().find { it.ordinal == index } ?: FIRST

        /**
         * Returns the same page that findByIndex falls back to, so a missing and an unknown index
         * behave alike.
         */
        @JvmStatic
        val default: ContactPage
            get() = FIRST
    }
}
