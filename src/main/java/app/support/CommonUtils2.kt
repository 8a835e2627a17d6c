// This file uses Kotlin-internal library classes (kotlinx.coroutines/kotlin-stdlib/kotlin-reflect), which
// kotlinc only lets other modules reach with these diagnostics suppressed.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package app.support

import app.cache.DialogUtils
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import android.view.View
import app.ads.AppUtils2
import cj.StreamUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.iconedit.util.IconPickerDialog
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ImageData
import com.quabevik.aqua.launcher.app.myicon.UsedIcon
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.Workspace
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import app.fenrevio.icons.IconManager
import app.fenrevio.icons.IconUtils
import app.fenrevio.icons.ImageUris
import iconfile.IconHeader
import e8.MetadataOutputStream
import app.keys.KeyBuilder
import logging.ErrorLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.yas.core.LogTransmitter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.Symbol
import kotlinx.serialization.descriptors.SerialDescriptor
import com.airbnb.lottie.value.Keyframe
import app.quasalio.UltTracker
import androidx.exifinterface.media.ExifInterface

open class CommonUtils2() : LogTransmitter {

    /**
     * Delegates to the no-argument constructor; the tag argument is not kept, and the logging
     * methods below use their own fixed tag whatever is passed here.
     */
    constructor(tag: String) : this()

    companion object {
        // Shared helper whose getPackageInfo is the lookup used by getVersionCode, getVersionName
        // and hasPackageWithFlags.
        @JvmField
        val INSTANCE = CommonUtils2()

        // Sentinel markers from the coroutines library: each is a distinct object, so an identity
        // comparison tells a sentinel apart from any real value, null included.
        @JvmField
        val NULL_SYMBOL = Symbol("NULL")

        @JvmField
        val UNINITIALIZED_SYMBOL = Symbol("UNINITIALIZED")

        @JvmField
        val DONE_SYMBOL = Symbol("DONE")

        @JvmField
        val DEFAULT_INSTANCE = CommonUtils2()

        @JvmField
        val CRASHLYTICS_LOGGER = CommonUtils2("FirebaseCrashlytics")

        // Checks byteCount bytes of a from aOffset against byteCount bytes of b from bOffset,
        // stopping at the first mismatch. Bounds are not checked, so a range past either array
        // throws ArrayIndexOutOfBoundsException, and a byteCount of zero or less returns true.
        // Example: a=[1,2,3], aOffset=1, b=[2,3], bOffset=0, byteCount=2 compares 2 with 2, then 3
        // with 3, and returns true.
        @JvmStatic
        fun rangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
            var i = 0

            while (i < byteCount) {
                if (a[i + aOffset] != b[i + bOffset]) {
                    return false
                }
                i++
            }

            return true
        }

