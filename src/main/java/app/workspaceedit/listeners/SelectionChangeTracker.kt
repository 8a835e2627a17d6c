/*
 * Kind 0 compares StyleSelection values, and any other kind asks ThemeRegistry.isDifferentEffect
 * about two SeasonEffect values. notifyIfChanged hands the old value on.
 */
package app.workspaceedit.listeners

import app.effect.SeasonEffect
import app.effect.ThemeRegistry

class SelectionChangeTracker(private val kind : Int) : ChangeTracker<Any?> {
    @JvmField var oldValue : Any? = null
    @JvmField var newValue : Any? = null

    @JvmField var onChange : (() -> Unit)? = null

    override fun hasChanged(): Boolean {
        when (kind) {
            0 -> {
                // A null old value makes the elvis give true, which is then negated to false. So
                // kind 0 treats a null old value as unchanged, unlike the kind 0 check in
                // SettingChangeTracker.
                return !((oldValue as StyleSelection?)?.equals(newValue as StyleSelection?) ?: true)
            }
            else -> {
                return ThemeRegistry.isDifferentEffect(oldValue as SeasonEffect?, newValue as SeasonEffect?)
            }
        }
    }

    override fun setOnChange(action: () -> Unit) {
        onChange = action
    }

    fun notifyIfChanged(notifyBlock: (Any?) -> Unit) {
        when (kind) {
            0 -> {
                // The style the screen opened with is handed on (Cancel puts it back; a tap stored the new one).
                if (hasChanged()) (oldValue as StyleSelection?)?.let { notifyBlock.invoke(it) }
            }
            else -> {
                // Unlike kind 0, the block runs even when the old effect is null.
                if (hasChanged()) notifyBlock.invoke(oldValue as SeasonEffect?)
            }
        }
    }
}
