/*
 * Shows the home menu as a full-width dialog over a blurred home screen, with a fixed set of menu
 * rows, a rotating search bar and, when a preference allows, a list of recommended themes.
 * onCreate sets the style and takes the host activity, and onCreateDialog then builds and wires
 * every view. onClick and onTouch handle the user's choices and dismiss the dialog. Two disposable
 * groups hold the background work: this fragment's composite holds the theme load, and the search
 * bar controller's composite holds the word loads started in onResume. onDismiss releases both
 * groups and undoes the blur and menu state set on the activity.
 */
package app.homemenu

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.cache.SystemUtil
import app.cookie.Holder
import app.servicenotice.BadgeUtils
import app.launcher.LauncherHelper
import app.search2.SearchBarController
import app.search2.WordTitleConsumer
import app.ui.click.ButtonClickListener
import app.quasalio.UltTracker
import app.util3.CommonUtils2
import app.viewmodel3.FolderViewModel
import theme.adapter.RecommendedThemeAdapter
import theme.recommended.RecommendedTheme

import com.quabevik.appwidget.CallbackDispatcher
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.app.search.guide.SearchGuideActivity
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.ViewUtils

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import logging.ErrorLogger
import okhttp3.Call

import jp.co.weltalin.android.customlog.BrowserIntentHelper
import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity
import jp.co.weltalin.android.saloon.http.UrlBuilder
import jp.co.weltalin.android.saloon.processor.buzz.word.BuzzWordProcessor
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.util.SearchUtil
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import jp.co.weltalin.android.ult.ual.ScreenName

/**
 * Acts as the click handler for every menu row and the search views. It also acts as the touch
 * handler for the dialog root, so that a press outside the panels closes the menu.
 */
