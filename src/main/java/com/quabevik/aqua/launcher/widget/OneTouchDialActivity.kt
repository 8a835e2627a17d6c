/*
 * Hosts the one-touch dial screen. onCreate checks that both contact-reading and calling
 * permissions are held and requests them if not. handleIntent then reads a contact slot number
 * from the intent data and swaps either the calling fragment or the registration fragment into one
 * container. The fragments call back into showRegisterFragment and setTrashButton. The phone-book
 * pick started by RegisterContactFragment with request code 120 returns here, and onActivityResult
 * stores the picked contact under the same contactIndex. Tracking opens for one page type in
 * onCreate and is cleared in onDestroy.
 */
package com.quabevik.aqua.launcher.widget

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.widget.data.ContactManager
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey
import app.permission.PermissionHelper
import app.quasalio.UltTracker

class OneTouchDialActivity : AppCompatActivity() {
    companion object {
        private const val UNSET_VALUE = 0
    }

    /**
     * Set only through setTrashButton and hidden whenever the registration fragment is shown; the
     * null-safe call means nothing happens if it was never set.
     */
    private var trashButton: View? = null
    /**
     * Slot number from the launching intent; it stays 0 until handleIntent runs, and
     * onActivityResult writes the picked contact to this slot.
     */
    private var contactIndex = UNSET_VALUE

    /**
     * Both fragments use the same container and tag, so replace swaps out whichever fragment is
     * showing; mode is set on the new instance before the commit.
     */
    fun showRegisterFragment(mode: RegisterContactMode) {
        trashButton?.visibility = View.GONE
        supportFragmentManager.beginTransaction().apply {
            val fragment = RegisterContactFragment().apply {
                this.mode = mode
            }
            replace(R.id.container_one_touch_dial, fragment, "OneTouchDialWidget")
            commit()
        }
    }

    fun handleIntent(intent: Intent) {
        findViewById<ConstraintLayout>(R.id.parent_view).visibility = View.VISIBLE
        // The intent data is turned into text and parsed as the slot number, so data "2" gives
        // slot 2.
        contactIndex = "${intent.data}".toInt()
        // ACTION_EDIT shows the saved contact for the slot, ACTION_VIEW starts registration, and
        // any other action closes the screen.
        when (intent.action) {
            Intent.ACTION_EDIT -> {
                supportFragmentManager.beginTransaction().apply {
                    OneTouchDialCallingFragment()
                    val fragment = OneTouchDialCallingFragment().apply {
                        arguments = bundleOf("contact" to contactIndex)
                    }
                    replace(R.id.container_one_touch_dial, fragment, "OneTouchDialWidget")
                    commit()
                }
            }

            Intent.ACTION_VIEW -> {
                showRegisterFragment(RegisterContactMode.CREATE_NEW)
            }

            else -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UltTracker.logViewForType(this, OneTouchDialTracker.PAGE_TYPE)
        setContentView(R.layout.activity_one_touch_dial_widget)
        val toolbar = findViewById<Toolbar>(jp.co.weltalin.android.customlog.R.id.toolbar)
        val actionBarView = findViewById<BuzzActionBarLayout>(R.id.actionbar_layout).apply {
            setTitle(R.string.one_touch_dial_label)
            setOnBackButtonListener { finish() }
        }
        setSupportActionBar(toolbar)

        PrefsHelper.BoolKey(PrefsKey.SHOWN_PERMISSION_ONE_TOUCH_DIAL, false)
        val requiredPermissions = listOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
        ).toTypedArray()
        var isPermitted = true
        // Each result is ANDed in, so a single denied permission leaves isPermitted false and
        // sends control to the request below.
        for (permission in requiredPermissions) {
            isPermitted = isPermitted and
                (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
        }
        if (isPermitted) {
            handleIntent(intent)
        } else {
            PermissionHelper().request(
                this,
                "permission_of_one_touch_dial_widget",
            ) { granted ->
                if (granted) {
                    handleIntent(intent)
                } else {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UltTracker.clearSender(OneTouchDialTracker.PAGE_TYPE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result closes the screen without saving anything.
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        val uri: Uri? = data?.data
        if (uri != null) {
            // Request code 120 matches the phone-book pick started in RegisterContactFragment; the
            // activity finishes after this whether or not a URI came back.
            when (requestCode) {
                // contact picked from the phone book
                120 -> {
                    ContactManager.updateContactRoom(
                        context = this,
                        data = uri,
                        index = contactIndex,
                    )
                }
            }
        }
        finish()
    }

    fun setTrashButton(view: View) {
        trashButton = view
    }
}
