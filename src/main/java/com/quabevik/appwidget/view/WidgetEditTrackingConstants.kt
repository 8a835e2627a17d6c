/*
 * Exposes fixed ULT page-type and section values for widget editing as static JVM fields.
 */
package com.quabevik.appwidget.view

import jp.co.weltalin.android.ult.UltConst

object WidgetEditTrackingConstants {
    @JvmField
    val WIDGET_EDIT_PAGE_TYPE: UltConst.PageType = UltConst.PageType.WIDGET_EDIT
    @JvmField
    val WIDGET_CREATE_SEC: UltConst.Sec = UltConst.Sec.WIDGET_CREATE
}
