/*
 * Fills one slot of a one-touch-dial widget's RemoteViews. Construction reads whether contact info
 * must be hidden and whether contact and call permissions are granted. bind then tints the slot,
 * sets its number text, attaches edit and view intents for OneTouchDialActivity, and looks up the
 * slot's saved contact in the phone contacts provider. The slot shows the contact's name only when
 * that lookup yields a row with a phone number; otherwise it shows the slot number.
 */
package app.widget.onetouchdial

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.view.View
import android.widget.RemoteViews
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.widget.OneTouchDialActivity
import com.quabevik.aqua.launcher.widget.data.Contact
import com.quabevik.common.util.PrefsHelper
import androidx.core.content.ContextCompat as ContextColorCompat
import jp.co.weltalin.android.saloon.preference.PrefsKey
import jp.co.weltalin.android.saloon.widget.onetouchdial.ContactPage
import logging.ErrorLogger

class ContactItemRenderer(
    private val context: Context,
    private val rootView: RemoteViews,
    val contactPage: ContactPage,
    private val contacts: List<Contact>
) {
    val packageName: String = context.packageName

    private var hasPermissions = true
    private val hideContacts = LauncherPrefsKeys.OneTouchDialPrefs.ONE_TOUCH_DIAL_WIDGET_NEED_TO_HIDE_CONTACTS_INFO.getValue(context)

    private val shownPermissionKey =
        PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_ONE_TOUCH_DIAL, false)

    /**
     * hasPermissions stays true only if both permissions are granted; it is checked once, at
     * construction, not on each bind.
     */
    init {
        val permissions = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
        )

        permissions.forEach {
            hasPermissions = hasPermissions and (ContextColorCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED)
        }
    }

    fun bind(
        views: RemoteViews,
        contactSlot: ContactSlot
    ) {
        // Tints the slot background through the view's setColorFilter method; the fallback text is
        // the bare index, so slot 2 shows "2".
        views.setInt(
            R.id.background_contact_item,
            "setColorFilter",
            ContextColorCompat.getColor(context, contactSlot.colorRes)
        )
        views.setTextViewText(
            R.id.unregistered_contact,
            contactSlot.index.toString()
        )

        // With contacts hidden, only the colour and number are set and no click intents are
        // attached.
        if (hideContacts) {
            views.setViewVisibility(R.id.unregistered_contact, View.VISIBLE)
            views.setViewVisibility(R.id.contact_item, View.GONE)
            return
        }

        // The slot index becomes the intent data, for example Uri "3" for slot 3, which keeps each
        // slot's PendingIntents apart although the request code is constant.
        val uriEdit = Uri.parse(contactSlot.index.toString())
        val editIntent = Intent().apply {
            setClass(
                context,
                OneTouchDialActivity::class.java
            )
            data = uriEdit
            action = Intent.ACTION_EDIT
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is passed
        // there; older versions get FLAG_UPDATE_CURRENT, which updates an existing matching
        // PendingIntent.
        var flag =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_IMMUTABLE

        // The edit and view intents share request code 102 but differ in action, so
        // Intent.filterEquals treats them as distinct and yields two PendingIntents.
        val pendingIntentEdit = PendingIntent.getActivity(
            context,
            102,
            editIntent,
            flag
        )

        views.setOnClickPendingIntent(
            R.id.contact_item,
            pendingIntentEdit
        )

        val uriView = Uri.parse(contactSlot.index.toString())
        val viewIntent = Intent().apply {
            setClass(
                context,
                OneTouchDialActivity::class.java
            )
            data = uriView
            action = Intent.ACTION_VIEW
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        flag =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_IMMUTABLE

        val pendingIntentView = PendingIntent.getActivity(
            context,
            102,
            viewIntent,
            flag
        )

        views.setOnClickPendingIntent(
            R.id.unregistered_contact,
            pendingIntentView
        )

        // Only the first contact with this slot's index is used.
        val contact = contacts.firstOrNull {
            it.index == contactSlot.index
        }


        if (contact != null) {
            // Without permissions the method returns here after showing the slot number.
            if (!hasPermissions) {
                views.setViewVisibility(R.id.unregistered_contact, View.VISIBLE)
                views.setViewVisibility(R.id.contact_item, View.GONE)
                return
            }

            val id = contact.id
            val index = contact.index

            var contactItem: Contact? = null
            val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            val projection: Array<String>? = null

            // Matches the stored id against the _id column of the phone data rows; a null
            // projection returns every column.
            val selection: String? = "_id = ?"
            val selectionArgs: Array<String> = arrayOf(id)
            val sortOrder: String? = null

            context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
                ?.use {
                    if (it.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column; that is logged and the slot falls back to its number.
                        try {
                            val nameColumn: Int =
                                it.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME)
                            val numberColumn: Int =
                                it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            val hasPhoneNumberColumn: Int = it.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
                            )

                            val idColumn =
                                it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID))

                            val name = it.getString(nameColumn)
                            val hasPhoneNumber = it.getString(hasPhoneNumberColumn)

                            // HAS_PHONE_NUMBER is read as a string and parsed; any value but 1
                            // leaves contactItem null.
                            if (hasPhoneNumber.toInt() == 1) {
                                val number = it.getString(numberColumn)
                                it.close()
                                contactItem = Contact(index, idColumn, name, number)
                            }
                        } catch (e: IllegalArgumentException) {
                            ErrorLogger.log(e)
                        }
                    }
                }

            if (contactItem != null) {
                views.setViewVisibility(R.id.unregistered_contact, View.GONE)
                views.setViewVisibility(R.id.contact_item, View.VISIBLE)

                // contactItem is a var assigned inside the use lambda, so Kotlin cannot smart-cast
                // it and needs !!.
                views.setTextViewText(
                    R.id.contact_item,
                    contactItem!!.name
                )
                return
            }
        }

        // Reached when no saved contact has this index or the lookup gave no usable row.
        views.setViewVisibility(R.id.unregistered_contact, View.VISIBLE)
        views.setViewVisibility(R.id.contact_item, View.GONE)
    }

}
