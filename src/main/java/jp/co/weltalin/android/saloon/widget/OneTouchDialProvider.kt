package jp.co.weltalin.android.saloon.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.widget.TouchTimingConfig
import com.quabevik.aqua.launcher.widget.data.Contact
import com.quabevik.aqua.launcher.widget.database.ContactRoomDatabase
import com.quabevik.common.util.PrefsHelper

import app.widget.onetouchdial.ContactItemRenderer

import jp.co.weltalin.android.saloon.preference.PrefsKey
import jp.co.weltalin.android.saloon.widget.onetouchdial.ContactPage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One Touch Dial AppWidgetProvider.
 *
 * Receiving Intents
 * - `oneTouchDial.back`: Show the previous page of contacts.
 * - `oneTouchDial.next`: Show the next page of contacts.
 * - `oneTouchDial.register`: Register a ContentObserver to monitor changes to contact information.
 * - `oneTouchDial.hideContactInfo`: Redraw the widget after the hide-contact-info setting changed.
 */
class OneTouchDialProvider : AppWidgetProvider() {
    /**
     * Builds the complete widget view for the current page. It also writes the contact count to
     * preferences as a side effect.
     */
    companion object {
        fun createRemoteViews(
            provider: OneTouchDialProvider,
            context: Context,
            contactsList: List<Contact>
        ): RemoteViews {
            // Get the current contact page to be displayed
            val contentsTypeIndex =
                LauncherPrefsKeys.OneTouchDialPrefs.ONE_TOUCH_DIAL_WIDGET_CONTENTS_TYPE_INT.getValue(context)
            val currentPage = ContactPage.findByIndex(contentsTypeIndex)

            // Instantiate the base RemoteViews for the widget
            val remoteViews =
                RemoteViews(
                    context.packageName,
                    R.layout.appwidget_one_touch_dial_layout
                )

            // Store the number of registered contacts to preference
            LauncherPrefsKeys.OneTouchDialPrefs.ONE_TOUCH_DIAL_WIDGET_CONTACTS_REGISTERED_NUMBER.setValue(
                context,
                contactsList.size
            )

            // Renderer for the contact item views of the current page
            val renderer = ContactItemRenderer(context, remoteViews, currentPage, contactsList)

            // Generate the contact item RemoteViews
            val firstContactItem =
                RemoteViews(
                    renderer.packageName,
                    R.layout.appwidget_one_touch_dial_layout_item
                ).also {
                    renderer.bind(it, renderer.contactPage.firstItem)
                }
            val secondContactItem =
                RemoteViews(
                    renderer.packageName,
                    R.layout.appwidget_one_touch_dial_layout_item
                ).also {
                    renderer.bind(it, renderer.contactPage.secondItem)
                }
            val thirdContactItem =
                RemoteViews(
                    renderer.packageName,
                    R.layout.appwidget_one_touch_dial_layout_item
                ).also {
                    renderer.bind(it, renderer.contactPage.thirdItem)
                }
            // Make a view for the margin
            val marginItem =
                RemoteViews(
                    renderer.packageName,
                    R.layout.appwidget_one_touch_dial_margin_layout
                )
            // Make a list of contactsView with margin
            val contactViews = arrayOf(
                firstContactItem,
                marginItem,
                secondContactItem,
                marginItem,
                thirdContactItem
            )
            // Reset and update ContactsView in the remoteViews
            remoteViews.removeAllViews(R.id.layout_widget_contact_items)
            // The container is cleared first so that repeated redraws don't keep adding children.
            // The order is item, margin, item, margin, item, and the same margin view fills both
            // gaps.
            for (view in contactViews) {
                remoteViews.addView(R.id.layout_widget_contact_items, view)
            }

            // Generate and apply an indicator view for the number of pages.
            val indicatorViews =
                ArrayList<RemoteViews>(ContactPage.values().size)
            // Adds one indicator per ContactPage value, in declaration order. Only the current
            // page's focus mark is shown. INVISIBLE keeps its space, so the indicators don't shift
            // when the page changes.
            with(context) {
                ContactPage.values().forEach {
                    val itemRemoteView = RemoteViews(packageName, R.layout.appwidget_one_touch_dial_layout_indicator_item)
                    if (it == currentPage) {
                        itemRemoteView.setViewVisibility(R.id.indicator_focus, View.VISIBLE)
                    } else {
                        itemRemoteView.setViewVisibility(R.id.indicator_focus, View.INVISIBLE)
                    }
                    indicatorViews.add(itemRemoteView)
                }
            }
            remoteViews.removeAllViews(R.id.indicator)
            indicatorViews.forEach {
                remoteViews.addView(R.id.indicator, it)
            }

            // Setting the back button
            val backIntent = Intent(context, OneTouchDialProvider::class.java).also {
                it.action = "oneTouchDial.back"
            }
            // Back (100) and next (101) use separate request codes and actions, so they stay
            // distinct PendingIntents. Android S and later require a mutability flag, so
            // FLAG_IMMUTABLE is used there.
            val backPendingIntent = PendingIntent.getBroadcast(
                context,
                100,
                backIntent,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_IMMUTABLE
            )
            remoteViews.setOnClickPendingIntent(R.id.image_widget_back, backPendingIntent)

            // Setting the next button
            val nextIntent = Intent(context, OneTouchDialProvider::class.java).also {
                it.action = "oneTouchDial.next"
            }

            val nextPendingIntent = PendingIntent.getBroadcast(
                context,
                101,
                nextIntent,
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_IMMUTABLE
            )
            remoteViews.setOnClickPendingIntent(R.id.image_widget_next, nextPendingIntent)
            return remoteViews
        }

        /**
         * The one collector of the DAO's list; getContactData cancels it before starting the next.
         */
        private var contactJob: Job? = null
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // A change to the options, such as a resize, redraws only the widget it belongs to.
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action is dropped entirely, and super.onReceive is not called.
        if (intent.action.isNullOrEmpty()) return

        // Get the current contact page to be displayed
        val contentsTypeIndexKey = LauncherPrefsKeys.OneTouchDialPrefs.ONE_TOUCH_DIAL_WIDGET_CONTENTS_TYPE_INT
        val contentsTypeIndex = contentsTypeIndexKey.getValue(context)
        val currentPage = ContactPage.findByIndex(contentsTypeIndex)
        // Back, next, hideContactInfo and every other action, framework broadcasts included, fall
        // through to the redraw below and then to super.onReceive. Only register returns early.
        when (intent.action) {
            // Handle the back intent, which sets the current contacts page to the previous contacts page
            "oneTouchDial.back" -> {
                // elapsedRealtime is monotonic, so the recorded tap time is unaffected by
                // wall-clock changes.
                TouchTimingConfig.lastTapTime = SystemClock.elapsedRealtime()
                val nextPage = currentPage.previousPage
                // Only the page index is saved here. The redraw after the when block picks it up.
                contentsTypeIndexKey.setValue(context, nextPage.ordinal)
            }
            // Handle the next intent, which sets the current contacts page to the next contacts page
            "oneTouchDial.next" -> {
                TouchTimingConfig.lastTapTime = SystemClock.elapsedRealtime()
                val nextPage = currentPage.nextPage
                contentsTypeIndexKey.setValue(context, nextPage.ordinal)
            }
            // Handle the register intent, which registers a ContentObserver on the contacts
            // (ContactsContract) when the needed permissions are granted.
            // When contacts change, the widget is redrawn with the latest contacts.
            "oneTouchDial.register" -> {
                // Held as a lambda so the observer is registered only after the permission check
                // passes.
                val contentObserver: () -> Unit = {
                    context.contentResolver?.registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI,
                        true,
                        object : ContentObserver(null) {
                            // notifyForDescendants is true, so changes under any URI below
                            // Contacts.CONTENT_URI also arrive here. With no Handler, onChange is
                            // not posted to the main looper.
                            override fun onChange(selfChange: Boolean) {
                                // The widget is redrawn from the Room database, not by querying
                                // ContactsContract directly.
                                getContactData(context) { contactItems ->
                                    val appWidgetManager = AppWidgetManager.getInstance(context)
                                    val thisWidgetComponentName =
                                        ComponentName(context, this@OneTouchDialProvider.javaClass)
                                    val remoteViews = createRemoteViews(
                                        this@OneTouchDialProvider,
                                        context,
                                        contactItems
                                    )
                                    appWidgetManager.updateAppWidget(
                                        thisWidgetComponentName,
                                        remoteViews
                                    )
                                }
                                // getContactData returns immediately, so this runs before any
                                // redraw has happened.
                                super.onChange(selfChange)
                            }
                        })
                }

                val shownPermissionKey =
                    PrefsHelper.BoolKey(
                        PrefsKey.SHOWN_PERMISSION_ONE_TOUCH_DIAL, false
                    )
                // The result is true only when both permissions are granted. The infix and checks
                // every permission, even after one has failed.
                val permissionsCheckResult = arrayOf(
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.CALL_PHONE,
                ).fold(true){ acc, key ->
                    acc and (ContextCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_GRANTED)
                }
                // Register only when all permissions are granted
                if (permissionsCheckResult) {
                    contentObserver.invoke()
                }
                // Returning here skips the redraw and super.onReceive.
                return
            }
        }
        // Redraw the widget with the latest contacts
        getContactData(context) { contactItems ->
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisWidgetComponentName =
                ComponentName(context, this@OneTouchDialProvider.javaClass)
            val remoteViews = createRemoteViews(this@OneTouchDialProvider, context, contactItems)
            appWidgetManager.updateAppWidget(thisWidgetComponentName, remoteViews)
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Do not process when there is no widget ID
        if (appWidgetIds.isEmpty()) return
        // When the contacts to be displayed in the OneTouchDial change, acquires the contact
        // information and redraws the widget on the home screen.
        getContactData(context) { contactItems ->
            val remoteViews = createRemoteViews(this@OneTouchDialProvider, context, contactItems)
            // Only the given IDs are updated, not every instance of the provider.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews)
        }
    }

