/*
 * Runs library initialisation from a ContentProvider's attachInfo, which Android calls as the app
 * process starts, before Application.onCreate. The provider serves no data: its query and write
 * methods return null or 0.
 */
package jp.co.weltalin.android.yas.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

import kotlinx.coroutines.c0_2;

public class YASInitContentProvider extends ContentProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            // getInstance must come first because it creates YasCore.sender, which init is then
            // called on.
            Objects.requireNonNull(YasCore.getInstance());
            YasCore.sender.init(context);
        } catch (Throwable th) {
            c0_2.logError("内部実装の初期化に失敗しました。");
            c0_2.logStackTrace(th);
            ErrorLogger errorLogger = ErrorLogger.getInstance();
            errorLogger.executor.schedule(new ErrorLogSender(errorLogger, "初期化エラー",
                    "内部実装の初期化に失敗しました。", th), 0L);
        }
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
