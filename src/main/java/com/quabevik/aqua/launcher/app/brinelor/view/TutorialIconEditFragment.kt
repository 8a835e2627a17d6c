/*
 * Runs the icon-editing step of a setup tutorial. The user first picks an icon arrangement
 * pattern, then an icon style, and each choice is previewed live on a desktop view with its dock
 * panel. The adapter's selection callback sends the chosen values to setupIconService, which
 * redraws the preview. The Next button saves the desktop items through
 * TutorialUpdateIconToDbService on an IO coroutine, then moves on: pattern mode leads to
 * icon-change mode, and icon-change mode leads to the activity's import step. Each onResume
 * reloads 30 days of usage stats, which feed the frequency option or a usage-access dialog when
 * the list is empty.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.annotation.SuppressLint
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog.ButtonDialogBuilder
import setting.DefaultSettingFragment
import app.brinelor.FenrevioInstallViewModel
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.PanelSelectionController
import com.quabevik.aqua.launcher.app.brinelor.IconSpacingDecoration
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity
import com.quabevik.aqua.launcher.app.brinelor.BrineLorNavigator
import com.quabevik.aqua.launcher.app.brinelor.BrineLorUtils
import com.quabevik.aqua.launcher.app.brinelor.TutorialChangeIconValues
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconEditAdapter
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconData
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconMode
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.app.view.DockPanelBgView
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.PageIndicatorView
import com.quabevik.aqua.launcher.view.PagedView
import jp.co.weltalin.android.ult.UltConst
import app.cache.DialogUtils
import java.util.Calendar

/**
 * Lint is silenced because footerSpace gets a raw touch listener in onCreateView.
 */