class HomeMenuDialogFragment : DialogFragment(), View.OnClickListener, View.OnTouchListener {
    /**
     * Its hit rect is the first area onTouch checks before dismissing.
     */
    private lateinit var mainPanel: View
    private lateinit var serviceNoticePanel: ServiceNoticePanelView
    /**
     * Maps each MENU_ITEMS key to its row view. It is filled in onCreateDialog and cleared in
     * onDismiss.
     */
    private val menuItemViews = HashMap<String, View>()
    private var searchGuideText: View? = null
    /**
     * Assigned in onCreateDialog. onPause, onResume and onDismiss read it, so they assume the
     * dialog has already been created.
     */
    private lateinit var placeholderRotation: SearchBarController
    /**
     * Holds only the recommended-theme load. Clearing it in onDismiss runs the doOnDispose step
     * that cancels the request.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Reused by onTouch for every hit test, so it holds no value between calls.
     */
    private val tempRect = Rect()
    /**
     * Set in onCreate from the host activity, which must be a HomeActivity, or the cast throws.
     */
    private lateinit var homeActivity: HomeActivity

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx: Context = requireContext()
        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.layout_home_menu_dialog)
        BadgeUtils.updateBadge(requireContext(), false)

        val wm = dialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getSize(size)
        // The height is the display height minus the status bar. For example, a 1920 px display
        // with a 72 px status bar gives a 1848 px dialog.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, size.y - CommonUtils2.getStatusBarHeight(dialog.context))

        val content = dialog.findViewById<View>(R.id.layout_home_menu_root)
        content.setOnTouchListener(this)
        mainPanel = content.findViewById(R.id.main_panel)
        serviceNoticePanel = content.findViewById(R.id.serviceNotice)

        // add menu items
        for (i in 0 until ITEM_VIEW_IDS.size) {
            // ITEM_VIEW_IDS and MENU_ITEMS are paired by index, so each row's key, icon and label
            // come from the entry at the same position. A row missing from the layout is skipped
            // and never enters menuItemViews.
            val itemContainer = content.findViewById<View>(ITEM_VIEW_IDS[i]) ?: continue
            val item = MENU_ITEMS[i]
            val key = item.key
            itemContainer.tag = key
            // A repeated key would replace the earlier row in the map, though both rows would keep
            // their click listener.
            menuItemViews[key] = itemContainer

            val arrow = itemContainer.findViewById<View>(R.id.mainitem_arrow)
            val icon = itemContainer.findViewById<ImageView>(R.id.mainitem_icon)
            val label = itemContainer.findViewById<TextView>(R.id.mainitem_label)
            icon.setImageResource(item.iconRes)
            label.setText(item.labelRes)
            itemContainer.setOnClickListener(this)
            arrow.visibility = if (item.arrowVisible) View.VISIBLE else View.GONE
        }
        // stop arrow animation
        for (key in menuItemViews.keys) {
            // Only rows whose arrow is visible are touched here. Any pending arrow animation is
            // cancelled and the rotation reset to 0, so the arrow starts upright.
            val itemContainer = menuItemViews[key] ?: continue
            val arrow: View = itemContainer.findViewById(R.id.mainitem_arrow) ?: continue
            if (arrow.visibility != View.VISIBLE) continue
            arrow.animate()?.setStartDelay(0)?.cancel()
            arrow.rotation = 0f
        }

        val guideText = content.findViewById<View>(R.id.search_guide_text)
        guideText.setOnClickListener(this)
        searchGuideText = guideText

        // This search bar id comes from another module's R class, and onClick matches against the
        // same id.
        val searchBar = content.findViewById<ViewGroup>(jp.co.weltalin.android.customlog.R.id.search_bar)
        searchBar.setOnClickListener(this)
        placeholderRotation = SearchBarController(searchBar)
        // The controller's subscription is disposed in onPause and again in onDismiss.
        placeholderRotation.subscribeSearchText()
        searchBar.findViewById<TextView>(R.id.search_text)?.setOnClickListener(this)

        // This blur is undone by hideBlur in onDismiss.
        homeActivity.blurLayerView?.showBlur(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val recommendedThemeGalleryButton = dialog.findViewById<View>(R.id.link_to_theme_gallery)
        val recommendAppIconRecyclerView = dialog.findViewById<RecyclerView>(R.id.recommend_items)
        // This is the same view as mainPanel, so when the preference is off the whole main panel
        // is hidden.
        val buzzMenuLayout = dialog.findViewById<View>(R.id.main_panel)
        val bShowLayout = LauncherPrefs.settingRecommendTheme.getValue(dialog.context)

        if(bShowLayout){
            val layoutInflater = this.layoutInflater
            val recommendThemeAdapter = RecommendedThemeAdapter(layoutInflater, this)
            val viewModel = ViewModelProvider(this).get(FolderViewModel::class.java)
            val recommendLoader = Holder(12)
            val fenrevioId = LauncherApplication.Companion.get().latestFenrevioId
            recommendAppIconRecyclerView.adapter = recommendThemeAdapter
            // Maybe.fromCallable completes empty when the callable returns null, so after a caught
            // exception neither subscribe callback runs. The catch block therefore calls
            // viewModel.emit itself, and each of the three outcomes emits exactly once.
            Maybe.fromCallable<List<RecommendedTheme>> {
                // On failure the exception is logged, the view model emits, and nothing is delivered.
                try {
                    @Suppress("UNCHECKED_CAST")
                    recommendLoader.loadRecommendations(fenrevioId) as List<RecommendedTheme>
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                    viewModel.emit()
                    null
                }
            }
                .subscribeOn(Schedulers.io())
                // A null call means there is no request to cancel.
                .doOnDispose { ((recommendLoader.first as LauncherHelper).secondary as Call?)?.cancel() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ themes ->
                    recommendThemeAdapter.items.clear()
                    // The adapter's list is cleared and refilled, so a second delivery would
                    // replace the items rather than append to them.
                    recommendThemeAdapter.items.addAll(themes)
                    recommendThemeAdapter.notifyDataSetChanged()
                    // The emit happens after notifyDataSetChanged, so the observer sees the
                    // adapter already filled.
                    viewModel.emit()
                }, { e ->
                    ErrorLogger.log(e)
                    viewModel.emit()
                })
                .also { compositeDisposable.add(it) }
            // The observer is tied to this fragment's lifecycle and is handed the adapter, the
            // list, the dialog, the gallery button and the panel.
            val newClient = ErrorStateObserver(recommendThemeAdapter, recommendAppIconRecyclerView, dialog, recommendedThemeGalleryButton, buzzMenuLayout)
            viewModel.event.observe(this, newClient)
            recommendedThemeGalleryButton.visibility = View.VISIBLE
        }else{
            buzzMenuLayout.visibility = View.GONE
            recommendAppIconRecyclerView.visibility = View.GONE
            recommendedThemeGalleryButton.visibility = View.GONE
        }
        // The listener is attached whether or not the preference is on, even though the button is
        // hidden when it is off.
        recommendedThemeGalleryButton.setOnClickListener(ButtonClickListener(dialog, 22))
        ScreenName.MENU_HOME.sendLog()
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog runs.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // This must happen before onCreateDialog, which calls homeActivity.blurLayerView.
        homeActivity = activity as HomeActivity
    }

    override fun onPause() {
        super.onPause()
        // This stops the search bar's own subscription while the fragment is paused. onResume then
        // starts a fresh word load.
        placeholderRotation.disposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        val controller = placeholderRotation
        // When the controller has no search text view, no words are loaded.
        val searchContext: Context? = controller.searchTextView?.context
        if (searchContext != null) {
            // The word load runs on the io scheduler and is added to the controller's own
            // composite, not to this fragment's.
            // A null result (a failed fetch) completes without a word list.
            Maybe.fromCallable { BuzzWordProcessor(searchContext, LauncherApplication.AppRuntime.requireInstance().userAgent).process() }
                .subscribeOn(Schedulers.io())
                .subscribe(WordTitleConsumer(controller, 0), CallbackDispatcher(controller, 25))
                .also { controller.compositeDisposable.add(it) }
        }
    }

    /**
     * Each branch logs a click under the BUZZMENU page type before acting. All branches except the
     * search bar, search text and search guide branches dismiss the menu afterwards.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buzz_setting -> {
                UltTracker.logClickWithDefaults(homeActivity, PageType.BUZZMENU, Sec.M_ITEM, Slk.BUZZ_SETTINGS)
                homeActivity.startActivity(Intent(homeActivity, SettingsMainActivity::class.java))
                dismiss()
            }
            jp.co.weltalin.android.customlog.R.id.search_bar -> {
                context?.let {
                    SearchUtil.launchSearch(it, null)
                }
            }
            R.id.search_text -> {
                context?.let { ctx ->
                    val textView = view as TextView
                    val query: String = textView.text.toString()
                    // A blank query, or text equal to the rotating placeholder, opens the plain
                    // search screen instead of running a web search.
                    if (!query.isBlank() && query != placeholderRotation.placeholderText) {
                        val itemContext = textView.context
                        val urlBuilder = UrlBuilder()
                        urlBuilder.scheme("https")
                        val host = SearchUtil.searchHosts.get(1, "search.portal.example")
                        urlBuilder.host(host)
                        urlBuilder.path("search")
                        urlBuilder.query("ei", "UTF-8")
                        val from = "saloon_home_menu_krank"
                        // Because from is a non-empty constant, fr always takes that value. The
                        // "saloon_others" fallback applies only when from is empty.
                        urlBuilder.query("fr", if (TextUtils.isEmpty(from)) "saloon_others" else from)
                        if (!TextUtils.isEmpty(query)) {
                            urlBuilder.query("p", query)
                        }
                        val uri = urlBuilder.build()
                        itemContext.startActivity(BrowserIntentHelper(itemContext, 1).createBrowseIntent(uri))
                        // The query is also passed to AssistSearchService along with the store
                        // action.
                        AssistSearchService.start(itemContext.applicationContext,
                            "jp.co.weltalin.android.saloon.intent.action.STORE", query)
                        UltTracker.logClickWithDefaults(itemContext, PageType.BUZZMENU, Sec.M_ITEM, Slk.BURST_WORD)
                    } else {
                        SearchUtil.launchSearch(ctx, null)
                    }
                }
            }
            R.id.add_app_widget -> {
                val home = homeActivity
                // A null workspace view returns early through the elvis operator. A true result
                // from tryShowUnlockToast also stops the action.
                if (home.workspaceView?.tryShowUnlockToast() ?: return) {
                    return
                }
                // The widget screen is not opened until the desktop has loaded. Until then the
                // user sees the loading message instead.
                if (!home.desktopLoaded) {
                    home.showMessage(R.string.loading_msg)
                    return
                }
                UltTracker.logClickWithDefaults(home, PageType.BUZZMENU, Sec.M_ITEM, Slk.ADD_APP_AND_WIDGET)
                // Padding is set only when icons are not shown and the top inset is positive. The
                // bottom inset is added only on API 28 and above when a navigation bar exists, so
                // on older devices it stays 0.
                if (home.displayOptions?.showIcons != true) {
                    val heightInset = home.statusBarController?.getTopInset() ?: 0
                    if (heightInset > 0) {
                        var bottomInset = 0
                        if (SystemUtil.hasNavigationBar(home.applicationContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            bottomInset = home.statusBarController?.getNavBarHeight() ?: 0
                        }
                        home.statusBarController?.setLightStatusBar(true)
                        home.popupLayerView?.setContentPadding(0, heightInset, 0, bottomInset)
                    }
                }
                startActivity(Intent(home, AllWidgetActivity::class.java))
                ScreenName.MENU_APP_WIDGET.sendLog()
                dismiss()
            }
            R.id.home_pack_buzz -> {
                UltTracker.logClickWithDefaults(homeActivity, PageType.BUZZMENU, Sec.M_ITEM, Slk.HOMEPACKBUZZ)
                val bundle = Bundle()
                // The elapsed-realtime start time is passed to the opened activity in the bundle.
                bundle.putLong("activity_start_time", SystemClock.elapsedRealtime())

                val ctx = context
                HomepackbuzzActivity.Launcher.openActivity(ctx, view, null, bundle)
                dismiss()
            }
            R.id.home_screen_preference -> {
                UltTracker.logClickWithDefaults(homeActivity, PageType.BUZZMENU, Sec.M_ITEM, Slk.EDIT_SCREEN)
                homeActivity.showEditorFooter(true);
                dismiss()
            }
            R.id.search_guide_text -> {
                UltTracker.logClickWithDefaults(homeActivity, PageType.BUZZMENU, Sec.M_ITEM, Slk.SEARCH_GUIDE)
                // Unlike the other items, this branch leaves the menu open.
                startActivity(Intent(context, SearchGuideActivity::class.java))
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Disposal runs here as well as in onPause, because dismissal can happen while the
        // fragment is still resumed.
        placeholderRotation.disposable.dispose()
        menuItemViews.clear()
        homeActivity.workspaceView?.let {
            // The workspace is refreshed only when its panels preview is showing.
            if (it.isPanelsPreviewVisible) homeActivity.refreshWorkspaceView()
        }
        homeActivity.blurLayerView?.hideBlur(true)
        homeActivity.isMenuOpening = false
        UltTracker.clearSender(PageType.BUZZMENU)
        // Clearing the composite disposes the theme load, and its doOnDispose step then cancels
        // any HTTP call still running.
        compositeDisposable.clear()
        // The super call comes last, after all activity state has been reset.
        super.onDismiss(dialog)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, and every other event returns false. For example, with a
        // main-panel hit rect of (0,200,1080,1400), a press at (540,100) falls outside and goes on
        // to the search-guide check.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            mainPanel.getHitRect(tempRect)
            if (!tempRect.contains(x, y)) {
                // The root's hit rect is shifted to start at (0,0), mapped through
                // ViewUtils.mapRectToView with the guide view, and tested against the touch point.
                // A null guide view counts as outside the panel.
                val inContentPanel = searchGuideText?.let { guideView ->
                    view?.getHitRect(tempRect)
                    tempRect.set(0, 0, tempRect.right - tempRect.left, tempRect.bottom - tempRect.top)
                    ViewUtils.mapRectToView(guideView, view, tempRect)
                    tempRect.contains(x, y)
                } == true
                if (!inContentPanel) {
                    dismiss()
                    // The press that dismisses the dialog is consumed. Any other press returns
                    // false, so the event continues to the child views.
                    return true
                }
            }
        }
        return false
    }

    companion object {
        /**
         * MENU_ITEMS must match ITEM_VIEW_IDS in length and order, because onCreateDialog reads
         * both with the same index. In the pair at index 2, the "app_setting" key sits with the
         * buzz_setting view.
         */
        @JvmField
        val MENU_ITEMS = arrayOf(
            MenuItem("add_app_widget", R.drawable.buzz_menu_new_ic_add_app, R.string.home_menu_app_widget, false),
            MenuItem("homescreen_preference", R.drawable.buzz_menu_new_ic_edit, R.string.home_menu_edit_home_screen, false),
            MenuItem("app_setting", R.drawable.buzz_menu_ic_setting_app, R.string.home_menu_app_setting, false),
            MenuItem("homepackbuzz", R.drawable.buzz_menu_new_ic_gallery, R.string.home_menu_fenrevio_buzz, false),)

        @JvmField
        val ITEM_VIEW_IDS = intArrayOf(
            R.id.add_app_widget,
            R.id.home_screen_preference,
            R.id.buzz_setting,
            R.id.home_pack_buzz,)
    }
}
