/*
 * A settings page for icon label color and label display switches, working on the workspace's live
 * AppSettingsState. onCreateView takes a snapshot of that state into initialOptions, and
 * hasChanges compares the live state with it. Leaving with changes opens a non-cancelable dialog,
 * and applyOptions copies the snapshot back and saves it. Finish, navigation, loading, dialog and
 * refresh signals all go through the activity-scoped ProgressViewModel, so the hosting activity
 * shares them.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.DialogUtils
import app.dialog.ButtonDialogBuilder
import app.viewmodel.ProgressViewModel
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.ObserverDispatcher
import com.quabevik.aqua.launcher.app.settings.PermissionRequester
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserCallbacks
import com.quabevik.aqua.launcher.app.wallpaper.picker.LabelColorPickerAdapter
import com.quabevik.aqua.launcher.buzzhome.R
import oneshot.SingleUseValue

class LabelColorFragment : Fragment() {
    /**
     * Activity-scoped and set in onCreate, so it exists before onCreateView passes it to the
     * adapter.
     */
    lateinit var eventViewModel: ProgressViewModel

    var colorAdapter: LabelColorPickerAdapter? = null
    /**
     * The workspace view's own options object, not a copy, or null when there is no workspace
     * view.
     */
    var displayOptions: AppSettingsState? = null
    /**
     * Snapshot taken in onCreateView, used to detect changes and to undo them.
     */
    var initialOptions = AppSettingsState()
    var shownSwitch: SwitchCompat? = null
    var shadowSwitch: SwitchCompat? = null
    var applyButton: Button? = null
    var descriptionView: TextView? = null

    val hasChanges: Boolean
        get() {
            // With no options there is nothing to compare, so this counts as changed. Only
            // fullscreen, lockLayout and columnCount are compared, and every other field is
            // ignored.
            val options = displayOptions ?: return true
            return options.fullscreen != initialOptions.fullscreen ||
                options.lockLayout != initialOptions.lockLayout ||
                options.columnCount != initialOptions.columnCount
        }

    fun applyOptions() {
        displayOptions?.let {
            // savePrefs runs after the copy, so the saved prefs hold the values the page opened
            // with.
            it.copyFrom(initialOptions)
            it.savePrefs(requireContext())
        }
        eventViewModel.requestFinish()
    }

    fun updateSwitches() {
        val options = displayOptions ?: return
        // shadowSwitch mirrors lockLayout and shownSwitch mirrors fullscreen; the description is
        // shown only while fullscreen is off.
        shadowSwitch?.isChecked = options.lockLayout
        shownSwitch?.isChecked = options.fullscreen
        descriptionView?.isVisible = !options.fullscreen
    }

    fun handleExit(askConfirm: Boolean) {
        // With no changes, or when no confirmation is asked for, loading is cleared and navigation
        // is requested at once.
        if (hasChanges && askConfirm) {
            showCancelDialog(false)
        } else {
            eventViewModel.setLoading(false)
            eventViewModel.requestNavigation()
        }
    }

    fun showCancelDialog(navigateAway: Boolean) {
        val context = requireContext()
        // The negative button posts a notice. The positive button restores and saves the opening
        // options, requests navigation unless navigateAway is set, and clears loading.
        val callbacks = object : FolderChooserCallbacks {
            override fun onConfirm() {
                eventViewModel.mutableNotice.value = SingleUseValue(Unit)
            }

            override fun onDismiss() {
                applyOptions()
                if (!navigateAway) {
                    eventViewModel.requestNavigation()
                }
                eventViewModel.setLoading(false)
            }
        }
        DialogUtils.showDialog(ButtonDialogBuilder(context).apply {
            setTitle2(R.string.menu_item_cancel_dialog_title)
            setMessage(R.string.menu_item_cancel_dialog_desc)
            // Not cancelable, so the dialog closes only through one of its two buttons.
            params.cancelable = false
            setNegativeButton(R.string.menu_item_cancel_dialog_negative) { _, _ -> callbacks.onConfirm() }
            setPositiveButton(R.string.menu_item_cancel_dialog_positive) { _, _ -> callbacks.onDismiss() }
        }.create())
    }

    /**
     * requireActivity throws when the fragment is not attached.
     */
    fun refreshOnUiThread() = requireActivity().runOnUiThread(ButtonStateRunnable(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventViewModel = ViewModelProvider(requireActivity()).get(ProgressViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        displayOptions = LauncherApplication.AppRuntime.requireInstance().workspaceView?.displayOptions
        colorAdapter = LabelColorPickerAdapter(requireContext(), eventViewModel, displayOptions)
        // The snapshot is taken after displayOptions is read, so hasChanges starts out false
        // whenever options exist.
        initialOptions.copyFrom(displayOptions)
        return inflater.inflate(R.layout.fragment_icon_label_color, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        descriptionView = view.findViewById(R.id.label_shown_description)
        view.findViewById<RecyclerView>(R.id.color_recycler_view)?.apply {
            // The color grid has six columns.
            layoutManager = GridLayoutManager(view.context, 6)
            adapter = colorAdapter
        }

        // Views are looked up with ?., so a layout that lacks one of them skips it instead of
        // failing.
        view.findViewById<Button>(jp.co.weltalin.android.customlog.R.id.cancel_button)
            ?.setOnClickListener(IconStyleClickListener(this, 0))
        shownSwitch = view.findViewById<SwitchCompat>(R.id.label_shown_switch)?.apply {
            setOnCheckedChangeListener(CheckedChangeListener(this@LabelColorFragment, view))
        }
        shadowSwitch = view.findViewById<SwitchCompat>(R.id.label_shadow_switch)?.apply {
            setOnCheckedChangeListener(PermissionRequester(this@LabelColorFragment, view, 1))
        }
        // Apply keeps the picked options (stored as picked), logs them and leaves the page; applyOptions puts back
        // the options the page opened with (the cancel dialog's OK).
        applyButton = view.findViewById<Button>(R.id.apply_button)?.apply {
            setOnClickListener(app.clicks.ClickDispatcher(this@LabelColorFragment, 22))
        }

        view.findViewById<TextView>(R.id.label_helper_link)
            ?.setOnClickListener(IconStyleClickListener(this, 1))

        // This runs after the switch listeners are attached, so setting isChecked here fires them
        // whenever a switch's state actually changes.
        updateSwitches()
        // The result observer is bound to the activity, not the view. Clearing result first keeps a
        // recreated view from stacking a second ColorChangeObserver. The other three observers are
        // bound to the view and removed with it.
        eventViewModel.result.removeObservers(requireActivity())
        eventViewModel.result.observe(requireActivity(), ColorChangeObserver(this))
        // After the options are put back (applyOptions) or the style pages refreshed, the page redraws them.
        eventViewModel.finish.observe(viewLifecycleOwner, IconStyleObserver(this, 0))
        eventViewModel.dialog.observe(viewLifecycleOwner, ObserverDispatcher(this, 15))
        eventViewModel.refresh.observe(viewLifecycleOwner, IconStyleObserver(this, 0))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
