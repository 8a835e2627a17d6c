/*
 * Runs one of nine background loads chosen by taskType, casting target and param to the types that
 * case expects so one Callable class can carry every load. Cases 0 and 1 produce images, 2 through
 * 5 read launcher model data through a ModelLoader, and 6 through the final else fetch widget or
 * category lists. Any value other than 0–7 falls to the AllAppWidgetLoader branch, so the caller
 * must pair taskType, target and param exactly or the casts fail with ClassCastException. Some
 * cases also change state on the target, such as the crop activity's image fields or the widget
 * service's page counter.
 */
package app.common

import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import androidx.exifinterface.media.ExifInterface
import app.animation.AnimatedImageLoader
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse
import com.quabevik.aqua.launcher.app.crop.CropActivity
import com.quabevik.aqua.launcher.app.brinelor.service.ThemePreviewApplierService
import com.quabevik.aqua.launcher.app.loader.ItemChunk
import com.quabevik.aqua.launcher.app.loader.ItemChunkListener
import com.quabevik.aqua.launcher.app.loader.LoadSession
import com.quabevik.aqua.launcher.app.loader.LoaderCallbacks
import com.quabevik.aqua.launcher.app.loader.PanelCollector
import com.quabevik.aqua.launcher.app.loader.WorkspaceLoadStarter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.ClientWidgetListService
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget
import com.quabevik.aqua.launcher.app.wallpaper.FenrevioDataLoader
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.LoaderListener
import com.quabevik.aqua.launcher.model.ModelLoader
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.dao.ItemDao
import app.data.AppDataStore
import icons.CropTypes
import app.fenrevio.icons.IconUtils
import jp.co.weltalin.android.kisekae.appwidget.service.AllAppWidgetLoader
import logging.ErrorLogger
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import org.springframework.http.converter.HttpMessageNotReadableException
import org.springframework.web.client.ResourceAccessException

class AsyncLoadTask(val target: Any, val param: Any?, val taskType: Int) : Callable<Any?> {

