package com.quabevik.aqua.launcher.app;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service through which the status bar is expanded on Samsung devices running
 * Lollipop, where StatusBarManager's reflective expand does not work. It acts only while the user
 * has it enabled (the system then binds it).
 */
public class LauncherAccessibilityService extends AccessibilityService {

    private static LauncherAccessibilityService connected;

    /** True when this is a Samsung Lollipop device, the service is bound and the shade opened. */
    public static boolean expandStatusBarForSamsungLollipop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                || !"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        LauncherAccessibilityService service = connected;
        return service != null && service.performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connected = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        connected = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
