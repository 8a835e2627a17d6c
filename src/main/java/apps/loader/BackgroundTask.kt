/*
 * Holds the Callable body for several background jobs. call() casts task to the type its kind
 * expects, does blocking network, image or cache work, and returns the result to whoever runs it;
 * RecommendedAppsLoader runs kind 0 in a Single on the io scheduler. Kind 0 merges cached server
 * recommendations with installed apps and writes back to the recommended-apps and app-kind caches.
 * Kinds 4 to 6 load bitmaps, and the default kind sends the install referrer. A task whose type
 * does not match its kind fails with a ClassCastException.
 */
package apps.loader

import android.graphics.Bitmap
import android.provider.Settings
import app.crop2.CropWallpaperFragment
import com.bumptech.glide.load.engine.GlideException
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.HomePrefs
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsCache
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment
import com.quabevik.aqua.launcher.model.ApplicationData
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper
import com.quabevik.common.util.TimberLog
import app.fenrevio.ThumbnailDownloader
import com.quabevik.aqua.homepackbuzz.client.api.DefaultHomepackbuzzClientApi
import logging.ErrorLogger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import app.referrer.Referrer
import app.referrer.ReferrerFetcher

/**
 * Runs one of several background jobs on [task], selected by [kind]; any kind not listed runs the
 * referrer job (7). Kinds 1 to 3 (advertising-id, workspace and notice loads that nothing creates,
 * with classes found nowhere) and the merged Firebase heartbeat step (the library's own) are left
 * out.
 */
class BackgroundTask(val task: Any?, val kind: Int) : Callable<Any?> {

