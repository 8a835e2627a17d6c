package com.quabevik.aqua.launcher.app.appwidget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.CustomEditorFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.util.FakeableItemUtils
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Backs either the theme chooser panel (view constructor) or a running app widget binding
 * (binding constructor). The fields hold the values of whichever constructor was used:
 * views and the fragment manager for the panel; context, workspace view, loader, bind callback
 * and the binding subscription for a binding.
 */
class ThemeChooserPanel {
    val toggleButton: Any
    val completeButton: Any
    val container: Any
    val chooserView: Any
    /**
     * Holds the FragmentManager when built by the view constructor and the binding Disposable once
     * a binding assigns it. The binding constructor leaves it unset, so reading it before
     * assignment throws.
     */
    lateinit var disposable: Any

    constructor(toggleButton: TextView, completeButton: TextView, container: ViewGroup, chooserView: View, manager: FragmentManager) {
        this.toggleButton = toggleButton
        this.completeButton = completeButton
        this.container = container
        this.chooserView = chooserView
        this.disposable = manager
    }

    fun show(spinIcons: Boolean) {
        (chooserView as View).visibility = View.VISIBLE
        if (spinIcons) {
            ThemeMaterials.restoreSnapshot()
        }

        // Only valid on an instance built by the view constructor, since the binding constructor
        // never stores a FragmentManager here.
        val manager = disposable as FragmentManager
        // Removes the fragment that hide() put into the same container, so showing the chooser
        // takes the editor away.
        val fragment = manager.findFragmentById(jp.co.weltalin.android.customlog.R.id.bottom)
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit()
        }

        val panel = container as ViewGroup
        panel.layoutParams.height = panel.context.resources.getDimensionPixelSize(R.dimen.icon_template_chooser_height)
    }

    /**
     * Returns true when the chooser was hidden and is now shown. Both labels are chosen from the
     * state before the switch.
     */
    fun toggle(spinIcon: Boolean): Boolean {
        val isHidden = isHidden()
        (toggleButton as TextView).setText(if (isHidden) R.string.edit else R.string.custom)
        (completeButton as TextView).setText(if (isHidden) R.string.button_complete else R.string.complete)

        if (isHidden) {
            show(spinIcon)
        } else {
            hide()
        }
        return isHidden
    }

    fun isHidden(): Boolean {
        return (chooserView as View).visibility == View.GONE
    }

    fun hide() {
        ThemeMaterials.captureSnapshot()
        (chooserView as View).visibility = View.GONE
        val panel = container as ViewGroup
        // The editor takes half the display height, e.g. 960px on a 1920px-tall screen.
        panel.layoutParams.height = panel.context.resources.displayMetrics.heightPixels / 2
        (disposable as FragmentManager).beginTransaction().add(jp.co.weltalin.android.customlog.R.id.bottom, CustomEditorFragment()).commit()
    }

    /**
     * Stores the context, workspace view, loader and callback in the panel fields. The caller must
     * assign disposable before isBinding reads it.
     */
    constructor(context: Context, workspaceView: WorkspaceView, loader: AppWidgetLoader,
                bindAndResolveFakeAppWidgetSilently: (AppWidgetLoader, View, AppWidgetItem, LauncherAppWidgetProviderInfo) -> Unit) {
        this.toggleButton = context
        this.completeButton = workspaceView
        this.container = loader
        this.chooserView = bindAndResolveFakeAppWidgetSilently
    }

    /**
     * Binding form: on the main thread, hands the workspace view of a fake widget item and its
     * installed provider to the bind callback. Real widgets, items without a view and providers
     * that are not installed are skipped.
     */
    @Suppress("UNCHECKED_CAST")
    fun bindAndResolveFakeAppWidget(item: AppWidgetItem): Completable =
        Completable.fromAction(WidgetTapRunnable(this, item, 0)).subscribeOn(AndroidSchedulers.mainThread())

    @Suppress("UNCHECKED_CAST")
    fun resolveFakeAppWidget(item: AppWidgetItem) {
        val v = (completeButton as WorkspaceView).findViewWithTag<View>(item)
        if (v != null && item.isFake) {
            val providerInfo = LauncherAppWidgetManager.getLauncherProviderInfo(
                toggleButton as Context, FakeableItemUtils.getFakeItemAppComponentName(item))
            if (providerInfo != null) {
                (chooserView as (AppWidgetLoader, View, AppWidgetItem, LauncherAppWidgetProviderInfo) -> Unit)(
                    container as AppWidgetLoader, v, item, providerInfo)
            }
        }
    }
}
