/*
 * Routes an app's logging calls to one shared CustomLogConfig held in a static volatile field, so
 * every CustomLogger instance works on the same state. start() has to succeed before anything
 * else: nearly every public method first checks isStarted() (the config exists and its enabled
 * flag is set). When that check fails, the method writes a usage error to the Android log and
 * returns false or does nothing. The click, event and view overloads fill in a missing hierarchy
 * id (the app-wide one, or 0) and session id (null), then all end in CustomLogConfig.logEvent with
 * an event type. Several methods catch Throwable and return a default such as false or "" instead
 * of throwing.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.util.Log;

import java.util.Objects;
import java.util.Observer;
import java.util.Properties;

/**
 * Facade class for all public api.
 */
public class CustomLogger {
    public static final String KEY_LINKDATA = "linkData";
    public static final String KEY_PAGEDATA = "pageData";

    /**
     * These literal keys ("name", "links", "params", "_cl_module", "_cl_position") are the same
     * strings that LogToastRunnable reads when it walks logged link data to build its summary.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_LINKS = "links";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_LINK = "_cl_link";
    public static final String KEY_MODULE = "_cl_module";
    public static final String KEY_INDEX = "_cl_index";
    public static final String KEY_POSITION = "_cl_position";
    @Deprecated
    public static final String KEY_HIERARCHYID = "hierarchyId";

    @Deprecated
    public static final String CONFIG_KEY_APP_NAME = "CONFIG_KEY_APP_NAME";
    @Deprecated
    public static final String CONFIG_KEY_APP_VERSION = "CONFIG_KEY_APP_VERSION";
    @Deprecated
    public static final String CONFIG_KEY_APP_HIERARCHYID = "CONFIG_KEY_APP_HIERARCHYID";
    /**
     * Property names for the Properties object passed to start(), which hands the object to
     * CustomLogConfig.start unchanged.
     */
    public static final String CONFIG_KEY_LOG_REPORT = "CONFIG_KEY_LOG_REPORT";
    public static final String CONFIG_KEY_CUSTOMUSERAGENT = "CONFIG_KEY_CUSTOMUSERAGENT";
    public static final String CONFIG_KEY_LOG_DESTINATION_PRODUCTION = "CONFIG_KEY_LOG_DESTINATION_PRODUCTION";
    /**
     * The two accepted values for the production-destination key.
     */
    public static final String CONFIG_VALUE_LOG_DESTINATION_PRODUCTION = "production";
    public static final String CONFIG_VALUE_LOG_DESTINATION_TEST = "test";
    public static final String CONFIG_KEY_FLUSH_INTERVAL_SECONDS = "CONFIG_KEY_FLUSH_INTERVAL_SECONDS";
    public static final String CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS = "CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS";
    public static final String CONFIG_KEY_COMPRESSION = "CONFIG_KEY_COMPRESSION";
    public static final String CONFIG_KEY_SECURE_TRANSPORT = "CONFIG_KEY_SECURE_TRANSPORT";
    public static final String CONFIG_KEY_CONSOLE_LOG = "CONFIG_KEY_CONSOLE_LOG";

    /**
     * start() assigns this field once and every other method reads it without a lock; volatile
     * makes that assignment visible to threads that call the logger later.
     */
    private static volatile CustomLogConfig customLogPrivate; // volatile 宣言は重要。

    /** 動作確認用パラメータ。 */
    public static final Boolean ADVIEW_TESTING = false;

    public static final String SDK_NAME = "CustomLogger";
    public static final String SDK_RELEASE_VER = "1.3.4";
    public static final int SDK_RELEASE_VERCODE = 10304;
    public static CustomLogger _instance = null;

    /**
     * Creates the facade lazily under the class lock. The config field is static, so an instance
     * made with new still shares the same started state.
     */
    public static synchronized CustomLogger getInstance() {
        if (_instance == null) {
            _instance = new CustomLogger();
        }
        return _instance;
    }

    /**
     * Calls before start are refused with a usage error; after start, the observer is silently
     * dropped if the config has no notifier.
     */
    public void addObserver(Observer observer) {
        if (!isStarted()) {
            logNotStarted("addObserver()");
            return;
        }
        if (customLogPrivate.notifier != null) {
            customLogPrivate.notifier.addObserver(observer);
        }
    }

    /**
     * Returns "" while no config exists; otherwise it returns whatever appHierarchyId holds, with
     * no started check.
     */
    @Deprecated
    public String getAppHierarchyId() {
        String result = "";
        try {
            if (customLogPrivate != null) {
                result = customLogPrivate.appHierarchyId;
            }
        } catch (Throwable t) {
            // nop
        }
        return result;
    }

