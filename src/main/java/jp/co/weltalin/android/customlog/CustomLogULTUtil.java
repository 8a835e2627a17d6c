/*
 * Static helpers for two jobs. One group validates ULT keys and values: each rule is checked in
 * order, and a rejected input logs one USAGE SDK error with a message for its branch and returns
 * false. The other group reads app and device details through the context held by the
 * CustomLogConfig singleton. Missing services give "" or "NA", and package lookups that fail give
 * "". The validators share hasControlChars. The device readers need
 * CustomLogConfig.getInstance().context to be set before they run.
 */
package jp.co.weltalin.android.customlog;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ads.banner.MiscUtils;

public final class CustomLogULTUtil {
    /**
     * Page parameter keys that isValidPageParamKey rejects by exact, case-sensitive match.
     */
    public static final String[] reservedKeys = new String[] {
        "ltarget",
        "_cl_index",
        "viewtime",
        "scrnpos",
        "aid",
        "appv",
        "dpr"
    };

    /**
     * Checks run in this order: null or empty, then the "A_" prefix, then the reserved list.
     * Example: "aid" and "A_foo" are rejected, while "a_foo" and "AID" pass. No length or
     * control-character check is made here.
     */
    public static boolean isValidPageParamKey(String key) {
        String message = "";
        boolean valid = false;

        if (null != key && !key.equals("")) {
            if (key.startsWith("A_")) {
                message = new StringBuilder("ULTのページパラメータキーとして「A_」で始まる文字列（").append(key)
                        .append("）は予約語に含まれるため、設定できません。").toString();
            } else {
                boolean reserved = false;
                for (final String k : reservedKeys) {
                    if (key.equals(k)) {
                        message = new StringBuilder("ULTのページパラメータキーとして ").append(key)
                                .append(" は予約語に含まれるため、設定できません。").toString();
                        reserved = true;
                        break;
                    }
                }
                if (!reserved)
                    valid = true;
            }
        } else {
            message = "ULTのページパラメータキーとしてnullまたは空文字は設定できません。";
        }
        if (!valid)
            CustomLogUtils.logSdkError(CustomLogUtils.SdkErrorType.USAGE, CustomLogUtils.InitStage.PRMCONTEXT,
                    message);

        return valid;
    }

