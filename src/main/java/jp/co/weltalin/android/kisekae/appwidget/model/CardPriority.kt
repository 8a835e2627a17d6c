/*
 * The three priority levels a Card can carry, declared as HIGH, NORMAL, LOW, so the ordinal rises
 * as priority falls.
 */
package jp.co.weltalin.android.kisekae.appwidget.model

enum class CardPriority {
    HIGH,
    NORMAL,
    LOW
}
