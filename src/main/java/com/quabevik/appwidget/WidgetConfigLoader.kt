/*
 * Reads a widget configuration file into WidgetData through WidgetDataUtil and sets up a loading
 * dialog for that work. Any failure while opening or parsing the file is logged and turns into a
 * null result rather than an exception.
 */
package com.quabevik.appwidget

import android.content.Context
import android.view.View
import com.quabevik.appwidget.model.ConfigFileData
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import logging.ErrorLogger
import java.io.File
import java.io.FileInputStream

class WidgetConfigLoader(
    @JvmField val context: Context,
    view: View?,
    @JvmField val widgetName: String?
) {

    inner class WidgetLoadResult {
        @JvmField
        var key: String? = null
        @JvmField
        var data: WidgetData? = null
        @JvmField
        var error: Throwable? = null
    }

    @JvmField
    val view: View?
    @JvmField
    val loadingDialog: ProgressDialog

    init {
        this.view = view
        // The dialog is horizontal but indeterminate and cannot be cancelled, so it shows loading
        // without a percentage and can only be closed by code.
        loadingDialog = ProgressDialog(context).apply {
            setMessage(R.string.loading_msg)
            style = ProgressDialog.STYLE_HORIZONTAL
            setIndeterminateMode(true)
            setCancelable(false)
        }
    }

    /**
     * use() closes the stream even when parsing throws. A missing file, an I/O error or bad
     * content all return null after logging.
     */
    fun loadWidgetData(file: File): WidgetData? {
        return try {
            FileInputStream(file).use { stream ->
                WidgetDataUtil.deserializeConfigFileData(context, ConfigFileData(stream))
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            null
        }
    }
}
