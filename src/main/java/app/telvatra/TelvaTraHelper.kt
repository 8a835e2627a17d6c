// This file uses Kotlin-internal library classes (kotlinx.coroutines/kotlin-stdlib/kotlin-reflect), which
// kotlinc only lets other modules reach with these diagnostics suppressed.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package app.telvatra

import admodel.AdData
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.RemoteViews
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.RoomDatabase
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import app.data.LevelLogger
import com.quabevik.appwidget.model.ConfigFileData
import com.quabevik.appwidget.`object`.AbsShadowData
import com.quabevik.appwidget.`object`.AnalogClockData
import com.quabevik.appwidget.`object`.BackgroundData
import com.quabevik.appwidget.`object`.BatteryBarData
import com.quabevik.appwidget.`object`.BatteryCircleData
import com.quabevik.appwidget.`object`.BatteryTextData
import com.quabevik.appwidget.`object`.CameraSearchData
import com.quabevik.appwidget.`object`.CircularArcClockData
import com.quabevik.appwidget.`object`.DateDayNumber_01_31_Data
import com.quabevik.appwidget.`object`.DateDayNumber_1_31_Data
import com.quabevik.appwidget.`object`.DateDayOfWeekTextLongData
import com.quabevik.appwidget.`object`.DateDayOfWeekTextLongLocaleData
import com.quabevik.appwidget.`object`.DateDayOfWeekTextShortData
import com.quabevik.appwidget.`object`.DateDayOfWeekTextShortLocaleData
import com.quabevik.appwidget.`object`.DateDayOrdinalData
import com.quabevik.appwidget.`object`.DateDayTextData
import com.quabevik.appwidget.`object`.DateMonthNumber_01_12_Data
import com.quabevik.appwidget.`object`.DateMonthNumber_0_12_Data
import com.quabevik.appwidget.`object`.DateMonthTextLongData
import com.quabevik.appwidget.`object`.DateMonthTextShortData
import com.quabevik.appwidget.`object`.DateTimeSetData
import com.quabevik.appwidget.`object`.DateYearNumber_00_99_Data
import com.quabevik.appwidget.`object`.DateYearNumber_1900_2100_Data
import com.quabevik.appwidget.`object`.DigitalClockAMPMLocaleTextData
import com.quabevik.appwidget.`object`.DigitalClockAMPMTextData
import com.quabevik.appwidget.`object`.DigitalClockHourNumber_00_12Data
import com.quabevik.appwidget.`object`.DigitalClockHourNumber_00_24Data
import com.quabevik.appwidget.`object`.DigitalClockHourNumber_0_12Data
import com.quabevik.appwidget.`object`.DigitalClockHourNumber_0_24Data
import com.quabevik.appwidget.`object`.DigitalClockHourTextData
import com.quabevik.appwidget.`object`.DigitalClockMinuteNumber_00_60_Data
import com.quabevik.appwidget.`object`.DigitalClockMinuteNumber_0_60_Data
import com.quabevik.appwidget.`object`.DigitalClockMinuteTextData
import com.quabevik.appwidget.`object`.DigitalClockSeparatorTextData
import com.quabevik.appwidget.`object`.DigitalClockSetData
import com.quabevik.appwidget.`object`.ImageData
import com.quabevik.appwidget.`object`.SearchBarData
import com.quabevik.appwidget.`object`.ShapeLineData
import com.quabevik.appwidget.`object`.ShapeOvalData
import com.quabevik.appwidget.`object`.ShapeRectData
import com.quabevik.appwidget.`object`.TextData
import com.quabevik.appwidget.`object`.VoiceSearchData
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.appwidget.`object`.XMLBitmapUtil
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId
import com.quabevik.aqua.launcher.notification.TelvaTraDesign
import com.quabevik.common.util.PrefsHelper
import app.notification.NotificationBuilder
import androidx.core.content.ContextCompat as ContextColorCompat
import app.oidc.IdToken
import app.effect.FileUtils2
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import jp.co.weltalin.android.kisekae.gdpr.GdprSdkWrapper
import jp.co.weltalin.android.kisekae.receiver.TelvaTraReceiveActivity
import jp.co.weltalin.android.kisekae.worker.TelvaTraWorker
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.approach.ApproachLogger
import jp.co.weltalin.cybevio.core.api.ApiClientException
import jp.co.weltalin.cybevio.core.oidc.PublicKeysException
import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException
import jp.co.weltalin.cybevio.data.util.DataUtils
import keys.PublicKeysClient
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.asCoroutineDispatcher
import app.notification.channel.PullNotification
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import androidx.work.WorkManager

object TelvaTraHelper {
    @JvmField
    var enabledFlag: Boolean? = null
    const val defaultMode: Int = 0

    /** Server time taken from the public keys response during the last ID token check. */
    @JvmField
    var serverTime: Long = 0

    /**
     * Returned by collectionToArray for every empty input so no new array is allocated each time.
     * It has length zero, so sharing it can never expose a write from one caller to another.
     */
    @JvmField
    val emptyArray: Array<Any?> = arrayOfNulls<Any>(0)
    /**
     * Built from the internal kotlinx.coroutines Symbol type, which is one reason for the
     * visibility suppressions at the top of the file.
     */
    @JvmField
    val closedSymbol: Symbol = Symbol("CLOSED")

    /**
     * Creates at most one dispatcher per database in normal use. The first call wraps Room's
     * transaction executor and stores it in the database's backingFieldMap under
     * "TransactionDispatcher". Later calls find it there and return the same instance.
     */
    @JvmStatic
    fun getTransactionDispatcher(database: RoomDatabase): CoroutineDispatcher {
        // backingFieldMap is a per-database map internal to Room. It can only be reached here
        // because of the suppressed visibility diagnostics.
        val backingFieldMap: MutableMap<String, Any> = database.backingFieldMap
        var dispatcher = backingFieldMap.get("TransactionDispatcher") as CoroutineDispatcher?

        if (dispatcher != null) return dispatcher

        // The dispatcher runs blocks on the executor's own threads, so coroutines using it share
        // Room's transaction threads.
        dispatcher = database.transactionExecutor.asCoroutineDispatcher()

        backingFieldMap.put("TransactionDispatcher", dispatcher)
        return dispatcher
    }

    /**
     * Same caching scheme as getTransactionDispatcher, but keyed "QueryDispatcher" and backed by
     * the query executor. The separate key keeps the two dispatchers from overwriting each other
     * in the shared map.
     */
    @JvmStatic
    fun getQueryDispatcher(database: RoomDatabase): CoroutineDispatcher {
        val backingFieldMap: MutableMap<String, Any> = database.backingFieldMap
        var dispatcher = backingFieldMap.get("QueryDispatcher") as CoroutineDispatcher?

        if (dispatcher != null) return dispatcher

        dispatcher = database.queryExecutor.asCoroutineDispatcher()

        backingFieldMap.put("QueryDispatcher", dispatcher)
        return dispatcher
    }