@SuppressLint("ClickableViewAccessibility")
class TutorialIconEditFragment : Fragment(), PagedView.OnPagedViewListener, View.OnTouchListener,
    BrineLorNavigator {

    companion object {
        /**
         * Serves as both the back-stack entry name and the fragment tag in showFragment.
         */
        val FRAGMENT_TAG = TutorialIconEditFragment::class.java.canonicalName
    }

    /**
     * Read only in onResume, where FREQUENCY triggers the usage-based setup; this is separate from
     * the adapter's own iconValues list.
     */
    var iconValues: TutorialChangeIconValues = TutorialChangeIconValues.WIDGETS_ONLY
    /**
     * Replaced on each onResume; an empty list is treated as missing usage data and leads to the
     * permission dialog in setupFrequencyIcons.
     */
    private var usageStatsList: List<UsageStats> = ArrayList()

    /**
     * Not assigned in onCreateView, so it must be set before a selection, onResume or Next reaches
     * it, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var setupIconService: TutorialSetupIconService
    internal lateinit var iconEditAdapter: TutorialIconEditAdapter
    private lateinit var footerSpace: ConstraintLayout
    lateinit var tutorialDockPanel: DockPanelBgView
    lateinit var desktopView: DesktopView
    lateinit var tutorialIconData: TutorialIconData
    private var nextButton: TextView? = null

    /**
     * Consumes every touch on footerSpace so it does not fall through to the views beneath;
     * touches on any other view are not consumed.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return view == footerSpace
    }

    /**
     * Relies on onCreateView having assigned both views, then re-binds the dock panel so its
     * drawing follows the current desktop.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        desktopView.invalidate()
        tutorialDockPanel.apply {
            bindDesktopView(desktopView)
            invalidate()
        }
    }

    override fun onScrolled(v: PagedView?, oldX: Int, oldY: Int) {
        // Scrolling with no view or a single page needs no redraw.
        if (v == null || v.childCount <= 1) return

        val desktopView = desktopView

        tutorialDockPanel.apply {
            bindDesktopView(desktopView)
            invalidate()
        }
        desktopView.invalidate()
    }

    override fun onPagingStarted(v: PagedView) {
    }

    override fun onPagingStopped(v: PagedView) {
    }

    override fun onPageCountChanged(v: PagedView, pageCount: Int) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Marks step 3 in the shared view model; switchToIconChangeMode later advances it to 4.
        setStep(3)
        val view =
            inflater.inflate(R.layout.tutorial_icon_edit_fragment, container, false)

        desktopView = view.findViewById(R.id.tutorial_desktop_view)
        tutorialDockPanel = view.findViewById(R.id.tutorial_dock_panel)
        val indicator = view.findViewById<PageIndicatorView>(R.id.indicator)
        val dock = view.findViewById<DockView>(R.id.dock)
        footerSpace = view.findViewById(R.id.footer_space)
        footerSpace.setOnTouchListener(this)
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        // Every selection in the list is applied to the preview at once, which also re-enables
        // Next.
        iconEditAdapter = TutorialIconEditAdapter { _, values ->
            applyIconValues(values)
        }

        // The screen always opens in pattern mode; only switchToIconChangeMode moves it to
        // icon-change mode.
        title.setText(TutorialIconMode.ICON_PATTERN_MODE.title)
        description.setText(TutorialIconMode.ICON_PATTERN_MODE.description)
        view.findViewById<RecyclerView>(R.id.icon_pattern_recycle_view)?.apply {
            adapter = iconEditAdapter
            addItemDecoration(IconSpacingDecoration(requireContext()))
        }
        nextButton = view.findViewById(R.id.next)

        nextButton?.setOnClickListener {
            onNextClick(iconEditAdapter, title, description)
        }

        // The view model is scoped to the activity, and the observer is registered with the
        // activity as lifecycle owner, so it stays registered for the activity's lifetime rather
        // than this fragment view's.
        val fenreVioInstallViewModel =
            ViewModelProvider(requireActivity()).get(FenrevioInstallViewModel::class.java)
        fenreVioInstallViewModel.show.observe(
            requireActivity(),
            TutorialDataObserver(this, dock, indicator, view)
        )

        // Both page types are logged once per view creation, covering both modes of this screen.
        UltTracker.logViewForType(
            requireContext(),
            UltConst.PageType.TUTORIAL_CHANGE_ICON
        )
        UltTracker.logViewForType(
            requireContext(),
            UltConst.PageType.TUTORIAL_CHANGE_PATTERN_ICON
        )
        return view
    }


    /**
     * Adds rather than replaces inside edit_icon_frame and records a back-stack entry, so Back
     * removes the added fragment.
     */
    override fun showFragment(manager: FragmentManager, fragment: Fragment) {
        manager.commit {
            addToBackStack(FRAGMENT_TAG)
            add(R.id.edit_icon_frame, fragment, FRAGMENT_TAG)
        }
    }

    private fun onNextClick(
        iconEditAdapter: TutorialIconEditAdapter,
        title: TextView,
        description: TextView
    ) {
        // Disabled first to block repeated taps during the save; if the adapter has no selection,
        // nothing else runs and the button stays disabled until a selection or a mode switch
        // enables it again.
        nextButton?.isEnabled = false
        val iconValues = iconEditAdapter.getSelectedIconValues()
        iconValues?.let {

            // Click logging depends on the mode; any other mode logs nothing.
            when (iconEditAdapter.iconMode) {
                TutorialIconMode.ICON_CHANGE_MODE -> {
                    UltTracker.logClickWithDefaults(
                        requireContext(),
                        UltConst.PageType.TUTORIAL_CHANGE_ICON,
                        UltConst.Sec.ICON_CHANGE
                    )
                }
                TutorialIconMode.ICON_PATTERN_MODE -> {
                    UltTracker.logClickWithDefaults(
                        requireContext(),
                        UltConst.PageType.TUTORIAL_CHANGE_PATTERN_ICON,
                        UltConst.Sec.ARRANGE_APP
                    )
                }
                else -> {
                }
            }
            // The selected value's ultValue is logged as IC_STYLE in icon-change mode and as TYPE
            // in pattern mode.
            when (iconEditAdapter.iconMode) {
                TutorialIconMode.ICON_CHANGE_MODE -> {
                    UltTracker.logEventKey(
                        requireContext(),
                        UltConst.PageType.INSTALL_WIZARD,
                        UltConst.EventName.ICON_CHANGE,
                        UltConst.Key.IC_STYLE,
                        iconValues.ultValue
                    )
                }
                TutorialIconMode.ICON_PATTERN_MODE -> {
                    UltTracker.logEventKey(
                        requireContext(),
                        UltConst.PageType.INSTALL_WIZARD,
                        UltConst.EventName.APP_ARRANGE,
                        UltConst.Key.TYPE,
                        iconValues.ultValue
                    )
                }
                else -> {
                }
            }

            if (iconEditAdapter.iconMode == TutorialIconMode.ICON_CHANGE_MODE) {
                val activity = activity
                // Does nothing when the fragment is detached; the cast to BrineLorActivity throws
                // if the host is any other activity.
                activity?.let {
                    val fragment = DefaultSettingFragment.newInstance(requireContext())

                    // HOME_PACK moves on without saving icons. Other choices navigate only after
                    // the save callback runs.
                    // The app import step (BrineLorActivity.showImportStep) comes before it.
                    if (iconEditAdapter.getSelectedIconValues() == TutorialChangeIconValues.HOME_PACK) {
                        (activity as BrineLorActivity).showImportStep(fragment)
                    } else {
                        // The save runs off the main thread, and navigation happens only in the
                        // callback passed to saveIcons.
                        CoroutineScope(Dispatchers.IO).launch {
                            TutorialUpdateIconToDbService().saveIcons(
                                tutorialIconData.listDesktopItem, desktopView
                            ) {
                                (activity as BrineLorActivity).showImportStep(fragment)
                            }
                        }
                    }
                }
            } else {
                // ORIGINAL switches mode without saving; any other pattern is saved first, and the
                // switch happens in the save callback.
                if (iconEditAdapter.getSelectedIconValues() == TutorialChangeIconValues.ORIGINAL) {
                    switchToIconChangeMode(iconEditAdapter, title, description)
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        TutorialUpdateIconToDbService().saveIcons(
                            tutorialIconData.listDesktopItem, desktopView
                        ) {
                            switchToIconChangeMode(iconEditAdapter, title, description)
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the screen into icon-change mode: it re-enables Next, shows the new title and
     * description, gives the adapter the values for that mode and redraws all rows. It then runs
     * the animated layout path and records step 4. The preview step is skipped when the fragment
     * has no view.
     */
    internal fun switchToIconChangeMode(
        iconEditAdapter: TutorialIconEditAdapter?,
        title: TextView,
        description: TextView
    ) {
        nextButton?.isEnabled = true
        val mode = TutorialIconMode.ICON_CHANGE_MODE
        title.setText(mode.title)
        description.setText(mode.description)
        iconEditAdapter?.apply {
            this.iconMode = mode
            this.iconValues = TutorialChangeIconValues.valuesFor(mode)
            notifyDataSetChanged()
        }
        view?.let {
            layoutPreview(it, true)
        }
        setStep(4)
    }

    override fun onResume() {
        super.onResume()

        // Returns early when detached or when the service is not a UsageStatsManager, which keeps
        // the previous list.
        val activity = activity ?: return
        val usageStatsManager = activity.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager ?: return
        val calendar = Calendar.getInstance()
        // The query window starts 30 days back: called on day 40 of the year, it covers day 10
        // until now, in monthly buckets.
        calendar.add(Calendar.DAY_OF_YEAR, -30)
        usageStatsList =
            usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_MONTHLY,
                calendar.timeInMillis,
                System.currentTimeMillis()
            )

        // With stats present, setupFrequencyIcons stores the lists and returns false, so the
        // frequency layout is reapplied and the adapter swaps its selected views; when it shows
        // the dialog instead, nothing is applied.
        if (iconValues == TutorialChangeIconValues.FREQUENCY) {
            if (!setupFrequencyIcons()) {
                applyIconValues(TutorialChangeIconValues.FREQUENCY)
                iconEditAdapter.swapSelectedViews()
            }
        }
    }

    /**
     * Returns true when it showed the usage-access dialog and false when it computed the frequency
     * lists and stored them in setupIconService.
     */
    fun setupFrequencyIcons(): Boolean {
        return if (usageStatsList.isEmpty()) {
            val customView = layoutInflater.inflate(
                R.layout.request_usage_access_permission_content,
                null
            )
            // The positive button gets this fragment and 0; Cancel uses the shared cancel
            // listener.
            DialogUtils.showDialog(ButtonDialogBuilder(requireContext()).apply {
                params.apply {
                    title = requireContext().getString(
                        R.string.frequency_dialog_request_permission_title
                    )
                    this.customView = customView
                }
                this.setPositiveButton(
                    requireContext().getString(R.string.go_to_setting),
                    DialogButtonListener(this@TutorialIconEditFragment, 0)
                )

                this.setNegativeButton(
                    requireContext().getString(R.string.cancel),
                    DialogDismissListener.CANCEL_LISTENER
                )
            }.create())
            true
        } else {
            // associateBy keeps the last entry when a package appears more than once in the stats.
            val usageStatsMap: Map<String, UsageStats> = usageStatsList.associateBy {
                it.packageName
            }
            // Only dock entries that are ShortcutItem can match; panel items are searched before
            // dock items for each package.
            val dockItems = tutorialIconData.listDockItem.filterIsInstance<ShortcutItem>()
            val panelItems = setupIconService.panelChildItems
            val collectedShortcuts = Pair(mutableListOf<ShortcutItem>(), mutableListOf<ShortcutItem>())
            // The collected lists are returned once they are full, or with whatever matched when the
            // stats run out.
            val packageShortcutPair = run {
                // Packages are visited from the longest to the shortest foreground time; toMap
                // keeps that order because it builds a LinkedHashMap.
                for (foreground in usageStatsMap.toList().sortedByDescending {
                    it.second.totalTimeInForeground
                }.toMap()) {
                    val index = collectedShortcuts.first.size + collectedShortcuts.second.size
                    // A package with no matching shortcut is skipped by continue and does not
                    // count toward the index.
                    val shortcut = panelItems.filterIsInstance<ShortcutItem>().find {
                        foreground.key == it.componentNameWithExtendedCase?.packageName
                    } ?: dockItems.find {
                        foreground.key == it.componentNameWithExtendedCase?.packageName
                    } ?: continue
                    // The first ten matches fill the first list and the next five fill the second.
                    // With 16 or more matches, both lists are returned when the 16th turns up,
                    // holding 10 and 5. With 12 matches, the loop ends and the lists come back
                    // holding 10 and 2.
                    if (index < 10) {
                        collectedShortcuts.first.add(shortcut)
                    } else if (index < 15) {
                        collectedShortcuts.second.add(shortcut)
                    } else {
                        return@run collectedShortcuts
                    }
                }
                collectedShortcuts
            }
            // The pair holds at most 10 and 5 shortcuts, or fewer when fewer packages match.
            setupIconService.frequencyLists = packageShortcutPair
            false
        }
    }

    /**
     * Shared by the adapter callback and onResume; each call redraws the desktop preview for the
     * given values.
     */
    fun applyIconValues(value: TutorialChangeIconValues) {
        nextButton?.isEnabled = true
        setupIconService.setupIcons(desktopView, value)
    }

    /**
     * Does nothing when the fragment is detached or the activity is not a ViewModelStoreOwner;
     * otherwise it updates the activity-scoped view model that onCreateView observes.
     */
    private fun setStep(step: Int) {
        val activity = activity
        (activity as? ViewModelStoreOwner)?.let {
            ViewModelProvider(it).get(FenrevioInstallViewModel::class.java).updateStep(step)
        }
    }

    /**
     * With scaling true, the controller posts a delayed transition that uses footerSpace itself.
     * With false, it scales right away from footerSpace.height, which is 0 before the first layout
     * pass, and then refreshes the panel backgrounds.
     */
    internal fun layoutPreview(view: View, scaling: Boolean) {
        val panelSelectionController = PanelSelectionController()
        val panelTopMargin = resources.getDimensionPixelSize(R.dimen.tutorial_preview_panel_padding_top)
        if (scaling) {
            panelSelectionController.postDelayedTransition(
                desktopView,
                footerSpace,
                tutorialDockPanel,
                panelTopMargin,
                view
            )
        } else {
            panelSelectionController.applyLayoutScale(
                desktopView,
                footerSpace.height,
                tutorialDockPanel,
                panelTopMargin,
                view
            )
            panelSelectionController.updatePanelBackgrounds(desktopView, tutorialDockPanel)
            desktopView.postDelayed({
            }, 50)
        }
    }
}
