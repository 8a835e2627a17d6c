/*
 * Holds a first and a second value. Kinds 0 and 1 compare them as nullable Ints, and any other
 * kind compares them as WorkspaceDisplayOptions. setSecond stores a new value and fires onChange.
 * reset puts the same Int in both slots, so afterwards hasChanged reports false for kinds 0 and 1.
 */
package app.workspaceedit.listeners

class PairChangeTracker(private val kind : Int) : ChangeTracker<Any?> {
    @JvmField var first : Any? = null
    @JvmField var second : Any? = null

    @JvmField var onChange : (() -> Unit)? = null

    override fun hasChanged(): Boolean {
        return when (kind) {
            0, 1 -> {
                first as Int? != second as Int?
            }
            else -> {
                // If first is null, the elvis gives false and the negation gives true, so a null
                // first counts as changed even when second is also null.
                !((first as WorkspaceDisplayOptions?)?.equals(second as WorkspaceDisplayOptions?) ?: false)
            }
        }
    }

    override fun setOnChange(action: () -> Unit) {
        onChange = action
    }

    fun notifyIfChanged(notifyBlock: (Any?) -> Unit) {
        when (kind) {
            0, 1 -> {
                // The block receives first, the baseline value, and is not called when first is
                // null.
                if (hasChanged()) (first as Int?)?.let { notifyBlock.invoke(it) }
            }
            else -> {
                if (hasChanged()) (first as WorkspaceDisplayOptions?)?.let { notifyBlock.invoke(it) }
            }
        }
    }

    fun reset(value : Int) {
        when (kind) {
            0 -> {
                first = value
                second = value
            }
            else -> {
                first = value
                second = value
            }
        }
    }

    fun setSecond(value : Any?) {
        second = value
        onChange?.invoke()
    }
}
