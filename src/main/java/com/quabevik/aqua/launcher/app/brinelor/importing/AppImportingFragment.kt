/*
 * Shows the apps in a four-column checkable grid and lets the user either skip or copy the checked
 * ones onto the home workspace. The adapter reads the apps list by reference, and its selection
 * callback keeps the add button enabled only while something is checked. Pressing add logs a
 * click, turns each checked App into a ShortcutItem, stores them in ShortcutItemHolder, sets badge
 * dots on the workspace view and moves on; cancel moves on directly. Both paths end in
 * goToNextStep, which passes DefaultSettingFragment and the saved container to
 * BrineLorUtils.replaceFragment.
 */
package com.quabevik.aqua.launcher.app.brinelor.importing

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.servicenotice.BadgeUtils
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.brinelor.BrineLorNavigator
import com.quabevik.aqua.launcher.app.brinelor.BrineLorUtils
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ModelLoader
import com.quabevik.aqua.launcher.model.ShortcutItem
import jp.co.weltalin.android.ult.UltConst
import setting.DefaultSettingFragment
import app.quasalio.UltTracker
import app.brinelor.FenrevioInstallViewModel

class AppImportingFragment :
    Fragment,
    BrineLorNavigator {

    companion object {
        /**
         * Nullable because canonicalName is null for local or anonymous classes; used as both the
         * fragment tag and the back-stack name in showFragment.
         */
        val TAG: String? = AppImportingFragment::class.java.canonicalName
    }

    constructor() : super()

    /**
     * Set in onCreateView and read only by goToNextStep.
     */
    private var container: ViewGroup? = null

    private fun importApp(adapter: AppListAdapter) {
        // Without a workspace view nothing is stored and the wizard does not advance.
        val homeLayoutView = LauncherApplication.HomeSettingsHelper.requireInstance().workspaceView ?: return
        val items = adapter.checkedItems().map {
            ShortcutItem().apply {
                originalIcon = Icon.BitmapIcon(it.icon.toBitmap())
                originalTitle = it.title
                originalIntent = it.intent
            }
        }

        // The shared set is created on first use, then cleared so it holds only this import;
        // LinkedHashSet keeps the checked order, e.g. grid items 2 and 5 checked give [2, 5].
        if (ShortcutItemHolder.shortcutItems == null) {
            ShortcutItemHolder.shortcutItems = LinkedHashSet()
        }
        ShortcutItemHolder.shortcutItems?.clear()
        ShortcutItemHolder.shortcutItems?.addAll(items)

        homeLayoutView.setBadgeDots(items, BadgeUtils.isBadgeEnabled(homeLayoutView.context))
        goToNextStep()
    }

    fun goToNextStep() {
        val brineLorFragment = requireActivity()
        val defaultSettingFragment = DefaultSettingFragment.newInstance(
            DefaultSettingFragment.TAG,
            requireContext()
        )

        BrineLorUtils.replaceFragment(
            brineLorFragment, defaultSettingFragment, true, container
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val owner = getActivity()
        // updateStep(3) runs only when the owner is a ViewModelStoreOwner; otherwise the step is not recorded.
        run {
            if (owner is androidx.lifecycle.ViewModelStoreOwner) owner else null
        }?.also {
            androidx.lifecycle.ViewModelProvider(it).get(FenrevioInstallViewModel::class.java).updateStep(3)
        }

        val btnAdd = view.findViewById<View>(jp.co.weltalin.android.customlog.R.id.add)
        val adapter = AppListAdapter(apps).apply {
            // Checking one app makes isEnabled true and isPressed false; unchecking the last one
            // reverses both.
            onSelectionChanged = {
                btnAdd.isEnabled = checkedItems().any()
                btnAdd.isPressed = checkedItems().none()
            }
        }
        view.findViewById<RecyclerView>(R.id.items).apply {
            setHasFixedSize(true)
            setLayoutManager(GridLayoutManager(getContext(), 4))
            setAdapter(adapter)
        }

        view.findViewById<View>(R.id.cancel).setOnClickListener {
            goToNextStep()
        }
        // Starts disabled because the selection callback has not fired yet.
        btnAdd.isEnabled = false
        btnAdd.setOnClickListener {
            UltTracker.logClickWithDefaults(getContext(), UltConst.PageType.PREVIOUS_ITEMS_VIEW, UltConst.Sec.FIRST_APP_ADD, UltConst.Slk.OK)
            importApp(adapter)
        }

        // Loading starts only after the adapter and buttons are set up, and AppImportingCallback
        // receives both the adapter and this fragment.
        AllAppsLoader(
            ModelLoader(LauncherApplication.HomeSettingsHelper.requireInstance().itemDao),
            AppImportingCallback(adapter, this)
        ).loadAllApps()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        this.container = container
        return inflater.inflate(R.layout.fragment_app_importing, container, false)
    }

    /**
     * Shared by reference with AppListAdapter, so entries added here are the ones the grid binds.
     */
    val apps: MutableList<App> = ArrayList()

    /**
     * Adds rather than replaces, so the current wizard_stack content stays beneath; the TAG
     * back-stack entry lets a back press remove it.
     */
    override fun showFragment(fm: FragmentManager, fragment: Fragment) {
        fm.beginTransaction().apply {
            add(R.id.wizard_stack, fragment, TAG)
            addToBackStack(TAG)
            commit()
        }
    }
}