    /**
     * viewModelScope is the AndroidX scope tied to the ViewModel; its jobs are cancelled when the
     * ViewModel is cleared.
     */
    @JvmStatic
    fun getViewModelScope(viewModel: ViewModel): CoroutineScope {
        return viewModel.viewModelScope
    }

    /**
     * Returns the boxed Java class for a primitive KClass and the class itself otherwise. For
     * example, Int::class has jClass int, so it maps to java.lang.Integer, while String::class is
     * returned unchanged. The cast throws ClassCastException for a KClass that is not a
     * ClassBasedDeclarationContainer.
     */
    @JvmStatic
    fun getJavaObjectType(c1: KClass<*>): Class<*> {
        val wrapperClass = (c1 as ClassBasedDeclarationContainer).jClass

        if (!wrapperClass.isPrimitive) {
            return wrapperClass
        }

        // Primitive Class objects are matched by name. "void" maps to Void, so even Unit-like
        // primitive void yields a boxed type.
        return when (wrapperClass.name) {
            "double" -> java.lang.Double::class.java
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            else -> wrapperClass
        }
    }

    /**
     * Unlike getJavaObjectType, this does no boxing. Int::class therefore gives the primitive int
     * class here.
     */
    @JvmStatic
    fun getJavaClass(c1: KClass<*>): Class<*> = (c1 as ClassBasedDeclarationContainer).jClass

    /**
     * getWidgetCategories uses this to decide whether to add BATTERY. Only these three element
     * tags count.
     */
    @JvmStatic
    fun isBatteryTag(tag: String): Boolean {
        return tag == BatteryBarData.TAG || tag == BatteryCircleData.TAG || tag == BatteryTextData.TAG
    }

    /**
     * Digital clock, analog clock, arc clock and every date element all count as CLOCK for
     * getWidgetCategories. The parenthesised date group does not change the result, because every
     * test is joined with ||.
     */
    @JvmStatic
    fun isClockTag(tag: String): Boolean {
        return tag == DigitalClockSetData.TAG
            || tag == DigitalClockAMPMTextData.TAG
            || tag == DigitalClockAMPMLocaleTextData.TAG
            || tag == DigitalClockHourNumber_0_24Data.TAG
            || tag == DigitalClockHourNumber_0_12Data.TAG
            || tag == DigitalClockHourNumber_00_12Data.TAG
            || tag == DigitalClockHourNumber_00_24Data.TAG
            || tag == DigitalClockHourTextData.TAG
            || tag == DigitalClockSeparatorTextData.TAG
            || tag == DigitalClockMinuteTextData.TAG
            || tag == DigitalClockMinuteNumber_0_60_Data.TAG
            || tag == DigitalClockMinuteNumber_00_60_Data.TAG
            || tag == AnalogClockData.TAG
            || tag == CircularArcClockData.TAG
            || (tag == DateDayTextData.TAG
            || tag == DateTimeSetData.TAG
            || tag == DateDayNumber_1_31_Data.TAG
            || tag == DateDayNumber_01_31_Data.TAG
            || tag == DateDayOrdinalData.TAG
            || tag == DateDayOfWeekTextShortData.TAG
            || tag == DateDayOfWeekTextShortLocaleData.TAG
            || tag == DateDayOfWeekTextLongData.TAG
            || tag == DateDayOfWeekTextLongLocaleData.TAG
            || tag == DateMonthTextShortData.TAG
            || tag == DateMonthTextLongData.TAG
            || tag == DateMonthNumber_0_12_Data.TAG
            || tag == DateMonthNumber_01_12_Data.TAG
            || tag == DateYearNumber_00_99_Data.TAG
            || tag == DateYearNumber_1900_2100_Data.TAG)
    }

    /**
     * The inverse of getJavaObjectType. A primitive class comes back as is, a wrapper maps to its
     * primitive, and anything else gives null. For example, java.lang.Long maps to long,
     * java.lang.Void to Void.TYPE, and String::class to null.
     */
    @JvmStatic
    fun getPrimitiveClass(c1: KClass<*>): Class<*>? {
        val wrapperClass = (c1 as ClassBasedDeclarationContainer).jClass

        if (wrapperClass.isPrimitive) {
            return wrapperClass
        }

        return when (wrapperClass.name) {
            "java.lang.Integer" -> Int::class.java
            "java.lang.Float" -> Float::class.java
            "java.lang.Short" -> Short::class.java
            "java.lang.Character" -> Char::class.java
            "java.lang.Boolean" -> Boolean::class.java
            "java.lang.Byte" -> Byte::class.java
            "java.lang.Long" -> Long::class.java
            "java.lang.Void" -> Void.TYPE
            "java.lang.Double" -> Double::class.java
            else -> null
        }
    }

