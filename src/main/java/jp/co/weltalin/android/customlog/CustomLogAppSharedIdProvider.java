/*
 * Serves one row holding a shared ID and its timestamp, both read from YJPvLibrary preferences,
 * only to calling apps whose first APK signer matches this app's own. onCreate registers one path
 * under an authority built from the package name. query verifies the caller's signature first,
 * then matches the URI and fills the row only for that path. Delete, insert, update and getType
 * all throw UnsupportedOperationException.
 */
package jp.co.weltalin.android.customlog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import jp.co.weltalin.customlogpv.YJPvLibrary;

public class CustomLogAppSharedIdProvider extends ContentProvider {
    /**
     * Static, so it outlives a single provider instance; it is filled in onCreate and matches
     * nothing before that.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // URIのMatcher用引用ID
    private static final int ID_APPSHAREDID = 0;
    public static final String CONTENT_PATH = "appsharedid";
    /**
     * Column names of the cursor that query returns, with the ID first and the timestamp second.
     */
    public static final String COLUMN_APP_SHARED_ID = "app_shared_id";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    private void initializeUriMatching() {
        // providerのauthorities
        String authorities = getContext().getPackageName() + ".appsharedidprovider";
        // Only this exact authority and path map to ID_APPSHAREDID; any other URI yields
        // UriMatcher.NO_MATCH.
        uriMatcher.addURI(authorities, CONTENT_PATH, ID_APPSHAREDID);
    }

    public CustomLogAppSharedIdProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        initializeUriMatching();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_APP_SHARED_ID, COLUMN_TIMESTAMP });
        // 署名検証に失敗した場合
        if (!isValidSignature()) {
            // A caller that fails the check gets this exception, while an unknown URI from a valid
            // caller still gets an empty cursor with both columns.
            throw new SecurityException("Accessed another app with invalid signature.");
        }
        switch (uriMatcher.match(uri)) {
            case ID_APPSHAREDID:
                // 共有ID取得
                cursor.addRow(new Object[] {
                        YJPvLibrary.getInstance().getSharedBCookieFromPreferences(getContext()),
                        YJPvLibrary.getInstance().getSharedBCookieTimestampFromPreferences(getContext()) });
                break;
            case UriMatcher.NO_MATCH:
                // 不正なURIの場合
                CustomLogUtils.logDebug("Not found the URI that matches the definition.");
                break;
            // Covers codes other than the two above, none of which are registered here, so it only
            // logs.
            default:
                CustomLogUtils.logDebug("Invalid URI.");
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Compares only index 0 of each signer list, as a character string, so further signers are
     * ignored; any exception during the lookup makes the result false.
     */
    private boolean isValidSignature() {
        PackageManager pm = getContext().getPackageManager();
        try {
            // API 28 and up read signingInfo via GET_SIGNING_CERTIFICATES; older versions use the
            // signatures array via GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo callingPackageInfo = pm.getPackageInfo(getCallingPackage(), PackageManager.GET_SIGNING_CERTIFICATES);
                PackageInfo ownPackageInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (callingPackageInfo != null && ownPackageInfo != null && callingPackageInfo.signingInfo.getApkContentsSigners()[0].toCharsString().equals(ownPackageInfo.signingInfo.getApkContentsSigners()[0].toCharsString())) {
                    return true;
                }
            } else {
                PackageInfo callingPackageInfo = pm.getPackageInfo(getCallingPackage(), PackageManager.GET_SIGNATURES);
                PackageInfo ownPackageInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
                if (callingPackageInfo != null && ownPackageInfo != null && callingPackageInfo.signatures[0].toCharsString().equals(ownPackageInfo.signatures[0].toCharsString())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
