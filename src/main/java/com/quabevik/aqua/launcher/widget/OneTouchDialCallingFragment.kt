/*
 * Shows the contact saved for one slot and offers call, change and delete actions. onViewCreated
 * reads the slot from the "contact" argument and loads the contact in a coroutine on the main
 * dispatcher. The texts and click listeners are wired only once a contact is found, and the job is
 * cancelled in onDestroyView. Call starts a direct dial and closes the host activity. Change asks
 * the host OneTouchDialActivity to show the registration fragment in CHANGE mode, and delete opens
 * a confirmation dialog.
 */
package com.quabevik.aqua.launcher.widget

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.widget.data.Contact
import com.quabevik.aqua.launcher.widget.data.ContactManager
import app.dialog.AlertController2
import jp.co.weltalin.android.ult.UltConst
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OneTouchDialCallingFragment : Fragment() {
    companion object {
        private const val UNSET_INDEX = 0
    }

    /**
     * Holds the contact load so that a repeat onViewCreated or onDestroyView can cancel it before
     * it touches a destroyed view.
     */
    private var fetchJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_one_touch_dial_calling, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returns without loading when there are no arguments; a missing key gives slot 0.
        val contactIndex = arguments?.getInt("contact", UNSET_INDEX) ?: return
        val context = view.context

        fetchJob?.cancel()
        fetchJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            val contact = ContactManager.fetchContact(context, contactIndex)

            // When no contact is found, the views keep their layout defaults and none of the three
            // buttons gets a listener.
            if (contact != null) {
                val callBtn = view.findViewById<FrameLayout>(R.id.call)
                callBtn.setOnClickListener {
                    onCallClick(contact, it)
                }

                val contactName = view.findViewById<TextView>(R.id.phone_name)
                contactName.text = contact.name

                val contactPhoneNumber = view.findViewById<TextView>(R.id.phone_number)
                contactPhoneNumber.text = contact.phoneNumber

                val changeButton = view.findViewById<FrameLayout>(R.id.change_contact)
                changeButton.setOnClickListener {
                    onChangeClick(it)
                }

                val deleteItem = view.findViewById<FrameLayout>(R.id.delete_item)
                deleteItem.setOnClickListener {
                    onDeleteClick(contactIndex, it)
                }
            }
        }
    }

    override fun onDestroyView() {
        fetchJob?.cancel()
        fetchJob = null
        super.onDestroyView()
    }

    private fun onCallClick(contact: Contact, view: View) {
        OneTouchDialTracker.logPhoneCall(view.context, UltConst.Slk.CALL)
        // ACTION_CALL dials the stored number directly, which is why the activity makes sure
        // CALL_PHONE is granted before any fragment is shown.
        Intent(Intent.ACTION_CALL, Uri.parse("tel:${contact.phoneNumber}")).let {
            startActivity(it)
        }
        activity?.finish()
    }

    fun onChangeClick(view: View) {
        OneTouchDialTracker.logPhoneCall(view.context, UltConst.Slk.CHANGE)
        // Does nothing when the fragment is hosted by any other activity.
        val hostActivity = activity as? OneTouchDialActivity
        hostActivity?.showRegisterFragment(RegisterContactMode.CHANGE)
    }

    private fun onDeleteClick(index: Int, view: View) {
        OneTouchDialTracker.logPhoneCall(view.context, UltConst.Slk.DELETE)
        AlertController2(
            view.context,
            R.style.Theme_BuzzAlertDialog,
        ).apply {
            setTitle(getString(R.string.one_touch_dial_widget_remove_item_title))
            this.message = getString(R.string.one_touch_dial_widget_remove_item_message)
            // Confirming hands the context, the slot and this fragment to
            // DialConfirmClickListener; cancelling only logs the choice.
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                R.string.ok,
                DialConfirmClickListener(view.context, index, this@OneTouchDialCallingFragment),
            )
            setButton(
                DialogInterface.BUTTON_NEGATIVE,
                R.string.cancel,
            ) { _, _ ->
                OneTouchDialTracker.logDeleteDialog(view.context, UltConst.Slk.CANCEL)
            }
            show()
        }
    }
}
