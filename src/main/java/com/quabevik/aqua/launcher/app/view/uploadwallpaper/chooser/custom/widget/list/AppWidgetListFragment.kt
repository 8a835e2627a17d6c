/*
 * Lists the app widgets of the type named in the arguments and lets the user pick one after
 * confirming in a dialog; the pick is stored in ThemeMaterials and the screen is popped.
 * onViewCreated builds the adapter, chooses a local or a client list service by the use_original
 * flag, and wires endless scrolling, the error/progress/add-button state and the activity-scoped
 * EventViewModel observers before the first load. Each load returns a disposable kept in one
 * CompositeDisposable, which onDestroyView clears. onActivityResult reloads when the configure
 * screen returns request code 29, and may show a snackbar when the saved widget has another type.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.graphics.drawable.toBitmap
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.colorchooser.FilteringColorChooserItem
import app.dialog.confirm.ConfirmDialogFragment
import app.dialog.confirm.DialogResultViewModel
import app.ult.tracking.WidgetChangerTracking
import app.quasalio.UltTracker
import app.viewmodel2.EventViewModel
import app.widget.chooser.AppWidgetViewModel
import app.snackbar.SnackbarHelper
import oneshot.SingleUseValue

import androidx.room.d0

import com.quabevik.appwidget.AppWidgetConfigureActivity
import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.ClientWidgetListService
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.LocalWidgetListService
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.WidgetListService
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.WidgetViewState
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.android.material.snackbar.Snackbar

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

import jp.co.weltalin.android.ult.UltConst

class AppWidgetListFragment : Fragment() {
    companion object {

        /**
         * Without "type" in the arguments, onViewCreated builds no adapter or service, and a
         * missing use_original reads as false.
         */
        fun newInstance(
            type: String,
            useOriginal: Boolean
        ): Fragment = AppWidgetListFragment().apply {
            arguments = bundleOf(
                "type" to type,
                "use_original" to useOriginal
            )
        }
    }

    /**
     * Set in onViewCreated only when a type argument exists, so the null-safe load calls elsewhere
     * do nothing until then.
     */
    private var widgetService: WidgetListService? = null
    /**
     * Kept so that onPause and onDestroyView can dismiss the last snackbar shown.
     */
    private var snackbar: Snackbar? = null

    /**
     * Holds the load subscriptions; clear() in onDestroyView disposes them but leaves the
     * container usable for a recreated view.
     */
    private val disposables = CompositeDisposable()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 29 is also the request code of the snackbar edit action below, so returning from a
        // re-edit runs this path again.
        if (requestCode == 29 && resultCode == Activity.RESULT_OK) {
            // The list is reloaded first, so it is refreshed even when no snackbar follows.
            arguments?.let { arg ->
                arg.getString("type")?.let { type ->

                    widgetService?.loadWidgets(type)?.let {
                        disposables.add(it)
                    }

                    // ViewType違いチェック
                    val appWidgetTypes: Array<String>? = data?.getStringArrayExtra("app_widget_types")
                    // If the returned types include this list's type, the reload is enough; for
                    // example, type "a" with extras ["b", "a"] stops here.
                    if (appWidgetTypes != null && appWidgetTypes.contains(type)) {
                        return
                    }
                    val rootView = view ?: return
                    // Takes the first returned type that matches a known AppWidgetListType; it is
                    // null when data, the extra or any match is missing.
                    val widgetType = appWidgetTypes?.firstOrNull { widgetType ->
                        AppWidgetListType.values().any {
                            it.type == widgetType
                        }
                    }
                    // With no known type, the snackbar offers to reopen the configure screen for
                    // the widget URL, and nothing is shown if there is no URL.
                    val snackbar = if (widgetType.isNullOrEmpty()) {
                        // ViewType違い
                        val appWidgetUrl = data?.getStringExtra("extra_widget_url")
                        if (appWidgetUrl.isNullOrEmpty()) return
                        SnackbarHelper.make(
                            rootView,
                            getString(
                                R.string.message_option_switch_app_widget_type_irregular,
                                AppWidgetListType.findByType(type)?.japaneseName
                            ),
                            getString(R.string.edit),
                            {
                                val activityIntent = AppWidgetConfigureActivity.createIntent(rootView.context, appWidgetUrl)
                                // Uses the same request code, so this handler runs again when that
                                // screen finishes.
                                startActivityForResult(activityIntent, 29)
                            }
                        )
                    } else {
                        // ViewType違い
                        SnackbarHelper.make(
                            rootView,
                            R.string.message_option_switch_app_widget_type,
                            R.string.open,
                            {
                                // Fetched before popping the back stack, which may detach this
                                // fragment from its activity; the type is then posted as a
                                // SingleUseValue so it can be taken once.
                                val viewModel = ViewModelProvider(requireActivity()).get(AppWidgetViewModel::class.java)
                                activity?.supportFragmentManager?.popBackStackImmediate()
                                viewModel.mutableMessages.value = SingleUseValue(widgetType)
                            }
                        )
                    }
                    this.snackbar = snackbar
                    snackbar.show()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_app_widget_list, container, false)

    override fun onDestroyView() {
        // The EventViewModel is activity-scoped and outlives this view, so the shared click
        // selection is reset to the default item here.
        ViewModelProvider(requireActivity()).get(EventViewModel::class.java).mutableClicks.value = FilteringColorChooserItem.defaultItem
        snackbar?.dismiss()
        disposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        snackbar?.dismiss()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tracking = WidgetChangerTracking
        view.context.let { context ->
            UltTracker.clearSender(tracking.pageType)
            UltTracker.logViewForType(context, tracking.pageType)
            arguments?.getString("type")?.let { type ->
                val itemsView: RecyclerView = view.findViewById(R.id.items)
                // getBoolean already returns false when the key is absent, so the elvis only
                // covers missing arguments.
                val useOriginal = arguments?.getBoolean("use_original") ?: false

                val adapter = AppWidgetListAdapter(this, { newAppWidgetCandidate, imageDrawable ->
                    UltTracker.logClick(context, tracking.pageType, tracking.sec, UltConst.Slk.SELECT)
                    // A null drawable passes a null bitmap to the dialog.
                    val dialog = ConfirmDialogFragment.newInstance(R.string.message_dialog_changer_widget, imageDrawable?.toBitmap())
                    dialog.show(parentFragmentManager, dialog::class.java.canonicalName)
                    val activity = activity ?: return@AppWidgetListAdapter
                    // The view model is activity-scoped, so its events are shared with the dialog;
                    // removing earlier observers first keeps repeated taps from stacking handlers
                    // for older candidates.
                    val dialogViewModel = d0.getViewModel(activity, DialogResultViewModel::class.java) as DialogResultViewModel
                    dialogViewModel.okEvents.removeObservers(viewLifecycleOwner)
                    dialogViewModel.cancelEvents.removeObservers(viewLifecycleOwner)
                    // take() returns null once an event has been consumed, so the value LiveData
                    // redelivers to a new observer is ignored.
                    dialogViewModel.okEvents.observe(viewLifecycleOwner) { event ->
                        if (event.take() == null) return@observe
                        // Locale.ENGLISH keeps the lowercasing independent of the device locale;
                        // only the tracking value is lowercased, and the holder key keeps the
                        // original case.
                        val appWidgetType = type.lowercase(Locale.ENGLISH)
                        val appWidgetId = newAppWidgetCandidate.id
                        val extraInfo =  mapOf(
                            UltConst.Key.W_TYPE.value to appWidgetType,
                            UltConst.Key.W_ID.value to appWidgetId.toString(),
                        )
                        UltTracker.sendClick(activity, tracking.pageType, tracking.sec, UltConst.Slk.OK, extraInfo)
                        ThemeMaterials.holder.appWidgets.put(type, newAppWidgetCandidate)
                        ViewModelProvider(activity).get(AppWidgetViewModel::class.java).requestRefresh()
                        activity.supportFragmentManager.popBackStackImmediate()
                    }
                    dialogViewModel.cancelEvents.observe(viewLifecycleOwner) { event ->
                        if (event.take() == null) return@observe
                        UltTracker.logClick(activity, tracking.pageType, tracking.sec, UltConst.Slk.CANCEL)
                    }
                }, useOriginal).also { itemsView.adapter = it }

                val eventViewModel = ViewModelProvider(requireActivity()).get(EventViewModel::class.java)

                val appWidgetHelper = AppWidgetHelper.getInstance(activity)
                // With use_original the service reads the local repository and widget store;
                // otherwise widgets come from the client widget API. Both feed the same adapter
                // and eventViewModel.
                widgetService = if (useOriginal) {
                    LocalWidgetListService(
                        adapter,
                        appWidgetHelper.getRepository(),
                        appWidgetHelper.widgetStore,
                        eventViewModel
                    )
                } else {
                    ClientWidgetListService(
                        adapter,
                        appWidgetHelper.dataStore.widgetApi,
                        eventViewModel
                    )
                }

                itemsView.addOnScrollListener(EndlessScrollListener {
                    // The != false check lets a null result through, but a null service then loads
                    // nothing, so only an explicit false blocks loading; whether a load is already
                    // running is left to the service.
                    if(widgetService?.canRetry() != false) {
                        widgetService?.loadWidgets(type)?.let {
                            disposables.add(it)
                        }
                    }
                })


                val errorTextView: TextView = view.findViewById(R.id.error_text)
                // The create-new button inside add_button gets a listener holding this fragment
                // and the add_button container.
                val addButton: View = view.findViewById<View>(R.id.add_button).apply {
                    findViewById<View>(R.id.button_create_new).setOnClickListener(
                        AddWidgetClickListener(this@AppWidgetListFragment, this)
                    )
                }
                val progressView: View = view.findViewById(R.id.progress)

                // The list counts as empty at zero items, or at one item when use_original is set.
                // The error message id is read once here (-1 with no service), while the loading
                // state is read through its lambda on every update.
                val errorViewUpdaterService = WidgetViewState(
                    errorTextView,
                    progressView,
                    addButton,
                    { widgetService?.isLoading() ?: false },
                    { adapter.itemCount == if (useOriginal) 1 else 0 },
                    widgetService?.getErrorMessageId() ?: -1,
                    useOriginal
                )

                // Each refresh request re-evaluates the error text, progress and add button.
                eventViewModel.refreshRequests.observe(viewLifecycleOwner) {
                    errorViewUpdaterService.update(it)
                }

                ViewModelProvider(requireActivity()).get(EventViewModel::class.java).clicks.observe(
                    viewLifecycleOwner
                ) {
                    // RecyclerView throws if it is notified while computing a layout, so the
                    // notify is posted to run after the current pass.
                    if (itemsView.isComputingLayout) {
                        itemsView.post { adapter.notifyDataSetChanged() }
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                }

                // The first page is requested last, after the observers that show its result are
                // attached.
                widgetService?.loadWidgets(type)?.let {
                    disposables.add(it)
                }
            }
        }

    }











}
