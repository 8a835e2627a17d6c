/*
 * Runs one posted task chosen by an integer index: the constructor stores a target object and the
 * index, and run() casts the target to the type that index expects and then acts on it. The
 * branches share no state inside this class. Several of them clear or set a flag on their target
 * after the work, such as a widget holder's load flag, a settings state's pending flag or a
 * cache's ready flag. Others reschedule follow-up runnables on the target's handler or executor.
 * Any index without its own branch falls to the final ImageView branch, and a target of the wrong
 * type throws ClassCastException at the first cast.
 */
package androidx.room

import android.animation.ValueAnimator
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import app.deviceid.HomepackbuzzWebView
import app.dialog.ProgressDialog
import app.effect.FileUtils2
import app.push.PushRegistrationImpl
import app.support.CommonUtils2
import app.timedcache.TimeDeterminatedCache
import com.quabevik.appwidget.AppWidgetViewManager
import com.quabevik.appwidget.BuzzHomeAppWidgetManager
import com.quabevik.appwidget.TaggedRunnable
import com.quabevik.appwidget.colorpicker.ColorPickerActivity
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetProviderInfoCache
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioSession
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask
import com.quabevik.aqua.launcher.app.iconloader.IconStyleErrorHandler
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorHandler
import com.quabevik.aqua.launcher.app.search.guide.SearchGuideActivity
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter
import com.quabevik.aqua.launcher.app.view.DesktopPanelsAnimatorListener
import com.quabevik.aqua.launcher.app.view.DesktopPanelsPreview
import com.quabevik.aqua.launcher.app.view.HeaderEditorHomeScreenView
import com.quabevik.aqua.launcher.app.view.PanelSettingView
import com.quabevik.aqua.launcher.app.view.PreviewTransitionListener
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.view.FenreVioApplyView
import com.quabevik.aqua.launcher.view.PackageIconDrawable
import com.quabevik.aqua.launcher.view.PreloadFixedGridAdapterView
import com.quabevik.common.ui.view.ViewPagerIndicator
import com.quabevik.common.util.AsyncTaskExecutor
import com.quabevik.common.util.TimberLog
import logging.ErrorLogger
import java.io.File
import java.util.Date
import listview.BaseListView

/**
 * Runs one of several posted tasks on [b], selected by the task index [a]. (Index 0 was Room's
 * query-callback step, merged in by the shrinker; Room runs its own. Index 12, which nothing
 * posts, named a presenter class found nowhere and is left out.)
 */
class s_2(@JvmField val b: Any, @JvmField val a: Int) : Runnable {

