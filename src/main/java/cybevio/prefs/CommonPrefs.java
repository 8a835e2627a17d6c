/*
 * Wraps one fixed preferences file that tracks migration state and holds a secret encrypted with
 * CryptoUtils.
 */
package cybevio.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.cybevio.data.util.CryptoUtils;

public class CommonPrefs extends EncryptedPrefs {
    private String keyForLegacyScheme = "74e1834f02e9201d361b251d9106adeb0a14712b943fc323dcd6768d8340dcdd";
    private static String keyForStoredDataKey = "652a729adf0f235c3bd446f03de8c0bf9d98bc22cba56bfbc9460fd96bdc5bc8";
    private static String keyForDataKeyCompat = "87b053b0153f5c0682ced5ffd54f259490b718fd3e3726d4183dab9c54ae6789";

    public CommonPrefs(Context context) {
        prefs = context.getSharedPreferences("CybeVioSecretCommon", Context.MODE_PRIVATE);
    }

    public void clearLegacyKey() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(keyForLegacyScheme);
        editor.apply();
    }

    public boolean isKeystoreMigrated() {
        return prefs.getBoolean("keystore_migrated",false);
    }

    public int getMigrationVersion() {
        // -1 marks an unset version; then the older boolean gives 1 when true and 0 otherwise, so
        // a file with neither key reports 0.
        int v = prefs.getInt("migration_version",-1);
        if (v != -1) return v;
        return prefs.getBoolean("account_migrated",false) ? 1 : 0;
    }

    public synchronized String getStoredSecret() {
        return prefs.getString(keyForStoredDataKey,null);
    }

    public void storeSecret(String secretPlain, byte[] key) {
        SharedPreferences.Editor editor = prefs.edit();
        String e = CryptoUtils.encryptToBase64(secretPlain, key);
        editor.putString(keyForDataKeyCompat, e);
        // Put in the same editor as the secret, so one apply records both and later
        // getMigrationVersion calls return 6.
        editor.putInt("migration_version", 6);
        editor.apply();
    }
}