    object HideContactInfoIntents {
        // If there is a change in information to be hidden, store it and return an Intent with
        // the "oneTouchDial.hideContactInfo" action. Otherwise, return null
        fun createHideContactInfoIntent(
            context: Context,
            hidden: Boolean
        ): Intent? {
            val oneTouchDialWidgetNeedToHideContactsInfo =
                LauncherPrefsKeys.OneTouchDialPrefs.ONE_TOUCH_DIAL_WIDGET_NEED_TO_HIDE_CONTACTS_INFO
            // If the value is unchanged, nothing is written and null is returned, so no broadcast
            // is needed.
            if (oneTouchDialWidgetNeedToHideContactsInfo.getValue(context) == hidden) {
                return null
            }
            // The setting is saved before the Intent exists, so it is already stored when the
            // broadcast arrives.
            oneTouchDialWidgetNeedToHideContactsInfo.setValue(context, hidden)
            return Intent(context, OneTouchDialProvider::class.java).apply {
                action = "oneTouchDial.hideContactInfo"
            }
        }
    }

    /**
     * This returns before any data arrives. The callback runs on an IO thread once for each list
     * the DAO emits, so a later change of the stored contacts redraws the widget, until the next
     * call replaces this collector.
     */
    fun getContactData(context: Context, callback: (List<Contact>) -> Unit) {
        contactJob?.cancel()
        contactJob = CoroutineScope(Dispatchers.IO).launch {
            ContactRoomDatabase.getDatabase(context).contactDao().getWidgets().collect { contacts ->
                callback(contacts)
            }
        }
    }
}
