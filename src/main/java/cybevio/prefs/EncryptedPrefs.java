/*
 * Base for preference wrappers whose subclasses choose the file; every instance method goes
 * through the shared prefs field, so open or a subclass constructor must set it first. Static
 * helpers copy values from one wrapper into another file's editor, and decryptValue pairs a data
 * key with an IV key.
 */
package cybevio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ads.banner.MiscUtils;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.cybevio.data.util.CryptoUtils;

public abstract class EncryptedPrefs {
    public SharedPreferences prefs;

    public static String readString(EncryptedPrefs src, String key, String alt) {
        SharedPreferences p = src.prefs;
        String s = p.getString(key,null);
        // The alternate key is read only when the primary one is absent.
        if (s == null && alt != null) s = p.getString(alt, null);
        return s;
    }

    public static void copyLong(SharedPreferences.Editor dst, EncryptedPrefs src, String key, String alt) {
        SharedPreferences p = src.prefs;
        long l = p.getLong(key, -1);
        // -1 stands for missing, so a stored -1 counts as absent; with neither key set nothing is
        // written.
        if (l == -1) l = p.getLong(alt, -1);
        if (l == -1) return;
        dst.putLong(key, l);
    }

    public static void migrateEncryptedString(SharedPreferences.Editor dst, EncryptedPrefs src, String k1, String k2, String k3, byte[] key) {
        SharedPreferences p = src.prefs;
        String encData = p.getString(k1,null);
        String iv = p.getString(k3, null);
        // k1 holds data, k3 its IV, k2 a fallback; empty k1, k2 "abc" and no IV encrypts "abc" to
        // a fresh IV and data, while a k2 value with an IV is copied unchanged.
        if (TextUtils.isEmpty(encData)) {
            encData = p.getString(k2, null);
            if (!TextUtils.isEmpty(encData) && TextUtils.isEmpty(iv)) {
                CryptoUtils.EncryptedData data = CryptoUtils.encryptToParts(encData, key);
                iv = data.first;
                encData = data.second;
            }
        }
        // Passing null to putString removes that key in the destination.
        dst.putString(k1,encData);
        dst.putString(k3,iv);
    }

    public String decryptValue(String key1, String key2, byte[] key) {
        String data = prefs.getString(key1,null);
        if (TextUtils.isEmpty(data)) return null;
        String iv = prefs.getString(key2,null);
        if (TextUtils.isEmpty(iv)) return null;
        String ret = null;
        try {
            ret = CryptoUtils.decryptString(data, iv, key);
        } catch (BadPaddingException e) {
            // a value that cannot be decrypted is treated as missing
        }
        // Missing data, missing IV, a padding failure and empty plaintext all give null.
        if (TextUtils.isEmpty(ret)) ret=null;
        return ret;
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void open(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getRaw(String key) {
        return prefs.getString(key,null);
    }

    public void putEncrypted(String key, byte[] secret, String out) {
        // The string in key is encrypted with secret and stored under out; a null argument writes
        // nothing.
        if(key==null || secret==null) return;
        String plain = CryptoUtils.encryptToBase64(key, secret);
        MiscUtils.putStringPref(prefs,out,plain);
    }

    public void putRaw(String key, String value) {
        MiscUtils.putStringPref(prefs, key, value);
    }

}
