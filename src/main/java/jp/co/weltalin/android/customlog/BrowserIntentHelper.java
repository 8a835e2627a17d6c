/*
 * Builds ACTION_VIEW intents and pins each one to one of two browser packages, when that package
 * is the one stored in BrowserPrefs and is still installed; each choice can be recorded through
 * UltTracker. resolveDefaultBrowser and applyDefaultBrowser keep the stored preference in line
 * with what is installed, and isYJTopDefault and isYBrowserDefault read it back for
 * createBrowseIntent. Two static helpers read the last line of an app-private file or overwrite
 * one, and report IO failures through CustomLogUtils.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.animation2.SsoLoginUtils;
import app.effect.FileUtils2;
import app.quasalio.UltTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import jp.co.weltalin.android.saloon.util.BrowserPrefs;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public class BrowserIntentHelper {
    public Context context;

    // variant は呼び出し元の区別にのみ使われ、いずれの場合も同じ context を保持する
    public BrowserIntentHelper(Context context, int variant) {
        this.context = context;
    }

    /**
     * URI を開くためのIntentを作成
     * 状況に応じて、Intent （ブラウザ）を変更する
     *
     * @param uri 開きたいURI
     * @param saveLog 保存フラグ (ログを保存する場合: true | ログを保存しない場合: false
     * @return intent
     */
    public Intent createBrowseIntent(Uri uri, boolean saveLog) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Both checks compare the same stored value, so at most one branch can pin a package; when
        // neither does, the intent stays unpinned, the system picks the handler, and the choice is
        // logged as "default".
        if (isYJTopDefault()) {
            intent.setPackage("jp.co.weltalin.android.yjtop");
            if (saveLog) {
                UltTracker.logEventKey(this.context, UltConst.PageType.YAHOO_SEARCH, UltConst.EventName.SEARCH_BY, UltConst.Key.S_SCH_BY, "jp.co.weltalin.android.yjtop");
            }
        } else if (isYBrowserDefault()) {
            intent.setPackage("jp.co.weltalin.android.ybrowser");
            if (saveLog) {
                UltTracker.logEventKey(this.context, UltConst.PageType.YAHOO_SEARCH, UltConst.EventName.SEARCH_BY, UltConst.Key.S_SCH_BY, "jp.co.weltalin.android.ybrowser");
            }
        } else if (saveLog) {
            UltTracker.logEventKey(this.context, UltConst.PageType.YAHOO_SEARCH, UltConst.EventName.SEARCH_BY, UltConst.Key.S_SCH_BY, "default");
        }

        return intent;
    }

    /**
     * This overload always records the choice in UltTracker.
     */
    public Intent createBrowseIntent(Uri uri) {
        return createBrowseIntent(uri, true);
    }

    /**
     * ユーザーのブラウザ情報を初期化する.
     */
    public void resolveDefaultBrowser() {
        // applyDefaultBrowser runs in three cases: nothing is stored; the stored package is no
        // longer installed; or the yjtop package is stored but selectedBrowserByUserKey says the
        // user did not choose it. Any other stored value is kept.
        String selectedBrowser = BrowserPrefs.searchBrowserSettingKey.getValue(context.getApplicationContext());

        if (TextUtils.isEmpty(selectedBrowser)) {
            applyDefaultBrowser();
        } else if ((TextUtils.equals(selectedBrowser, "jp.co.weltalin.android.yjtop") && !SsoLoginUtils.isYahooTopInstalled())
                || (TextUtils.equals(selectedBrowser, "jp.co.weltalin.android.ybrowser") && !FileUtils2.isYBrowserInstalled())) {
            // The value is cleared before re-applying, so if neither package is installed the
            // preference ends up null rather than naming a missing package.
            BrowserPrefs.searchBrowserSettingKey.setValue(context.getApplicationContext(), null);
            applyDefaultBrowser();
        } else if (TextUtils.equals(selectedBrowser, "jp.co.weltalin.android.yjtop") && !BrowserPrefs.selectedBrowserByUserKey.getValue(context).booleanValue()) {
            applyDefaultBrowser();
        }
    }

    public void logHomeScreenEvent(UltConst.EventName event, HashMap<UltConst.Key, String> hashMap) {
        UltTracker.logEvent(this.context, UltConst.PageType.HOMESCREEN, event, hashMap);
    }

    /**
     * 設定情報にデフォルトブラウザパッケージ情報を保存します.
     */
    public void applyDefaultBrowser() {
        //検索ブラウザーの設定.
        if (FileUtils2.isYBrowserInstalled()) {
            // When both packages are installed the ybrowser package wins; when neither is
            // installed nothing is written and the existing value stays.
            BrowserPrefs.searchBrowserSettingKey.setValue(this.context, "jp.co.weltalin.android.ybrowser");
        } else if (SsoLoginUtils.isYahooTopInstalled()) {
            BrowserPrefs.searchBrowserSettingKey.setValue(this.context, "jp.co.weltalin.android.yjtop");
        }
    }

    public boolean isYBrowserDefault() {
        // Returns true only when the stored value matches and the package is installed, so a stale
        // preference never pins an intent.
        return TextUtils.equals(BrowserPrefs.searchBrowserSettingKey.getValue(context.getApplicationContext()), "jp.co.weltalin.android.ybrowser") && FileUtils2.isYBrowserInstalled();
    }

    public boolean isYJTopDefault() {
        return TextUtils.equals(BrowserPrefs.searchBrowserSettingKey.getValue(context.getApplicationContext()), "jp.co.weltalin.android.yjtop") && SsoLoginUtils.isYahooTopInstalled();
    }

    /**
     * ファイルを読み込み、最後の行を返す。読み込めない場合は null。
     */
    public static String readAll(Context context, String fileName) {
        String lastLine = null;
        // Returns null for a null context, an empty file name, or a missing or empty file.
        // Otherwise each line replaces lastLine, so only the final line survives; for example,
        // content "a\nb\n" gives "b".
        if (context != null && !fileName.isEmpty()) {
            FileInputStream stream = null;
            try {
                stream = context.openFileInput(fileName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    lastLine = line;
                }
            } catch (FileNotFoundException e) {
                // ファイルが無い場合はそこまでの結果を返す
            } catch (SecurityException | IOException e) {
                // After an IO or security failure, the last line read before the error is still
                // returned.
                CustomLogUtils.reportException("CustomLogFileManagerImpl.readAll", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return lastLine;
    }

    public static boolean overWriteAll(Context context, String fileName, String data) {
        if (context != null && !fileName.isEmpty() && data != null) {
            FileOutputStream stream = null;
            try {
                // MODE_PRIVATE replaces any existing content. getBytes uses the platform default
                // charset, which on Android is UTF-8, matching how readAll decodes.
                stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                stream.write(data.getBytes());
                return true;
            } catch (IOException e) {
                CustomLogUtils.reportException("CustomLogFileManagerImpl.overWriteAll", e);
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Returns false for a null context, an empty name or null data; close failures are ignored
        // and do not change a true result.
        return false;
    }
}
