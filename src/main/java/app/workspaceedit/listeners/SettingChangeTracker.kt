/*
 * Kind 0 compares ItemList margin snapshots, and any other kind compares nullable Ints.
 * notifyIfChanged passes the old value to the block.
 */
package app.workspaceedit.listeners

class SettingChangeTracker(private val kind : Int) : ChangeTracker<Any?> {
    @JvmField var oldValue : Any? = null
    @JvmField var newValue : Any? = null

    @JvmField var onChange : (() -> Unit)? = null

    override fun hasChanged(): Boolean {
        when (kind) {
            0 -> {
                // A null old list makes the elvis give false, which is then negated to true, so it
                // always counts as changed.
                return !((oldValue as ItemList?)?.equals(newValue as ItemList?) ?: false)
            }
            else -> {
                return oldValue as Int? != newValue as Int?
            }
        }
    }

    override fun setOnChange(action: () -> Unit) {
        onChange = action
    }

    fun notifyIfChanged(notifyBlock: (Any?) -> Unit) {
        when (kind) {
            0 -> {
                if (hasChanged()) (oldValue as ItemList?)?.let { notifyBlock.invoke(it) }
            }
            else -> {
                // An old value of 0 is still passed on, but a null old value is skipped.
                if (hasChanged()) (oldValue as Int?)?.let { notifyBlock.invoke(it) }
            }
        }
    }
}