    /**
     * Parses [ConfigFileData] to generate [WidgetData].
     */
    @JvmStatic
    fun parseWidgetConfig(context: Context, configFileData: ConfigFileData): WidgetData {
        // The parser belongs to configFileData. parseWidgetConfigSafely brackets this call with
        // startXmlParse and completeXmlParse, and element objects below receive the same
        // configFileData.
        val xmlParser = configFileData.getXmlParser()
        // This object is returned even when parsing stops partway. It then holds only the name,
        // background and elements read before the failure.
        val widgetData = WidgetData(context)

        // Any exception inside the loop lands in the empty catch below and ends parsing quietly.
        // The partly filled widgetData is then returned at the end.
        try {
            var eventType = xmlParser.eventType
            // The label lets the element error path jump straight back to the loop test, skipping
            // the next() at the bottom of the loop.
            outerloop@ while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val tag = xmlParser.name

                        when (tag) {
                            WidgetData.TAG -> {
                                // The only attribute accepted on the root widget tag is "name".
                                // Any other attribute throws, and the outer catch then stops the
                                // whole parse. For example, an extra id="3" on the root leaves
                                // widgetData with no elements.
                                for (i in 0 until xmlParser.attributeCount) {
                                    val attributeName = xmlParser.getAttributeName(i)
                                    val attributeValue = xmlParser.getAttributeValue(i)

                                    when (attributeName) {
                                        "name" -> widgetData.name = attributeValue
                                        else -> throw IllegalStateException("Error Unknown Attribute = $attributeName")
                                    }
                                }

                            }
                            XMLBitmapUtil.TAG -> {
                                // This is one extra advance. Together with the next() at the
                                // bottom of the loop, the token right after the bitmap start tag
                                // is consumed without being examined.
                                xmlParser.next()
                            }
                            BackgroundData.TAG -> {
                                // initialize runs before updateFromXmlPullParser. The update
                                // receives configFileData, whose parser this loop is walking, so
                                // tokens it consumes are not seen by this loop.
                                val backgroundData = BackgroundData()
                                try {
                                    backgroundData.initialize(context)
                                    backgroundData.updateFromXmlPullParser(configFileData)
                                } catch (e: Exception) {
                                    // skips ahead through the remaining tokens
                                    while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                                        eventType = xmlParser.next()
                                    }
                                }

                                // Assigned whether or not the update threw, so a background that
                                // failed to read still becomes the widget's background. A later
                                // background tag replaces an earlier one.
                                widgetData.background = backgroundData
                            }
                            else -> {
                                // Each known element tag gets a fresh data object. An unknown tag
                                // yields null and is skipped without error, so unfamiliar elements
                                // never stop the parse.
                                val architectureData: AbsShadowData? = when (tag) {
                                    TextData.TAG -> TextData()
                                    ShapeRectData.TAG -> ShapeRectData()
                                    ShapeOvalData.TAG -> ShapeOvalData()
                                    ShapeLineData.TAG -> ShapeLineData()
                                    ImageData.TAG -> ImageData()

                                    DigitalClockSetData.TAG -> DigitalClockSetData()
                                    DigitalClockAMPMTextData.TAG -> DigitalClockAMPMTextData()
                                    DigitalClockAMPMLocaleTextData.TAG -> DigitalClockAMPMLocaleTextData()
                                    DigitalClockHourNumber_0_12Data.TAG -> DigitalClockHourNumber_0_12Data()
                                    DigitalClockHourNumber_0_24Data.TAG -> DigitalClockHourNumber_0_24Data()
                                    DigitalClockHourNumber_00_12Data.TAG -> DigitalClockHourNumber_00_12Data()
                                    DigitalClockHourNumber_00_24Data.TAG -> DigitalClockHourNumber_00_24Data()
                                    DigitalClockHourTextData.TAG -> DigitalClockHourTextData()
                                    DigitalClockMinuteNumber_0_60_Data.TAG -> DigitalClockMinuteNumber_0_60_Data()
                                    DigitalClockMinuteNumber_00_60_Data.TAG -> DigitalClockMinuteNumber_00_60_Data()
                                    DigitalClockMinuteTextData.TAG -> DigitalClockMinuteTextData()
                                    DigitalClockSeparatorTextData.TAG -> DigitalClockSeparatorTextData()

                                    DateYearNumber_00_99_Data.TAG -> DateYearNumber_00_99_Data()
                                    DateYearNumber_1900_2100_Data.TAG -> DateYearNumber_1900_2100_Data()
                                    DateMonthTextLongData.TAG -> DateMonthTextLongData()
                                    DateMonthTextShortData.TAG -> DateMonthTextShortData()
                                    DateMonthNumber_01_12_Data.TAG -> DateMonthNumber_01_12_Data()
                                    DateMonthNumber_0_12_Data.TAG -> DateMonthNumber_0_12_Data()
                                    DateDayTextData.TAG -> DateDayTextData()
                                    DateDayNumber_01_31_Data.TAG -> DateDayNumber_01_31_Data()
                                    DateDayNumber_1_31_Data.TAG -> DateDayNumber_1_31_Data()
                                    DateDayOrdinalData.TAG -> DateDayOrdinalData()
                                    DateDayOfWeekTextLongData.TAG -> DateDayOfWeekTextLongData()
                                    DateDayOfWeekTextLongLocaleData.TAG -> DateDayOfWeekTextLongLocaleData()
                                    DateDayOfWeekTextShortData.TAG -> DateDayOfWeekTextShortData()
                                    DateDayOfWeekTextShortLocaleData.TAG -> DateDayOfWeekTextShortLocaleData()

                                    DateTimeSetData.TAG -> DateTimeSetData()

                                    AnalogClockData.TAG -> AnalogClockData()
                                    CircularArcClockData.TAG -> CircularArcClockData()

                                    BatteryCircleData.TAG -> BatteryCircleData()
                                    BatteryBarData.TAG -> BatteryBarData()
                                    BatteryTextData.TAG -> BatteryTextData()

                                    CameraSearchData.TAG -> CameraSearchData()
                                    SearchBarData.TAG -> SearchBarData()
                                    VoiceSearchData.TAG -> VoiceSearchData()

                                    else -> null
                                }

                                // addData runs only after both setup calls succeed, so an element
                                // whose attributes fail to read is left out of the widget instead
                                // of being added half-filled.
                                if (architectureData != null) {
                                    try {
                                        architectureData.initialize(context)
                                        architectureData.updateFromXmlPullParser(configFileData)
                                        widgetData.addData(architectureData)
                                    } catch (e: Exception) {
                                        // skips to the end tag of the broken element
                                        while (true) {
                                            // The loop stops at the first END_TAG or END_DOCUMENT
                                            // the parser reports. Jumping to the outer loop skips
                                            // its next(), so that end token is handled by the
                                            // outer loop on its next pass, and END_DOCUMENT ends
                                            // the loop.
                                            if (eventType == XmlPullParser.END_TAG) continue@outerloop
                                            if (eventType == XmlPullParser.END_DOCUMENT) continue@outerloop

                                            eventType = xmlParser.next()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No end tag changes any state. The bitmap and widget end tags are matched
                    // only to do nothing, like every other end tag.
                    XmlPullParser.END_TAG -> {
                        val tag = xmlParser.name

                        when (tag) {
                            XMLBitmapUtil.TAG -> { /* nothing to do */ }
                            WidgetData.TAG -> {  /* nothing to do */ }
                        }
                    }
                }

                // This is the single point where the loop advances. Branches that advanced the
                // parser themselves add to it rather than replace it.
                eventType = xmlParser.next()
            }
        } catch (e: Exception) {

        }

        return widgetData
    }

    /**
     * Parses [configFileData] into a [WidgetData], or returns null when that fails.
     */
    @JvmStatic
    fun parseWidgetConfigSafely(context: Context, configFileData: ConfigFileData): WidgetData? {
        // Stays null only if parseWidgetConfig throws. Its loop swallows its own errors, so null
        // comes from failures before that loop, such as getting the parser or building WidgetData.
        var widgetData: WidgetData? = null
        // The finally block guarantees that completeXmlParse follows this call even when parsing
        // throws, so start and complete always come in pairs.
        configFileData.startXmlParse()

        try {
            widgetData = parseWidgetConfig(context, configFileData)
        } catch (e: Exception) {

        } finally {
            configFileData.completeXmlParse()
        }

        return widgetData
    }

    /**
     * Builds a "|"-joined list of CLOCK, BATTERY and SEARCH in order of first appearance, each
     * listed once. For example, a battery text element followed by a digital clock gives
     * "BATTERY|CLOCK". With no matching elements the result is the empty string.
     */
    @JvmStatic
    fun getWidgetCategories(configFileData: ConfigFileData): String {
        var cateGroup = ""
        var tagName: String

        // Runs its own start and complete pair on configFileData, separate from the one in
        // parseWidgetConfigSafely.
        configFileData.startXmlParse()
        val xmlParser = configFileData.getXmlParser()

        try {
            var eventType = xmlParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        tagName = xmlParser.name

                        when {
                            // Tags named "a", the bitmap tag and the background tag never add a
                            // category.
                            tagName == "a" -> {
                                //no op
                            }
                            tagName == XMLBitmapUtil.TAG -> {
                                // no op.
                            }
                            tagName == BackgroundData.TAG -> {
                                // no op.
                            }
                            else -> {
                                // The contains test keeps each category to one entry.
                                // TextUtils.isEmpty decides whether a "|" separator is needed
                                // before appending.
                                if (!cateGroup.contains("CLOCK") && isClockTag(tagName)) {
                                    cateGroup += if (TextUtils.isEmpty(cateGroup)) "CLOCK" else "|CLOCK"
                                }

                                if (!cateGroup.contains("BATTERY") && isBatteryTag(tagName)) {
                                    cateGroup += if (TextUtils.isEmpty(cateGroup)) "BATTERY" else "|BATTERY"
                                }

                                // Any one of the search bar, voice search or camera search
                                // elements adds SEARCH.
                                if (!cateGroup.contains("SEARCH")) {
                                    if (tagName == SearchBarData.TAG
                                        || tagName == VoiceSearchData.TAG
                                        || tagName == CameraSearchData.TAG
                                    ) {
                                        cateGroup += if (TextUtils.isEmpty(cateGroup)) "SEARCH" else "|SEARCH"
                                    }
                                }
                            }
                        }
                    }
                }

                eventType = xmlParser.next()
            }
        } catch (e: Exception) {

        } finally {
            // Runs even after an exception, and the categories collected before the error are
            // still returned.
            configFileData.completeXmlParse()
        }

