/*
 * Bound service that lets other apps save, read and clear single sign-on data kept in
 * AccountStore, through the ISharedDataService binder returned from onBind. Each of the three
 * calls first runs isCallerTrusted, which hashes the signing certificate of the calling uid's
 * first package with SHA-256 and compares the uppercase hex with a fixed value; an untrusted
 * caller gets no effect, or null from getSharedData. getServicePackages lists the installed
 * packages that declare a service for this class's name as action.
 */
package jp.co.weltalin.cybevio.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import account.store.AccountStore;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.cybevio.data.storage.FidoLogList;
import jp.co.weltalin.cybevio.data.util.CryptoUtils;

import app.data.LevelLogger;

import cybevio.prefs.CommonPrefs;

public class SharedDataService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The same binder instance is returned for every bind.
     */
    public ISharedDataService.Stub binder = new ISharedDataService.Stub() {
        @Override
        public void saveSharedData(SharedData sharedData) {
            if (!isCallerTrusted()) {
                return;
            }

            AccountStore accountStore = AccountStore.getInstance();
            Context context = getApplicationContext();
            // Each field is stored only when non-empty, so a SharedData carrying only some fields
            // leaves the stored values of the others in place.
            if (!TextUtils.isEmpty(sharedData.v1SharedIdToken)) {
                accountStore.saveV1SharedIdToken(context, sharedData.v1SharedIdToken);
            }
            if (!TextUtils.isEmpty(sharedData.snonce)) {
                accountStore.saveSnonce(context, sharedData.snonce);
            }
            if (!TextUtils.isEmpty(sharedData.v2SharedIdToken)) {
                String cipherText = sharedData.v2SharedIdToken;
                // The v2 token is encrypted with the store's secret key by
                // CryptoUtils.encryptToBase64, giving base64 of IV followed by ciphertext, and is
                // written straight to preferences while holding the AccountStore lock; the storage
                // object is created on first use.
                synchronized (accountStore) {
                    if (TextUtils.isEmpty(cipherText)) {
                        LevelLogger.logWarn("a", "Failed to save v2SharedIdToken. v2SharedIdToken is null.");
                    } else {
                        // 暗号化してから保存する
                        String encrypted = CryptoUtils.encryptToBase64(cipherText, accountStore.getSecretKey(context));
                        if (accountStore.storage == null) {
                            accountStore.storage = new CommonPrefs(context);
                        }
                        SharedPreferences.Editor editor = accountStore.storage.prefs.edit();
                        editor.putString("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33", encrypted);
                        // apply writes the preference in the background instead of blocking this
                        // binder thread the way commit would.
                        editor.apply();
                    }
                }
            }
            if (!TextUtils.isEmpty(sharedData.fidoLogList)) {
                // The log list arrives as JSON text and is parsed by Gson into a FidoLogList
                // before saving; malformed JSON makes Gson throw.
                accountStore.saveFidoLogList(context, new Gson().fromJson(sharedData.fidoLogList, FidoLogList.class));
            }
        }

        @Override
        public void clearSharedData() {
            if (!isCallerTrusted()) {
                return;
            }

            AccountStore accountStore = AccountStore.getInstance();

            // Only the two token delete calls are made; this method has no delete call for the
            // snonce or the log list.
            accountStore.deleteV1SharedIdToken(getApplicationContext());
            accountStore.deleteV2SharedIdToken(getApplicationContext());
        }

        @Override
        public SharedData getSharedData() {
            if (!isCallerTrusted()) {
                return null;
            }

            AccountStore accountStore = AccountStore.getInstance();
            Context context = getApplicationContext();
            String v1SharedIdToken = accountStore.getV1SharedIdToken(context);
            String snonce = accountStore.getSharedSnonce(context);
            String v2SharedIdToken = accountStore.getV2SharedIdToken(context);
            // A missing log list is sent as an empty string; otherwise its toString form is sent.
            String yidList = accountStore.getFidoLogList(context) == null ? "" : accountStore.getFidoLogList(context).toString();
            // Without an snonce the whole result is null even when tokens are stored, so the
            // client reads the 0 flag.
            if (TextUtils.isEmpty(snonce)) {
                return null;
            }
            return new SharedData(v1SharedIdToken, snonce, v2SharedIdToken, yidList);
        }

        public final boolean isCallerTrusted() {
            // Inside a binder call this is the uid of the calling app.
            int callingUid = Binder.getCallingUid();
            int flags = FLAGS;
            int logLevel = LevelLogger.logger.level;

            String[] packages = getPackageManager().getPackagesForUid(callingUid);
            boolean trusted = false;
            if (packages != null && packages.length != 0) {
                // Only the first package name for the uid is checked.
                String packageName = packages[0];
                int packageLogLevel = LevelLogger.logger.level;
                Context context = getApplicationContext();
                PackageManager packageManager = context.getPackageManager();
                try {
                    // The first signing certificate of that package is hashed; a missing package
                    // ends in the catch below with trusted still false.
                    byte[] signature = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
                    byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(signature);
                    StringBuilder hexadecimal = new StringBuilder();
                    int length = sha256.length;
                    for (int i = 0; i < length; i++) {
                        // "%02X" gives two uppercase hex digits per byte, so the 32-byte digest
                        // becomes 64 characters; a byte of -1 becomes "FF" and 12 becomes "0C".
                        hexadecimal.append(String.format("%02X", sha256[i]));
                    }

                    // 許可されるべきアプリのパッケージ署名（SHA-256）
                    String trustedSignature = "C0D9FE65AE0C2D761DA830418CF3B68F6D23C349D912BCABA9C2B1174D99CF04";
                    // equals is case-sensitive, which is why the digest is formatted in uppercase.
                    trusted = trustedSignature.equals(hexadecimal.toString());
                } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                    // 署名を確認できない場合は許可しない
                }
                return trusted;
            }

            // Reached when the uid has no packages, and the call is refused.
            LevelLogger.logError(TAG, "Failed to get packageName from calling uid.");
            return false;
        }

    };
    private static final String TAG = "SharedDataService";
    public static final int FLAGS = 0;

    /**
     * Packages that host this service, found by its action (the class name). The calling app is
     * included when it declares the service.
     */
    public static List<String> getServicePackages(Context context) {
        List<String> packages = new ArrayList<>();
        // Services are matched by an intent whose action is this class's fully qualified name.
        Intent intent = new Intent(SharedDataService.class.getName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            // A package declaring several matching services is listed once.
            if (info.serviceInfo != null && !packages.contains(info.serviceInfo.packageName)) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        return packages;
    }
}
