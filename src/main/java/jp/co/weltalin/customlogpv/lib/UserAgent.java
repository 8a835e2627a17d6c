/*
 * Builds and caches a user-agent string from three parts: a base read once from a WebView, an
 * optional validated extra fragment, and a fixed SDK suffix with version. When the WebView cannot
 * be used, the base is assembled from build and locale values instead. init reads the base and
 * then builds the string, and getUserAgent returns it; before init has run, getUserAgent returns
 * null. A changed flag is raised whenever the extra fragment is set or cleared, so the next build
 * recomputes; otherwise the cached string is reused.
 */
package jp.co.weltalin.customlogpv.lib;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.util.Locale;

/**
 * User-Agentに関する取得・設定をまとめたクラス
 */
public class UserAgent {
    /** User-Agentに関するデフォルト値のまとめ */
    private static final String SDK_VERSION         = "1.0.6";  //SDK のバージョン(!!更新の際はこれも変更すること!!)
    /**
     * setExtraString rejects input longer than this many characters, so a 50-character fragment is
     * still accepted.
     */
    private static final int EXTRA_UA_MAX_LENGTH    = 50;
    /**
     * The pattern must match the whole string, because it is used with String.matches. It allows
     * one or more ASCII letters, digits, spaces and the listed punctuation, so an empty string is
     * rejected.
     */
    private static final String EXTRA_UA_VALID_CHARACTER = "[0-9a-zA-Z!,\\.\\+\\- _;:\\[\\]/\\(\\)]+";

    /** User-Agentに関する変数 */
    private String mWebViewUA = ""; //1度だけUAをとる
    private String mExtraUserAgentString;
    /**
     * Starts true so that the first createUserAgent builds a value.
     */
    private boolean mUAChangedFlg = true;
    private String mUserAgent; //一度作成したら保存

    /** constructor */
    public UserAgent(){}

    /*
     WebView のデフォルト値を取得できない場合の代替方法
    */
    private String createDefaultUserAgent() {
        try {
            StringBuffer userAgent = new StringBuffer();
            String version = Build.VERSION.RELEASE;
            userAgent.append(version.length() > 0 ? version : "1.0");
            userAgent.append("; ");
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            if (lang != null) {
                userAgent.append(lang.toLowerCase());
                String country = locale.getCountry();
                if (country != null && country.length() > 0) {
                    userAgent.append("-");
                    userAgent.append(country.toLowerCase());
                }
            } else {
                userAgent.append("ja-jp");
            }
            String model = Build.MODEL;
            if (model.length() > 0) {
                userAgent.append("; ");
                userAgent.append(model);
            }
            String id = Build.ID;
            if (id.length() > 0) {
                userAgent.append(" Build/");
                userAgent.append(id);
            }
            // Example: release "13", locale en_US, model "M1" and build ID "ABC" give "Mozilla/5.0
            // (Linux; U; Android 13; en-us; M1 Build/ABC)". An empty model or build ID drops that
            // segment.
            return String.format("Mozilla/5.0 (Linux; U; Android %s)", userAgent);
        } catch (Exception e) {
            // Any exception while reading the build or locale values gives an empty base.
            return "";
        }
    }

    /**
     * userAgentを作成
     * @param context context
     * @return String
     */
    private String createUserAgent(Context context) {
        // The cached string is returned unless the extra fragment changed after the last build.
        if (!mUAChangedFlg && mUserAgent != null) { return mUserAgent; }

        if (null == mExtraUserAgentString) {
            mExtraUserAgentString = "";
        }

        //append Extra UserAgentString and SDKVersion
        mUserAgent = mWebViewUA + " " + mExtraUserAgentString + "YJAd-ANDROID/" + SDK_VERSION;

        PvLibLog.debug("Phone's user-agent is: " + mUserAgent);

        mUAChangedFlg = false;
        return mUserAgent;
    }

    /**
     * initialize時に実行
     * @param context context
     */
    private void readyWebViewUserAgent(Context context) {
        // Only a call made while the base is still empty creates a WebView.
        if (!"".equals(mWebViewUA)) { return; }
        try {
            WebView dummy = new WebView(context);
            mWebViewUA = dummy.getSettings().getUserAgentString();
            dummy.destroy();
        } catch (Throwable t) { mWebViewUA = createDefaultUserAgent(); }
    }

    /**
     * 設定された追加情報を削除します。
     */
    public void clearExtraString() {
        // A null fragment becomes an empty string on the next build.
        mExtraUserAgentString = null;
        mUAChangedFlg = true;
    }


    /**
     * Userエージェントを取得します。(getterメソッド)
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * UserAgent情報を作成します。
     * @param context
     */
    public void init(Context context) {
        readyWebViewUserAgent(context);
        // createUserAgent has already cached the value; setUserAgent stores that same string
        // again.
        setUserAgent(createUserAgent(context));
    }

    /**
     * 追加情報を設定します。(setterメソッド)
     * extraInfo が 50文字を超える場合はメソッド全体を無視します
     *
     * 正規表現を利用し、以下の文字のみが使用されているかをチェックしています
     * - 半角英数字
     * - スペース
     * - {!,.+-_;:[]/()}
     * @param extraInfo String
     */
    public void setExtraString(String extraInfo){
        if (extraInfo == null) {
            PvLibLog.warn("Failed to set extra user-agent string. This string is null.");
            return;
        }
        if (extraInfo.length() > EXTRA_UA_MAX_LENGTH) {
            PvLibLog.warn("Failed to set extra user-agent string. This string is too long.");
            return;
        }
        if (!extraInfo.matches(EXTRA_UA_VALID_CHARACTER)) {
            PvLibLog.warn("Failed to set extra user-agent string. This string contains wrong characters.");
            return;
        }
        // The trailing space keeps the fragment apart from the SDK suffix that follows it.
        mExtraUserAgentString = extraInfo + " ";
        mUAChangedFlg = true;
        PvLibLog.debug("Set extra user-agent string: " + mExtraUserAgentString);
    }

    /**
     * UserAgentのsetter
     * @param userAgent User-Agent
     */
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
}