    override fun call(): Any? {
        when (taskType) {
            0 -> {
                // run on the activity makes cropRequest, iconLoader, contentResolver, imagePath
                // and imageOrientation resolve on it, so this case writes the image path and
                // orientation back onto the activity as well as returning the image.
                return (target as CropActivity).run {
                    val uri = param as Uri
                    var result: Any? = null
                    // Only image or my-icon URIs opened for one of the three icon crop types take
                    // the icon loader path; every other URI goes through the content resolver
                    // below.
                    if ((IconUtils.isImageUri(uri) || IconUtils.isMyIconUri(uri)) &&
                        (CropTypes.ICON_CROP_TYPE == cropRequest.type ||
                            "local_icon_crop_type" == cropRequest.type ||
                            CropTypes.MY_ICON_CROP_TYPE == cropRequest.type)
                    ) {
                        val iconKey = iconLoader.normalizeUri(uri.toString())
                        try {
                            // A null icon or an IOException both leave result null, and the
                            // exception is only logged as a warning.
                            val icon = iconLoader.loadIconResult(iconKey)
                            if (icon != null) {
                                result = icon.bitmap
                            }
                        } catch (e: IOException) {
                            ErrorLogger.logWarning(e)
                        }
                    } else {
                        // The mime_type column is requested but only columns 0 and 1 are read.
                        val projection = arrayOf("_data", "orientation", "mime_type")
                        val loaded = try {
                            val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)
                            // Only the first row is used; an empty or null cursor falls through to
                            // the file-scheme fallback.
                            if (cursor != null && cursor.moveToNext()) {
                                imagePath = cursor.getString(0)
                                imageOrientation = cursor.getInt(1)
                                cursor.close()
                            } else {
                                cursor?.close()
                                val scheme = uri.scheme
                                // Non-file URIs with no cursor row leave imagePath unchanged and
                                // still count as loaded, so they reach loadBitmap(uri) unless
                                // imagePath already held a matching path.
                                if (scheme != null && scheme == "file") {
                                    imagePath = uri.path
                                    val path = imagePath
                                    if (path != null && File(path).exists()) {
                                        // Map the EXIF orientation tag to a rotation in degrees
                                        when (ExifInterface(path).getAttributeInt("Orientation", 1)) {
                                            6 -> imageOrientation = 90
                                            3 -> imageOrientation = 180
                                            8 -> imageOrientation = 270
                                        }
                                    }
                                }
                            }
                            true
                        } catch (e: IOException) {
                            // Clearing imagePath on failure keeps a stale path from an earlier
                            // load from being reused, and loaded false makes the case return null.
                            ErrorLogger.logError(e)
                            imagePath = null
                            false
                        }
                        if (loaded) {
                            val path = imagePath
                            // The suffix test is case-sensitive and has no dot, so "photo.PNG"
                            // skips this branch while any path ending in "png" enters it.
                            if (!TextUtils.isEmpty(path) &&
                                (path!!.endsWith("gif") || path.endsWith("png") || path.endsWith("webp"))
                            ) {
                                // The fallback chain is animated loader, then plain decode of the
                                // same file, then loading through the URI; each step runs only if
                                // the previous one returned null.
                                result = AnimatedImageLoader.loadAnimated(path)
                                if (result == null) {
                                    result = BitmapFactory.decodeFile(path)
                                    if (result == null) {
                                        result = loadBitmap(uri)
                                    }
                                }
                            } else {
                                result = loadBitmap(uri)
                            }
                        }
                    }
                    result
                }
            }
            1 -> {
                return (target as ThemePreviewApplierService).run {
                    imageLoader.invoke(param as String)
                }
            }
            2 -> {
                return (target as Panel).run {
                    // param must be an AppDataStore whose payload is a LoadSession; the panel's
                    // own children are loaded through that session's ModelLoader.
                    val loadSession: LoadSession = (param as AppDataStore).payload as LoadSession
                    val modelLoader: ModelLoader = loadSession.modelLoader


                    val itemChunkRef = Ref.ObjectRef<ItemChunk?>()
                    val items: MutableList<AbsItem> = ArrayList()
                    val folders: MutableList<Folder> = ArrayList()

                    // The listener receives the result lists and the reference, so any chunk it
                    // stores in itemChunkRef takes precedence over the lists.
                    modelLoader.loadItemChildren(this, ItemChunkListener(items, folders, itemChunkRef, this, 0))

                    // If no chunk was stored, one is built from whatever items and folders were
                    // collected, passing the panel's childCount for both count arguments.
                    itemChunkRef.element ?: ItemChunk(this, items, folders, this.childCount, this.childCount)
                }
            }
            3 -> {
                return (target as ModelLoader).run {
                    val callbacks = param as LoaderCallbacks
                    val dao: ItemDao = itemDao
                    val desktopQuery = dao.query().type(Desktop::class.java)
                    var desktops = desktopQuery.list<AbsItem>()
                    // When no Desktop exists yet, a new one is saved and reported to the callbacks
                    // before the query is rerun, so the first desktop in the fresh list is the
                    // saved one.
                    if (desktops.size == 0) {
                        val desktop = Desktop().apply {
                            dao.save(this)
                        }
                        callbacks.onDesktopLoaded(desktop, dao)
                        desktops = desktopQuery.list<AbsItem>()
                    }
                    val desktop = desktops[0] as Desktop

                    // The case returns how many items have the first desktop as their container,
                    // not the items themselves.
                    dao.query().containerId(desktop.id).count()
                }
            }
            4 -> {
                return (target as Desktop).run {
                    val modelLoader: ModelLoader = (param as WorkspaceLoadStarter).session.modelLoader

                    // The list is returned after loadItemChildren returns, so it holds only panels
                    // that PanelCollector added during that call.
                    mutableListOf<Panel>().also { panels ->
                        @Suppress("UNCHECKED_CAST")
                        modelLoader.loadItemChildren(this, PanelCollector(panels) as LoaderListener<AbsItem>)
                    }
                }
            }
            5 -> {
                // Same as case 2, but for any container and with the ModelLoader passed directly
                // as param.
                return (target as AbsItemContainer).run {
                    val modelLoader: ModelLoader = param as ModelLoader
                    val itemChunkRef = Ref.ObjectRef<ItemChunk?>()
                    val items: MutableList<AbsItem> = ArrayList()
                    val folders: MutableList<Folder> = ArrayList()

                    modelLoader.loadItemChildren(this, ItemChunkListener(items, folders, itemChunkRef, this, 0))

                    itemChunkRef.element ?: ItemChunk(this, items, folders, this.childCount, this.childCount)
                }
            }
            6 -> {
                return (target as ClientWidgetListService).run {
                    param as String

                    loading.set(true)
                    // Post-increment requests the current page and advances the counter, e.g.
                    // pageIndex 3 fetches page 3 in pages of 50 and leaves 4 for the next call.
                    val requestPage = config.pageIndex++
                    val result = try {
                        clientApi.getWidgetList(
                            param,
                            "PUBLIC",
                            "desc",
                            PageRequest(requestPage, 50)
                        )
                    } catch (e: ResourceAccessException) {
                        // Only these two exception types are turned into a null result; any other
                        // exception thrown by the API call propagates out of call().
                        ErrorLogger.logError(e)
                        null
                    } catch (e: HttpMessageNotReadableException){
                        ErrorLogger.logError(e)
                        null
                    }

                    // Restricted widgets are dropped, and each remaining one becomes an AppWidget
                    // whose URI is "widget-service:/" followed by its id, e.g. id 42 gives
                    // "widget-service:/42".
                    result?.content?.filter { it.isNotRestricted() }?.map { widgetResponse -> AppWidget(widgetResponse.getId(), widgetResponse.getThumbnailUrl(), "widget-service:/${widgetResponse.getId()}") }
                }
            }
            7 -> {
                return (target as FenrevioDataLoader).run {
                    // The cached response is cast to the list type, so a cache entry of another
                    // type fails here.
                    categoryCache.getResponse(
                        param as Context,
                        HBCategoryResponse.HBCategoryListResponse::class.java
                    ) as HBCategoryResponse.HBCategoryListResponse
                }
            }
            else -> {
                return (target as AllAppWidgetLoader).run {
                    localLoader.load(param as Context)
                }
            }
        }
    }
}