    /**
     * @return SDK version string
     */
    public static String getSdkVersion() {
        return SDK_RELEASE_VER;
    }

    public static int getSdkVersionCode() {
        return SDK_RELEASE_VERCODE;
    }

    /**
     * Is Logging on the console is enabled?
     * @return boolean
     */
    public boolean getConsoleLogging() {
        boolean result = false;
        try {
            if (customLogPrivate != null) {
                result = customLogPrivate.consoleLog;
            }
        } catch (Throwable t) {
            // nop
        }
        return result;
    }

    /**
     * Like getConsoleLogging, this needs only a config object, not a successful start; before that
     * it returns null.
     */
    public Context getAppContext() {
        Context result = null;
        try {
            if (customLogPrivate != null) {
                result = customLogPrivate.context;
            }
        } catch (Throwable t) {
            // nop
        }
        return result;
    }

    /**
     * Returns "" until started, and also when the user-agent lookup throws.
     */
    public String getUserAgent() {
        String result = "";
        try {
            if (isStarted()) {
                result = CustomLogUtils.getUserAgent();
            }
        } catch (Throwable t) {
            // nop
        }
        return result;
    }

    /**
     * True when CustomLogUtils.getAccessToken2 returns a non-empty value; it does not require
     * start, and any Throwable yields false.
     */
    public boolean isLogin() {
        try {
            return CustomLogUtils.isNotEmpty(CustomLogUtils.getAccessToken2());
        } catch (Throwable t) {
            // nop
        }
        return false;
    }

    /**
     * The single gate that the other public methods test.
     */
    public boolean isStarted() {
        if (customLogPrivate == null) {
            return false;
        }
        return customLogPrivate.enabled;
    }

    /**
     * Start the CustomLogger.
     *
     * @param activity Context or Activity
     * @param configuration Properties object
     * @return if success, return true
     */
    public boolean start(Context activity, Properties configuration) {
        try {
            // The config is fetched before the checks so that a second call can be detected
            // through its enabled flag.
            if (customLogPrivate == null) {
                customLogPrivate = CustomLogConfig.getInstance();
            }
            // A config that is already enabled means start already succeeded, so the call is
            // rejected with an ORDER usage error.
            if (customLogPrivate.enabled) {
                CustomLogUtils.logSdkError(
                        CustomLogUtils.SdkErrorType.USAGE,
                        CustomLogUtils.InitStage.ORDER,
                        "CustomLogger.start() はアプリから1度だけ実行して下さい。");
                return false;
            }
            if (activity == null) {
                logActivityEmpty();
                return false;
            }
            // True means only that CustomLogConfig.start returned without throwing.
            customLogPrivate.start(activity, configuration);
            return true;
        } catch (Throwable t) {
            CustomLogUtils.reportException("CustomLogger.start", t);
            return false;
        }
    }

    /**
     * Returns whatever sendLogs reports; false before start or on any Throwable.
     */
    public boolean flush() {
        try {
            CustomLogUtils.logDebug("CustomLoggerのメソッド flush() が呼ばれました。");
            if (!isStarted()) {
                logNotStarted("flush()");
                return false;
            }
            return customLogPrivate.sendLogs();
        } catch (Throwable t) {
            CustomLogUtils.reportException("CustomLogger.flush", t);
            return false;
        }
    }

    /**
     * Before start the token is dropped without any error message. The lock on sender matches
     * unsetAccessToken, so writes to the field are serialized against any code that holds the
     * sender's monitor.
     */
    public void setAccessToken(String accessToken) {
        try {
            if (isStarted()) {
                // concurrency control by synchronized block
                synchronized (customLogPrivate.sender) {
                    customLogPrivate.sender.accessToken = accessToken;
                }
            }
        } catch (Throwable t) {
            CustomLogUtils.reportException("CustomLogger.setAccessToken", t);
        }
    }

    /**
     * Clears the token under the same sender lock; it does nothing before start.
     */
    public void unsetAccessToken() {
        try {
            if (!isStarted()) return;
            // concurrency control by synchronized block
            synchronized (customLogPrivate.sender) {
                customLogPrivate.sender.accessToken = null;
            }
        } catch (Throwable t) {
            CustomLogUtils.reportException("CustomLogger.unsetAccessToken", t);
        }
    }

