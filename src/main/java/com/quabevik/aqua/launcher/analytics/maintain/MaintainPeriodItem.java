/*
 * Base for one tracked setting: it remembers the value seen at start and restarts the subclass's
 * period whenever the current value differs from it.
 */
package com.quabevik.aqua.launcher.analytics.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.Event;

abstract class MaintainPeriodItem {
    private Object initialValue;

    protected void setInitValue(Context context) {
        initialValue = getCurrentValue(context);
        // A fresh Object equals nothing but itself, so a null start value makes every later check
        // reset the period.
        if (initialValue == null)
            initialValue = new Object();
    }

    protected void resetMaintainPeriodIfNeeded(Context context) {
        if (!initialValue.equals(getCurrentValue(context)))
            resetMaintainPeriod(context);
    }

    abstract Object getCurrentValue(Context context);
    abstract Event getEvent(Context context);
    abstract long getPeriodTime(Context context);
    abstract void resetMaintainPeriod(Context context);
}
