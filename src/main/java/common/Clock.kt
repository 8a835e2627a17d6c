/*
 * Clock is a general-purpose holder: one untyped value plus an integer type tag, both set by
 * whichever constructor built it. Each method casts value to the kind it needs, so callers may
 * only use the methods that match how the instance was built. The roles include copying streams to
 * files with a pooled buffer, wrapping bitmaps as drawables, reading a zip backup, looking up
 * widget types, loading cached settings JSON, keeping a lower-cased key map, showing a single
 * cancel dialog, basic queue access, and forwarding request events to a listener.
 */
package common

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import app.ads.LauncherIntents
import app.quatalio.DialogClickListener
import app.cookie.RequestQueueElement
import app.dialog.AlertController2
import app.dialog.ButtonDialogBuilder
import app.option.FileEncoder
import app.option.Options
import bitmap.transcode.ResourceTranscoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource
import com.quabevik.appwidget.view.DialogActionListener
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetClientApi
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetResponse
import com.quabevik.aqua.launcher.app.backup.BackupDescription
import com.quabevik.aqua.launcher.buzzhome.R
import com.google.firebase.crashlytics.internal.common.CommonUtils
import http.LookupMap
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.ZipFile
import jp.co.weltalin.android.customlog.CustomLogEICookieManagerErrorInfo
import jp.co.weltalin.android.customlog.CustomLogEICookieManagerListener
import jp.co.weltalin.customlogpv.YJPvErrorInfo
import jp.co.weltalin.customlogpv.YJPvRequestListener
import com.quabevik.aqua.launcher.app.shrunk.e_2
import org.json.JSONObject
import org.simpleframework.xml.core.Persister
import com.google.firebase.crashlytics.internal.persistence.FileStore
import errors.ErrorDialogs

class Clock : FileEncoder<InputStream>, ResourceTranscoder<Bitmap, BitmapDrawable>, YJPvRequestListener {
    // Backing object; what it holds depends on type.
    @JvmField
    var value: Any? = null

    /**
     * Each constructor sets this tag, but among the methods here only toString reads it. Every
     * other method trusts that value already has the right runtime type.
     */
    @JvmField
    var type = 0

    /**
     * Unknown codes fall to the else branch. For example, Clock(3) gets a HashSet, while Clock(10)
     * leaves value null.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            1 -> {
                value = LinkedBlockingQueue<Any>()
            }

            2 -> {
                value = ArrayDeque<Any>()
            }

            11 -> {
                value = ArrayList<Any>()
            }

            15 -> {
                value = HashMap<Any, Any>()
            }

            10 -> {
            }

            else -> {
                value = HashSet<Any>()
            }
        }
    }

    /**
     * Throws if store is null. The File it stores is what readCachedSettings later opens.
     */
    constructor(store: FileStore?) {
        type = 12
        value = store!!.getCommonFile("com.crashlytics.settings.json")
    }

    constructor(resources: Resources?) {
        type = 5
        value = resources
    }

    /**
     * Because every parameter has a default, a call to Clock() with no arguments resolves to this
     * constructor and gets a fresh LauncherIntents.
     */
    constructor(widgetMapKeyGenerator: LauncherIntents = LauncherIntents()) {
        type = 7
        value = widgetMapKeyGenerator
    }

    constructor(f: Field?) {
        type = 13
        value = f
    }

    /**
     * The archive is opened here, so this can throw IOException. It stays open until closeZip is
     * called.
     */
    constructor(file: File) {
        type = 6
        value = ZipFile(file)
    }

    constructor(widgetApi: WidgetClientApi) {
        type = 8
        value = widgetApi
    }

    constructor(context: Context?) {
        type = 9
        value = context
    }

    /**
     * Nothing checks that value fits type. The ArrayPool needed by encode, the dialog needed by
     * showCancelDialog and the listener needed by the request callbacks can only be supplied
     * through this constructor.
     */
    constructor(value: Any?, type: Int) {
        this.type = type
        this.value = value
    }