    /**
     *
     * @param pageData page data of the log
     * @param defaults contains Default parameters
     * @return if success, return true
     */
    public boolean logClick(CustomLogPageData pageData, CustomLogDefault defaults) {
        if (!isStarted()) {
            logNotStarted("logClick()");
            return false;
        }
        long hierarchyId = (customLogPrivate.hasAppHierarchyId() ? Long.valueOf(customLogPrivate.appHierarchyId).longValue() : 0L);
        return logClick(hierarchyId, pageData, defaults);
    }

    /**
     *
     * @param hierarchyId HierarchyId
     * @param pageData page data of the log
     * @param defaults contains Default parameters
     * @return if success, return true
     */
    public boolean logClick(long hierarchyId, CustomLogPageData pageData, CustomLogDefault defaults) {
        if (!isStarted()) {
            logNotStarted("logClick()");
            return false;
        }
        String sessionId = null;
        return logClick(hierarchyId, sessionId, pageData, defaults);
    }

    /**
     *
     * @param hierarchyId HierarchyId
     * @param sessionId session id
     * @param pageData page data of the log
     * @param defaults contains Default parameters
     * @return if success, return true
     */
    public boolean logClick(long hierarchyId, String sessionId, CustomLogPageData pageData, CustomLogDefault defaults) {
        if (!isStarted()) {
            logNotStarted("logClick()");
            return false;
        }
        // A click carries the caller's defaults and no record list.
        return customLogPrivate.logEvent(CustomLogEvent.EventType.CLICK, hierarchyId, sessionId, pageData, null, defaults, false);
    }

