package app.data

import androidx.lifecycle.Observer

/**
 * The A-Cookie library's login observer (YJACookieLibrary.init puts it in StateHolder.mutableState;
 * LoginObserverCallbacks attaches it to the login LiveData). Each login-state map carries its kind
 * under "event": a login runs onLogin, an account switch onSwitch, any other event onOther.
 */
class CallbackSet(
    private val onLogin: () -> Unit,
    private val onSwitch: () -> Unit,
    private val onOther: () -> Unit,
) : Observer<Map<String, Any>> {

    override fun onChanged(value: Map<String, Any>) {
        when (value["event"]) {
            "onLoginSuccess", "onLoginSuccessForWebView" -> onLogin()
            "onSwitchSuccess" -> onSwitch()
            else -> onOther()
        }
    }
}
