package launcher.common.home.core.settings.help

import android.content.Context

/**
 * Tells whoever listens that the floating help menu was shown (onMenuAction) or closed
 * (onMenuClosed); FloatingHelpViewController reports both.
 */
object FloatingHelpMenuEvents {
    interface Listener {
        fun onMenuAction(context: Context)
        fun onMenuClosed(context: Context)
    }

    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun onMenuAction(context: Context) {
        listeners.toList().forEach { it.onMenuAction(context) }
    }

    @JvmStatic
    fun onMenuClosed(context: Context) {
        listeners.toList().forEach { it.onMenuClosed(context) }
    }
}
