/*
 * Lets the user choose how to fill a slot: pick an existing contact from the phone book, create a
 * new contact, or cancel. mode is set by OneTouchDialActivity.showRegisterFragment and changes
 * only the description text. The phone-book pick is started on the host activity so that its
 * result reaches that activity's onActivityResult. New-contact creation is started without a
 * result, and both paths hide the fragment container afterwards.
 */
package com.quabevik.aqua.launcher.widget

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst

class RegisterContactFragment : Fragment() {
    /**
     * Must be set before the view is created, since onViewCreated reads it only once.
     */
    var mode: RegisterContactMode = RegisterContactMode.CREATE_NEW

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_one_touch_dial_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val textView = view.findViewById<TextView>(R.id.description)
        when (mode) {
            RegisterContactMode.CREATE_NEW -> {
                textView.setText(R.string.one_touch_dial_widget_register_create_new_contact)
            }
            RegisterContactMode.CHANGE -> {
                textView.setText(R.string.one_touch_dial_widget_register_change_contact_method)
            }
        }
        val phoneBookBtn: TextView = view.findViewById(R.id.phone_book)
        phoneBookBtn.setOnClickListener {
            onPhoneBookClick(it)
        }

        val createNewBtn: TextView = view.findViewById(R.id.create_new)
        createNewBtn.setOnClickListener {
            onCreateNewClick(it)
        }

        val cancelBtn: TextView = view.findViewById(R.id.cancel)
        cancelBtn.setOnClickListener {
            // Closing the activity ends the flow without changing the slot.
            activity?.finish()
            OneTouchDialTracker.logChooseNumber(it.context, UltConst.Slk.RETURN)
        }
    }

    private fun onPhoneBookClick(view: View) {
        Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).also {
            // Checks that some app can handle the pick; if none can, a toast is shown instead.
            val intentIsValid = it.resolveActivity(view.context.packageManager) != null
            val hostActivity = activity
            if (intentIsValid) {
                // the result is handled by the hosting activity
                hostActivity?.startActivityForResult(it, 120)
            } else {
                if (hostActivity != null) {
                    Toast.makeText(
                        hostActivity,
                        R.string.intent_select_contact_error,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
        OneTouchDialTracker.logChooseNumber(view.context, UltConst.Slk.PHONEBOOK)

        // Runs whether or not an app was found, so the container is hidden even after the error
        // toast.
        activity?.findViewById<View>(R.id.container_one_touch_dial)?.visibility = View.GONE
    }

    private fun onCreateNewClick(view: View) {
        val contactsIntent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
            type = ContactsContract.RawContacts.CONTENT_TYPE
        }
        val intentIsValid = contactsIntent.resolveActivity(view.context.packageManager) != null
        if (intentIsValid) {
            // Started without a result, so OneTouchDialActivity.onActivityResult does not see this
            // path and nothing is saved to the slot here.
            startActivity(contactsIntent)
        } else {
            val hostActivity = activity
            if (hostActivity != null) {
                Toast.makeText(
                    hostActivity,
                    R.string.register_contact_error,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        OneTouchDialTracker.logChooseNumber(view.context, UltConst.Slk.ADD_NEW)

        activity?.findViewById<View>(R.id.container_one_touch_dial)?.visibility = View.GONE
    }
}