    /**
     * Blocks until its network or image work finishes, so it must run off the main thread; Glide's
     * submit().get() refuses to run on it.
     */
    @Throws(Exception::class)
    override fun call(): Any? {
        when (kind) {
            0 -> {
                // Recommended apps for the component, matched against the installed applications
                val loader = task as RecommendedAppsLoader
                val componentName = loader.componentName
                val appKind = loader.appKind
                val similarApps = ArrayList<AppEntry>()
                val iconUrls = HashMap<String?, String?>()
                // Server recommendations come only from the recommended-apps cache, keyed by
                // package name. With no cache the list is null and the loop below runs zero times.
                val info = LauncherApplication.Companion.getInstance().recommendedAppsCache
                val similarAppsFromServer: List<AppEntry>? = if (info != null) {
                    // componentName!! holds for jobs started by loadRecommendedApps, which returns
                    // before starting this job when the component is null.
                    val entry = info.get<String, List<RecommendedAppsCache.RecommendedAppCacheData>>(componentName!!.packageName)?.v
                    val entries = ArrayList<AppEntry>()
                    if (entry != null) {
                        for (data in entry) {
                            // The entry's icon is drawn from its package; the URL is kept for the
                            // write-back below.
                            iconUrls[data.componentName] = data.iconUrl
                            entries.add(AppEntry().apply {
                                title = data.title
                                this.componentName = ComponentNameMapper.unmarshall(data.componentName)
                                kind = data.appKind
                            })
                        }
                    }
                    entries
                } else {
                    null
                }
                // Each cached recommendation is resolved against installed apps. One that is not
                // installed is kept as the bare entry built above, with only title, component and
                // kind.
                for (ai in similarAppsFromServer ?: emptyList()) {
                    val appDataList: List<ApplicationData>? =
                        if (ai.getComponentName().className != "tempClass")
                            LauncherApplication.Companion.getInstance().applicationDataCache
                                .get(ai.getComponentName(), 0)
                                ?.let { listOf(it) }
                        else
                            LauncherApplication.Companion.getInstance().applicationDataCache
                                .getAppDataListByPackageName(ai.getComponentName().packageName, 0)
                    val entries: List<AppEntry> = if (appDataList != null) {
                        var candidates: List<ApplicationData> = appDataList
                        // Several components are narrowed to the requested kind. For example, a
                        // package with components of kinds X and Y under appKind X keeps only the
                        // X one.
                        if (candidates.size > 1 && appKind != null) {
                            candidates = candidates.filter { appKind == it.appKind }
                        }
                        // Disabled components are dropped, so an installed package can add no
                        // entries at all.
                        candidates
                            .filter { !it.isDisabled }
                            .map { AppEntry().apply { applicationData = it } }
                    } else {
                        arrayListOf(ai)
                    }
                    similarApps.addAll(entries)
                }
                // Nothing is written back when the merge is empty, so an earlier cache entry for
                // this package survives.
                if (similarApps.isNotEmpty()) {
                    val recommendedAppsCache = LauncherApplication.Companion.getInstance().recommendedAppsCache
                    if (recommendedAppsCache != null) {
                        val packageName = componentName!!.packageName
                        val cacheData = ArrayList<RecommendedAppsCache.RecommendedAppCacheData>()
                        for (entry in similarApps) {
                            // Icon URLs were stored under the server's marshalled names. An entry
                            // whose component matches one keeps its URL, and any other entry, such
                            // as a component found by package lookup, gets null.
                            val marshalled = ComponentNameMapper.marshall(entry.getComponentName())
                            cacheData.add(
                                RecommendedAppsCache.RecommendedAppCacheData(
                                    marshalled,
                                    if (entry.hasApplicationData()) entry.applicationData.title else entry.title,
                                    iconUrls[marshalled],
                                    entry.getKind()
                                )
                            )
                        }
                        if (cacheData.size > 0) {
                            recommendedAppsCache.put(packageName, cacheData)
                        }
                    }
                    // Every merged entry's kind is also recorded in the app-kind cache, whether or
                    // not the recommended-apps cache exists.
                    val cache = LauncherApplication.Companion.getInstance().appKindCache
                    for (entry in similarApps) {
                        cache?.putAppKind(entry.getComponentName(), entry.getKind())
                    }
                }
                return similarApps
            }
            // Loads the chosen image's source URI as a bitmap; chosenImage must be set before the
            // job runs.
            4 -> {
                val fragment = task as CropWallpaperFragment
                var bitmap: Bitmap? = null
                // Only a GlideException, direct or as the request's cause, is caught here; any other failure reaches the caller.
                try {
                    val builder = com.bumptech.glide.Glide.with(fragment).asBitmap()
                    builder.load(fragment.chosenImage!!.sourceUri)
                    bitmap = builder.submit().get() as Bitmap
                } catch (exception: GlideException) {
                    // a failed load leaves the bitmap null
                } catch (exception: ExecutionException) {
                    // a failed load leaves the bitmap null
                    if (exception.cause !is GlideException) throw exception
                }
                return bitmap
            }
            // Unlike kind 4, any load failure here propagates out of call().
            5 -> {
                val widget = task as AppWidget
                val builder = com.bumptech.glide.Glide.with(LauncherApplication.Companion.getInstance()).asBitmap()
                builder.load(widget.thumbnailUrl)
                return builder.submit().get() as Bitmap
            }
            // Fetches the screenshot URLs once per DetailLoadTask and stores them on it, then
            // downloads a thumbnail of each at thumbnailWidth.
            6 -> {
                val loadTask = task as WallpaperDetailFragment.DetailLoadTask
                var bitmaps: Array<Bitmap?>? = null
                // If the referenced context is gone, nothing is loaded and the result is null.
                val context = loadTask.contextRef.get()
                if (context != null) {
                    try {
                        val ids = ArrayList<Long>()
                        ids.add(loadTask.fenrevioId)
                        // URLs are requested only on the first run. The array is stored on the
                        // task before it is filled.
                        if (loadTask.screenshotUrls == null) {
                            val screenshots = ((LauncherApplication.getApplication().homepackbuzzClient.api as DefaultHomepackbuzzClientApi)
                                .getDetailedFenrevio(ids, "screenshots")[0] as DetailedFenrevioResponse).screenshots
                            val urls = arrayOfNulls<String>(screenshots.size)
                            loadTask.screenshotUrls = urls
                            for (i in urls.indices) {
                                urls[i] = screenshots[i].url
                            }
                        }
                        val urls = loadTask.screenshotUrls!!
                        val result = arrayOfNulls<Bitmap>(urls.size)
                        // bitmaps shares this array, so a failure mid-loop returns the thumbnails
                        // fetched so far. For example, with three URLs and a failure on the
                        // second, the result is [bitmap, null, null].
                        bitmaps = result
                        for (i in urls.indices) {
                            result[i] = ThumbnailDownloader(context, urls[i], loadTask.thumbnailWidth).fetch()
                        }
                        return result
                    } catch (error: Throwable) {
                        // Any failure is logged rather than thrown. A failure in the URL request
                        // leaves bitmaps null.
                        ErrorLogger.log(error)
                    }
                }
                return bitmaps
            }
            else -> {
                // The referrer is sent only while the sent flag is false. The flag is set only
                // after postReferrerInfo returns, so a failure before that leaves it unset.
                val referrerTask = task as ReferrerFetcher
                var isFirstReferrer = false
                val sentKey = HomePrefs.InstallReferrerPrefs.IS_SENDED_REFERRER
                if (!sentKey.getValue(referrerTask.context)) {
                    val referrer = referrerTask.referrerString
                    // Referrer runs its parsers in order: the first id with a package name wins; an
                    // id without one is kept unless a later parser finds another.
                    val fenrevioId = Referrer(referrer).fenrevioId
                    // A zero id means no id was parsed. Then no existence check is made and the
                    // result stays false.
                    if (fenrevioId != 0L) {
                        referrerTask.savedReferrer = fenrevioId.toString()
                        // The result is true only when checkFenrevioExists accepts the parsed id,
                        // passed as its decimal string.
                        isFirstReferrer = LauncherApplication.Companion.getInstance().homepackbuzzClient.api
                            .checkFenrevioExists(referrerTask.savedReferrer)
                    }
                    TimberLog.d("Referrer", "try to send referrer : $referrer")
                    // The device id is the platform ANDROID_ID; the task's context must be
                    // non-null here.
                    val deviceId = Settings.Secure.getString(referrerTask.context!!.contentResolver, Settings.Secure.ANDROID_ID)
                    // Posts device_id and referrer to /api/v0/analytics/ReferrerInfo.
                    LauncherApplication.Companion.getInstance().homepackbuzzClient.api.postReferrerInfo(deviceId, referrer)
                    sentKey.setValue(referrerTask.context, true)
                    TimberLog.d("Referrer", "send referrer complete!!")
                }
                // False whenever the referrer had already been sent or no id was found.
                return isFirstReferrer
            }
        }
    }
}
