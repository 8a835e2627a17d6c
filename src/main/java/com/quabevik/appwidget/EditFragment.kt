/*
 * Hosts the widget editor screen: it inflates the layout, wires the bezel's color selector and the
 * view listeners, and loads the widget configuration for a URI taken from the arguments. The load
 * runs on an io thread and its result is delivered on the main thread to the editor view. The
 * subscription is kept so onDestroyView can dispose it. onResume finishes a host activity that was
 * started to create a widget, returning the chosen types and URL as its result. Permission results
 * reach whoever last set permissionCallback, and only when every requested permission was granted.
 */
package com.quabevik.appwidget

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import app.widget.WidgetPicker
import app.widget.binding.ViewListenerBinder
import com.quabevik.appwidget.view.ColorSelectorView
import com.quabevik.appwidget.view.EditorDetailArcBezelView
import com.quabevik.appwidget.view.EditorView
import com.quabevik.aqua.launcher.buzzhome.R
import io.reactivex.android.schedulers.AndroidSchedulers
import com.quabevik.appwidget.`object`.WidgetData
import logging.ErrorLogger

class EditFragment : Fragment() {
    /**
     * A single slot that callers fill just before requesting permissions, so only the most recent
     * request's follow-up runs. It is not cleared after use, so a later full grant runs the same
     * callback again unless the slot is reassigned.
     */
    var permissionCallback: PermissionResultCallback? = null

    /**
     * Stays null until onCreateView runs; InitDataCallback reads it only when the load result
     * arrives.
     */
    var editorView: EditorView? = null

    private var loadDisposable: Disposable? = null

    /** Whether the editor view is inflated and shown. */
    val isEditorVisible: Boolean
        get() = editorView?.visibility == View.VISIBLE

    interface PermissionResultCallback {
        fun onPermissionGranted()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_clock_edit, container, false)

        editorView = view.findViewById(R.id.editView)
        view.findViewById<EditorDetailArcBezelView>(R.id.decoArcBezel).apply {
            setColorSelectorViewListener(ColorPickerListener(this, this@EditFragment))
        }

        ViewListenerBinder.bindViewListeners(view, androidx.room.c0_2(this, 1))

        (activity as? AppWidgetConfigureActivity)?.also {
            editorView?.setActivity(it)
        }

        // May be null when the argument is missing; it is passed to the loader unchanged.
        val newUri = arguments?.getString("key_arg_selected_config_uri")
        activity?.also {
            // Load the widget configuration in the background and hand the result to the editor
            val loader = WidgetConfigLoader(it, editorView, newUri)
            val callback = InitDataCallback(this)
            com.quabevik.aqua.launcher.app.shrunk.e_2.safeShow(loader.loadingDialog)
            // DispatchingCallback receives both the loader and InitDataCallback on the main
            // thread. Errors are only logged, so a failed load leaves the editor without data.
            loadDisposable = io.reactivex.internal.operators.single.SingleFromCallable(BackgroundLoadCallable(loader, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchingCallback(loader, callback, 0)) { ErrorLogger.log(it) }
        }

        return view
    }

    override fun onDestroyView() {
        // Disposing stops a late load result from reaching a view that has already been torn down.
        loadDisposable?.dispose()
        loadDisposable = null
        super.onDestroyView()
    }

    override fun onResume() {
        (activity as? AppWidgetConfigureActivity)?.also {
            // When this extra is true the activity finishes on every resume. A result is set only
            // if a widget URL exists; otherwise this code makes no setResult call.
            if (it.intent.getBooleanExtra("extra_create_widget", false)) {
                val widgetUrl = it.widgetUrl
                if (!widgetUrl.isNullOrEmpty()) {
                    val i = Intent()
                        .putExtra("app_widget_types", it.selectedTypes.toTypedArray())
                        .putExtra("extra_widget_url", it.widgetUrl)
                    it.setResult(Activity.RESULT_OK, i)
                    // Clearing the URL and the types keeps the same result from being built again
                    // by a later resume.
                    it.widgetUrl = null
                    it.selectedTypes.clear()
                }
                it.finish()
            }
        }
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // An empty grantResults (interrupted request) counts as not granted.
        val isAllGranted = grantResults.isNotEmpty() && grantResults.fold(true) { allGranted, result -> allGranted and (result == PackageManager.PERMISSION_GRANTED)}
        if (isAllGranted) {
            permissionCallback?.onPermissionGranted()
        }
    }

    private class ColorPickerListener(private val bezelView: EditorDetailArcBezelView, private val fragment: EditFragment) :
        ColorSelectorView.OnColorChangeListener {

        /**
         * Returns without doing anything when the fragment has no activity or the activity is not
         * a WidgetPicker. Otherwise it opens the color picker, seeded with the bezel's current
         * color and opacity plus the previewed color.
         */
        override fun onColorPreview(color: Int) {
            val widgetPicker = fragment.activity as? WidgetPicker ?: return
            ImageHelper.pickColor(
                fragment.activity, widgetPicker,
                bezelView.color, bezelView.opacity, color,
                ColorOpacityCallback(bezelView),
            )
        }

        override fun onColorChanged(view: ColorSelectorView, color: Int) {
            bezelView.applyColor(color)
        }

        /**
         * A pick applies the color first and then the opacity, whereas onColorChanged sets only
         * the color.
         */
        private class ColorOpacityCallback(private val bezelView: EditorDetailArcBezelView): ImageHelper.ColorCallback {
            override fun onColorPicked(color: Int, opacity: Int) {
                bezelView.applyColor(color)
                bezelView.applyOpacity(opacity)
            }
        }
    }

    /**
     * Reads editorView at call time, so a result arriving after the view is gone does nothing.
     */
    private class InitDataCallback(private val fragment: EditFragment) : (String?, WidgetData?) -> Unit {
        override fun invoke(uri: String?, data: WidgetData?) {
            fragment.editorView?.setWidgetData(uri, data)
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
