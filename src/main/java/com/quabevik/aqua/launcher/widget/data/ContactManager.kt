/*
 * Reads phone contacts from the Android contacts provider into Contact records and keeps a Room
 * table of per-index widget contacts in step. A picked Uri goes through updateContactRoom into
 * readContactOrLookUp. That method either reads the phone row directly or, when the row has no
 * data1 column, re-queries phone rows by contact id through queryContact, and readContact then
 * builds the Contact. fetchContact goes the other way, taking the stored widget row for an index
 * and re-reading its phone row by _ID. Database writes run on background coroutines, so they may
 * finish after the calling method returns.
 */
package com.quabevik.aqua.launcher.widget.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.quabevik.aqua.launcher.widget.database.ContactRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import app.support.CommonUtils2

object ContactManager {

    /**
     * The selection argument names the column matched against contactId; "contact_id", for
     * example, returns that contact's phone rows, and readContact uses only the first.
     */
    fun queryContact(context: Context, contactId: String, index: Int, selection: String): Contact? {
        val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "$selection = ?",
                arrayOf(contactId), null
        )

        var contact: Contact? = null

        cursor?.use {
            contact = readContact(cursor, index)
        }

        return contact
    }

    suspend fun fetchContact(context: Context, index: Int): Contact? {
        return withContext(Dispatchers.IO) {
            val db = ContactRoomDatabase.getDatabase(context)
            val dao = db.contactDao()

            // Takes only the first emission of the flow and the first row in it, so a later change
            // to the table does not change this result.
            val widget = dao.observeWidgets(index)?.first()?.firstOrNull()

            // With no stored widget or no id, no query is made and the function returns null.
            val cursor = if (widget?.id != null) context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone._ID + " = ?",
                arrayOf(widget.id),
                null
            ) else null

            cursor?.use {
                readContact(it, index)
            }
        }
    }

    fun readContactOrLookUp(context: Context, cursor: Cursor, index: Int): Contact? {
        val exists: Boolean = cursor.moveToFirst()

        if (!exists) {
            cursor.close()
            return null
        }

        // getColumnIndexOrThrow serves here only as a presence test for the phone number column.
        val hasData1 = try {
            cursor.getColumnIndexOrThrow("data1")
            true
        } catch (e: IllegalArgumentException){
            false
        }

        // Without a phone column the row is a contact; look its phone data up by contact id
        if (!hasData1) {
            val nestedExists: Boolean = cursor.moveToFirst()

            if (!nestedExists) {
                cursor.close()
                return null
            }

            return try {
                val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))

                // The cursor is closed before the new query, because queryContact opens its own
                // cursor.
                cursor.close()

                queryContact(context, id, index, "contact_id")

            } catch (e: IllegalArgumentException) {
                ErrorLogger.log(e)
                null
            }
        }

        return readContact(cursor, index)
    }

    fun readContact(cursor: Cursor, index: Int): Contact? {
        val exists: Boolean = cursor.moveToFirst()

        if (!exists) {
            cursor.close()
            return null
        }

        try {
            val nameIndex: Int = cursor.getColumnIndexOrThrow("display_name")
            val numberIndex: Int = cursor.getColumnIndexOrThrow("data1")
            val phoneNumberIndex: Int = cursor.getColumnIndexOrThrow("has_phone_number")

            val id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))

            val name = cursor.getString(nameIndex)

            val phoneNumber = cursor.getString(phoneNumberIndex)
            val hasPhoneNumber = phoneNumber.toInt()

            // Any has_phone_number value other than 1, for example 0, gives null.
            if (hasPhoneNumber != 1) return null

            val number = cursor.getString(numberIndex)

            cursor.close()
            return Contact(index, id, name, number)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.log(e)
        }

        return null
    }

    fun removeContactItem(context: Context, index: Int) {
        // The removal runs on a new Default-dispatcher scope, so it may finish after this method
        // returns.
        CommonUtils2.createScope(Dispatchers.Default).launch {
            ContactRoomDatabase.getDatabase(context).contactDao().removeWidget(index)
        }
    }

    fun updateContactRoom(context: Context, data: Uri, index: Int) {
        val cursor = context.contentResolver.query(data, null, null, null, null)

        // The function returns early if the query yields no cursor.
        cursor.use { cursor ->
            if (cursor == null) return

            val contact = readContactOrLookUp(context, cursor, index)

            if (contact != null) {
                CommonUtils2.createScope(Dispatchers.Default).launch {
                    ContactRoomDatabase.getDatabase(context).contactDao().updateWidget(contact)
                }
            }

            cursor.close()
        }
    }

}
