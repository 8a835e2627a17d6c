/*
 * Hosts a tabbed widget list in a ViewPager and swaps in EditFragment to create or edit a widget
 * configuration. onCreate builds the pager and its WidgetTabAdapter, then passes the launching
 * intent to onNewIntent, which either opens the editor at once or picks a tab from the widget
 * bound to the incoming appWidgetId. saveWidgetConfig writes the config as XML and a PNG preview,
 * inserts or updates the widget_config row, and records the resulting types and URI.
 * uploadWidgetConfigData runs a BackgroundTask on the IO scheduler while progress events drive a
 * dialog on the main thread. Both of its subscriptions live in compositeDisposable, which
 * onDestroy disposes.
 */
package com.quabevik.appwidget

import android.appwidget.AppWidgetManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ads.AppUtils2
import app.dialog.ProgressDialog
import app.quasalio.UltTracker
import app.quasalio.WidgetPageLinks
import app.widget.WidgetPickerActivity
import app.widget2.WidgetMetaData
import com.quabevik.appwidget.model.ConfigFileData
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.ui.PageableListFragment
import com.quabevik.common.ui.view.CustomViewPager
import com.quabevik.common.ui.view.ViewPagerIndicator
import androidx.core.content.ContextCompat as ContextColorCompat
import logging.ErrorLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import java.io.FileOutputStream
import java.io.IOException

/**
 * launcherからアプリウィジェットのconfigurationを呼ばれた時と
 * エディタからウィジェット編集画面に遷移する時に使うActivity。<br>
 * 実際の処理は<code>EditFragment</code>に任せた。
 */
class AppWidgetConfigureActivity : WidgetPickerActivity() {

    private lateinit var listPagerIndicator: ViewPagerIndicator
    /**
     * Assigned in onCreate. Because it is lateinit, calling showEditFragment, returnToWidgetList,
     * saveWidgetConfig or the upload callback before then throws.
     */
    lateinit var listPager: CustomViewPager

    /**
     * Copied from AppWidgetHelper.isDesigner in onCreate and passed to WidgetTabAdapter.
     */
    @JvmField
    var featureEnabled = false
    /**
     * Read from the launching intent in onNewIntent. ApplyWidgetCallback returns it as the
     * activity result.
     */
    @JvmField
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var loadingDialog: ProgressDialog? = null

    /**
     * Set by saveWidgetConfig to the URI of the config it just saved.
     */
    var widgetUrl: String? = null
    /**
     * Filled by saveWidgetConfig. Being a LinkedHashSet, it drops repeated types and keeps
     * first-seen order.
     */
    val selectedTypes = LinkedHashSet<String>()
    /**
     * URI bound to appWidgetId, or "" when onNewIntent finds no binding.
     */
    @JvmField
    var currentServiceUri = ""

    /**
     * Click events are logged only when the adapter's current page is 3: an edit click for a
     * non-null uri, or two create clicks for null. The editor then replaces main_container and is
     * pushed on the back stack, so back or returnToWidgetList brings the list back.
     */
    fun showEditFragment(uri: String?) {
        val adapter = listPager.adapter as? WidgetTabAdapter
        if (uri != null) {
            if (adapter?.currentPage == 3)
                UltTracker.logClickWithDefaults(adapter!!.tracker.context, WidgetPageLinks.pageType, UltConst.Sec.ORIGINAL_WIDGET, UltConst.Slk.EDIT)
        } else {
            if (adapter?.currentPage == 3) {
                val tracker = adapter!!.tracker
                UltTracker.logClickWithDefaults(tracker.context, WidgetPageLinks.pageType, UltConst.Sec.ORIGINAL_WIDGET, UltConst.Slk.CREATE)
                UltTracker.logClickWithDefaults(tracker.context, UltConst.PageType.WIDGET_KISEKAE, UltConst.Sec.ORIGINAL, UltConst.Slk.BTN)
            }
        }
        val args = Bundle()
        // A null value here makes the editor start on a new widget.
        args.putString("key_arg_selected_config_uri", uri)
        val fragment = Fragment.instantiate(this, EditFragment::class.java.getName(), args)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // The class-name tag is what onBackPressed uses to find the editor.
        ft.replace(R.id.main_container, fragment, EditFragment::class.java.getName())
        ft.addToBackStack(null)
        // The commit still goes through if the activity has already saved its state.
        ft.commitAllowingStateLoss()
    }

