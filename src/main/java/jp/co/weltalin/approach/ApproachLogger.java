/*
 * A static logging front end that writes to Android logcat under the tag "Approach", with the
 * caller's tag in brackets before each message. A call is dropped unless enabled is TRUE and the
 * configured level's ordinal is at or below the message's level.
 */
package jp.co.weltalin.approach;

import app.animation.AnimIconUtils;

import android.util.Log;

public class ApproachLogger {
    /**
     * Boolean rather than boolean: because the checks use Boolean.TRUE.equals, a null value counts
     * as disabled.
     */
    public static Boolean enabled = true;
    /**
     * The ordinal order is Debug < Info < Error. With the default Info, debug() returns early;
     * with Error, info() also returns, since 2 > 1.
     */
    public static LogLevel level = LogLevel.Info;
    
    public static void debug(String tag, String msg) {
        if(!Boolean.TRUE.equals(enabled) || level.ordinal() > LogLevel.Debug.ordinal())
            return;

        Log.d("Approach", "[" + tag + "] " + msg);
    }

    public static void info(String tag, String msg) {
        if(!Boolean.TRUE.equals(enabled) || level.ordinal() > LogLevel.Info.ordinal())
            return;
        
        Log.i("Approach", "[" + tag + "] " + msg);
    }

    public static void error(String tag, String msg) {
        if(!Boolean.TRUE.equals(enabled) || level.ordinal() > LogLevel.Error.ordinal())
            return;
        
        Log.e("Approach", "[" + tag + "] " + msg);
    }

    public static void errorWithStackTrace(String tag, String msg, Exception e) {
        if(!Boolean.TRUE.equals(enabled) || level.ordinal() > LogLevel.Error.ordinal())
            return;
        
        Log.e("Approach", "[" + tag + "] " + msg);
        // The stack trace goes through the private debug overload. At level Info or Error, only
        // the error line is written and the trace is suppressed.
        debug(tag, "Stack Trace:",e);
    }

    private static void debug(String tag, String msg, Exception e){
        if(!Boolean.TRUE.equals(enabled) || level.ordinal() > LogLevel.Debug.ordinal())
            return;

        Log.d("Approach", AnimIconUtils.concatFour("[", tag, "] ", msg), e);
    }

    /**
     * The checks compare ordinals, so reordering these constants changes which messages get
     * through.
     */
    public enum LogLevel{
        Debug,
        Info,
        Error
    }
}
