/*
 * Handles home-screen swipes: a downward swipe pulls down the status bar, and every other gesture
 * returns false so it is left to other handlers.
 */
package com.quabevik.aqua.launcher.app

import android.content.Context
import android.view.MotionEvent
import launcher.gesture.SwipeGestureHandler
import logging.ErrorLogger

class HomeGestureListener(val activity: HomeActivity) : SwipeGestureHandler.SwipeCallback {
    override fun onSwipeDown(e1: MotionEvent?, e2: MotionEvent?): Boolean {
        val context: Context = activity
        // StatusBarManager is not public API, so it is reached through reflection
        val statusBarManagerClass = try {
            Class.forName("android.app.StatusBarManager")
        } catch (e: Exception) {
            return true
        }
        val statusBarService = context.getSystemService("statusbar")
        if (statusBarService != null) {
            // The "expand" method is tried first and "expandNotificationsPanel" is the fallback;
            // only a failure of the fallback is reported.
            try {
                statusBarManagerClass.getMethod("expand").invoke(statusBarService)
            } catch (e: Exception) {
                try {
                    statusBarManagerClass.getMethod("expandNotificationsPanel").invoke(statusBarService)
                } catch (fallbackError: Exception) {
                    ErrorLogger.report(fallbackError)
                }
            }
        }
        // Returning true marks the swipe down as consumed even when the service was missing or
        // both calls failed.
        return true
    }
    override fun onSwipeRight(e1: MotionEvent?, e2: MotionEvent?): Boolean {
        return false
    }
    override fun onSwipeLeft(e1: MotionEvent?, e2: MotionEvent?): Boolean {
        return false
    }
    override fun onSwipeUp(e1: MotionEvent?, e2: MotionEvent?): Boolean {
        return false
    }
    override fun onDoubleTap(e: MotionEvent?): Boolean {
        return false
    }
}
