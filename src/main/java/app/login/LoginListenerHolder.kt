/*
 * Declares a nested callback that reports a login's success or failure.
 */
package app.login

interface LoginListenerHolder {
    interface LoginListener {
        fun onSuccess()
        fun onFailure()
    }
}
