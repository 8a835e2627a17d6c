package app.widget

/**
 * One started request: the request code its result comes back under and the listener it goes to.
 */
class ActivityResultRequest(val requestCode: Int, val listener: WidgetResultListener)
