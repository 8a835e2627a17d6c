/*
 * Lists two panel sort directions, left to right and right to left.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

enum class PanelViewSortType {
    FORM_LEFT_TO_RIGHT,
    FROM_RIGHT_TO_LEFT;

    companion object
}