        return cateGroup
    }

    /**
     * Context 객체
     */
    @JvmField
    var appContext: Context? = null

    /**
     * Returns without doing anything when GdprSdkWrapper.isGdpr() is true or when the quick tool
     * preference is off. Otherwise it builds RemoteViews from the stored design and wires three
     * buttons to TelvaTraReceiveActivity with a "click" extra. Designs other than BASIC get
     * recolored, the channel is created if needed, and the ongoing notification is posted under
     * the fixed QUICK_TOOL id.
     */
    @JvmStatic
    fun showTelvaTraNotification(context: Context) {
        if (GdprSdkWrapper.isGdpr()) { return }
        if (!LauncherPrefsKeys.QUICK_TOOL_ENABLE.getValue(context)!!) { return }

        // The safe cast makes a missing notification service return quietly instead of throwing.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager? ?: return
        val id = NotificationId.QUICK_TOOL.id

        // 알림 디자인
        val designId = LauncherPrefsKeys.QUICK_TOOL_DESIGN.getValue(context)
        // An unknown or stale stored design id falls back to BLUE_SKY.
        val design = TelvaTraDesign.values().firstOrNull {
            it.id == designId
        } ?: TelvaTraDesign.BLUE_SKY

        val remoteViews = RemoteViews(context.packageName, design.layoutRes)

        // 검색버튼 클릭
        val searchIntent = Intent(context, TelvaTraReceiveActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("click", "search")
        }
        // The three intents differ only in their extras, which PendingIntent matching ignores.
        // With the same request code they would share one PendingIntent, and FLAG_UPDATE_CURRENT
        // would leave every button sending the last "click" value. Distinct codes 1001, 1003 and
        // 1004 keep the three apart.
        val searchPendingIntent = PendingIntent.getActivity(
            context,
            1001,
            searchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The click target is the whole search container, not only its icon.
        remoteViews.setOnClickPendingIntent(R.id.telvatra_search, searchPendingIntent)

        // 갤러리버튼 클릭
        val galleryIntent = Intent(context, TelvaTraReceiveActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("click", "gallery")
        }
        val galleryPendingIntent = PendingIntent.getActivity(
            context,
            1003,
            galleryIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews.setOnClickPendingIntent(R.id.telvatra_open_gallery, galleryPendingIntent)

        // 설정버튼 클릭
        val settingIntent = Intent(context, TelvaTraReceiveActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("click", "setting")
        }
        val settingPendingIntent = PendingIntent.getActivity(
            context,
            1004,
            settingIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews.setOnClickPendingIntent(R.id.telvatra_open_setting, settingPendingIntent)

        // BASIC keeps the colors defined in its layout. Every other design overrides background,
        // icon, text and search bar colors at runtime.
        if (design != TelvaTraDesign.BASIC) {
            // 알림 전체 배경
            remoteViews.setInt(R.id.telvatra_parent, "setBackgroundResource", design.background)
            // 잉보기(검색버튼) 아이콘 색상
            remoteViews.setInt(
                R.id.telvatra_search_icon, "setColorFilter",
                ContextColorCompat.getColor(context, design.searchIconColor)
            )
            // 텍스트 및 갤러리/설정 버튼 색상
            val textColor = ContextColorCompat.getColor(context, design.iconAndTextColor)
            remoteViews.setInt(
                R.id.telvatra_open_gallery_icon,
                "setColorFilter",
                textColor
            )
            remoteViews.setInt(
                R.id.telvatra_open_setting_icon,
                "setColorFilter",
                textColor
            )
            remoteViews.setTextColor(R.id.telvatra_open_gallery_text, textColor)

            // 검색바 내부 색상
            val backgroundColor =
                ContextColorCompat.getColor(context, design.searchBackgroundColor)
            // OR-ing with Color.BLACK forces the alpha byte to full, so the color filter itself is
            // opaque. The real alpha is then applied separately through setImageAlpha. For
            // example, 0x80FFFFFF becomes filter 0xFFFFFFFF with image alpha 128.
            remoteViews.setInt(
                R.id.telvatra_search_background,
                "setColorFilter",
                Color.BLACK or backgroundColor
            )
            remoteViews.setInt(
                R.id.telvatra_search_background,
                "setImageAlpha",
                Color.alpha(backgroundColor)
            )

            // 검색바 테두리 색상
            val borderColor = ContextColorCompat.getColor(context, design.searchBorderColor)
            // Same split as the search bar background: an opaque color filter plus the border
            // color's own alpha through setImageAlpha.
            remoteViews.setInt(
                R.id.telvatra_search_border,
                "setColorFilter",
                Color.BLACK or borderColor
            )
            remoteViews.setInt(R.id.telvatra_search_border, "setImageAlpha", Color.alpha(borderColor))

            // 검색바 플레이스홀더 색상
            remoteViews.setTextColor(
                R.id.telvatra_search_placeholder,
                ContextColorCompat.getColor(context, design.searchPlaceholderColor)
            )

            // 설정버튼 배경 색상
            remoteViews.setImageViewResource(R.id.telvatra_setting_background, design.settingBackgroundColor)
        }

        // The channel and builder use the application context, so the notification does not keep a
        // reference to a shorter-lived context.
        val applicationContext = context.applicationContext

        // the channel is created once per process
        val channelId = BuzzNotificationChannelId.QUICK_TOOL_CHANNEL_ID.id
        // Set.add returns false for an id already present, which is what limits channel creation
        // to the first call.
        if (PullNotification.createdChannelIds.add(channelId)) {
            val channel = NotificationChannel(
                channelId,
                applicationContext.getString(R.string.quick_tool_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
            applicationContext.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }
        val builder = NotificationBuilder(
            applicationContext,
            channelId
        ).apply {
            // Ongoing keeps the notification from being swiped away. Priority 0 is the default
            // priority.
            setOngoing(true)
            setSmallIcon(R.drawable.notification_small_icon)
            color = ContextColorCompat.getColor(context, R.color.orange_ff5112)
            priority = 0
            setShowWhen(false)
            // The notification is marked as its group's summary, and the group key is
            // NotificationId.QUICK_TOOL as a string.
            setGroupSummary(true)
            setGroup(NotificationId.QUICK_TOOL.toString())
            setTicker(context.getString(R.string.notification_telvatra_ticker))
            setContentTitle(context.getString(R.string.notification_telvatra_title))
            setContentText(context.getString(R.string.notification_telvatra_content))
            // From Android S the collapsed view is a copy of remoteViews. Hiding the setting
            // button in it therefore leaves the expanded view unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // the collapsed view hides the setting button
                val collapseRemoteViews = RemoteViews(remoteViews)
                collapseRemoteViews.setViewVisibility(R.id.telvatra_open_setting, View.GONE)
                setCustomContentView(collapseRemoteViews)
                setCustomBigContentView(remoteViews)
            } else {
                setCustomContentView(remoteViews)
            }
        }
        val notification = builder.build()
        // Because the id is fixed, each call replaces the earlier quick tool notification instead
        // of adding another one.
        manager.notify(id, notification)
    }

    /**
     * Matches [uri] against the route [path] and returns the collected route parameters,
     * or null when the path, a parameter pattern or a required parameter does not match.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun matchDeeplink(path: String, route: JSONObject, params: Map<*, *>, uri: Uri): Map<*, *>? {
        // Starts from a copy of params, so the caller's map is never changed. Values matched later
        // overwrite copied entries with the same name.
        val result = HashMap<Any?, Any?>(params)
        // Pattern.split drops trailing empty strings and keeps a leading one. For example,
        // "/home/:id/" splits into ["", "home", ":id"].
        val patternSegments = LinkedList(Pattern.compile("/").split(path).asList())
        val uriSegments = LinkedList(uri.pathSegments)

        var pathMatches = true
        if (!path.startsWith("/")) {
            val host = uri.host
            if (patternSegments[0] != host) {
                pathMatches = false
            } else {
                patternSegments.removeAt(0)
            }
        } else if (patternSegments.isNotEmpty() && patternSegments[0].isEmpty()) {
            patternSegments.removeAt(0)
        }
        // Segment counts must be equal, so "/a/:id" never matches "/a/1/2".
        if (pathMatches && patternSegments.size == uriSegments.size) {
            for (i in patternSegments.indices) {
                val expected = patternSegments[i]
                val actual = uriSegments[i]
                // Literal equality is tested first, and a ":" placeholder only matters when the
                // segments differ. A URI segment that equals the placeholder text is accepted but
                // not stored.
                if (expected != actual) {
                    if (!expected.startsWith(":")) {
                        pathMatches = false
                        break
                    }
                    val name = expected.substring(1)
                    // The parameter is stored under its name without the colon, and only if the
                    // route's regex for that name, if any, accepts the segment.
                    if (!matchesParameterRegex(name, actual, route)) {
                        pathMatches = false
                        break
                    }
                    result.put(name, actual)
                }
            }
        } else {
            pathMatches = false
        }
        if (!pathMatches) {
            return null
        }

        // Splitting happens on the still-encoded query, and name and value are decoded afterwards,
        // so an encoded "&" or "=" cannot break a pair apart. Pairs that do not split into exactly
        // two parts, such as "flag" or "a=b=c", are ignored.
        val encodedQuery = uri.encodedQuery
        if (route.has("routeParameters")) {
            val routeParameters = route.getJSONObject("routeParameters")
            if (encodedQuery != null) {
                for (pair in Pattern.compile("&").split(encodedQuery)) {
                    val parts = Pattern.compile("=").split(pair)
                    if (parts.size == 2) {
                        val name = Uri.decode(parts[0])
                        // Query names not listed under routeParameters are ignored. A listed name
                        // whose value fails its regex rejects the whole match, and a later put
                        // replaces a path value of the same name.
                        if (!routeParameters.has(name)) {
                            continue
                        }
                        val value = Uri.decode(parts[1])
                        if (matchesParameterRegex(name, value, route)) {
                            result.put(name, value)
                            continue
                        }
                        ApproachLogger.error("DeeplinkMatcher", "Query Parameter Regex Checking failed.")
                        return null
                    }
                }
            }
        }

        // JSONObject.getString coerces a boolean to its text, so both true and "true" mark a
        // parameter as required.
        val requiredNames = ArrayList<String>()
        if (route.has("routeParameters")) {
            val routeParameters = route.getJSONObject("routeParameters")
            val keys = routeParameters.keys()
            while (keys.hasNext()) {
                val name = keys.next()
                val parameter = routeParameters.getJSONObject(name)
                if (parameter.has("required") && parameter.getString("required") == "true") {
                    requiredNames.add(name)
                }
            }
        }
        // A required name may be satisfied by the incoming params, a path segment or the query. If
        // none supplied it, the match fails.
        for (name in requiredNames) {
            if (result[name] == null) {
                ApproachLogger.error("DeeplinkMatcher", "Required route parameter is missing.")
                return null
            }
        }
        return result
    }

    @JvmStatic
    fun clearElement(array: Array<Any?>, index: Int) {
        array[index] = null
    }

    /**
     * fromIndex is inclusive and toIndex exclusive. For example, (array, 1, 3) clears indexes 1
     * and 2, and fromIndex >= toIndex clears nothing.
     */
    @JvmStatic
    fun clearRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            clearElement(array, i)
        }
    }

    /**
     * Applies a new step size while keeping the original direction. For example, 10 downTo 0 with
     * step 3 becomes fromClosedRange(10, 0, -3), which yields 10, 7, 4, 1, because the last
     * element is recomputed to fit the step.
     */
    @JvmStatic
    fun withStep(progression: IntProgression, step: Int): IntProgression {
        if (step <= 0) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        }
        val first = progression.first
        val last = progression.last
        // keeps the direction of the original progression
        val newStep = if (progression.step <= 0) -step else step
        return IntProgression.fromClosedRange(first, last, newStep)
    }

    /**
     * Copies the elements of [collection] into a new array, growing it if the collection
     * yields more elements than its size reported.
     */
    @JvmStatic
    fun collectionToArray(collection: Collection<*>): Array<Any?> {
        // The reported size is only a first guess. The iterator decides the final length, and the
        // array is grown or trimmed to match.
        val size = collection.size
        // A size of 0, or an iterator that is empty at once, returns the shared emptyArray.
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                var result = arrayOfNulls<Any>(size)
                var i = 0
                while (true) {
                    // next counts the elements written so far, including the one stored on the
                    // following line.
                    val next = i + 1
                    result[i] = iterator.next()
                    // When the array is full and more elements remain, it grows by about half. For
                    // example, next = 4 gives (4 * 3 + 1) ushr 1 = 6. If the multiply overflows
                    // and the new size is not above next, the size is capped at 2147483645, and an
                    // array already that large throws OutOfMemoryError.
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = result.copyOf(newSize)
                    } else if (!iterator.hasNext()) {
                        return result.copyOf(next)
                    }
                    i = next
                }
            }
        }
        return emptyArray
    }

    /**
     * Copies the elements of [collection] into [array] when it is large enough, otherwise
     * into a new array of the same component type.
     */
    @JvmStatic
    fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        // When array is large enough it is filled in place and the slot after the last element is
        // set to null. Otherwise a new array of the same component type is built.
        val size = collection.size
        var i = 0
        // An empty collection only nulls array[0], which marks the end of the contents for the
        // caller.
        if (size == 0) {
            if (array.size > 0) {
                array[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                @Suppress("UNCHECKED_CAST")
                var result: Array<Any?> = if (size <= array.size) {
                    array
                } else {
                    // Reflection keeps the runtime component type, so a String array argument
                    // yields a String array, not an Object array.
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
                while (true) {
                    val next = i + 1
                    result[i] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = result.copyOf(newSize)
                    } else if (!iterator.hasNext()) {
                        // Only the caller's own array gets the null end marker. Grown or newly
                        // made arrays are trimmed instead. When the elements fill array exactly,
                        // the earlier branch returns it with no marker, since there is no room.
                        if (result === array) {
                            array[next] = null
                            return array
                        }
                        return result.copyOf(next)
                    }
                    i = next
                }
            }
            // Reached when size was nonzero but the iterator gave no elements.
            if (array.size > 0) {
                array[0] = null
            }
        }
        return array
    }

    /**
     * Draws [drawable] into a bitmap; bit 1 of [defaults] takes the intrinsic width,
     * bit 2 the intrinsic height.
     */
    @JvmStatic
    fun toBitmap(drawable: Drawable, width: Int, height: Int, config: Bitmap.Config?, defaults: Int): Bitmap {
        // Bit 1 of defaults selects intrinsic width and bit 2 intrinsic height. For example,
        // defaults = 1 with height 50 gives intrinsicWidth by 50, and defaults = 3 ignores both
        // given sizes.
        val bitmapWidth = if ((defaults and 1) != 0) drawable.intrinsicWidth else width
        val bitmapHeight = if ((defaults and 2) != 0) drawable.intrinsicHeight else height
        // At its intrinsic size a BitmapDrawable returns its own bitmap, not a copy, so callers
        // share it. Any other size is a filtered scaled copy.
        if (drawable is BitmapDrawable) {
            return if (bitmapWidth == drawable.intrinsicWidth && bitmapHeight == drawable.intrinsicHeight) {
                drawable.bitmap
            } else {
                Bitmap.createScaledBitmap(drawable.bitmap, bitmapWidth, bitmapHeight, true)
            }
        }
        // The bounds are saved here and restored after drawing, so rendering at the bitmap size
        // does not leave the drawable resized for other users.
        val bounds = drawable.bounds
        val left = bounds.left
        val top = bounds.top
        val right = bounds.right
        val bottom = bounds.bottom
        // A null config falls back to ARGB_8888. A width or height of zero or less, such as an
        // intrinsic size of -1, makes createBitmap throw IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config ?: Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight)
        drawable.draw(Canvas(bitmap))
        drawable.setBounds(left, top, right, bottom)
        return bitmap
    }

    @JvmStatic
    fun toExclusiveRange(start: Int, end: Int): IntRange {
        // end is exclusive, so the interval is start..end - 1; for example, toExclusiveRange(0, 5) is
        // 0..4. With end at Int.MIN_VALUE, end - 1 would wrap to Int.MAX_VALUE, so the empty
        // interval is returned instead.
        if (end <= Int.MIN_VALUE) {
            return IntRange.EMPTY
        }
        return IntRange(start, end - 1)
    }

    /**
     * Returns true when routeParameters, the named entry or its regex is missing, since
     * getJSONObject and getString throw JSONException, and also when the regex is empty. Otherwise
     * the whole value must match. For example, regex \d+ accepts "42" but not "4a". A malformed
     * regex throws PatternSyntaxException to the caller.
     */
    @JvmStatic
    fun matchesParameterRegex(name: String, value: String, route: JSONObject): Boolean {
        try {
            val regex = route.getJSONObject("routeParameters").getJSONObject(name).getString("regex")
            if (!TextUtils.isEmpty(regex)) {
                return value.matches(Regex(regex))
            }
        } catch (e: JSONException) {
        }
        return true
    }

    /**
     * Signature and claims are checked first, and any failure there returns false. When
     * authorizationCode is given, its hash must also match the token's at_hash. An
     * IdTokenException from either step is logged and turned into false.
     */
    @JvmStatic
    fun verifyIdToken(
        idToken: String,
        audience: String?,
        nonce: String?,
        authorizationCode: String?,
        firstExtra: String?,
        secondExtra: String?
    ): Boolean {
        try {
            if (!verifySignatureAndClaims(audience, nonce, idToken)) {
                return false
            }
            val token = IdToken(idToken)
            if (authorizationCode != null) {
                val atHash = token.atHash
                val matches: Boolean
                // computeAtHash keeps Android Base64 padding and the trailing newline. startsWith
                // therefore lets an unpadded at_hash claim match the longer encoded string.
                if (!computeAtHash(authorizationCode).startsWith(atHash)) {
                    LevelLogger.logError("a", "Not match Authorization Code.")
                    matches = false
                } else {
                    matches = true
                }
                if (!matches) {
                    return false
                }
            }
            return true
        } catch (e: IdTokenException) {
            LevelLogger.logError("a", "Invalid ID Token.")
            LevelLogger.logError("a", "error=" + e.error + " error_description=" + e.errorDescription)
            return false
        }
    }

    /**
     * Only the "ydn_banner" type is parsed. Empty json or adType, or any other type, logs an error
     * and returns null. Malformed JSON throws JSONException, which is declared to the caller.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseAds(json: String?, adType: String?): List<AdData>? {
        if (TextUtils.isEmpty(json)) {
            FileUtils2.logError("AD JSON is null")
            return null
        }
        if (TextUtils.isEmpty(adType)) {
            FileUtils2.logError("AdType is null")
            return null
        }
        if (adType == "ydn_banner") {
            val list = ArrayList<AdData>()
            val array = JSONArray(json!!)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                FileUtils2.logDebug("[ PARSE YDN BANNER DATA ]")
                val ad = AdData()
                ad.html = DataUtils.getJsonString(item, "adhtml")
                FileUtils2.logDebug(StringBuilder("AD html : ").append(ad.html).toString())
                // isNull is true both for a missing key and for JSON null, so either case skips
                // the banner size and leaves AdData's width and height at their defaults.
                val image = if (!item.isNull("image")) item.getJSONObject("image") else null
                if (image != null) {
                    val banner = if (!image.isNull("banner")) image.getJSONObject("banner") else null
                    if (banner != null) {
                        ad.width = DataUtils.getJsonInt(banner, "width")
                        FileUtils2.logDebug(StringBuilder("Banner width : ").append(ad.width).toString())
                        ad.height = DataUtils.getJsonInt(banner, "height")
                        FileUtils2.logDebug(StringBuilder("Banner height : ").append(ad.height).toString())
                    }
                }
                ad.rank = DataUtils.getJsonInt(item, "rank")
                FileUtils2.logDebug(StringBuilder("Rank : ").append(ad.rank).toString())
                val exImpsUrls = if (!item.isNull("ex_imps_url")) item.getJSONArray("ex_imps_url") else null
                if (exImpsUrls != null) {
                    val urls = ArrayList<String>()
                    for (j in 0 until exImpsUrls.length()) {
                        val url = exImpsUrls.getString(j)
                        // Empty URLs are dropped, and a missing ex_imps_url leaves trackingUrls
                        // unset.
                        if (!TextUtils.isEmpty(url)) {
                            urls.add(url)
                            FileUtils2.logDebug("Ex imps url $j: $url")
                        }
                    }
                    ad.trackingUrls = urls
                }
                ad.status = DataUtils.getJsonString(item, "status")
                FileUtils2.logDebug(StringBuilder("Status : ").append(ad.status).toString())
                ad.templateCode = DataUtils.getJsonString(item, "template_code")
                FileUtils2.logDebug(StringBuilder("Template code : ").append(ad.templateCode).toString())
                list.add(ad)
            }
            return list
        }
        // Reached for any adType other than "ydn_banner", including one that differs only in case.
        FileUtils2.logError("Invalid AdType : $adType")
        return null
    }

    /** Divides the first three components of [vector] by [divisor], in place. */
    @JvmStatic
    fun divideInPlace(vector: FloatArray, divisor: Float) {
        // A zero divisor gives Infinity or NaN under float rules rather than an exception.
        // Elements past index 2 are not touched.
        for (i in 0..2) vector[i] /= divisor
    }

    /** Multiplies the first three components of [vector] by [factor], in place. */
    @JvmStatic
    fun scaleInPlace(vector: FloatArray, factor: Float) {
        for (i in 0..2) vector[i] *= factor
    }

    /**
     * Turns the 3-vector [vector] by the rotation part (upper-left 3x3) of the column-major 4x4
     * [matrix] into [result], brought back to the length of [vector] so that a scale in the
     * matrix does not change it; translation is ignored.
     */
    @JvmStatic
    fun multiplyMatrixVector(result: FloatArray, matrix: FloatArray, vector: FloatArray) {
        // In column-major order, row i reads matrix[i], matrix[i + 4] and matrix[i + 8].
        // Translation at indexes 12 to 14 is never read.
        val x = matrix[0] * vector[0] + matrix[4] * vector[1] + matrix[8] * vector[2]
        val y = matrix[1] * vector[0] + matrix[5] * vector[1] + matrix[9] * vector[2]
        val z = matrix[2] * vector[0] + matrix[6] * vector[1] + matrix[10] * vector[2]
        val length = Math.sqrt((x * x + y * y + z * z).toDouble()).toFloat()
        // The ratio is the input length over the rotated length. For example, a matrix scaling by
        // 2 maps (1, 0, 0) to (2, 0, 0), the ratio is 0.5, and the result is (1, 0, 0). A zero
        // rotated length gives the zero vector instead of dividing by zero.
        val ratio = if (length == 0f) 0f else
            Math.sqrt((vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]).toDouble()).toFloat() / length
        result[0] = x * ratio
        result[1] = y * ratio
        result[2] = z * ratio
    }

    /**
     * Angle in radians between two unit vectors.
     */
    @JvmStatic
    fun angleBetween(first: FloatArray, second: FloatArray): Float {
        // The dot product goes straight into acos. If rounding or non-unit inputs push it outside
        // [-1, 1], for example to 1.0000001, the result is NaN.
        val x = first[0] * second[0]
        val xy = first[1] * second[1] + x
        return Math.acos((first[2] * second[2] + xy).toDouble()).toFloat()
    }

    @JvmStatic
    fun allocateArray(size: Int): Array<Any?> {
        // A negative size throws IllegalArgumentException. A size of 0 gives a new empty array,
        // not the shared emptyArray.
        require(size >= 0) { "capacity must be non-negative." }
        return arrayOfNulls(size)
    }

    /**
     * Appends the short class name and identity hash code of [obj].
     */
    @JvmStatic
    fun appendIdentity(obj: Any?, builder: StringBuilder) {
        // A null object appends the text "null". Otherwise the output is the short name, "{", then
        // the identity hash in hex, such as "Foo{1b6d3586".
        if (obj == null) {
            builder.append("null")
        } else {
            var simpleName = obj.javaClass.simpleName
            // Anonymous classes have an empty simple name. The part of the full name after the
            // last dot is used instead, so "com.x.Outer$1" gives "Outer$1".
            if (simpleName.length <= 0) {
                simpleName = obj.javaClass.name
                val lastDot = simpleName.lastIndexOf('.')
                if (lastDot > 0) {
                    simpleName = simpleName.substring(lastDot + 1)
                }
            }
            builder.append(simpleName)
            builder.append('{')
            builder.append(Integer.toHexString(System.identityHashCode(obj)))
        }
    }

    /**
     * Checks the signature of [idToken] with the published public key, then its issuer,
     * audience, nonce, expiry and issue time.
     */
    @JvmStatic
    @Throws(IdTokenException::class)
    fun verifySignatureAndClaims(audience: String?, nonce: String?, idToken: String): Boolean {
        var valid = false
        // A JWT has header, payload and signature parts separated by dots. Any other count throws
        // IdTokenException before any key is fetched.
        val parts = Pattern.compile("\\.").split(idToken)
        if (parts.size != 3) {
            throw IdTokenException("Invalid ID Token.", "")
        }
        val signedContent = parts[0] + "." + parts[1]
        val signature = Base64.decode(parts[2], Base64.URL_SAFE)
        // The header is decoded only to read its "kid". optString gives an empty string when kid
        // is absent, and the lookup then runs with that.
        val header = String(Base64.decode(parts[0], Base64.URL_SAFE), Charset.defaultCharset())
        var verified = false
        // Each failure inside this block returns from the block only, leaving verified false. All
        // failures therefore end in the single "Invalid Signature" log and a false result.
        run verify@{
            val kid = try {
                JSONObject(header).optString("kid")
            } catch (e: JSONException) {
                LevelLogger.logError("a", "Invalid ID Token.")
                return@verify
            }
            val key: PublicKey?
            try {
                // The keys are fetched on every call. serverTime is updated before the key lookup,
                // so it changes even when no key matches the kid.
                val keysClient = PublicKeysClient()
                keysClient.fetch()
                serverTime = keysClient.serverTime
                key = keysClient.getPublicKey(kid)
            } catch (e: ApiClientException) {
                LevelLogger.logError("a", e.message)
                return@verify
            } catch (e: IOException) {
                LevelLogger.logError("a", e.message)
                return@verify
            } catch (e: PublicKeysException) {
                LevelLogger.logError("a", e.message)
                return@verify
            }
            if (key == null) {
                LevelLogger.logError("a", "There is no public key for the kid.")
                return@verify
            }
            try {
                // The signature is checked with SHA256withRSA over the bytes of the
                // "header.payload" text, against the raw bytes decoded from the third part.
                val verifier = Signature.getInstance("SHA256withRSA")
                verifier.initVerify(key)
                verifier.update(signedContent.toByteArray(Charset.defaultCharset()))
                verified = verifier.verify(signature)
            } catch (e: NoSuchAlgorithmException) {
                LevelLogger.logError("a", e.message)
            } catch (e: SignatureException) {
                LevelLogger.logError("a", e.message)
            } catch (e: InvalidKeyException) {
                LevelLogger.logError("a", e.message)
            }
        }
        if (!verified) {
            LevelLogger.logError("a", "Invalid Signature.")
            return false
        }
        val claims = IdToken(idToken)
        val issuer = claims.issuer
        val tokenAudience = claims.audience
        val tokenNonce = claims.nonce
        // Checks run in order: issuer, audience, then nonce. The first mismatch is logged and
        // valid stays false.
        if (!issuer.equals("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2")) {
            LevelLogger.logError("a", "Invalid issuer")
        } else if (!audience!!.equals(tokenAudience)) {
            LevelLogger.logError("a", "Invalid audience.")
        } else if (!nonce!!.equals(tokenNonce)) {
            LevelLogger.logError("a", "Not match nonce.")
        } else {
            val expiration = claims.expiration
            val issuedAt = claims.issuedAt
            // Time checks use serverTime from the key fetch, not the device clock. With issuedAt =
            // 1000 and now = 1700 the gap of 700 exceeds 600 and is rejected. An expiration equal
            // to now still passes.
            val now = serverTime
            if (expiration < now) {
                LevelLogger.logError("a", "Expired ID Token.")
            } else {
                if (now - issuedAt > 600L) {
                    LevelLogger.logError("a", "Over acceptable range.")
                } else {
                    valid = true
                }
            }
        }
        return valid
    }

    /**
     * Linear scan that stops at the first match. An empty array gives false.
     */
    @JvmStatic
    fun containsInt(values: IntArray, value: Int): Boolean {
        for (element in values) {
            if (element == value) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun copyOfArray(array: Array<Any?>, newSize: Int): Array<Any?> {
        // Truncates, or pads with nulls when newSize is larger. A negative newSize throws
        // NegativeArraySizeException.
        return array.copyOf(newSize)
    }

    @JvmStatic
    fun downTo(start: Int, end: Int): IntProgression {
        // Counts down by one with both ends included. For example, (5, 2) gives 5, 4, 3, 2, and a
        // start below end gives an empty progression.
        return IntProgression.fromClosedRange(start, end, -1)
    }

    /**
     * Enables the quick tool on first run, shows its notification and schedules the hourly worker.
     */
    @JvmStatic
    fun initTelvaTraDefaults(context: Context) {
        val key: PrefsHelper.BoolKey = LauncherPrefsKeys.QUICK_TOOL_ENABLE
        // Once the enable key exists, with either value, the method does nothing. Only the very
        // first call sets the defaults.
        if (key.contains(context)) {
            return
        }
        // Both the enable flag and the design are written before showTelvaTraNotification runs,
        // because that method reads both preferences.
        key.setValue(context, true)
        val design = TelvaTraDesign.BLUE_SKY
        LauncherPrefsKeys.QUICK_TOOL_DESIGN.setValue(context, design.id)
        showTelvaTraNotification(context)
        // Reads back the value just written above, so this normally schedules the worker on that
        // first run.
        if (key.getValue(context)) {
            // The worker is hourly and periodic with empty constraints. REPLACE cancels any work
            // already queued under "telvatra_worker".
            val builder = PeriodicWorkRequest.Builder(TelvaTraWorker::class.java, 1L, TimeUnit.HOURS)
            val constraintsBuilder = androidx.work.Constraints.Builder()
            val constraints = constraintsBuilder.build()
            builder.setConstraints(constraints)
            val request = builder.build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("telvatra_worker", ExistingPeriodicWorkPolicy.REPLACE, request)
        }
    }

    /**
     * Base64url of the left half of the SHA-256 hash of [value].
     */
    @JvmStatic
    @Throws(IdTokenException::class)
    fun computeAtHash(value: String): String {
        try {
            // A missing algorithm is turned into IdTokenException, which verifyIdToken catches and
            // reports as false.
            val digest = MessageDigest.getInstance("SHA256")
            digest.update(value.toByteArray(Charset.defaultCharset()))
            val hash = digest.digest()
            // Only the first half of the digest is kept. SHA-256 gives 32 bytes, so 16 remain.
            val half = ByteArray(hash.size / 2)
            System.arraycopy(hash, 0, half, 0, hash.size / 2)
            // Android Base64 without NO_PADDING and NO_WRAP adds "=" padding and a newline. The 16
            // bytes encode to 22 characters plus "==" and "\n", which is why verifyIdToken
            // compares with startsWith.
            return Base64.encodeToString(half, Base64.URL_SAFE)
        } catch (e: NoSuchAlgorithmException) {
            throw IdTokenException("Failed to verification.", e.message)
        }
    }

    @JvmStatic
    fun coerceAtLeast(value: Long, minimum: Long): Long {
        // For example, (3, 5) gives 5 and (8, 5) gives 8.
        return if (value < minimum) minimum else value
    }

    @JvmStatic
    fun coerceAtMost(value: Long, maximum: Long): Long {
        // For example, (7, 5) gives 5 and (2, 5) gives 2.
        return if (value > maximum) maximum else value
    }
}