        @JvmStatic
        fun cancelScope(scope: CoroutineScope, cause: CancellationException?, mask: Int) {
            val job = scope.coroutineContext[Job]
                ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $scope")
            job.cancel(cause)
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            if ((offset or byteCount) < 0 || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun writePanelBackground(panel: Panel) {
            val background: Icon? = panel.background
            if (background is Icon.MyIcon) {
                val fileUri: Uri? = background.uri
                if (null != fileUri) {
                    if (IconUtils.isImageUri(fileUri)) {
                        val manager = LauncherApplication.AppRuntime.getInstance().getIconManager()
                        manager.saveImageTo(fileUri, manager.prepareLockscreenFile(fileUri))
                    } else {
                        val manager = LauncherApplication.AppRuntime.getInstance().getIconManager()
                        val fileDb = LauncherApplication.AppRuntime.getInstance().getImageDataDao()
                        val validatedUri: String = manager.normalizeUri(fileUri.toString())
                        val imgData = fileDb.findByUri(validatedUri)
                        if (imgData != null) {
                            val lockImageFile: File = manager.prepareLockscreenFile(Uri.parse(validatedUri))
                            val hashedName: String = lockImageFile.name
                            val header = IconHeader()
                            header.dpi = imgData.dpi
                            header.width = imgData.width
                            header.height = imgData.height
                            header.version = 1
                            header.nameLength = hashedName.length
                            header.type = 2
                            // The image is first saved to a temp file in the my-icons directory
                            // and then re-read, so that it can be streamed through
                            // MetadataOutputStream into the lockscreen file. The temp file is
                            // deleted only after a successful copy; if anything throws, it stays
                            // and the error is only logged.
                            manager.saveImageTo(fileUri, File(IconManager.getMyIconsDir(), "tempFile"))

                            try {
                                val tempFile = File(IconManager.getMyIconsDir(), "tempFile")
                                if (tempFile.exists()) {
                                    FileInputStream(tempFile).use { input ->
                                    FileOutputStream(lockImageFile).use { output ->
                                    // The payload key follows the header's version, as
                                    // IconManager.openIconReader picks it when reading back.
                                    val version = header.version
                                    // The lockscreen file name has to parse as a Long. By this
                                    // point FileOutputStream has already created or truncated
                                    // lockImageFile, so a non-numeric name leaves that file empty,
                                    // and the NumberFormatException ends up in the catch below.
                                    val key = lockImageFile.name.toLong()
                                    // With no algorithm for the version, the session is null.
                                    val session = KeyBuilder.getInstance().hashKey(version, key, null)
                                    // use closes the metadata stream before the surrounding use
                                    // blocks close the raw output and input streams.
                                    MetadataOutputStream(output, header, session).use { StreamUtils.copy(input, it) }
                                    }
                                    }
                                    tempFile.delete()
                                }
                            } catch (e: Exception) {
                                ErrorLogger.log(e)
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        suspend fun runSuspending(block: suspend CoroutineScope.() -> Any?): Any? =
            kotlinx.coroutines.coroutineScope(block)

        @JvmStatic
        fun asException(status: Status): ApiException {
            if (status.resolution != null) {
                return ResolvableApiException(status)
            }
            return ApiException(status)
        }

        @JvmStatic
        fun getVersionCode(context: Context?, packageName: String?): Int {
            val info = getPackageInfoWithDefaults(INSTANCE, context, packageName, 0, 4)
            return info?.versionCode ?: 0
        }

        @JvmStatic
        fun getInstalledVersionCode(context: Context?, packageName: String?, mask: Int): Int =
            getVersionCode(context, if ((mask and 2) != 0 && context != null) context.packageName else packageName)

        @JvmStatic
        fun getVersionName(context: Context?, packageName: String?, mask: Int): String? {
            // Bit 2 of mask selects the context's own package. Without it the given packageName
            // is used.
            val name = if ((mask and 2) != 0 && context != null) context.packageName else packageName
            val info = getPackageInfoWithDefaults(INSTANCE, context, name, 0, 4)
            return info?.versionName
        }

        @JvmStatic
        fun hasPackageWithFlags(context: Context?, packageName: String?, flags: Int, mask: Int): Boolean {
            val packageFlags = if ((mask and 4) != 0) 0 else flags
            return INSTANCE.getPackageInfo(context, packageName, packageFlags) != null
        }

        @JvmStatic
        fun hasPackage(context: Context?, packageName: String?): Boolean {
            return hasPackageWithFlags(context, packageName, 0, 4)
        }

        @JvmStatic
        fun SerialDescriptor.hashCodeImpl(typeParams: Array<SerialDescriptor>): Int {
            var result = serialName.hashCode()
            result = 31 * result + typeParams.contentHashCode()
            var namesHash = 1
            for (index in 0 until elementsCount) {
                namesHash = 31 * namesHash + getElementDescriptor(index).serialName.hashCode()
            }
            var kindHash = 1
            for (index in 0 until elementsCount) {
                kindHash = 31 * kindHash + getElementDescriptor(index).kind.hashCode()
            }
            result = 31 * result + namesHash
            result = 31 * result + kindHash
            return result
        }

        @JvmStatic
        fun isScopeActive(scope: CoroutineScope): Boolean {
            // A scope with no Job counts as active, because nothing can cancel it.
            return scope.coroutineContext[Job]?.isActive ?: true
        }

        @JvmStatic
        fun getPackageInfoWithDefaults(
            helper: CommonUtils2,
            context: Context?,
            packageName: String?,
            flags: Int,
            mask: Int,
        ): PackageInfo? {
            var name = packageName
            if ((mask and 2) != 0) {
                name = context?.packageName
            }
            return helper.getPackageInfo(context, name, if ((mask and 4) != 0) 0 else flags)
        }

        /** Plays the animators together, led by an empty animator spanning the longest one. */
        @JvmStatic
        fun playTogether(set: AnimatorSet, animators: MutableList<Animator>) {
            val size = animators.size
            var totalDuration = 0L
            for (i in 0 until size) {
                val animator = animators[i]
                val startDelay = animator.startDelay
                // An animator ends at its startDelay plus its duration. Example: 300 ms with a 100
                // ms delay and 250 ms with no delay give a span of 400 ms.
                totalDuration = Math.max(totalDuration, animator.duration + startDelay)
            }
            // Animating 0 to 0 changes no value, so the placeholder only stretches the set's
            // length to the longest animator.
            val placeholder: Animator = ValueAnimator.ofInt(0, 0)
            placeholder.duration = totalDuration
            // Inserting at index 0 changes the caller's list, which then holds one more element
            // than before.
            animators.add(0, placeholder)
            set.playTogether(animators)
        }

        @JvmStatic
        fun <T> setEndFrames(keyframes: MutableList<Keyframe<T>>) {
            val size = keyframes.size
            var i = 0
            while (i < size - 1) {
                val keyframe = keyframes[i]
                // i is incremented before the read, so keyframes[i] is the keyframe that follows.
                i++
                keyframe.endFrame = keyframes[i].startFrame
            }
            val lastKeyframe = keyframes[size - 1]
            if (lastKeyframe.startValue == null) {
                keyframes.remove(lastKeyframe)
            }
        }

        @JvmStatic
        fun systemPropInt(propertyName: String, defaultValue: Int, minValue: Int, maxValue: Int): Int {
            return systemPropLong(
                propertyName,
                defaultValue.toLong(),
                minValue.toLong(),
                maxValue.toLong(),
            ).toInt()
        }

        @JvmStatic
        fun systemPropLong(propertyName: String, defaultValue: Long, minValue: Long, maxValue: Long): Long {
            val value = systemProp(propertyName) ?: return defaultValue
            val parsed = value.toLongOrNull()
                ?: error("System property '$propertyName' has unrecognized value '$value'")
            if (parsed !in minValue..maxValue) {
                error("System property '$propertyName' should be in range $minValue..$maxValue, but is '$parsed'")
            }
            return parsed
        }

        @JvmStatic
        fun systemProp(propertyName: String): String? {
            return try {
                System.getProperty(propertyName)
            } catch (e: SecurityException) {
                null
            }
        }

        @JvmStatic
        fun systemPropBoolean(propertyName: String, defaultValue: Boolean): Boolean {
            val value = systemProp(propertyName)
            return if (value != null) value.toBoolean() else defaultValue
        }

        @JvmStatic
        fun systemPropIntWithDefaults(
            propertyName: String,
            defaultValue: Int,
            minValue: Int,
            maxValue: Int,
            mask: Int,
            marker: Any?,
        ): Int {
            return systemPropInt(
                propertyName,
                defaultValue,
                if ((mask and 4) != 0) 1 else minValue,
                if ((mask and 8) != 0) Int.MAX_VALUE else maxValue,
            )
        }

        @JvmStatic
        fun systemPropLongWithDefaults(
            propertyName: String,
            defaultValue: Long,
            minValue: Long,
            maxValue: Long,
            mask: Int,
            marker: Any?,
        ): Long {
            return systemPropLong(
                propertyName,
                defaultValue,
                if ((mask and 4) != 0) 1L else minValue,
                if ((mask and 8) != 0) Long.MAX_VALUE else maxValue,
            )
        }

        /** Splits a file path into its root and its name segments. */
        @JvmStatic
        fun File.toComponents(): kotlin.io.FilePathComponents {
            val filePath = path
            var separatorIndex = filePath.indexOf(File.separatorChar, 0)
            val rootLength: Int
            // A path starting with a double separator takes "//host/share/" as its root. Example:
            // "//srv/share/a/b" finds hostEnd=5 and the next separator at 11, so the root is the
            // first 12 characters and the segments are a and b. With no separator after the host,
            // the root is only the first separator.
            if (separatorIndex == 0) {
                rootLength = if (filePath.length > 1 && filePath[1] == File.separatorChar) {
                    val hostEnd = filePath.indexOf(File.separatorChar, 2)
                    if (hostEnd >= 0) {
                        separatorIndex = filePath.indexOf(File.separatorChar, hostEnd + 1)
                        if (separatorIndex >= 0) separatorIndex + 1 else filePath.length
                    } else {
                        1
                    }
                } else {
                    1
                }
            } else if (separatorIndex > 0 && filePath[separatorIndex - 1] == ':') {
                rootLength = separatorIndex + 1
            } else if (separatorIndex == -1 && filePath.contains(':')) {
                rootLength = filePath.length
            } else {
                rootLength = 0
            }
            val rootName = filePath.substring(0, rootLength)
            val subPath = filePath.substring(rootLength)
            val segments: List<File> = if (subPath.isEmpty()) {
                emptyList()
            } else {
                // split keeps empty pieces, so "a//b" gives an empty middle segment, and a
                // trailing separator gives an empty last one. Example: "/a/b" has root "/" and
                // segments a and b.
                subPath.split(File.separatorChar).map { File(it) }
            }
            return kotlin.io.FilePathComponents(File(rootName), segments)
        }

        @JvmStatic
        fun createScope(context: CoroutineContext): CoroutineScope {
            // Adding a Job when there is none lets cancelScope cancel the scope and makes
            // isScopeActive report its real state.
            val contextWithJob = if (context[Job] == null) context + Job() else context
            return kotlinx.coroutines.CoroutineScope(contextWithJob)
        }

        @JvmStatic
        fun select(valueIfTrue: String?, valueIfFalse: String?, condition: Boolean): String? {
            return if (!condition) valueIfFalse else valueIfTrue
        }
    }

    fun getAdvertisingId(applicationContext: Context): String? {
        // Any failure here, including the exception the client throws when called on the main
        // thread, is logged as a warning and yields null.
        val adInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        } catch (e: Exception) {
            Log.w("YJACookieLibrary", "Failed to get Advertising ID.")
            return null
        }
        return adInfo.id
    }

    /**
     * INFO (4) and higher always pass. VERBOSE and DEBUG pass only if Log.isLoggable allows them
     * for the tag. Example: DEBUG is 3, below 4, so logDebug depends on isLoggable.
     */
    fun canLog(level: Int): Boolean = 4 <= level || Log.isLoggable("FirebaseCrashlytics", level)

    fun logDebug(message: String?) {
        if (canLog(Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", message, null)
        }
    }

    fun logError(message: String?) {
        if (canLog(Log.ERROR)) {
            Log.e("FirebaseCrashlytics", message, null)
        }
    }

    fun resolveWidgetId(value: String?): String {
        // Null, blank or non-"widget-service" input gives an empty string, never null.
        if (!value.isNullOrBlank() && AppUtils2.isWidgetServiceUri(value)) {
            return AppUtils2.getWidgetIdFromUri(value)
        }
        return ""
    }

    fun resetExifAttributes(stream: InputStream) {
        // Sets orientation to 1 (normal) and blanks the GPS position tags on the in-memory EXIF
        // data. The stream is closed at the end, so the caller must not read from it afterwards.
        val exif = ExifInterface(stream)
        exif.setAttribute("Orientation", 1.toString())
        exif.setLatLong(0.0, 0.0)
        exif.setAttribute("GPSLatitude", "")
        exif.setAttribute("GPSLongitude", "")
        exif.setAttribute("GPSLatitudeRef", "")
        exif.setAttribute("GPSLongitudeRef", "")
        exif.setAttribute("GPSDestLatitude", "")
        exif.setAttribute("GPSDestLongitude", "")
        exif.setAttribute("GPSDestLatitudeRef", "")
        exif.setAttribute("GPSDestLongitudeRef", "")
        stream.close()
    }

    /**
     * A null context or name gives null, and so does an unknown package through the caught
     * NameNotFoundException; any other exception is passed on to the caller.
     */
    fun getPackageInfo(context: Context?, packageName: String?, flags: Int): PackageInfo? {
        var info: PackageInfo? = null
        if (packageName != null && context != null) {
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    info = packageManager.getPackageInfo(packageName, flags)
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        return info
    }

    fun trackAdjustEvent() {
        Adjust.trackEvent(AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"))
    }

    fun sendLockscreenLog(context: Context) {
        // The cast throws ClassCastException if the stored preference value is not a Boolean.
        val prohibited = LauncherPrefsKeys.IS_LOCKSCREEN_PROHIBITED_FOR_LOG.getValue(context) as Boolean
        val target = (if (prohibited) UltConst.Slk.PROHIBIT else UltConst.Slk.PERMIT).value
        val liveWallpaper = ComponentName(context, LiveWallpaperService::class.java)
        val wallpaperInfo = (context.getSystemService("wallpaper") as WallpaperManager).wallpaperInfo
        // ON only when the current wallpaper is this app's LiveWallpaperService. No live
        // wallpaper, or one from another component, gives OFF.
        val setting = (
            if (wallpaperInfo != null && wallpaperInfo.component == liveWallpaper) UltConst.Slk.ON
            else UltConst.Slk.OFF
        ).value
        val pageType = UltConst.PageType.HOMESCREEN
        val eventName = UltConst.EventName.LOCKSCREEN
        UltTracker.sendEvent(
            context,
            pageType,
            eventName,
            mapOf(
                Pair(UltConst.Key.TARGET.value, target),
                Pair(UltConst.Key.SETTING.value, setting),
            ),
        )
    }

    fun showIconPicker(label: String?, listItem: List<ImageData>, listener: IconPickerDialog.OnIconSelectedListener?) {
        // Without a home activity nothing is shown. The workspace view's tag is cast to Workspace
        // to collect the icons already in use; with no tag, that list is empty.
        val activity = LauncherApplication.AppRuntime.getInstance().getHomeActivity()
        val manager = LauncherApplication.AppRuntime.getInstance().getIconManager()
        if (activity != null) {
            val workspaceView = LauncherApplication.AppRuntime.getInstance().getWorkspaceView()
            val tag = workspaceView?.tag
            val workspaceItems: List<UsedIcon> = if (tag == null) {
                ArrayList()
            } else {
                IconUtils.collectUsedIcons(tag as Workspace, ImageUris.presetType)
            }
            val dialog = IconPickerDialog(activity, manager, listItem, workspaceItems)
            dialog.setTitle(label)
            dialog.selectionListener = listener
            DialogUtils.showDialog(dialog)
        }
    }

    @Throws(IOException::class)
    fun parse(reader: JsonReader, scale: Float): Int {
        val isArray = reader.peek() == JsonToken.BEGIN_ARRAY
        if (isArray) {
            reader.beginArray()
        }
        var red = reader.nextDouble()
        var green = reader.nextDouble()
        var blue = reader.nextDouble()
        var alpha = reader.nextDouble()
        if (isArray) {
            reader.endArray()
        }
        if (red <= 1.0 && green <= 1.0 && blue <= 1.0 && alpha <= 1.0) {
            red *= 255.0
            green *= 255.0
            blue *= 255.0
            alpha *= 255.0
        }
        return Color.argb(alpha.toInt(), red.toInt(), green.toInt(), blue.toInt())
    }

    fun logVerbose(message: String?) {
        if (canLog(Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
    }

    fun logWarning(message: String?) {
        if (canLog(Log.WARN)) {
            Log.w("FirebaseCrashlytics", message, null)
        }
    }

    fun logWarningWithCause(message: String?, throwable: Throwable?) {
        if (canLog(Log.WARN)) {
            Log.w("FirebaseCrashlytics", message, throwable)
        }
    }

    /**
     * Returns null when the query fails, so callers see three states: true, false, or unknown.
     */
    fun isLimitAdTrackingEnabled(applicationContext: Context): Boolean? {
        val adInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        } catch (e: Exception) {
            Log.w("YJACookieLibrary", "Failed to get Optout.")
            return null
        }
        return adInfo.isLimitAdTrackingEnabled
    }

    override fun logEvent(
        logId: String?,
        productId: String?,
        productBucket: String?,
        label: String?,
    ) {}

    override fun start() {}

    override fun flush() {}

    override fun getToken(): String {
        return ""
    }

    override fun init(context: Context) {}

    fun h(view: View) {}

    override fun logError(
        logId: String?,
        productId: String?,
        productBucket: String?,
        label: String?,
    ) {}

    override fun getUid(): String {
        return ""
    }

    fun w(view: View) {}
}
