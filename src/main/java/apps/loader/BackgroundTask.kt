package apps.loader

import adinfo.AdvertisingInfo
import adinfo.GoogleAdvertiserManager
import android.graphics.Bitmap
import android.provider.Settings
import api.HomepackApiClient
import chooser.ChosenImageFragment
import com.bumptech.glide.load.engine.GlideException
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsCache
import com.quabevik.aqua.launcher.app.loader.WorkspaceLoadTask
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget
import com.quabevik.aqua.launcher.app.wallpaper.ScreenshotLoader
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper
import com.quabevik.common.util.TimberLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import imageload.ImageDownloader
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver
import java.util.concurrent.Callable
import org.springframework.util.LinkedMultiValueMap
import referrer.ReferrerParsers
import referrer.ReferrerTask
import workspace.ModelLoadCallable

/**
 * Runs one of several background jobs on [task], selected by [kind].
 */
class BackgroundTask(val task: Any?, val kind: Int) : Callable<Any?> {

    @Throws(Exception::class)
    override fun call(): Any? {
        // kind selects both the job and the type task is cast to; a mismatched pair throws
        // ClassCastException.
        when (kind) {
            0 -> {
                // Recommended apps for the component, matched against the installed applications
                val loader = task as RecommendedAppsLoader
                val componentName = loader.componentName
                val appKind = loader.appKind
                val similarApps = ArrayList<AppEntry>()
                val info = LauncherApplication.Companion.getInstance().recommendedAppsCache.value
                // Server suggestions come only from the recommended-apps cache; without it the
                // list is null and nothing is added.
                val similarAppsFromServer: List<AppEntry>? = if (info != null) {
                    // RecommendedAppsLoader returns early on a null componentName, so tasks it
                    // starts pass this assertion.
                    val entry = info.getEntry(componentName!!.packageName)
                    val entries = ArrayList<AppEntry>()
                    if (entry != null) {
                        for (data in entry.items) {
                            entries.add(AppEntry().apply {
                                title = data.title
                                this.componentName = ComponentNameMapper.unmarshall(data.componentName)
                                icon = data.iconUrl
                                kind = data.appKind
                            })
                        }
                    }
                    entries
                } else {
                    null
                }
                for (ai in similarAppsFromServer ?: emptyList()) {
                    val appDataList: List<ApplicationData>? =
                        if (ai.resolveComponentName().className != "tempClass")
                            LauncherApplication.Companion.getInstance().applicationDataCache
                                .get(ai.resolveComponentName(), 0)
                                ?.let { listOf(it) }
                        else
                            LauncherApplication.Companion.getInstance().applicationDataCache
                                .getAppDataListByPackageName(ai.resolveComponentName().packageName, 0)
                    // Installed matches replace the server entry; with no match the server entry
                    // is kept as it came.
                    val entries: List<AppEntry> = if (appDataList != null) {
                        var candidates: List<ApplicationData> = appDataList
                        // Several apps from one package are narrowed to the requested kind; a
                        // single match is kept whatever its kind.
                        if (candidates.size > 1 && appKind != null) {
                            candidates = candidates.filter { appKind == it.appKind }
                        }
                        candidates
                            .filter { !it.isDisabled }
                            .map { AppEntry().apply { applicationData = it } }
                    } else {
                        arrayListOf(ai)
                    }
                    similarApps.addAll(entries)
                }
                // The cache is written back only when something was found, keyed by the source
                // package.
                if (similarApps.isNotEmpty()) {
                    val recommendedAppsCache = LauncherApplication.Companion.getInstance().recommendedAppsCache.value
                    if (recommendedAppsCache != null) {
                        val packageName = componentName!!.packageName
                        val cacheData = ArrayList<RecommendedAppsCache.RecommendedAppCacheData>()
                        for (entry in similarApps) {
                            cacheData.add(
                                RecommendedAppsCache.RecommendedAppCacheData(
                                    ComponentNameMapper.marshall(entry.resolveComponentName()),
                                    if (entry.hasApplicationData()) entry.applicationData.title else entry.title,
                                    entry.icon,
                                    entry.resolveKind()
                                )
                            )
                        }
                        if (cacheData.size > 0) {
                            recommendedAppsCache.saveEntry(packageName, cacheData)
                        }
                    }
                    val cache = LauncherApplication.Companion.getInstance().appKindCache
                    for (entry in similarApps) {
                        // Records each result's kind so later kind lookups can find it.
                        cache?.putAppKind(entry.resolveComponentName(), entry.resolveKind())
                    }
                }
                return similarApps
            }
            1 -> {
                val manager = task as GoogleAdvertiserManager
                try {
                    var advertisingId: String?
                    var limitAdTrackingEnabled = false
                    // Without Play services the id is null and limit-ad-tracking stays false.
                    try {
                        val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.context)
                        advertisingId = advertisingInfo.id
                        limitAdTrackingEnabled = advertisingInfo.isLimitAdTrackingEnabled
                    } catch (e: GooglePlayServicesNotAvailableException) {
                        advertisingId = null
                    }
                    // Under the lock: publish the info, clear the pending task, stop the executor,
                    // then wake every waiter.
                    synchronized(manager.lock) {
                        manager.info = AdvertisingInfo(advertisingId, limitAdTrackingEnabled)
                        manager.pendingTask = null
                        val executor = manager.executor
                        if (executor != null) {
                            executor.shutdown()
                            manager.executor = null
                        }
                        (manager.lock as java.lang.Object).notifyAll()
                    }
                    return manager.info
                } catch (e: Exception) {
                    // Waiters are still woken on failure so none block forever; the error is then
                    // rethrown.
                    synchronized(manager.lock) {
                        manager.pendingTask = null
                        (manager.lock as java.lang.Object).notifyAll()
                    }
                    throw e
                }
            }
            2 -> {
                val loadTask = task as WorkspaceLoadTask
                // Home settings cache is cleared before the model reloads.
                LauncherApplication.Companion.getInstance().homeSettings.cache.clear()
                val modelLoader = loadTask.modelLoader
                val wpListener = loadTask.listener
                // The model load runs asynchronously; the dock and desktop below are resolved
                // synchronously on this thread.
                io.reactivex.internal.operators.maybe.MaybeFromCallable(ModelLoadCallable(modelLoader, wpListener, 3))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(MaybeCallbackObserver(androidx.room.c_2(wpListener, 28), androidx.room.b_2.F, Functions.EMPTY_ACTION))
                val itemDao = loadTask.modelLoader.itemDao
                val query = itemDao.query().type(Dock::class.java)
                var docks = query.list()
                // With no dock, one is saved and the query rerun, so docks[0] is the stored row.
                if (docks.size == 0) {
                    val dock = Dock()
                    itemDao.save(dock)
                    loadTask.listener.onDockCreated(dock, itemDao)
                    docks = query.list()
                }
                val dock = docks[0] as Dock
                loadTask.listener.onDockLoaded(dock)
                val desktops = loadTask.modelLoader.itemDao.query().type(Desktop::class.java).list()
                // At least one desktop must exist; none raises AssertionError.
                if (desktops.size == 0) {
                    throw AssertionError()
                }
                val desktop = desktops[0] as Desktop
                return Pair(dock, desktop)
            }
            3 -> {
                return ServiceNoticePanelView.fetchNotices(task as ServiceNoticePanelView)
            }
            4 -> {
                val fragment = task as ChosenImageFragment
                var bitmap: Bitmap? = null
                // Only GlideException is caught here; any other failure reaches the caller.
                try {
                    val builder = com.bumptech.glide.Glide.with(fragment).asBitmap()
                    builder.load(fragment.chosenImage.sourceUri)
                    bitmap = builder.submit().get() as Bitmap
                } catch (exception: GlideException) {
                    // a failed load leaves the bitmap null
                }
                return bitmap
            }
            5 -> {
                // No error handling: a failed thumbnail load fails the task.
                val widget = task as AppWidget
                val builder = com.bumptech.glide.Glide.with(LauncherApplication.Companion.getInstance()).asBitmap()
                builder.load(widget.thumbnailUrl)
                return builder.submit().get() as Bitmap
            }
            6 -> {
                val loadTask = task as ScreenshotLoader.LoadTask
                var bitmaps: Array<Bitmap?>? = null
                val context = loadTask.contextRef.get()
                // A collected context skips all work and returns null.
                if (context != null) {
                    try {
                        val ids = ArrayList<Long>()
                        ids.add(loadTask.fenrevioId)
                        // URLs are fetched once and kept on the task, so a later run reuses them
                        // without another request.
                        if (loadTask.screenshotUrls == null) {
                            val screenshots = ((LauncherApplication.getApplication().apiProvider.fenrevioApi as HomepackApiClient)
                                .getHomepacks(ids, "screenshots")[0] as DetailedFenrevioResponse).screenshots
                            val urls = arrayOfNulls<String>(screenshots.size)
                            loadTask.screenshotUrls = urls
                            for (i in urls.indices) {
                                urls[i] = screenshots[i].url
                            }
                        }
                        val urls = loadTask.screenshotUrls!!
                        val result = arrayOfNulls<Bitmap>(urls.size)
                        // Assigned before downloading, so a failure midway returns the partly
                        // filled array.
                        bitmaps = result
                        for (i in urls.indices) {
                            result[i] = ImageDownloader(context, urls[i], loadTask.options).download()
                        }
                        return result
                    } catch (error: Throwable) {
                        il.a_2.a(error)
                    }
                }
                return bitmaps
            }
            7 -> {
                val referrerTask = task as ReferrerTask
                var isFirstReferrer = false
                val sentKey = LauncherPrefs.Keys.IS_SENDED_REFERRER
                // Runs once per install; the flag is set only after the post returns, so a failure
                // before that retries next time.
                if (!sentKey.getValue(referrerTask.context)) {
                    val referrer = referrerTask.referrer
                    val sourceParserList = ArrayList<ReferrerParsers.Parser>()
                    TimberLog.d("Referrer", "create referrer with $referrer")
                    sourceParserList.add(ReferrerParsers.PrimaryParser())
                    sourceParserList.add(ReferrerParsers.SecondaryParser())
                    var fenrevioId = 0L
                    // Parsers run in order: the first id with a result wins; an id without a
                    // result is kept unless a later parser finds another. Example: primary 5
                    // without result, secondary 0 gives 5; secondary 7 would give 7.
                    for (parser in sourceParserList) {
                        parser.parse(referrer)
                        val id = parser.fenrevioId
                        parser.validate()
                        if (id == 0L) {
                            continue
                        }
                        parser.resolve()
                        if (parser.getResult() != null) {
                            fenrevioId = id
                            break
                        }
                        fenrevioId = id
                    }
                    // The referrer is registered only when some parser found a nonzero id; the
                    // server answer becomes isFirstReferrer.
                    if (fenrevioId != 0L) {
                        referrerTask.savedReferrer = fenrevioId.toString()
                        isFirstReferrer = (LauncherApplication.Companion.getInstance().apiProvider.fenrevioApi as HomepackApiClient)
                            .registerReferrer(referrerTask.savedReferrer)
                    }
                    val log = il.a_2.d
                    log.d("try to send referrer : $referrer")
                    val deviceId = Settings.Secure.getString(referrerTask.context.contentResolver, Settings.Secure.ANDROID_ID)
                    val api = LauncherApplication.Companion.getInstance().apiProvider.fenrevioApi as HomepackApiClient
                    val requestParams = LinkedMultiValueMap<String, String>()
                    requestParams.add("device_id", deviceId)
                    requestParams.add("referrer", referrer)
                    api.restClient.post("https:/api/v0/analytics/ReferrerInfo", requestParams)
                    sentKey.setValue(referrerTask.context, true)
                    log.d("send referrer complete!!")
                }
                // False whenever the referrer was already sent or no id was found.
                return isFirstReferrer
            }
            else -> {
                val controller = task as com.google.firebase.heartbeatinfo.a_2
                // Any kind above 7 lands here; the timestamp is recorded under the controller's
                // lock.
                synchronized(controller) {
                    controller.a.get().h(System.currentTimeMillis(), controller.c.get().a())
                }
                return null
            }
        }
    }
}
