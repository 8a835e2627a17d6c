package com.quabevik.aqua.launcher.app

import android.content.Intent
import com.quabevik.aqua.launcher.app.intent.LauncherIntent
import com.quabevik.common.util.PrefsHelper
import logging.ErrorLogger
import java.net.URISyntaxException

/**
 * Runs what the gesture settings (GestureSettingsActivity) bound to a gesture of the home screen.
 * The binding is an intent URI (toUri(0)) under the gesture's action key
 * (LauncherPrefsKeys.gestureActionByEnabledKey): a launcher action (COMMAND category) runs on the
 * home screen, anything else (an app, a shortcut) is started. The workspace's gesture controller
 * (TouchGestureController) calls it; its flags already say which gestures are on.
 */
class HomeGestureActions(private val activity: HomeActivity) : TouchGestureController.GestureListener {

    fun runBoundAction(enabledKey: PrefsHelper.BoolKey): Boolean {
        val uri = LauncherPrefsKeys.gestureActionByEnabledKey[enabledKey]?.getValue(activity) ?: return false
        val intent = try {
            Intent.parseUri(uri, 0)
        } catch (e: URISyntaxException) {
            ErrorLogger.logException(e)
            return false
        }
        return if (intent.hasCategory(LauncherIntent.CATEGORY_LAUNCHER_ACTIONS)) {
            activity.runLauncherAction(intent)
        } else {
            activity.startIntentWithOptions(intent, null)
        }
    }

    // The controller's names for the glides follow its flags (TouchGestureController.loadSettings).
    override fun onTapAction() { runBoundAction(LauncherPrefsKeys.gestureUpGlideEnabled) }

    override fun onFlingAction() { runBoundAction(LauncherPrefsKeys.gestureDownGlideEnabled) }

    override fun onDoubleTapAction() { runBoundAction(LauncherPrefsKeys.gestureDoubleTouchEnabled) }

    override fun onPinch() { runBoundAction(LauncherPrefsKeys.gestureTwoFingerHorizontalGlideEnabled) }

    override fun onTwoFingerSwipeUp() { runBoundAction(LauncherPrefsKeys.gestureTwoFingerUpGlideEnabled) }

    override fun onRotate() { runBoundAction(LauncherPrefsKeys.gestureTwoFingerDownGlideEnabled) }

    /** A pinch-in (zoom out) has no setting of its own: it shows the panels preview, where screens are added. */
    override fun onPinchIn() { activity.runLauncherAction(Intent(LauncherIntent.ACTION_SHOW_PANEL_PREVIEWS)) }

    override fun onTouchStart() {}

    override fun onSwipe() {}
}
