/*
 * Sends click and status events for the one-touch dial widget through UltTracker. The three click
 * loggers share the widget page type and differ only in their section. logWidgetStatus reports a
 * home-screen event instead.
 */
package com.quabevik.aqua.launcher.widget

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.model.AppWidgetItem
import jp.co.weltalin.android.ult.UltConst
import kotlin.jvm.internal.Ref
import app.quasalio.UltTracker

object OneTouchDialTracker {
    val PAGE_TYPE = UltConst.PageType.WIDGET_PHONECALL

    fun logPhoneCall(context: Context, slk: UltConst.Slk) {
        UltTracker.logClickWithDefaults(
            context,
            PAGE_TYPE,
            UltConst.Sec.PHONE_CALL,
            slk,
        )
    }

    fun logChooseNumber(context: Context, slk: UltConst.Slk) {
        UltTracker.logClickWithDefaults(
            context,
            PAGE_TYPE,
            UltConst.Sec.CHOOSE_NUMBER,
            slk,
        )
    }

    fun logDeleteDialog(context: Context, slk: UltConst.Slk) {
        UltTracker.logClickWithDefaults(
            context,
            PAGE_TYPE,
            UltConst.Sec.DELETE_DIALOG,
            slk,
        )
    }

    /**
     * Reports whether a one-touch dial widget is placed and how many contacts are registered. For
     * example, a placed widget with 3 contacts sends SET as the ON value and COUNT as "3".
     */
    fun logWidgetStatus(context: Context) {
        val count = LauncherPrefsKeys.OneTouchDialPrefs.ONE_TOUCH_DIAL_WIDGET_CONTACTS_REGISTERED_NUMBER.getValue(context)

        // When the workspace view or its Workspace tag is absent, the walk is skipped and SET is
        // reported as OFF.
        val rootFolder = LauncherApplication.AppRuntime.getInstance().workspaceView?.tag as? Workspace
        // Carries the flag out of the traversal lambda; it is only ever set to true, so a single
        // matching widget is enough.
        val isSetWidget = Ref.BooleanRef()
        rootFolder?.let {
            ModelTreeUtil.traverse(rootFolder) { _, item ->
                if ((item as? AppWidgetItem)?.isOneTouchDialWidget() == true) {
                    isSetWidget.element = true
                }
            }
        }
        UltTracker.logEvent(
            context,
            UltConst.PageType.HOMESCREEN,
            UltConst.EventName.WIDGET_PHONECALL,
            hashMapOf(
                UltConst.Key.SET.value to if (isSetWidget.element) {
                    UltConst.Slk.ON.value
                } else {
                    UltConst.Slk.OFF.value
                },
                UltConst.Key.COUNT.value to count.toString(),
            ),
        )
    }
}
