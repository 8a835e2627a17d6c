// This file uses Kotlin-internal library classes (kotlinx.coroutines/kotlin-stdlib/kotlin-reflect), which
// kotlinc only lets other modules reach with these diagnostics suppressed.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package jp.co.weltalin.cybevio.data.util

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import ads.ad_Result
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.view.WindowManager
import androidx.core.view.ViewCompat
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import app.util.LauncherUtils
import jp.co.weltalin.android.customlog.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.CompletedExceptionally
import app.effect.FileUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.MaterialShapeUtils
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.resources.MaterialAttributes
import androidx.core.graphics.ColorUtils
import com.google.crypto.tink.subtle.EngineFactory
import io.reactivex.plugins.RxJavaPlugins
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlinx.coroutines.unboxState
import java.io.Closeable
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Date
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Implements SuccessContinuation, and the companion object holds one shared instance, coroutine
 * marker symbols, two id fields and static helpers that need no instance state.
 */
open class DataUtils : SuccessContinuation<Void, Boolean> {

    constructor()

    /**
     * Ignores the Void result and returns an already-completed task holding true, so a success
     * continuation built on it turns any successful previous task into true.
     */
    override fun then(result: Void?): Task<Boolean> {
        return Tasks.forResult(true)
    }

    companion object {

        /**
         * Shared instance; DataUtils has no fields of its own, so one object can serve every
         * caller.
         */
        @JvmField
        val instance = DataUtils()

        /**
         * NO_DECISION and RETRY_ATOMIC are kotlinx.coroutines Symbol markers meant to be compared
         * by identity (===); the name string only appears in toString.
         */
        @JvmField
        val NO_DECISION: Any = Symbol("NO_DECISION")

        @JvmField
        val RETRY_ATOMIC: Any = Symbol("RETRY_ATOMIC")

        /**
         * Attribute set holding only the elevation attribute
         */
        @JvmField
        val elevationAttrs  = intArrayOf(R.attr.elevation)

        @JvmStatic
        var deviceId: String? = null
            @Synchronized get

        @JvmStatic
        var sessionId: String? = null
            @Synchronized get

        /**
         * Delegates to LauncherUtils.getJsonString; a JSONException is logged with the key and
         * turned into null, so callers see a parse failure and a null result the same way.
         */
        @JvmStatic
        fun getJsonString(jsonObject: JSONObject?, key: String?): String? {
            try {
                return LauncherUtils.getJsonString(jsonObject, key)
            } catch (e: JSONException) {
                FileUtils2.logError("Failed to Parse for AAG Response : $key")
                FileUtils2.logError(e.toString())
            }
            return null;
        }

        /**
         * Like getJsonString but gives -1 on JSONException, and parseAdResponse treats -1 as "not
         * present", so a real stored -1 is handled the same as a failure.
         */
        @JvmStatic
        fun getJsonInt(jsonObject: JSONObject?, key: String?): Int {
            try {
                return LauncherUtils.getJsonInt(jsonObject, key)
            } catch (e: JSONException) {
                FileUtils2.logError("Failed to Parse for AAG Response : $key")
                FileUtils2.logError(e.toString())
            }
            return -1
        }

        /**
         * Puts a script tag holding `scriptContent` into `html`, outside of HTML comments.
         * If no suitable place is found, the script tag is put in front of the HTML.
         */
        @JvmStatic
        fun injectScriptContentIntoHtml(scriptContent: String, html: String): String {
            val scriptTag = "<script type=\"text/javascript\">$scriptContent</script>"
            // Comment ranges are collected first so that every insert call below receives the same
            // array of comment bounds.
            LauncherUtils.checkNotEmpty(html, "HTML is null or empty")
            // Start and end index of every comment in the HTML
            val commentRanges = ArrayList<IntArray>()
            val length = html.length
            var index = 0
            // Scans left to right; each range is [index of "<!--", index of "-->"], so the end
            // points at the start of the closing marker. Example: "<!--a-->b" gives [0, 5] and the
            // scan resumes at 8. An unclosed "<!--" gives a range up to html.length and ends the
            // scan, as does finding no further "<!--".
            while (index < length) {
                val commentStart = html.indexOf("<!--", index)
                if (commentStart >= 0) {
                    val commentEnd = html.indexOf("-->", commentStart)
                    if (commentEnd >= 0) {
                        commentRanges.add(intArrayOf(commentStart, commentEnd))
                        index = commentEnd + 3
                        continue
                    }
                    commentRanges.add(intArrayOf(commentStart, length))
                }
                index = length
            }
            val comments: Array<IntArray> = commentRanges.toTypedArray()
            // Sized for the tag plus the HTML with 16 chars of slack.
            val builder = StringBuilder(scriptTag.length + html.length + 16)
            // The seven calls run left to right in the order HEAD_OPEN, HEAD_CLOSE, BODY_OPEN,
            // BODY_CLOSE, HTML_OPEN, HTML_CLOSE, FIRST_ELEMENT, and || stops at the first one
            // returning true, after which builder's content is returned; if all seven return
            // false, the tag is put in front of the unchanged html.
            return if (zd.HtmlScriptPlaces.insertAfter(html, builder, zd.HtmlScriptPlaces.HEAD_OPEN, scriptTag, comments) || zd.HtmlScriptPlaces.insertBefore(html, builder, zd.HtmlScriptPlaces.HEAD_CLOSE, scriptTag, comments)
                || zd.HtmlScriptPlaces.insertAfter(html, builder, zd.HtmlScriptPlaces.BODY_OPEN, scriptTag, comments) || zd.HtmlScriptPlaces.insertBefore(html, builder, zd.HtmlScriptPlaces.BODY_CLOSE, scriptTag, comments)
                || zd.HtmlScriptPlaces.insertAfter(html, builder, zd.HtmlScriptPlaces.HTML_OPEN, scriptTag, comments) || zd.HtmlScriptPlaces.insertBefore(html, builder, zd.HtmlScriptPlaces.HTML_CLOSE, scriptTag, comments)
                || zd.HtmlScriptPlaces.insertBefore(html, builder, zd.HtmlScriptPlaces.FIRST_ELEMENT, scriptTag, comments)
            ) builder.toString() else scriptTag + html
        }

        /**
         * Fills ad in place and returns the same object. A null or empty response returns ad
         * untouched, and malformed JSON makes the JSONObject constructor throw JSONException. A
         * field is overwritten only when a value is found: strings when getJsonString is non-null,
         * ints when getJsonInt is not -1. Fields absent from the response therefore keep their
         * earlier values.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseAdResponse(ad: ad_Result, response: String?): ad_Result {
            if (TextUtils.isEmpty(response)) {
                return ad
            }
            val jsonObject = JSONObject(response)
            getJsonString(jsonObject, "adunit_id")?.let { ad.adUnitId = it }
            getJsonString(jsonObject, "adtype")?.let { ad.adType = it }
            val ad_response_code = getJsonInt(jsonObject, "response_code")
            if (ad_response_code != -1) {
                ad.responseCode = ad_response_code
            }
            getJsonString(jsonObject, "message")?.let { ad.message = it }
            getJsonString(jsonObject, "request_id")?.let { ad.requestId = it }

            getJsonString(jsonObject, "ads")?.let { ad.ads = it }
            val ad_num = getJsonInt(jsonObject, "ad_num")
            if (ad_num != -1) {
                ad.adNum = ad_num
            }
            getJsonString(jsonObject, "status")?.let { ad.status = it }

            // omsdk_js and latency_log_url must also be non-empty; an empty string leaves the
            // earlier value in place.
            val omsdk_js = getJsonString(jsonObject, "omsdk_js")
            if (!TextUtils.isEmpty(omsdk_js)) {
                ad.omsdkJs = omsdk_js
            }
            // isNull is true both for a missing key and for JSON null, so neither case reaches
            // getJSONArray; a value that is not an array throws there, is logged, and leaves mimps
            // null.
            var mimps: JSONArray? = null
            try {
                if (!jsonObject.isNull("mimps")) {
                    mimps = jsonObject.getJSONArray("mimps")
                }
            } catch (e: JSONException) {
                FileUtils2.logError("Failed to Parse for AAG Response : mimps")
                FileUtils2.logError(e.toString())
            }
            // A null or empty array leaves ad.mimps as it was; otherwise the whole list is
            // replaced.
            if (mimps == null || mimps.length() == 0) {
            } else {
                val mImpList: MutableList<String> = ArrayList()
                for (i in 0 until mimps.length()) {
                    var mimp: String? = null
                    // An element whose getString throws is logged with its index and skipped, so
                    // the list can be shorter than the array.
                    try {
                        mimp = mimps.getString(i)
                    } catch (e: JSONException) {
                        FileUtils2.logError("Failed to Parse for AAG Response : mimps" + "since try to getStringFromJsonArray() at:" + i)
                        FileUtils2.logError(e.toString())
                    }
                    if (mimp != null) {
                        mImpList.add(mimp)
                    }
                }
                ad.mimps = mImpList
            }


            val latency_log_url = getJsonString(jsonObject, "latency_log_url")
            if (!TextUtils.isEmpty(latency_log_url)) {
                ad.latencyLogUrl = latency_log_url
            }
            return ad
        }

        /**
         * Compares errorMessage as a whole, case-sensitive string against two messages and returns
         * true for either; any other message, including null, gives false.
         */
        @JvmStatic
        fun isregisterresult(authenticatorErrorResponse: AuthenticatorErrorResponse): Boolean {
            when (authenticatorErrorResponse.errorMessage) {
                "User does not consent to create a new credential" ->                     //不同意用户的创建新的认证信息
                    return true
                "Something went wrong during registration" -> {
                    return true
                }
            }
            return false
        }

        /**
         * calculateLuminance ranges from 0 to 1 and must exceed 0.5. For example, 0xFFFFFFFF has
         * luminance 1.0 and returns true, while 0xFF000000 has 0.0 and returns false.
         */
        @JvmStatic
        fun isLightColor(color: Int): Boolean {
            // A color value of 0 is never treated as light, whatever its luminance.
            return color != 0 && ColorUtils.calculateLuminance(color) > 0.5
        }

        /**
         * Draws `color2`, with its alpha scaled by `ratio`, on top of `color1`.
         */
        @JvmStatic
        fun blendColor(color1: Int, color2: Int, ratio: Float): Int {
            // First apply the ratio to the alpha of `color2`
            val alphaColor2 = ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * ratio))
            // Now draw `alphaColor2` on top of `color1`
            return ColorUtils.compositeColors(alphaColor2, color1)
        }

        /**
         * Builds a channel but does not register it: it takes effect only once passed to
         * NotificationManager.createNotificationChannel, and NotificationChannel needs API 26 or
         * higher. Both the id and the user-visible name are the same prefix followed by
         * channel_id, so two calls with the same channel_id describe the same channel.
         */
        @JvmStatic
        fun createNotificationChannel(channel_id: String): NotificationChannel {
            val notificationChannelName: String = "SelroVel" + channel_id
            val notificationChannelitem: String = "SelroVel" + channel_id
            val importance = NotificationManager.IMPORTANCE_DEFAULT


            val mChannel = NotificationChannel(
                notificationChannelName,
                notificationChannelitem,
                importance
            )

            // Light color, badge and lock-screen visibility apply when the channel is first
            // created; after that the system keeps its own copy, and later changes to these
            // settings made this way are ignored.
            mChannel.lightColor = Color.GREEN
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            return mChannel
        }

        /**
         * Multiplies two values, capping the result at Long.MAX_VALUE on overflow.
         */
        @JvmStatic
        fun saturatedMultiply(
            a: Long,
            b: Long
        ): Long {
            val result = a * b
            // When (a or b) ushr 31 is 0, both values are non-negative and below 2^31, so the
            // product fits in 62 bits and the division check is skipped; otherwise overflow is
            // detected by dividing back. Example: a = b = 2^32 wraps to 0, and 0 / 2^32 != 2^32,
            // so Long.MAX_VALUE is returned. The cap is Long.MAX_VALUE even when the true product
            // would be negative.
            if (a != 0L && (a or b) ushr 31 != 0L && result / a != b) {
                return Long.MAX_VALUE
            }
            return result
        }

        @JvmStatic
        fun currentTimeSeconds(): Long {
            // Integer division truncates: 1999 ms since the epoch gives 1.
            return Date().time / 1000
        }

        @JvmStatic
        fun produced(requested: AtomicLong, n: Long): Long {
            // The loop retries until the compare-and-set wins against concurrent updates.
            // Long.MAX_VALUE is never decremented. For example, 5 with n = 8 gives -3, which is
            // passed to RxJavaPlugins.onError and stored as 0.
            while (true) {
                val current: Long = requested.get()
                if (current == Long.MAX_VALUE) return Long.MAX_VALUE
                var update = current - n
                if (update < 0) {
                    RxJavaPlugins.onError(IllegalStateException("More produced than requested: $update"))
                    update = 0
                }
                // Returns the new count, unlike add, which returns the value before the change.
                if (requested.compareAndSet(current, update)) return update
            }
        }

        /**
         * Atomically subtracts the given number from the value in the [AtomicLong].
         * The values Long.MIN_VALUE and Long.MAX_VALUE are left as they are.
         *
         * @param requested the current [AtomicLong] holding the requested value
         * @param n the value to subtract
         * @return the new value; a negative result is reported and stored as 0
         */
        @JvmStatic
        fun producedBounded(
            requested: AtomicLong,
            n: Long
        ): Long {
            while (true) {
                val current: Long = requested.get()
                if (current == Long.MIN_VALUE) return Long.MIN_VALUE
                if (current == Long.MAX_VALUE) return Long.MAX_VALUE
                var update = current - n
                if (update < 0) {
                    RxJavaPlugins.onError(IllegalStateException("More produced than requested: $update"))
                    update = 0
                }
                if (requested.compareAndSet(current, update)) return update
            }
        }

        /**
         * Puts an unsigned int into a ByteBuffer.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun  putUnsignedInt(buffer: ByteBuffer, large: Long) {
            // Accepts 0 through 2^32 - 1. toInt keeps the low 32 bits, so 2^32 - 1 is written with
            // the bit pattern of Int -1. putInt uses the buffer's current byte order, advances the
            // position by 4, and throws BufferOverflowException if fewer than 4 bytes remain.
            if (!(0 <= large && large < 1L shl 32)) {
                throw GeneralSecurityException("Index out of range")
            }
            buffer.putInt(large.toInt())
        }

        /**
         * shadowScale is passed through unchanged as the elevation of a MaterialShapeDrawable
         * background.
         */
        @JvmStatic
        fun setShadowScale(view: View, shadowScale: Float) {
            // Backgrounds that are not MaterialShapeDrawable are left alone.
            MaterialShapeUtils.setElevation(view, shadowScale)
        }

        @JvmStatic
        fun updateScrollY(view: View, drawable: MaterialShapeDrawable) {
            // Only with the theme's elevation overlay on: sums the elevation of every View
            // ancestor into the drawable's parent absolute elevation.
            MaterialShapeUtils.setParentAbsoluteElevation(view, drawable)
        }

        /**
         * Starts a suspend lambda on the caller's thread with completion as its continuation. A
         * synchronous throw resumes completion with failure, and a direct return resumes it with
         * success. COROUTINE_SUSPENDED means the block has kept completion and will resume it
         * later itself, so resuming here as well would resume it twice.
         */
        @JvmStatic
        fun runSuspendBlock(block: Function1<Continuation<Any?>, Any?>, completion: Continuation<Any?>) {
            val value = try {
                block(completion)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                return
            }
            if (value !== COROUTINE_SUSPENDED) {
                completion.resumeWith(Result.success(value))
            }
        }

        /**
         * Same steps as runSuspendBlock, with receiver passed to the block as its first argument.
         */
        @JvmStatic
        fun runSuspendBlockWithArg(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>
        ) {
            val value = try {
                block(receiver, completion)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                return
            }
            if (value !== COROUTINE_SUSPENDED) {
                completion.resumeWith(Result.success(value))
            }
        }

        /**
         * Runs `block` in `coroutine` without dispatching and returns its result,
         * or COROUTINE_SUSPENDED when the coroutine has not completed yet.
         */
        @JvmStatic
        fun startUndispatchedOrReturn(
            coroutine: ScopeCoroutine<*>,
            receiver: Any?,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            val result: Any? = try {
                block(receiver, coroutine)
            } catch (e: Throwable) {
                // A thrown exception is wrapped in CompletedExceptionally so it goes through the same state handling
                // as a returned value.
                CompletedExceptionally(e)
            }
            // Suspension inside block means the coroutine will complete later through its own
            // continuation, so no state is recorded yet.
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            // makeCompletingOnce moves the coroutine toward completion with result.
            // COMPLETING_WAITING_CHILDREN means child jobs are still running, so the caller must
            // suspend until they finish.
            val state = coroutine.makeCompletingOnce(result)
            if (state === kotlinx.coroutines.COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            // The throwable held by a CompletedExceptionally state is rethrown directly to the caller.
            if (state is CompletedExceptionally) throw state.cause
            // unboxState strips the internal box that some incomplete states are stored in and
            // gives the plain value to return.
            return state.unboxState()
        }

        /**
         * Pairs with toFailure: value is the raw form of a Result, and only a Result.Failure is
         * rethrown; any other value, including null, passes through without effect.
         */
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            if (value is Result.Failure) throw value.exception
        }

        /**
         * The Nothing return type lets callers use the call as an expression; code after it is
         * unreachable.
         */
        @JvmStatic
        fun unsupportedLocalProperty(): Nothing {
            throw UnsupportedOperationException("Not supported for local property reference.")
        }

        /**
         * Returns the value from before the add, while storing the sum capped by addCap. For
         * example, current 5 with n 3 stores 8 and returns 5. Long.MAX_VALUE is returned and left
         * as it is, and the compare-and-set loop retries on contention.
         */
        @JvmStatic
        fun add(requested: AtomicLong, n: Long): Long {
            while (true) {
                val current: Long = requested.get()
                if (current == Long.MAX_VALUE) return Long.MAX_VALUE
                if (requested.compareAndSet(current, addCap(current, n))) return current
            }
        }

        /**
         * Same as add, except that Long.MIN_VALUE is also returned and left as it is.
         */
        @JvmStatic
        fun addCancel(requested: AtomicLong, n: Long): Long {
            while (true) {
                val current: Long = requested.get()
                if (current == Long.MIN_VALUE) return Long.MIN_VALUE
                if (current == Long.MAX_VALUE) return Long.MAX_VALUE
                if (requested.compareAndSet(current, addCap(current, n))) return current
            }
        }

        /**
         * Adds two values, capping the result at Long.MAX_VALUE on overflow.
         */
        @JvmStatic
        fun addCap(a: Long, b: Long): Long {
            // Overflow is detected by the sum turning negative, which works for non-negative
            // inputs: MAX_VALUE + 1 wraps to MIN_VALUE and yields Long.MAX_VALUE. Any negative sum
            // maps to Long.MAX_VALUE, e.g. addCap(-1, 0).
            val result = a + b
            return if (result < 0L) Long.MAX_VALUE else result
        }

        /**
         * A null cursor is ignored; an exception from close() propagates to the caller.
         */
        @JvmStatic
        fun closeCursor(cursor: Cursor?) {
            if (cursor == null) {
                return
            }
            cursor.close()
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                // With no pending exception, a failure in close() propagates. With one, the close
                // failure is added to cause as suppressed instead of
                // replacing it.
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
                }
            }
        }

        /**
         * Identity is checked first, so two nulls compare equal; otherwise null sorts before any
         * value. Because the cast is unchecked, values of unrelated types are not rejected here,
         * and any error only comes from inside compareTo.
         */
        @JvmStatic
        fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
            if (a === b) {
                return 0
            }
            if (a == null) {
                return -1
            }
            if (b == null) {
                return 1
            }
            @Suppress("UNCHECKED_CAST")
            return (a as Comparable<Any>).compareTo(b)
        }

        /**
         * HKDF extract-and-expand with the given MAC algorithm.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun computeHkdf(macAlgorithm: String, ikm: ByteArray, salt: ByteArray?, info: ByteArray, size: Int): ByteArray {
            // EngineFactory.MAC supplies the Mac; an unknown algorithm name makes this call throw
            // a GeneralSecurityException.
            val mac: Mac = EngineFactory.MAC.getInstance(macAlgorithm)
            // The counter is a single byte starting at 1, so at most 255 blocks can be produced.
            // With a 32-byte MAC such as HmacSha256, for example, the largest allowed size is 8160
            // bytes.
            if (size > mac.macLength * 255) {
                throw GeneralSecurityException("size too large")
            }
            // A null or empty salt is replaced by a key of macLength zero bytes.
            if (salt != null && salt.size != 0) {
                mac.init(SecretKeySpec(salt, macAlgorithm))
            } else {
                mac.init(SecretKeySpec(ByteArray(mac.macLength), macAlgorithm))
            }
            // Extract step: prk is the MAC of ikm keyed with the salt, and it becomes the key for
            // the expand loop. A negative size gets past the check above and fails at the
            // ByteArray allocation below.
            val prk = mac.doFinal(ikm)
            val result = ByteArray(size)
            mac.init(SecretKeySpec(prk, macAlgorithm))
            var block = ByteArray(0)
            var counter = 1
            var position = 0
            // Each block is the MAC of the previous block, info and the counter byte, and the
            // first previous block is empty. Full blocks are copied until the one that would reach
            // size, which is copied only in part after the loop. Example with a 32-byte MAC and
            // size 40: block 1 copies 32 bytes; block 2 breaks because 32 + 32 >= 40, and only 8
            // of its bytes are copied. For size 0, one block is still computed and nothing is
            // copied.
            while (true) {
                mac.update(block)
                mac.update(info)
                // toByte keeps the low 8 bits, so counter 255 is written as 0xFF; the size check
                // keeps counter at or below 255.
                mac.update(counter.toByte())
                block = mac.doFinal()
                if (block.size + position >= size) {
                    break
                }
                System.arraycopy(block, 0, result, position, block.size)
                position += block.size
                counter++
            }
            System.arraycopy(block, 0, result, position, size - position)
            return result
        }

        /**
         * Returns target itself when collection is empty, so a null target stays null, and returns
         * collection itself, not a copy, when target is null. A LinkedHashSet target is changed in
         * place. Any other target is copied into a new LinkedHashSet, which drops duplicates and
         * keeps first-seen order: list [a, b] with [b, c] gives {a, b, c}.
         */
        @JvmStatic
        fun concat(target: Collection<Any?>?, collection: Collection<Any?>): Collection<Any?>? {
            if (collection.isEmpty()) {
                return target
            }
            if (target == null) {
                return collection
            }
            if (target is LinkedHashSet<*>) {
                (target as LinkedHashSet<Any?>).addAll(collection)
                return target
            }
            val set = LinkedHashSet<Any?>(target)
            set.addAll(collection)
            return set
        }

        @JvmStatic
        fun createCornerTreatment(cornerFamily: Int): CornerTreatment {
            // Every value other than 1 gives RoundedCornerTreatment.
            return when (cornerFamily) {
                0 -> RoundedCornerTreatment()
                1 -> CutCornerTreatment()
                else -> RoundedCornerTreatment()
            }
        }

        /**
         * Wraps exception in Result.Failure, the raw form that throwOnFailure recognizes and
         * rethrows.
         */
        @JvmStatic
        fun toFailure(exception: Throwable): Any {
            return Result.Failure(exception)
        }

        /**
         * Ends the transaction only when the current thread has one open. endTransaction commits
         * if setTransactionSuccessful was called and rolls back otherwise. SQLiteException is
         * swallowed, but other exceptions still propagate.
         */
        @JvmStatic
        fun endTransactionQuietly(database: SQLiteDatabase?) {
            if (database != null && database.inTransaction()) {
                try {
                    database.endTransaction()
                } catch (e: SQLiteException) {
                    // ignored
                }
            }
        }

        /**
         * Returns the raw data field of the resolved TypedValue, so a color comes back as its int
         * but a dimension comes back in packed complex form, not pixels; an attribute that cannot
         * be resolved gives defaultValue.
         */
        @JvmStatic
        fun resolveAttributeOrDefault(context: Context, attributeResId: Int, defaultValue: Int): Int {
            val value: TypedValue? = MaterialAttributes.resolve(context, attributeResId)
            if (value != null) {
                return value.data
            }
            return defaultValue
        }

        /**
         * Throws when the attribute cannot be resolved from the view's context, and puts the
         * view's canonical class name into the error message.
         */
        @JvmStatic
        fun resolveAttribute(view: View, attributeResId: Int): Int {
            return MaterialAttributes.resolveOrThrow(view.context, attributeResId, view.javaClass.canonicalName)
        }

        /**
         * Density is the dp-to-px scale of the default display, so 2.0 means 1 dp = 2 px; "window"
         * is the window service name.
         */
        @JvmStatic
        fun getDensity(context: Context): Float {
            val metrics = DisplayMetrics()
            (context.getSystemService("window") as WindowManager).defaultDisplay.getMetrics(metrics)
            return metrics.density
        }

        /**
         * Gives null instead of the extension's default value when the message does not carry the
         * extension.
         */
        @JvmStatic
        fun <M : GeneratedMessageLite.ExtendableMessage<M>, T> GeneratedMessageLite.ExtendableMessage<M>.getExtensionOrNull(
            extension: GeneratedMessageLite.GeneratedExtension<M, T>
        ): T? {
            return if (hasExtension(extension)) getExtension(extension) else null
        }

        /**
         * For a repeated extension, an index equal to or above getExtensionCount gives null
         * instead of reaching getExtension.
         */
        @JvmStatic
        fun <M : GeneratedMessageLite.ExtendableMessage<M>, T> GeneratedMessageLite.ExtendableMessage<M>.getExtensionOrNull(
            extension: GeneratedMessageLite.GeneratedExtension<M, List<T>>,
            index: Int
        ): T? {
            return if (index < getExtensionCount(extension)) getExtension(extension, index) else null
        }

        /**
         * Returns the class a classifier is erased to on the JVM. For a type parameter this is
         * the erasure of its first upper bound that is a class and neither an interface nor an
         * annotation class, else of its first upper bound, else Any.
         */
        @JvmStatic
        fun getJvmErasure(classifier: KClassifier): KClass<*> {
            if (classifier is KClass<*>) {
                return classifier
            }
            if (classifier !is KTypeParameter) {
                throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $classifier")
            }
            val upperBounds = classifier.upperBounds
            // Only a bound whose descriptor is a class qualifies in this pass, so a bound that is
            // itself a type parameter is skipped here. It can still be chosen as the fallback and
            // resolved by recursion: for <T : U, U : Number>, T erases to Number. The cast to
            // KTypeImpl expects bound types produced by kotlin-reflect.
            val bound = upperBounds.firstOrNull {
                val descriptor = (it as KTypeImpl).type.constructor.declarationDescriptor as? ClassDescriptor
                descriptor != null && descriptor.kind != ClassKind.INTERFACE && descriptor.kind != ClassKind.ANNOTATION_CLASS
            } ?: upperBounds.firstOrNull()
            if (bound != null) {
                val boundClassifier = bound.classifier
                if (boundClassifier != null) {
                    return getJvmErasure(boundClassifier)
                }
                throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $bound")
            }
            return Any::class
        }

        /**
         * Converts a pixel size to a cell count, using the android_appwidget_spec_cell_size
         * dimension from the application's resources as the cell size.
         */
        @JvmStatic
        fun toCellCount(cellSize: Int): Int {
            return cellCountForSize(cellSize, LauncherApplication.Companion.getInstance().getResources()
                .getDimensionPixelSize(com.quabevik.aqua.launcher.buzzhome.R.dimen.android_appwidget_spec_cell_size))
        }

        /**
         * Adds the spec padding dimension to cellSize, divides by defaultCellSize and rounds up,
         * with a floor of 1. Example: with padding 10 and defaultCellSize 80, cellSize 150 gives 2
         * (160 / 80 = 2.0) and 151 gives 3 (161 / 80 = 2.0125). A defaultCellSize of 0 with a
         * positive sum makes the quotient infinite, which toInt turns into Int.MAX_VALUE.
         */
        @JvmStatic
        fun cellCountForSize(cellSize: Int, defaultCellSize: Int): Int {
            val specWidth = LauncherApplication.Companion.getInstance().getResources()
                .getDimensionPixelSize(com.quabevik.aqua.launcher.buzzhome.R.dimen.android_appwidget_spec_padding)
            var cnt = Math.ceil((cellSize + specWidth).toDouble() / defaultCellSize).toInt()
            if (cnt <= 0) cnt = 1
            return cnt
        }

        /**
         * Returns [columns, rows] for the provider's minimum size. Each value is measured against
         * the panel's own cell width and height and clamped so that it never exceeds the panel's
         * column or row count.
         */
        @JvmStatic
        fun getWidgetMinCellSpan(
            context: Context,
            launcherAppWidgetProviderInfo: LauncherAppWidgetProviderInfo,
            panelView: DesktopPanelView
        ): IntArray {
            val minWidth = launcherAppWidgetProviderInfo.getMinWidth(context)
            val minHeight = launcherAppWidgetProviderInfo.getMinHeight(context)
            return intArrayOf(
                Math.min(
                    DataUtils.cellCountForSize(
                        minWidth,
                        panelView.cellWidth
                    ), panelView.numXCells
                ),
                Math.min(
                    DataUtils.cellCountForSize(
                        minHeight,
                        panelView.cellHeight
                    ), panelView.numYCells
                )
            )
        }

        /**
         * Same clamped [columns, rows] computation as getWidgetMinCellSpan, but from the widget's
         * stored width and height; toInt drops any fraction before the count is rounded up.
         */
        @JvmStatic
        fun getWidgetCellSpan(widgetData: WidgetData, desktop: DesktopPanelView): IntArray {
            val pixelWidth = widgetData.getWidth().toInt()
            val pixelHeight = widgetData.getHeight().toInt()
            return intArrayOf(
                Math.min(
                    DataUtils.cellCountForSize(
                        pixelWidth,
                        desktop.cellWidth
                    ), desktop.numXCells
                ),
                Math.min(
                    DataUtils.cellCountForSize(
                        pixelHeight,
                        desktop.cellHeight
                    ), desktop.numYCells
                )
            )
        }
    }
}
