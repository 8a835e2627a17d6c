package app.common.launcher.core.home

/** A style picker shown over the home screen: whether a choice is pending, and its cancel and done signals. */
interface StyleFrame {
    val hasChanges: Boolean
    fun notifyFrameListener()
    fun onCancel()
}