    /** Opens the editor on a new widget. */
    fun editNewWidgetConfigData() = showEditFragment(null)

    /**
     * Pops the editor entry pushed by showEditFragment, then selects tab 3 and reloads its first
     * page.
     */
    fun returnToWidgetList() {
        supportFragmentManager.popBackStack()

        listPager.setCurrentItem(3)
        showPageContent(3)
    }

    /**
     * Puts the list fragment at the given tab back into its loading state and requests its first
     * page. It does nothing when there is no adapter, no stored reference, or the fragment is gone
     * or is not a PageableListFragment.
     */
    private fun showPageContent(page: Int) {
        val adapter = listPager.adapter as WidgetTabAdapter?
        val fragmentRef = adapter?.fragmentRefs?.get(page)

        if (fragmentRef != null) {
            val fragment = fragmentRef.get()
            if (fragment is PageableListFragment) {
                val errorView = fragment.getErrorView()
                errorView.removeAllViews()
                fragment.getRecyclerView().setVisibility(View.INVISIBLE)
                errorView.setVisibility(View.INVISIBLE)
                fragment.getLoadingView().setVisibility(View.VISIBLE)
                fragment.loadFirstPage()
            }
        }
    }

    /**
     * When uri is null or unknown to the store, a fresh WidgetMetaData is built and later
     * inserted; otherwise the existing row is updated. The config file, the preview and the row
     * are each attempted in turn, so a failure writing one file is logged and the later steps
     * still run.
     */
    fun saveWidgetConfig(uri: String?, configData: WidgetData?) {
        val pager = listPager.adapter as? WidgetTabAdapter
        if (pager?.currentPage == 3) {
            UltTracker.logClickWithDefaults(pager!!.tracker.context, WidgetPageLinks.pageType, UltConst.Sec.ORIGINAL_WIDGET, UltConst.Slk.SAVE)
        }

        val helper = AppWidgetHelper.getInstance(this)
        val dao = helper.widgetStore

        var widgetData = if (uri == null) null else dao.findByUri(uri)

        val isNew = widgetData == null
        if (widgetData == null)
            widgetData = WidgetMetaData(uri)
        // A null configData leaves the name null.
        widgetData!!.name = configData?.name

        val storage = AppWidgetHelper.getInstance(this).getRepository()
        var fos: FileOutputStream? = null
        try {
            val file = storage.getConfigFile(uri)
            val mode = android.content.Context.MODE_PRIVATE
            val serializer = ConfigFileData(this)
            serializer.startXmlSerialize()
            // An error while filling the serializer is logged and nothing is saved.
            // completeXmlSerialize still runs.
            try {
                configData!!.putToXmlSerializer(serializer)
            } catch (e: Exception) {
                ErrorLogger.log(e)
                return
            } finally {
                serializer.completeXmlSerialize()
            }

            // The item type is derived from the serialized content before anything is written to
            // disk.
            widgetData.type = WidgetDataUtil.getItemType(serializer)
            // The file is opened only after serialization succeeded, so an early return leaves any
            // existing config file untouched.
            fos = FileOutputStream(file)
            serializer.writeToOutPutStream(fos)
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                ErrorLogger.log(e)
            }

        }

        // If createPreViewBitmap returns null, the preview file is still opened and closed, but
        // nothing is compressed into it.
        var fosPreview: FileOutputStream? = null
        try {
            val bm = configData?.createPreViewBitmap()

            val filePreview = storage.getPreviewFile(uri)
            fosPreview = FileOutputStream(filePreview)
            // PNG is lossless, so the quality value of 100 has no effect.
            bm?.compress(Bitmap.CompressFormat.PNG, 100, fosPreview)
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        } finally {
            try {
                fosPreview?.close()
            } catch (e: IOException) {
                ErrorLogger.log(e)
            }

        }