    /**
     * Copies the whole stream into file in chunks of up to 65536 bytes, using a buffer borrowed
     * from the pool. It returns true only when every chunk was written and the first close
     * succeeded. Any IOException is logged at debug level and gives false. The input stream is
     * left open for the caller.
     */
    override fun encode(data: InputStream, file: File, options: Options): Boolean {
        val bufferPool = value as ArrayPool
        val buffer = bufferPool.get(65536, ByteArray::class.java)
        var success = false
        try {
            val fos = FileOutputStream(file)
            try {
                var lengthRead: Int
                // read returns -1 only at end of stream, so a read of zero bytes just loops again.
                while (data.read(buffer).also { lengthRead = it } != -1) {
                    fos.write(buffer, 0, lengthRead)
                }
                fos.close()
                success = true
            } catch (e: IOException) {
                if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                    Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
                }
            } finally {
                try {
                    // Runs on every path, so the file is released even when a write failed. A
                    // failure here is ignored.
                    fos.close()
                } catch (e: IOException) {
                }
            }
        } catch (e: FileNotFoundException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // The buffer goes back to the pool on every path, including when the file could not be
            // opened.
            bufferPool.put(buffer)
        }
        return success
    }

    override fun transcode(toTranscode: Resource<Bitmap>, options: Options): Resource<BitmapDrawable>? {
        // The drawable is built from the stored Resources and the given bitmap resource.
        return LazyBitmapDrawableResource.obtain(value as Resources, toTranscode)
    }

    fun wrapMap(): LookupMap<Any?> {
        return LookupMap(value as Map<String, Any?>?)
    }

    @Throws(IOException::class)
    fun closeZip() {
        (value as ZipFile).close()
    }

    fun readBackupDescription(): BackupDescription {
        // use closes the entry stream once the XML has been parsed into a BackupDescription.
        return openEntry("description.xml").use { Persister().read(BackupDescription::class.java, it) }
    }

    /**
     * Returns null when the archive has no entry with that path. Otherwise it returns a new
     * stream, which the caller must close.
     */
    fun openEntry(path: String?): InputStream? {
        val entry = (value as ZipFile).getEntry(path)
        return if (entry == null) null else (value as ZipFile).getInputStream(entry)
    }

    fun snapshotSet(): Set<*> {
        // Locks on the set only while the wrapper is made. The result is a live read-only view, so
        // later reads through it are not synchronized.
        synchronized(value as Set<*>) {
            return Collections.unmodifiableSet<Any?>(value as Set<Any?>)
        }
    }

    fun getWidgetType(wid: String?): String {
        // Only the first widget type counts, so the widget must report at least one. A null wtype
        // becomes "".
        return (value as WidgetClientApi).getWidget(wid).getWidgetTypes().get(0).wtype ?: ""
    }

    fun fetchWidgetTypes(ids: Collection<String>): Map<String, Set<String>> {
        val collection = (value as WidgetClientApi).getWidgets(*ids.toTypedArray())
            ?: return emptyMap()
        val responses = collection.content
        val entries = ArrayList<Pair<String, Set<String>>>()
        for (resp in responses) {
            entries.add(Pair("${resp.getId()}", extractWtypes(resp)))
        }
        // toMap keeps the last pair for a repeated id. For example, two responses with id 5 leave
        // only the second response's types under "5".
        return entries.toMap()
    }

    /**
     * Null wtypes become "" and duplicates merge. For example, ["a", null, "a"] gives {"a", ""}.
     */
    fun extractWtypes(widgetResponse: WidgetResponse): Set<String> {
        val widgetTypes = widgetResponse.getWidgetTypes()
        val wtypes = ArrayList<String>()
        for (widgetType in widgetTypes) {
            wtypes.add(widgetType.wtype ?: "")
        }
        return wtypes.toSet()
    }

    /**
     * Returns null when the settings file is missing or when reading or JSON parsing throws. The
     * stream is closed in finally whether or not parsing worked.
     */
    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var cacheContents: JSONObject? = null
        var fis: FileInputStream? = null
        try {
            val settingsFile = value as File?
            if (settingsFile!!.exists()) {
                fis = FileInputStream(settingsFile)
                val contents = CommonUtils.streamToString(fis)
                cacheContents = JSONObject(contents)
            } else {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
            }
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            CommonUtils.closeOrLog(fis, "Error while closing settings cache file.")
        }
        return cacheContents
    }

    /**
     * Keys are lower-cased with Locale.US, so "ID" and "id" land on the same entry and the later
     * put wins. Returning this allows chained calls such as create().putEntry(...).putEntry(...).
     */
    fun putEntry(key: String?, value: Any?): Clock {
        ErrorDialogs.checkArgument(key, "ID")
        (this.value as MutableMap<String, Any?>).put(key!!.lowercase(Locale.US), value)
        return this
    }

    fun showCancelDialog(
        context: Context,
        positive: Runnable?,
        onRestore: Runnable,
        onDismissed: Runnable?
    ) {
        // value holds the dialog from the last call. While it is still showing, the method returns
        // early, so at most one of these dialogs is up at a time.
        val d = value as AlertController2?
        if (d != null && d.isShowing()) {
            return
        }
        val builder = ButtonDialogBuilder(context)
        builder.setTitle2(R.string.menu_item_cancel_dialog_title)
        builder.setTitle3(R.string.menu_item_cancel_dialog_desc)
        // The dialog is marked not cancelable, so it closes only through one of its two buttons.
        builder.params.cancelable = false
        val dialog = builder.setPositiveButton(
            R.string.menu_item_cancel_dialog_positive,
            DialogClickListener(positive, onDismissed, 4)
        ).setNegativeButton(
            R.string.menu_item_cancel_dialog_negative,
            DialogActionListener(onRestore, onDismissed, 4)
        ).create()
        // Stores the new dialog so the next call can tell whether it is still showing.
        value = dialog
        e_2.safeShow(dialog)
    }

    override fun toString(): String {
        return when (type) {
            // Only map-backed instances print their contents. Every other type uses the default
            // object string.
            15 -> (value as Map<*, *>).toString()
            else -> super.toString()
        }
    }

    fun peek2(): RequestQueueElement? {
        // Returns null when the queue is empty.
        return (value as Queue<RequestQueueElement>).peek()
    }

    fun offer2(e: RequestQueueElement): Boolean {
        try {
            // A NullPointerException from the queue is turned into false rather than thrown.
            return (value as Queue<RequestQueueElement?>).offer(e)
        } catch (ex: NullPointerException) {
            return false
        }
    }

    fun poll2(): RequestQueueElement? {
        // poll does not wait. It returns null at once when the queue is empty.
        return try {
            (value as Queue<RequestQueueElement>).poll()
        } catch (ex: InterruptedException) {
            null
        }
    }

    override fun requestStart() {
        // Each callback forwards to the stored listener. When value is null, the event is dropped
        // without error.
        val listener = value as CustomLogEICookieManagerListener?
        if (listener != null) {
            listener.onGenerateStart()
        }
    }

    override fun requestSuccess() {
        val listener = value as CustomLogEICookieManagerListener?
        if (listener != null) {
            listener.onGenerateSuccess()
        }
    }

    override fun requestFailed(error: YJPvErrorInfo) {
        val listener = value as CustomLogEICookieManagerListener?
        if (listener != null) {
            // The error is converted to the listener's own error type before it is passed on.
            listener.onGenerateFail(CustomLogEICookieManagerErrorInfo.fromYJPvErrorInfo(error))
        }
    }

    companion object {
        /**
         * Volatile so that an instance written on one thread is seen by others. Nothing in this
         * class assigns it.
         */
        @Volatile
        @JvmField
        var instance: Clock? = null

        @JvmStatic
        fun create(): Clock {
            // Uses type 15, so the instance is backed by a HashMap and works with putEntry,
            // wrapMap and the map form of toString.
            return Clock(15)
        }
    }
}
