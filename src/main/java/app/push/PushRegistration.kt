package app.push

import android.content.Context

interface PushRegistration {
    /**
     * Called when the push service is unregistered.
     */
    fun onUnregistered()

    /**
     * Records the time the launcher was accessed.
     */
    fun onLauncherAccessed()

    /**
     * Records the time the push service was accessed.
     */
    fun onServiceAccessed()

    /**
     * Starts push service registration.
     */
    fun startRegister(context: Context?)

    /**
     * Called with the id the push service was registered under.
     * @param serviceId
     * @param isForce register even if called recently
     */
    fun onRegistered(serviceId: String?, isForce: Boolean)
    /**
     * Same as startRegister, but isForce asks for registration even if it was called recently.
     */
    fun startRegisterForced(context: Context?, isForce: Boolean)
}
