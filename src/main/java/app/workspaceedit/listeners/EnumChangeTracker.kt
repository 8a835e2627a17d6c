/*
 * Compares an old value and a new value whose type depends on kind. Kind 0 compares InfoBadgeStyle
 * shapes, and any other kind compares TouchEffectType values directly. notifyIfChanged hands the
 * old value to the caller's block.
 */
package app.workspaceedit.listeners

import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType

class EnumChangeTracker(private val kind : Int) : ChangeTracker<Any?> {
    @JvmField var oldValue : Any? = null
    @JvmField var newValue : Any? = null

    @JvmField var onChange : (() -> Unit)? = null

    override fun hasChanged(): Boolean {
        when (kind) {
            0 -> {
                // Two null styles count as equal, and a null style against a non-null one counts
                // as a change.
                return (oldValue as InfoBadgeStyle?)?.shape != (newValue as InfoBadgeStyle?)?.shape
            }
            else -> {
                return oldValue as TouchEffectType? != newValue as TouchEffectType?
            }
        }
    }

    override fun setOnChange(action: () -> Unit) {
        onChange = action
    }

    fun notifyIfChanged(notifyBlock: (Any?) -> Unit) {
        when (kind) {
            0 -> {
                // The old value is passed, not the new one. A null old value skips the call even
                // when hasChanged is true.
                if (hasChanged()) (oldValue as InfoBadgeStyle?)?.let { notifyBlock.invoke(it) }
            }
            else -> {
                if (hasChanged()) (oldValue as TouchEffectType?)?.let { notifyBlock.invoke(it) }
            }
        }
    }
}