        if (isNew) {
            // Locking on dao makes these writes exclusive with any other code that synchronizes on
            // the same store. When the database is null, the write is skipped.
            synchronized(dao) {
                val values = ContentValues()
                values.put("uri", widgetData.uri)
                values.put("type", widgetData.type)
                values.put("name", widgetData.name)
                // A single timestamp makes create_time equal to update_time on a new row.
                val time = System.currentTimeMillis()
                values.put("create_time", time)
                values.put("update_time", time)
                val db = dao.database ?: return@synchronized
                db.insert("widget_config", null, values)
            }
        } else {
            synchronized(dao) {
                val values = ContentValues()
                values.put("type", widgetData.type)
                values.put("name", widgetData.name)
                values.put("update_time", System.currentTimeMillis())
                val db = dao.database ?: return@synchronized
                // Matches the existing row by uri and refreshes only its type, name and
                // update_time.
                db.update(
                    "widget_config",
                    values,
                    "uri=?",
                    widgetData.uri?.let { arrayOf(it) }
                )
            }
        }

        // The type may be a pipe-joined list. For example, "clock|weather" adds "clock" and
        // "weather" to selectedTypes, while "clock" adds just "clock".
        widgetData.type?.let {
            if (!it.contains("|")) {
                selectedTypes.add(it)
            } else {
                val array = it.split("|").toTypedArray()
                for (type in array) {
                    selectedTypes.add(type)
                }
            }
        }
        widgetUrl = widgetData.uri
    }

    /**
     * Shows a non-cancelable horizontal progress dialog, then runs BackgroundTask(notifier, 2) off
     * the main thread. CallbackTask receives both the lambda that moves to tab 4 and reloads it
     * and the lambda that dismisses the dialog. On error, only the dialog is dismissed and the
     * error is logged.
     */
    fun uploadWidgetConfigData(uri: String?) {
        loadingDialog = ProgressDialog(this).apply {
            setMessage(R.string.loading_msg)
            style = ProgressDialog.STYLE_HORIZONTAL
            setIndeterminateMode(false)
            setCancelable(false)
        }
        com.quabevik.aqua.launcher.app.shrunk.e_2.safeShow(loadingDialog!!)

        val notifier = ProgressNotifier(this, uri)
        // Each lambda ends with Unit so its type is () -> Unit.
        val onUploadCallback = {
            listPager.setCurrentItem(4)
            showPageContent(4)
            Unit
        }
        val onFinishedLoading = {
            loadingDialog?.let { com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(it) }
            Unit
        }
        val task = CallbackTask(onUploadCallback, onFinishedLoading)

        val disposable1 = notifier.progressSubject
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // Progress values are narrowed with toInt before they reach the dialog.
                loadingDialog?.setMax(it.max.toInt())
                loadingDialog?.setProgressValue(it.progress.toInt())
            }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        compositeDisposable.add(disposable1)

        val disposable2 = io.reactivex.internal.operators.completable.CompletableFromAction(BackgroundTask(notifier, 2))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(task) { error ->
                onFinishedLoading()
                ErrorLogger.log(error)
            }
        compositeDisposable.add(disposable2)
    }

    /**
     * Holds the progress and task subscriptions so that onDestroy can stop callbacks from touching
     * the dialog or pager.
     */
    var compositeDisposable = CompositeDisposable()


    //region LifeCycle

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val frg = fm.findFragmentByTag(EditFragment::class.java.name)
        // While EditFragment shows its editor, back goes to the editor view instead of popping the
        // fragment or finishing.
        if (frg is EditFragment && frg.isEditorVisible) {
            frg.editorView?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val widgetUltLinks = WidgetPageLinks(this)
        val pageType = UltConst.PageType.WIDGET_KISEKAE
        // The sender is cleared before the view is logged for the WIDGET_KISEKAE page.
        UltTracker.clearSender(pageType)
        UltTracker.logView(widgetUltLinks.context, pageType, widgetUltLinks.tabLinks)

        featureEnabled = AppWidgetHelper.getInstance(this).isDesigner

        setContentView(R.layout.appwidget_configure_activity)

        val adapter = WidgetTabAdapter(this@AppWidgetConfigureActivity, supportFragmentManager, featureEnabled)
        listPagerIndicator = findViewById(R.id.pager_indicator)
        listPager = findViewById(R.id.viewpager)
        listPager.addOnPageChangeListener(PageChangeListener(adapter))
        listPagerIndicator.setTitleStyle(R.layout.appwidget_configure_pager_tab_indicator, true)
        listPagerIndicator.setViewPager(listPager)
        listPagerIndicator.setIndicatorResource(R.drawable.tab_indicator_icon)
        listPager.setIndicatorPagerListener(listPagerIndicator.getPagerListener())
        listPager.setTouchIntercept(0)
        // Setting the limit to the tab count keeps every tab's fragment alive when it is off
        // screen.
        listPager.setOffscreenPageLimit(adapter.count)
        listPager.setAdapter(adapter)
        // The page-change listener reports only later selections, so the first tab is tracked
        // here.
        adapter.trackTab(0)

        var resId = R.dimen.pager_page_margin
        listPager.setPageMargin(resources.getDimensionPixelSize(resId))
        resId = R.color.pager_margin_drawable
        listPager.setPageMarginDrawable(ColorDrawable(ContextColorCompat.getColor(this, resId)))

        // The first intent goes through the same routing as later intents delivered to the
        // single-top instance.
        onNewIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The menu key is consumed on key up.
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    /**
     * With EXTRA_CREATE_WIDGET set, the editor opens on EXTRA_WIDGET_URL and nothing else happens.
     * Otherwise the appWidgetId is read and EXTRA_INITIAL_TAB is selected. For a valid id, the tab
     * is then replaced: 3 when the bound URI is local, otherwise 0. For example, id 12 bound to a
     * local URI ends on tab 3.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent == null) return

        var index = 0
        if (intent.getBooleanExtra(EXTRA_CREATE_WIDGET, false)) {
            showEditFragment(intent.getStringExtra(EXTRA_WIDGET_URL))
            return
        } else {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ScreenName.LIST_WIDGET_KISEKAE.sendLog()

            listPager.setCurrentItem(intent.getIntExtra(EXTRA_INITIAL_TAB, 0))
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }

        val db = AppWidgetHelper.getInstance(this).database
        val bindInfo = db.findByAppWidgetId(appWidgetId)
        // With no binding, the empty string is not a local URI, so tab 0 is chosen.
        currentServiceUri = bindInfo?.uri ?: ""
        val createWidget = (AppUtils2.isWidgetLocalUri(currentServiceUri)
                || intent.getBooleanExtra(EXTRA_CREATE_WIDGET, false))

        listPager.setCurrentItem(if (createWidget) 3 else index)
    }
    //endregion

    //region Inner Classes
    private class PageChangeListener(private val widgetAdapter: WidgetTabAdapter) : ViewPager.SimpleOnPageChangeListener() {

        /**
         * Forwards each newly selected tab index to the adapter's tracking.
         */
        override fun onPageSelected(i: Int) {
            widgetAdapter.trackTab(i)
        }
    }
    //endregion

    //region Constants
    companion object ConfigIntentFactory {
        const val EXTRA_CREATE_WIDGET = "extra_create_widget"
        const val EXTRA_WIDGET_URL = "extra_widget_url"
        const val EXTRA_INITIAL_TAB = "extra_initial_tab"

        /**
         * The create flag is always set, so this intent opens the editor. A null uri omits the URL
         * extra, and the editor then starts on a new widget. SINGLE_TOP delivers the intent to
         * onNewIntent when this activity is already on top.
         */
        fun createIntent(context: Context, uri: String?): Intent {
            val result = Intent(context, AppWidgetConfigureActivity::class.java)
                .putExtra(EXTRA_CREATE_WIDGET, true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (uri != null)
                result.putExtra(EXTRA_WIDGET_URL, uri)
            return result
        }
    }
    //endregion
}
