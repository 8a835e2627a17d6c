/*
 * Adapts the base config-data provider's get and set callbacks to a pair of abstract hooks,
 * onGetConfigurationData and onSetConfigurationData, which a subclass implements to write a
 * widget's configuration to a stream or read it back. It also declares public constants: intent
 * action strings, extra keys, a size limit and numeric result codes. Every member and the class
 * itself are marked deprecated.
 */
package com.quabevik.aqua.buzzappwidget;

import android.content.Context;
import android.content.buzz.AbsBuzzConfigDataProvider;

import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public abstract class BuzzAppWidgetProvider extends AbsBuzzConfigDataProvider {
    @Deprecated
    public static final int INVALID_APPWIDGET_ID = 0;
    @Deprecated
    public static final String ACTION_GET_CONFIG_DATA = "com.quabevik.aqua.appwidget.GET_CONFIG_DATA";
    @Deprecated
    public static final String ACTION_SET_CONFIG_DATA = "com.quabevik.aqua.appwidget.SET_CONFIG_DATA";
    @Deprecated
    public static final String ACTION_GET_VERSION = "com.quabevik.aqua.appwidget.GET_VERSION";
    @Deprecated
    public static final String ACTION_CHANGE_SOURCE_BOUNDS = "com.quabevik.aqua.appwidget.CHANGE_SOURCE_BOUNDS";
    @Deprecated
    public static final String EXTRA_APPWIDGET_ID = "appWidgetId";
    @Deprecated
    public static final String EXTRA_VERSION = "EXTRA_VERSION";
    
    /**
     * Evaluates to 5,242,880 (5 MiB), well within int range.
     */
    @Deprecated
    public static final int CONFIG_MAX_SIZE = 5 * 1024 * 1024; // 5M
    @Deprecated
    public static final int RESULT_CONFIG_COMPLETE = 100;
    @Deprecated
    public static final int RESULT_CONFIG_NEEDED = 200;
    @Deprecated
    public static final int RESULT_SUCCESS = 300;
    @Deprecated
    public static final int RESULT_FAIL = 400;
    @Deprecated
    public static final int RESULT_ERROR_OVER_SIZE = 500;

    @Override
    @Deprecated
    public void onGetConfigData(Context context, int appWidgetId, OutputStream out) {
        // Passes all three arguments through unchanged, and any exception from the subclass hook
        // reaches the caller.
        onGetConfigurationData(context, appWidgetId, out);
    }
    
    @Override
    @Deprecated
    public boolean onSetConfigData(Context context, int appWidgetId, InputStream in) {
        // The subclass's boolean is returned to the base-class caller as is.
        return onSetConfigurationData(context, appWidgetId, in);
    }
    
    @Deprecated
    public abstract void onGetConfigurationData(Context context, int appWidgetId, OutputStream out);
    
    @Deprecated
    public abstract boolean onSetConfigurationData(Context context, int appWidgetId, InputStream in);
}