    /**
     * Dispatches on a, and each branch first casts b to its expected type, so a mismatched pair
     * fails before any work is done.
     */
    override fun run() {
        when (a) {
            1 -> {
                val holder = b as BuzzHomeAppWidgetManager.WidgetHolder
                // The widget is reloaded by id with false as the second argument, and loadStarted
                // is cleared only after that call returns; if the reload throws, the flag stays
                // true.
                AppWidgetViewManager.getInstance(holder.context).reloadWidget(
                    holder.widgetId,
                    false
                )
                holder.loadStarted = false
            }
            2 -> {
                val activity = b as ColorPickerActivity
                val defaultIndex = ColorPickerActivity.defaultIndex
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                // getSystemService can return null or an unexpected type; the type check turns
                // either case into an early return instead of a crash.
                val imm1 = (if (imm is InputMethodManager) imm else null) ?: return
                // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the
                // system may choose not to show the keyboard.
                imm1.showSoftInput(activity.colorCodeEditText, InputMethodManager.SHOW_IMPLICIT)
            }
            3 -> {
                // The sign-in code was traded for a token: the page's client syncs the login and
                // closes the sign-in window (the login screen then reports RESULT_OK).
                val webView = b as HomepackbuzzWebView
                webView.homepackbuzzWebViewClient.onPageShown(webView)
            }
            4 -> {
                val settingsState = b as AppSettingsState
                // The pending flag is cleared only after dispatch, so it stays true while
                // listeners run and stays true if dispatch throws.
                settingsState.notifier.dispatch()
                settingsState.mainPostPending = false
            }
            5 -> {
                val cache = b as AppWidgetProviderInfoCache
                // If the query throws, this stays null, a retry check is posted, and the null
                // branch at the end still logs the passed message.
                var newProviders: List<AppWidgetProviderInfo>? = null
                try {
                    newProviders = cache.getInstalledProviders(cache.context)
                } catch (e: Throwable) {
                    ErrorLogger.log(e)
                    // Removing the callback before posting keeps at most one sync check pending,
                    // however often this fails.
                    cache.handler.removeCallbacks(cache.checkAppWidgetInfoSyncRunnable)
                    // postDelayed takes milliseconds, so the sync check runs again after 10
                    // seconds.
                    cache.handler.postDelayed(
                        cache.checkAppWidgetInfoSyncRunnable,
                        10000L
                    )
                }
                if (newProviders != null) {
                    var valid = true
                    val oldProviders: Map<ComponentName, AppWidgetProviderInfo>
                    synchronized(cache) {
                        // The copy is taken while holding the cache's monitor, and the comparison
                        // loop below reads only the copy, so no lock is held while iterating.
                        oldProviders = HashMap(cache.cachedProviders)
                    }
                    // Only providers in the new list are checked. One that is absent from the
                    // cache, or that differs in configure activity, icon, label, update period or
                    // minimum size, fails the test and ends the loop. Providers that are cached
                    // but gone from the new list do not fail it. Example: a provider whose
                    // minWidth changed from 110 to 180 sets valid to false.
                    for (newProvider in newProviders) {
                        val oldProvider = oldProviders[newProvider.provider]
                        // Two null configure components count as equal, and a null against a
                        // non-null counts as different.
                        if (oldProvider == null || !(if (newProvider.configure != null) {
                                newProvider.configure == oldProvider.configure
                            } else {
                                (oldProvider.configure == null)
                            }) || newProvider.icon != oldProvider.icon || !(TextUtils.equals(
                                newProvider.label,
                                oldProvider.label
                            )) || newProvider.updatePeriodMillis != oldProvider.updatePeriodMillis || newProvider.minWidth != oldProvider.minWidth || newProvider.minHeight != oldProvider.minHeight
                        ) {
                            valid = false
                            break
                        }
                    }
                    if (valid) {
                        TimberLog.d("AppWidgetProviderInfoCache", "Sync Test Passed")
                    } else {
                        TimberLog.d(
                            "AppWidgetProviderInfoCache",
                            "Sync Test Not Passed!! Reserve validate"
                        )
                        // Marks the cache stale and replaces any pending sync check with a single
                        // validate run 10 seconds later; removing both callbacks first means
                        // repeated failures reschedule that run instead of stacking copies.
                        cache.invalidated = true
                        cache.handler.removeCallbacks(cache.validateRunnable)
                        cache.handler.removeCallbacks(cache.checkAppWidgetInfoSyncRunnable)
                        cache.handler.postDelayed(
                            cache.validateRunnable,
                            10000L
                        )
                    }
                } else {
                    TimberLog.d("AppWidgetProviderInfoCache", "Sync Test Passed")
                }
            }
            6 -> {
                (b as FenrevioUploader).callback.onComplete()
            }
            // Only switches the dialog out of indeterminate mode; no progress value is set here.
            7 -> {
                (b as ProgressDialog).setIndeterminateMode(false)
            }
            8 -> {
                val holder = b as FenreVioHolder
                val defaultValue = FenreVioHolder.DEFAULT_VALUE
                // A new session is built on every run and assigned to previewState before its
                // fields are filled, so the holder already refers to it while it is being set up.
                val tempState = FenreVioSession()
                holder.previewState = tempState
                tempState.secondWorkspaceView = holder.workspaceTagView
                tempState.workspaceView = holder.workspaceView
                // dualPanel takes the holder's previewOnly flag.
                tempState.dualPanel = holder.previewOnly
                tempState.panelSettingView = holder.panelSettingView
                // The image store comes from the application's icon manager and is set just before
                // the preview starts.
                holder.imageStorage =
                    LauncherApplication.getInstance().iconManager
                // The preview state is attached to the holder before startPreview. Any throwable
                // from startPreview is logged, and the state stays set.
                try {
                    holder.startPreview()
                } catch (e: Throwable) {
                    ErrorLogger.log(e)
                }
            }
            9 -> {
                val task = b as IconCacheTask.ProgressListenerFactory
                var sum = 0f
                // The mean progress of all registered listeners is computed and reported under the
                // task's lock, so the map cannot change between reading its size and summing.
                // Example: listeners at 0.2, 0.6 and 1.0 sum to 1.8, and 1.8 / 3 reports 0.6. The
                // callback also runs while the lock is held.
                synchronized(task) {
                    val i = task.listeners.size
                    for (l in task.listeners.values) {
                        sum += l.progress
                    }
                    val totalProgress = sum / i
                    task.callback.onProgress(totalProgress)
                }
            }
            10 -> {
                // The set is cast without checking its element type; each element is cast as it is
                // read, so a foreign element throws partway through, after earlier icons have
                // already reloaded.
                for (icon in b as Set<PackageIconDrawable>) {
                    icon.reload()
                }
            }
            11 -> {
                val handler = b as IconStyleErrorHandler
                // When no views wait on any style, the per-style caches are dropped. A retry task
                // is queued only when views still wait and retries are not blocked; both checks
                // read viewsByStyleId at the time of this run.
                if (handler.viewsByStyleId.isEmpty()) {
                    handler.cachesByStyleId.clear()
                }
                if (!FileUtils2.isRetryBlocked() && !handler.viewsByStyleId.isEmpty()) {
                    AsyncTaskExecutor.execute(
                        TaggedRunnable(handler, 6)
                    )
                }
            }
            13 -> {
                val view = b as ViewPagerIndicator
                // Separators are shown on every tab except the last; with one title or none the
                // range is empty and nothing changes. Example: four titles show separators on tabs
                // 0, 1 and 2.
                val titleCount = view.getTitleCount() - 1
                for (i in 0 until titleCount) {
                    val holder =
                        view.getTabView(i).findViewById<View>(R.id.separator_line)
                    holder.visibility = View.VISIBLE
                }
            }
            14 -> {
                val handler = b as MyIconErrorHandler
                // Same pattern as the style handler, keyed by URI, except that the retry is queued
                // on the executor's network task type.
                if (handler.pendingByUri.isEmpty()) {
                    handler.retryStates.clear()
                }
                if (!FileUtils2.isRetryBlocked() && !handler.pendingByUri.isEmpty()) {
                    AsyncTaskExecutor.execute(
                        AsyncTaskExecutor.TaskType.Network,
                        TaggedRunnable(handler, 10)
                    )
                }
            }
            15 -> {
                val activity = b as SearchGuideActivity
                val scrollView = activity.scrollView
                if (scrollView != null) {
                    // The saved position is read through the preference key and narrowed to Int,
                    // and only the vertical offset is applied. Nothing happens while scrollView is
                    // still null.
                    val kProperty =
                        LauncherPrefsKeys.SEARCH_GUIDE_SCROLL_POSITION.getValue(activity)
                    scrollView.scrollTo(0, (kProperty as Number).toInt())
                }
            }
            16 -> {
                val cache = b as TimeDeterminatedCache<*>
                // notifyAll requires holding the cache's monitor. Waiting threads wake once ready
                // is set, and the finally block sets it whether prepareFile succeeds or throws.
                synchronized(cache) {

                    try {
                        cache.prepareFile(File(cache.getDataDirectory(), cache.getFileName()))
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    } finally {
                        cache.ready = true
                        (cache as java.lang.Object).notifyAll()
                    }
                }
            }
            17 -> {
                val view = b as DesktopPanelsPreview
                // offset is the desktop's current page. Each grid child i is moved and scaled so
                // that it starts covering the whole view, shifted by whole view widths relative to
                // that page.
                val offset = view.desktopView.getCurrentPage()
                val startRects = ArrayList<Rect>()
                for (i in 0 until view.gridView.childCount) {
                    val child = view.gridView.getChildAt(i)
                    val startRect =
                        Rect(child.left, child.top, child.right, child.bottom)
                    // Example: view width 1000, offset 2, child 1 with left 300 gives (1 - 2) *
                    // 1000 - 300 = -1300, one view width to the left of the view's origin. With
                    // the pivot at the top-left corner, scaling by view size over child size makes
                    // the child fill the view exactly.
                    child.translationX =
                        ((i - offset) * view.width - startRect.left).toFloat()
                    child.translationY = -startRect.top.toFloat()
                    child.pivotX = 0f
                    child.pivotY = 0f
                    child.scaleX = (view.width.toFloat()) / (startRect.width().toFloat())
                    child.scaleY = (view.height.toFloat()) / (startRect.height().toFloat())
                    // The original bounds are collected in child order and handed, with offset, to
                    // the update listener, which receives each animated value from 0 to 1.
                    startRects.add(startRect)
                }
                val animator = ValueAnimator()
                // Duration and interpolator are not set here, so the animator uses its defaults.
                animator.setFloatValues(0f, 1f)
                animator.addListener(DesktopPanelsAnimatorListener(view))
                animator.addUpdateListener(PreviewTransitionListener(view, startRects, offset))
                animator.start()
            }
            18 -> {
                val view = b as HeaderEditorHomeScreenView
                val headerEditorListener = view.listener
                // The listener is read once into a local, so the null check and the call see the
                // same value.
                if (headerEditorListener != null) {
                    headerEditorListener.onEvent()
                }
            }
            19 -> {
                val pagedView = (b as PanelSettingView).pagedView
                pagedView.snapToPage(pagedView.getCurrentPage())
            }
            20 -> {
                val view = b as WorkspaceView
                // Traversal runs only when the view's tag holds a Workspace; any other tag,
                // including null, makes this task do nothing.
                if (view.tag is Workspace) {
                    ModelTreeUtil.traverse(
                        view.tag as Workspace,
                        SettingsCallbackRouter(view, 3)
                    )
                }
            }
            21 -> {
                val view = b as LoadBalanceFixedGridAdapterView
                val defaultLoadStatus =
                    LoadBalanceFixedGridAdapterView.DEFAULT_LOAD_STATUS
                // Requests every page, starting at index 0 and spanning the adapter's page count.
                view.loadPages(0, view.getPageCountFromAdatper())
            }
            22 -> {
                val view = b as DropDragAppRecyclerView
                view.removeUnfolderedItems()
            }
            23 -> {
                val workspaceEditView = b as WorkspaceEditView

                // Same rule as the indicator branch above: every tab except the last gets its
                // separator shown. Here the title count is read again on each pass.
                var i = 0
                while (i < workspaceEditView.mainIndicator.getTitleCount()) {
                    if (i != workspaceEditView.mainIndicator.getTitleCount() - 1) {
                        val holder = workspaceEditView.mainIndicator.getTabView(i)
                            .findViewById<View>(R.id.separator_line)

                        holder.visibility = View.VISIBLE

                    }
                    ++i
                }
            }
            24 -> {
                val view = b as PushRegistrationImpl
                val gcmExtraData = view.tokenProvider.getExtraData()
                val token = view.storedId
                // exist is true once a launcher version is recorded. The device fields are filled
                // only when a token is stored and no version is recorded yet, so a later run with
                // the same extra data skips this block.
                val exist = !TextUtils.isEmpty(gcmExtraData.getLauncherVersion())
                if (!TextUtils.isEmpty(token) && !exist) {
                    val context =
                        LauncherApplication.HomeSettingsHelper.requireInstance()
                    val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    val size = Point()
                    // getSize fills size with the display's width and height in pixels, which
                    // become the phone width and height below.
                    display.getSize(size)
                    gcmExtraData.setGcmId(token)
                    gcmExtraData.setLauncherVersion(CommonUtils2.getVersionName(context, null, 2))
                    gcmExtraData.setAndroidVersion(Build.VERSION.RELEASE)
                    gcmExtraData.setPhoneModel(Build.MODEL)
                    gcmExtraData.setPhoneWidth(size.x)
                    gcmExtraData.setPhoneHeight(size.y)
                    val dateLauncherAccessed = gcmExtraData.getDateLauncherAccessed()
                    val launcherAccessTime =
                        view.prefs.getLong("push_service_launcher_access_time", 0L)
                    // An access date that is already set is kept. A stored time of 0 counts as
                    // never accessed and leaves the date unset; the service access date follows
                    // the same rule.
                    if (dateLauncherAccessed == null && launcherAccessTime != 0L) {
                        gcmExtraData.setDateLauncherAccessed(Date(launcherAccessTime))
                    }
                    val dateQuabevikAccessed = gcmExtraData.getDateServiceAccessed()
                    val servicePref =
                        view.prefs.getLong("push_service_homepackbuzz_access_time", 0L)
                    if (dateQuabevikAccessed == null && servicePref != 0L) {
                        gcmExtraData.setDateServiceAccessed(Date(servicePref))
                    }
                }
                // With a non-empty token the extra data is sent. Without one nothing is sent and
                // lastRegisteredTime is reset to 0.
                if (!TextUtils.isEmpty(token)) {
                    try {
                        // Sends the extra data filled in above (gcmId = token) to the server.
                        view.tokenProvider.clearToken(token!!)
                    } catch (exception: Exception) {
                        // A failed send is logged and not rethrown, so lastRegisteredTime keeps
                        // its previous value.
                        TimberLog.e("PushService", "", exception)
                    }
                } else {
                    view.lastRegisteredTime = 0L
                }
            }
            25 -> {
                val view = b as FenreVioApplyView
                view.playOverwriteAnimation()
            }
            26 -> {
                val view = b as PreloadFixedGridAdapterView
                // The progress bar is hidden. The pager and the page indicator, each only when
                // present, are shown either with a fade or at full alpha right away, depending on
                // animationEnabled.
                view.progressBar.visibility = View.INVISIBLE
                val pagedView = view.getPagedView()
                if (pagedView != null) {
                    pagedView.visibility = View.VISIBLE
                    if (view.animationEnabled) {
                        // Alpha is set to 0 before the fade, so the fade always starts from fully
                        // transparent even if the view was partly visible.
                        pagedView.alpha = 0f
                        pagedView.animate().alpha(1f).start()
                    } else {
                        pagedView.alpha = 1f
                    }
                }
                val progressView = view.getPageIndicatorView()
                if (progressView != null) {
                    progressView.visibility = View.VISIBLE
                    if (view.animationEnabled) {
                        progressView.alpha = 0f
                        progressView.animate().alpha(1f).start()
                    } else {
                        progressView.alpha = 1f
                    }
                }
            }
            27 -> {
                val listView = b as BaseListView
                listView.refresh()
            }
            else -> {
                // Every index without its own branch lands here, so its target must be an
                // ImageView, which then shows the placeholder screenshot drawable.
                val imageView = b as ImageView
                imageView.setImageResource(R.drawable.ic_placeholder_screenshot)
            }
        }
    }

}