    /**
     *
     * @param eventName String event-name
     * @param pageData page data of the log
     * @return if success, return true
     */
    public boolean logEvent(String eventName, CustomLogPageData pageData) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        }
        long hierarchyId = (customLogPrivate.hasAppHierarchyId() ? Long.valueOf(customLogPrivate.appHierarchyId).longValue() : 0L);
        return logEvent(eventName, hierarchyId, pageData);
    }

    /**
     *
     * @param eventName String event-name
     * @param hierarchyId HierarchyId
     * @param pageData page data of the log
     * @return if success, return true
     */
    public boolean logEvent(String eventName, long hierarchyId, CustomLogPageData pageData) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        }
        String sessionId = null;
        return logEvent(eventName, hierarchyId, sessionId, pageData);
    }

    /**
     *
     * @param eventName String event-name
     * @param hierarchyId HierarchyId
     * @param sessionId session id
     * @param pageData page data of the log
     * @return if success, return true
     */
    public boolean logEvent(String eventName, long hierarchyId, String sessionId, CustomLogPageData pageData) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        }
        // Only null is rejected; an empty event name is still logged.
        if (eventName == null) {
            logMustParamEmpty("logEvent()", "String name");
            return false;
        }
        // A caller's pageData is modified in place by the _cl_action put, so reusing that object
        // for another call carries the action forward.
        CustomLogPageData pgData = (pageData != null) ? pageData : new CustomLogPageData();
        pgData._put("_cl_action", eventName);
        return customLogPrivate.logEvent(CustomLogEvent.EventType.EVENT, hierarchyId, sessionId, pgData, null, null, false);
    }

    /**
     *
     * @param name String name of Screen
     * @param pageData page data of the log
     * @param recordList contains Event list
     * @return if success, return true
     */
    public boolean logView(String name, CustomLogPageData pageData, EventRecordList recordList) {
        if (!isStarted()) {
            logNotStarted("logView()");
            return false;
        }
        long hierarchyId = (customLogPrivate.hasAppHierarchyId() ? Long.valueOf(customLogPrivate.appHierarchyId).longValue() : 0L);
        return logView(name, hierarchyId, pageData, recordList);
    }

    /**
     *
     * @param name String name of Screen
     * @param hierarchyId HierarchyId
     * @param pageData page data of the log
     * @param recordList contains Event list
     * @return if success, return true
     */
    public boolean logView(String name, long hierarchyId, CustomLogPageData pageData, EventRecordList recordList) {
        if (!isStarted()) {
            logNotStarted("logView()");
            return false;
        }
        String sessionId = null;
        return logView(name, hierarchyId, sessionId, pageData, recordList);
    }

    /**
     *
     * @param name String name of Screen
     * @param hierarchyId HierarchyId
     * @param sessionId session id
     * @param pageData page data of the log
     * @param recordList contains Event list
     * @return if success, return true
     */
    public boolean logView(String name, long hierarchyId, String sessionId, CustomLogPageData pageData,
            EventRecordList recordList) {
        if (!isStarted()) {
            logNotStarted("logView()");
            return false;
        }
        // A null name is a usage error. An empty name is allowed: logView("", ...) is still sent,
        // just without the _sn entry.
        if (name == null) {
            logMustParamEmpty("logView()", "String name");
            return false;
        }
        // As in logEvent, a caller's pageData is modified in place when _sn is added.
        CustomLogPageData pgData = (pageData!=null) ? pageData : new CustomLogPageData();
        if ( ! name.equals("") ) pgData._put("_sn", name);
        // A view is sent as a LINKVIEWS event together with the caller's record list.
        return customLogPrivate.logEvent(CustomLogEvent.EventType.LINKVIEWS, hierarchyId, sessionId, pgData, recordList, null, false);
    }

    /**
     * Keys that fail isValidCustomKey are refused with false and no log message. This method
     * catches Exception only, so an Error still propagates.
     */
    public boolean setValueToCommonData(String paramKey, String pamStr) {
        try {
            CustomLogUtils.logDebug("CustomLoggerのメソッド setValueToCommonData() が呼ばれました");
            if (!isStarted()) {
                logNotStarted("setValueToCommonData()");
                return false;
            }
            if (!CustomLogULTUtil.isValidCustomKey(paramKey)) {
                return false;
            }
            return customLogPrivate.addBatchParam(paramKey, pamStr);
        } catch (Exception ex) {
            CustomLogUtils.reportException("CustomLogger.setValueToCommonData", ex);
            return false;
        }
    }

    /**
     * Validates the key with isValidKey, not the isValidCustomKey check used by
     * setValueToCommonData. It returns true only if the key was mapped to a non-null value.
     */
    public boolean unsetValueFromCommonData(String paramKey) {
        try {
            CustomLogUtils.logDebug("CustomLoggerのメソッド unsetValueFromCommonData() が呼ばれました");
            if (!isStarted()) {
                logNotStarted("unsetValueFromCommonData()");
                return false;
            }
            // A null sender throws here; the catch reports it and the method returns false.
            Objects.requireNonNull(customLogPrivate.sender);
            Object ret = null;
            if ( CommonDataStore.commonData != null
                    && CustomLogUtils.isNotEmpty(paramKey) && CustomLogULTUtil.isValidKey(paramKey )) {
                // Removal runs under commonDataLock so it does not interleave with other code that
                // holds that lock while touching commonData.
                synchronized (CommonDataStore.commonDataLock) {
                    ret = CommonDataStore.commonData.remove(paramKey);
                }
            }
            return (ret != null);
        } catch (Throwable t) {
            CustomLogUtils.reportException("CustomLogger.unsetValueFromCommonData", t);
        }
        return false;
    }

    /**
     *
     * @param val The value to test, can be null or empty.
     * @return True if the value is equal to null or empty string.
     */
    public static boolean isEmpty(String val) {
        return ((val == null) || (val.length() == 0));
    }

    private static final String TAG = SDK_NAME;

    /**
     * Writes directly to the Android log under TAG, and adds a second line warning that no logs
     * will be collected or sent.
     */
    private void logActivityEmpty() {
        final String err = CustomLogUtils.SdkErrorType.USAGE + " " + CustomLogUtils.InitStage.MSTPARAM
                + " メソッド start() のパラメータ Context activity は指定必須です。";
        Log.e(TAG, err);
        final String startfail = "start() メソッドが完了しなかったため、全てのログが取得・送信されません。";
        Log.e(TAG, startfail);
    }

    private void logMustParamEmpty(String method, String argname) {
        CustomLogUtils.logSdkError(
                CustomLogUtils.SdkErrorType.USAGE,
                CustomLogUtils.InitStage.MSTPARAM,
                "メソッド " + method + " のパラメータ " + argname + " は指定必須です");
    }

    private void logNoHierarchyId(String method) {
        final String err = "アプリ共通のHierarchyIdを設定しなかった場合、HierarchyIdを引数で指定しない " + method + " は実行できません。";
        CustomLogUtils.logSdkError(
                CustomLogUtils.SdkErrorType.USAGE,
                CustomLogUtils.InitStage.CONFIG,
                err);
    }

    /**
     * Writes straight to Log.e instead of going through CustomLogUtils.logSdkError, with the
     * calling method's name in the text.
     */
    private void logNotStarted(String method) {
        final String err = CustomLogUtils.SdkErrorType.USAGE + " " + CustomLogUtils.InitStage.ORDER
                + " CustomLogger.start() を実行してからメソッド " + method + " を呼んで下さい。";
        Log.e(TAG, err);
    }

}
