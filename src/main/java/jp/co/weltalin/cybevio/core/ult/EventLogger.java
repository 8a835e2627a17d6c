/*
 * Sends tracking events through one of two optional logging libraries, both reached only by
 * reflection through the context's class loader. The constructor resolves the CustomLog classes
 * first and returns once all their handles exist. If any step fails, it tries the Sens classes.
 * The resolved objects and methods are kept in public fields. sendLog reads those fields to pick a
 * path, and skips sending when the chosen logger reports it has not started. Reflection failures
 * in both methods are caught and dropped, so a missing library leaves the fields null and sendLog
 * sends nothing.
 */
package jp.co.weltalin.cybevio.core.ult;

import android.content.Context;

import app.data.LevelLogger;

import util.LauncherUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * sens ライブラリ型ユーザトラッキングログ送信クラス
 */
public class EventLogger {

    /**
     * Sent as id_cid in every event.
     */
    public String clientId;

    /**
     * Either "tablet" or "smartphone", fixed at construction, and sent as opttype.
     */
    public String deviceType;

    /**
     * Sens handles; these stay null whenever the CustomLog path resolved fully.
     */
    public Object smartSensor = null;
    public Object sensBeaconer = null;
    public Method sensorIsStarted = null;
    public Method doEventBeacon = null;

    /**
     * CustomLog handles. logEvent is assigned last, so when it is non-null the other three are set
     * as well.
     */
    public Object customLogger = null;
    public Object customLogSender = null;
    public Method loggerIsStarted = null;
    public Method logEvent = null;

    public EventLogger(Context context, String clientId) {
        this.clientId = clientId;
        deviceType = LauncherUtils.isTablet(context) ? "tablet" : "smartphone";

        // Loading through the context's class loader lets the code reach library classes without a
        // compile-time dependency on them.
        ClassLoader classLoader = context.getClassLoader();
        // CustomLog 優先
        try {
            Class customLogCls = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogger");
            if (customLogCls == null) return;

            Method getInstance = customLogCls.getMethod("getInstance");
            // getInstance is static, so invoke gets a null receiver.
            customLogger = getInstance.invoke(null);

            // for check
            loggerIsStarted = customLogCls.getMethod("isStarted");

            Class customLogSenderCls = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogSender");
            if (customLogSenderCls == null) return;

            // Needs a (Context, String, String) constructor. If missing, customLogger stays set
            // but logEvent stays null, so sendLog falls back to Sens.
            Constructor<?> constructor = customLogSenderCls.getConstructor(Context.class, String.class, String.class);
            customLogSender = constructor.newInstance(context, "", "2080229370");

            // The signature is looked up with HashMap.class, which is why sendLog passes its map
            // as a HashMap.
            logEvent = customLogSenderCls.getMethod("logEvent", String.class, HashMap.class);

            // CustomLog のメソッド実行成功時は Sens のメソッドは使わない
            return;
        } catch (ClassNotFoundException e) {
            // 例外時はログレベルを参照するだけで何もしない
            int logLevel = LevelLogger.logger.level;
        } catch (NoSuchMethodException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (IllegalAccessException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (InstantiationException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (InvocationTargetException e) {
            int logLevel = LevelLogger.logger.level;
        }

        // Sens を使う場合
        try {
            // This point is reached only when the CustomLog block threw one of the caught
            // exceptions.
            Class smartSensorCls = classLoader.loadClass("jp.co.weltalin.android.yssens.YSmartSensor");
            if (smartSensorCls == null) return;

            Method getInstance = smartSensorCls.getMethod("getInstance");
            smartSensor = getInstance.invoke(null);

            // for check
            sensorIsStarted = smartSensorCls.getMethod("isStarted");

            Class yssensBeaconerCls = classLoader.loadClass("jp.co.weltalin.android.yssens.YSSensBeaconer");
            if (yssensBeaconerCls == null) return;

            Constructor<?> constructor = yssensBeaconerCls.getConstructor(Context.class, String.class, String.class);
            sensBeaconer = constructor.newInstance(context, "", "2080229370");

            // If any earlier step here fails, doEventBeacon stays null and the Sens branch of
            // sendLog sends nothing.
            doEventBeacon = yssensBeaconerCls.getMethod("doEventBeacon", String.class, HashMap.class);
        } catch (ClassNotFoundException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (NoSuchMethodException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (IllegalAccessException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (InstantiationException e) {
            int logLevel = LevelLogger.logger.level;
        } catch (InvocationTargetException e) {
            int logLevel = LevelLogger.logger.level;
        }
    }

    /**
     * The same fields are sent on either path under the event name "cybevio".
     */
    public void sendLog(String idAct, String idStat) {
        // The map is created as a HashMap, so the casts at the invoke calls hold at runtime.
        Map<String, String> param = new HashMap<>();
        param.put("service", "cybevio_sdk");
        param.put("sdk_ver", "6.7.4");
        param.put("opttype", deviceType);
        param.put("id_cid", clientId);
        param.put("id_act", idAct);
        param.put("id_stat", idStat);

        // CustomLog is selected only when customLogger and logEvent were both resolved.
        if (customLogger != null && logEvent != null) {
            try {
                // When isStarted returns false the event is dropped. An exception thrown inside
                // the library arrives as InvocationTargetException and is swallowed, so sendLog
                // does not throw it.
                if (loggerIsStarted != null && !(boolean) loggerIsStarted.invoke(customLogger)) {
                    int logLevel = LevelLogger.logger.level;
                } else {
                    if (logEvent != null) {
                        logEvent.invoke(customLogSender, "cybevio", (HashMap) param);
                    }
                }
            } catch (IllegalAccessException e) {
                int logLevel = LevelLogger.logger.level;
            } catch (InvocationTargetException e) {
                int logLevel = LevelLogger.logger.level;
            }
        } else {// sens利用
            try {
                // smart sensor が開始されていない場合は送らない
                if (smartSensor != null && sensorIsStarted != null && !(boolean) sensorIsStarted.invoke(smartSensor)) {
                    int logLevel = LevelLogger.logger.level;
                } else if (sensBeaconer != null && doEventBeacon != null) {
                    doEventBeacon.invoke(sensBeaconer, "cybevio", (HashMap) param);
                }
            } catch (InvocationTargetException e) {
                int logLevel = LevelLogger.logger.level;
            } catch (IllegalAccessException e) {
                int logLevel = LevelLogger.logger.level;
            }
        }
    }
}