    /**
     * Rejects keys starting with "_" unless they are _cl_index, _cl_position, _err_mtd or _err_st.
     * It then rejects keys over 8 characters, with _cl_index and _cl_position exempt. Example:
     * "_cl_position" (12 characters) passes, "abcdefgh" passes, and "abcdefghi" fails.
     */
    public static boolean isValidCustomKey(String key) {
        String message = "";
        boolean valid = false;

        if (null != key && !key.equals("")) {
            if (key.startsWith("_") && !key.equals("_cl_index") && !key.equals("_cl_position")
                    && !key.equals("_err_mtd") && !key.equals("_err_st")) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTキーとしてアンダーバー「_」で始まる文字列（", key, "）は設定できません。");
            } else if (key.length() > 8 && !key.equals("_cl_index") && !key.equals("_cl_position")) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTキーとして8文字より大きい文字列（", key, "）は設定できません。");
            } else {
                if (hasControlChars(key)) {
                    message = MiscUtils.appendThree(new StringBuilder(),
                            "ULTキーとして制御文字（", key, "）は設定できません。");
                } else {
                    valid = true;
                }
            }
        } else {
            message = "ULTキーとしてnullまたは空文字は設定できません。";
        }
        if (!valid)
            CustomLogUtils.logSdkError(CustomLogUtils.SdkErrorType.USAGE, CustomLogUtils.InitStage.PRMCONTEXT,
                    message);

        return valid;
    }

    /**
     * The seven listed internal keys return true at once, skipping the length and
     * control-character checks. So "_cl_module" passes at 10 characters. Other keys starting with
     * "_" are rejected, except _err_mtd and _err_st, which go on to the length check and pass at 8
     * and 7 characters.
     */
    public static boolean isValidKey(String key) {
        String message = "";
        boolean valid = false;

        if (null != key && !key.equals("")) {
            if (key.equals("_cl_index") || key.equals("_cl_link") || key.equals("_cl_position")
                    || key.equals("_cl_psid") || key.equals("_ts")
                    || key.equals("_ms") || key.equals("_cl_module")) {
                valid = true;
            } else if (key.startsWith("_") && !key.equals("_err_mtd") && !key.equals("_err_st")) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTキーとしてアンダーバー「_」で始まる文字列（", key, "）は設定できません。");
            } else if (key.length() > 8) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTキーとして8文字より大きい文字列（", key, "）は設定できません。");
            } else if (hasControlChars(key)) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTキーとして制御文字（", key, "）は設定できません。");
            } else {
                valid = true;
            }
        } else {
            message = "ULTキーとしてnullまたは空文字は設定できません。";
        }

        if (!valid)
            CustomLogUtils.logSdkError(CustomLogUtils.SdkErrorType.USAGE, CustomLogUtils.InitStage.PRMCONTEXT,
                    message);

        return valid;
    }

    // Rejects null or empty values, values longer than 300 characters and values with control characters
    public static boolean isValidValue(String value) {
        String message = "";
        boolean valid = false;

        if (null != value && !value.equals("")) {
            // The limit counts UTF-16 chars: exactly 300 passes and 301 fails.
            if (value.length() > 300) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTバリューとして300文字より大きい文字列（", value, "）は設定できません。");
            } else if (hasControlChars(value)) {
                message = MiscUtils.appendThree(new StringBuilder(),
                        "ULTバリューとして制御文字（", value, "）は設定できません。");
            } else {
                valid = true;
            }
        } else {
            message = "ULTバリューとしてnullまたは空文字は設定できません。";
        }

        if (!valid)
            CustomLogUtils.logSdkError(CustomLogUtils.SdkErrorType.USAGE, CustomLogUtils.InitStage.PRMCONTEXT,
                    message);

        return valid;
    }

    /**
     * Character.isISOControl is true for U+0000–U+001F and U+007F–U+009F, so a tab or newline
     * counts. A null argument throws, which is why every caller checks for null first.
     */
    public static boolean hasControlChars(String value) {
        final char[] characters = value.toCharArray();
        for (final char ch: characters) {
            if (Character.isISOControl(ch))
                return true;
        }
        return false;
    }

    /**
     * Returns the label the package manager shows for this app, as a plain string.
     */
    public static String getAppLabel(Context context) {
        final PackageManager pm = context.getPackageManager();
        final ApplicationInfo ai = context.getApplicationInfo();
        return pm.getApplicationLabel(ai).toString();
    }

    /**
     * Returns "" if Play Store ("com.android.vending") is not installed, in which case the lookup
     * failure is logged at debug level only. Any other exception is also reported.
     */
    public static String getGooglePlayVersion() {
        String nPlayV = "";
        try {
            final CustomLogConfig config = CustomLogConfig.getInstance();
            final PackageManager pm = config.context.getPackageManager();
            if (pm == null)
                return nPlayV;
            final ApplicationInfo appInfo = pm.getApplicationInfo("com.android.vending", 0);
            if (appInfo == null)
                return nPlayV;
            if (!appInfo.packageName.equals("com.android.vending"))
                return nPlayV;
            final PackageInfo packInfo = pm.getPackageInfo("com.android.vending", 0);
            if (packInfo == null)
                return nPlayV;
            nPlayV = packInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            CustomLogUtils.logDebug("GooglePlayのバージョン取得失敗");
        } catch (final Exception e) {
            CustomLogUtils.logDebug("GooglePlayのバージョン取得失敗");
            CustomLogUtils.reportException("CustomLogULTUtil.getGooglePlayVersion", e);
        }
        return nPlayV;
    }

    /**
     * Turns the integer versionCode into a string, for example 42 becomes "42". It returns "" if
     * the package lookup fails.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            versionCode = Integer.toString(info.versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            CustomLogUtils.reportException("CustomLogULTUtil.getAppVersionCode", e);
        }
        return versionCode;
    }

    /**
     * Returns "NA" when the context, package manager or connectivity service is missing, or when
     * ACCESS_NETWORK_STATE is denied (which is also logged). It also returns "NA" when there is no
     * active connected network or its type name is empty. Otherwise it returns that type name.
     */
    public static String getNetworkType() {
        final CustomLogConfig config = CustomLogConfig.getInstance();
        if (config.context == null)
            return "NA";
        final PackageManager pm = config.context.getPackageManager();
        if (pm == null)
            return "NA";
        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                config.context.getPackageName())) {
            CustomLogUtils.logError("ACCESS_NETWORK_STATE が許可されていません");
            return "NA";
        }
        final ConnectivityManager cmgr = (ConnectivityManager) config.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmgr == null)
            return "NA";
        final NetworkInfo ni = cmgr.getActiveNetworkInfo();
        String ntype = "NA";
        if (!(ni == null) && ni.isConnected() && !ni.getTypeName().equals(""))
            ntype = ni.getTypeName();
        return ntype;
    }

    /**
     * Maps the telephony phone type to a name. Any other type, such as PHONE_TYPE_NONE, gives
     * "UNKNOWN".
     */
    public static String getPhoneTypeName() {
        final TelephonyManager tm = (TelephonyManager) CustomLogConfig.getInstance().context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return "";
        String ntname;
        final int phoneType = tm.getPhoneType();
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
            ntname = "CDMA";
        else if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
            ntname = "GSM";
        else if (phoneType == TelephonyManager.PHONE_TYPE_SIP)
            ntname = "SIP";
        else
            ntname = "UNKNOWN";
        return ntname;
    }

    public static String getSimMcc() {
        final TelephonyManager tm = (TelephonyManager) CustomLogConfig.getInstance().context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return "";
        String mcc = "";
        // The SIM operator is the MCC followed by the MNC. The first three digits are the MCC, and
        // strings under 5 characters give "". Example: "44010" gives "440".
        final String operator = tm.getSimOperator();
        if (operator != null && !operator.equals("") && operator.length() >= 5)
            mcc = operator.substring(0, 3);
        return mcc;
    }

    public static String getSimMnc() {
        final TelephonyManager tm = (TelephonyManager) CustomLogConfig.getInstance().context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return "";

        String mnc = "";
        // Takes everything after the 3-digit MCC, so the result keeps both 2- and 3-digit MNCs.
        // Example: "44010" gives "10" and "310260" gives "260".
        final String operator = tm.getSimOperator();
        if (operator != null && !operator.equals("") && operator.length() >= 5)
            mnc = operator.substring(3);
        return mnc;
    }

    /**
     * Returns this app's versionName, or "" when the package manager is missing or the lookup
     * fails.
     */
    public static String getAppVersion() {
        String versionName = "";
        try {
            final CustomLogConfig config = CustomLogConfig.getInstance();
            final PackageManager pm = config.context.getPackageManager();
            if (pm == null)
                return versionName;
            final PackageInfo packInfo = pm.getPackageInfo(config.context.getPackageName(), 0);
            if (packInfo == null)
                return versionName;
            versionName = packInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            CustomLogUtils.logDebug("パッケージビルドバージョン取得に失敗しました");
            CustomLogUtils.reportException("CustomLogULTUtil.getAppVersion", e);
        }
        return versionName;
    }

    /**
     * Formats the default display's pixel size as "AxB". When getOrientation() returns "0", width
     * comes first; otherwise the two are swapped. Example: metrics of 1080 wide by 1920 high give
     * "1080x1920" for "0" and "1920x1080" for any other value.
     */
    public static String getScreenSize() {
        final WindowManager wm = (WindowManager) CustomLogConfig.getInstance().context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return "";
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final StringBuilder builder = new StringBuilder();
        if (CustomLogConfig.getInstance().getOrientation().equals("0")) {
            builder.append(Integer.toString(outMetrics.widthPixels));
            builder.append('x');
            builder.append(Integer.toString(outMetrics.heightPixels));
        } else {
            builder.append(Integer.toString(outMetrics.heightPixels));
            builder.append('x');
            builder.append(Integer.toString(outMetrics.widthPixels));
        }
        return builder.toString();
    }
}
