/*
 * Callbacks a host implements to learn which outcome the logout dialog reached.
 */
package app.logout

import java.util.EventListener

interface LogoutListener : EventListener {
    fun onLogoutConfirmed()
    fun onSwitchAccount()
    fun onLogoutCancelled()
    fun onDialogDismissed()
}
