package com.quabevik.aqua.launcher.app.iconedit.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import androidx.room.t_2
import app.material.AppIconAdapter
import app.ult.tracking.IconCustomizeTracking
import ui.gallerypopup.GalleryPopup
import app.dialog.TrackingDialog
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.MultiDismissListener
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRecyclerAdapter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.app.pager.AppIconViewPagerFragment
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize
import com.quabevik.aqua.launcher.app.wallpaper.FolderType
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment
import com.quabevik.aqua.launcher.app.wallpaper.SearchHistoryStore
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperSearchFragment
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.common.ui.view.ProgressButton
import com.quabevik.common.util.ThreadPoolManager
import app.common.model.SearchKeyword
import jp.co.weltalin.android.customlog.BadgeNotifier
import jp.co.weltalin.android.kisekae.appwidget.view.detail.DetailAppWidgetListFragment
import jp.co.weltalin.android.kisekae.notification.update.UpdateNotificationPopup
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.ui.SearchAdapter
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.util.LauncherUtils
import app.query.QueryState
import app.quasalio.UltTracker
import app.ads.AppUtils2
import logging.AppWidgetLogger

// Dispatches to one of several click handlers selected by clickType.
class IconEditClickListener(
    val target: Any?,
    val extra: Any?,
    val clickType: Int,
) : View.OnClickListener {

    /**
     * Stores the view as target and the context as extra with type 12. No branch handles 12, so it
     * falls to else, whose View/Context casts match this order.
     */
    constructor(context: Context, view: View) : this(view, context, 12)

    override fun onClick(view: View) {
        when (clickType) {
            0 -> {
                // Unchecked cast: target must be a no-argument function. It runs before the login
                // screen opens.
                val onClickLogin = target as () -> Unit
                val context = extra as Context
                onClickLogin.invoke()
                HomepackbuzzActivity.Launcher.openLogin(context)
            }
            1 -> {
                val output = target as MyIconCopyrightListPopupView
                val applyButton = extra as ProgressButton
                // A button already showing progress ignores the click. Otherwise loading starts
                // and the button shows progress and is disabled, so repeat taps during loading are
                // dropped.
                val isUpdatable = !applyButton.inProgress
                if (isUpdatable) {
                    output.loadCopyrights()
                    applyButton.showProgress()
                    applyButton.isEnabled = false
                }
            }
            2 -> {
                val allApps = target as AllAppsView
                val icon = extra as IconLabelView
                // The clicked label view's tag must hold the Folder being renamed, or the cast
                // throws.
                val folderInfo = icon.tag as Folder
                val folder = allApps.createRenameDialog(folderInfo)
                // The dismiss listener is built from allApps, the folder and code 2. The dialog is
                // then registered with allApps' dialogTracker.
                folder.setOnDismissListener(MultiDismissListener(allApps, folderInfo, 2))
                allApps.dialogTracker.addDialog(folder)
            }
            3 -> {
                // A null target makes the click a no-op. Otherwise the holder's itemView must be
                // an IconLabelView, and it is passed to the function.
                val preview = target as ((IconLabelView) -> Unit)?
                val viewHolder = extra as AppDrawerRecyclerAdapter.AppItemViewHolder
                preview?.invoke(viewHolder.itemView as IconLabelView)
            }
            4 -> {
                val listener = target as View
                val popup = extra as GalleryPopup
                // Opens path "/" using the clicked view's context before dismissing the popup and
                // logging OK for the menu bar balloon.
                HomepackbuzzActivity.Launcher.showDelayed(
                    listener.context,
                    listener,
                    "/",
                    null
                )
                popup.popupWindow.dismiss()
                UltTracker.logEventSlk(
                    popup.context, PageType.HOMESCREEN, EventName.MENU_BAR_BALLOON, Key.CLICK,
                    Slk.OK
                )
            }
            5 -> {
                val adapter = target as AppIconAdapter
                val appIcon = extra as AppIcon
                UltTracker.logClickWithDefaults(view.context,
                    IconCustomizeTracking.pageType,
                    IconCustomizeTracking.sec,
                    Slk.SELECT
                )
                val fragmentManager = adapter.fragmentManager
                val transaction =
                    fragmentManager.beginTransaction()
                val label: String = appIcon.label
                val target: Int = appIcon.id
                val customize: AppIconCustomize = appIcon.custom
                val fragment = AppIconViewPagerFragment()

                // Three named arguments are built: label as name, icon id as target and customize
                // data. Every slot is filled, so requireNoNulls cannot fail here.
                val pairs = arrayOfNulls<Pair<String, Any?>>(3)
                pairs[0] = "name" to label
                pairs[1] = "target" to target
                pairs[2] = "customize" to customize

                fragment.setArguments(bundleOf(*pairs.requireNoNulls()))
                transaction.add(R.id.container_single_image, fragment)
                // The fragment is added over container_single_image and pushed on the back stack
                // under its class name, so a back press pops it. commitAllowingStateLoss lets the
                // commit run even after the state is saved.
                transaction.addToBackStack(AppIconViewPagerFragment::class.java.canonicalName)
                transaction.commitAllowingStateLoss()
            }
            6 -> {
                val deleteMode = target as SearchKeyword
                val item = extra as GalleryWallpaperFragment.FolderHeaderItem
                // Clicks are ignored when the header's folder name matches the keyword. Otherwise
                // the header's callback gets the view, the item and whether its type is Folder.
                if (deleteMode.matches(item.folderName)) {
                    return
                }
                val clickListener = item.folderItemCallback
                clickListener.onNameClicked(view, item, item.folderType == FolderType.Folder)
            }
            7 -> {
                val searchHistoryAdapter =
                    target as WallpaperSearchFragment.SearchHistoryAdapter
                val keyword = extra as String
                // The index is taken before removal so the adapter can be told which position went
                // away. A keyword not in the list (idx -1), or one that is not removed, ends the
                // branch with no change.
                val idx =
                    searchHistoryAdapter.keywords.indexOf(keyword)
                if (idx >= 0 && searchHistoryAdapter.keywords.remove(keyword)) {
                    val searchHistoryStore =
                        SearchHistoryStore.getInstance()
                    // The store stays locked while it waits for loading, drops the keyword and
                    // copies the history. The copy goes to t_2 with code 14 on the general
                    // executor, so later edits to history do not touch the list the executor's
                    // task receives.
                    synchronized(searchHistoryStore) {
                        searchHistoryStore.awaitLoaded()
                        searchHistoryStore.history.remove(keyword)
                        val list =
                            ArrayList(
                                searchHistoryStore.history
                            )
                        ThreadPoolManager.getGeneralExecutor().execute(
                            t_2(
                                searchHistoryStore,
                                list,
                                14
                            )
                        )
                    }
                    // Removing the last keyword refreshes the whole history view. Otherwise
                    // notifyItemRangeRemoved(idx, 1) is called first.
                    if (searchHistoryAdapter.keywords.isEmpty()) {
                            searchHistoryAdapter.searchFragment.refreshHistoryView()
                    } else {
                        searchHistoryAdapter.notifyItemRangeRemoved(
                            idx,
                            1
                        )
                        searchHistoryAdapter.searchFragment.refreshHistoryView()
                    }
                }
            }
            8 -> {
                val logger = target as AppWidgetLogger
                val fragment = extra as DetailAppWidgetListFragment
                UltTracker.logClickWithDefaults(
                    view.context,
                    AppWidgetLogger.pageType,
                    AppWidgetLogger.sec,
                    Slk.BACK
                )
                val hasArgs = fragment.arguments
                var isBackMethod: Boolean = false
                if (hasArgs != null) {
                    // back_to_finish in the fragment arguments picks between finishing the
                    // activity and popping one back-stack entry. Missing arguments or a missing
                    // key mean pop.
                    val argParam = hasArgs.getBoolean("back_to_finish")
                    isBackMethod = argParam
                }
                if (isBackMethod) {
                    // A fragment with no activity makes either path a no-op.
                    val activity = fragment.getActivity()
                    if (activity != null) {
                        activity.finish()
                    }
                } else {
                    val activity = fragment.getActivity()
                    val fragmentManager =
                        if (activity == null) null else activity.supportFragmentManager
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack()
                    }
                }
            }
            9 -> {
                val buzzDialog = target as TrackingDialog
                val context = extra as Context
                buzzDialog.dismiss()
                UltTracker.logClickWithDefaults(context, PageType.UPLOAD_DLG,
                    Sec.DIALOG, Slk.UPLOAD
                )
                // After the dialog is dismissed and the click is logged, an ACTION_VIEW deep link
                // opens the upload gallery preview.
                val wallpaperUri =
                    Uri.parse("aqua://launcher/preview/upload-gallery")
                val wallpaperIntent =
                    Intent(Intent.ACTION_VIEW, wallpaperUri)
                LauncherUtils.startActivitySafely(
                    context,
                    wallpaperIntent,
                    false
                )
            }
            10 -> {
                val popup = target as View
                val param = extra as UpdateNotificationPopup
                AppUtils2.hapticClick(popup)
                val trackingInfo =
                    param.trackingInfo
                // trackingInfo's first and second must be a PageType and a Sec, or these casts
                // throw.
                UltTracker.logClickWithDefaults(
                    param.context,
                    trackingInfo.first as PageType,
                    trackingInfo.second as Sec, Slk.CLOSE
                )
                param.popupWindow.dismiss()
            }
            11 -> {
                val adapter = target as SearchAdapter.QueryCursorAdapter
                val bindingQueryState = extra as QueryState?
                if (bindingQueryState != null && bindingQueryState.type == 1) {
                    return
                }
                AssistSearchService.start(
                    adapter.context,
                    "jp.co.weltalin.android.saloon.intent.action.DELETE",
                    if (bindingQueryState == null) null else bindingQueryState.query
                )
                // onSelected receives DELETE_BUTTON only after the delete request has been
                // started.
                adapter.onSelected.invoke(
                    Slk.DELETE_BUTTON
                )
            }
            else ->{
                val frameLayout = target as View
                val context = extra as Context
                UltTracker.logClickWithDefaults(
                    context,
                    PageType.YAHOO_SEARCH,
                    Sec.WEEKLY_BUZZ,
                    Slk.CLOSE
                )
                // Both weekly buzz flags are cleared before the badge widgets refresh, and only
                // then is the module view hidden.
                LauncherPrefsKeys.WeeklyBuzzWordPrefs.SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE.setValue(
                    context,
                    false
                );
                LauncherPrefsKeys.WeeklyBuzzWordPrefs.HAS_NEW_STATUS_FOR_SEARCH_BADGE.setValue(
                    context,
                    false
                );
                BadgeNotifier.refreshBadgeWidgets(context)
                frameLayout.visibility = View.GONE
            }
        }
    }
}
