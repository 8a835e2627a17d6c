/*
 * Keeps an app's login state in SharedPreferences through one shared instance: encrypted access,
 * refresh and id tokens per account, the current login yid, the yid-to-account-key map, the FIDO
 * log list, shared id tokens and the snonce. Almost every value is encrypted with a secret key
 * that getSecretKey loads from CommonPrefs, unwrapping it with SecureCipher when keystore_migrated
 * is set. When no key is stored, or a wrapped key cannot be unwrapped, it generates a new one, and
 * either way caches it in the secretKey field. Per-account data lives in an AccountPrefs file
 * named by a random account key, which getSavedAccountKey looks up in the stored map or creates.
 * migrate must run before normal use so that older layouts reach version 6, each step reading the
 * migration_version the previous one wrote.
 */
package account.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import crypto.SecureCipher;
import crypto.SecureCipherProvider;

import app.oidc.IdToken;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.cybevio.data.storage.AccountKeyMap;
import jp.co.weltalin.cybevio.data.storage.FidoLogList;
import jp.co.weltalin.cybevio.data.util.CryptoUtils;
import jp.co.weltalin.cybevio.security.keystore.CybeVioSecureException;

import app.effect.FileUtils2;
import app.data.LevelLogger;
import ads.banner.MiscUtils;
import cybevio.prefs.AccountPrefs;
import cybevio.prefs.CommonPrefs;
import cybevio.prefs.EncryptedPrefs;
import token.TokenResult;
import app.util3.CommonUtils2;

/**
 * Stores tokens, login yids and the secret key in SharedPreferences and migrates older storage layouts.
 */
public final class AccountStore {
    /**
     * Set on the first getInstance call and never replaced afterwards; all other state hangs off
     * this one object.
     */
    public static AccountStore instance;
    /**
     * Shared CommonPrefs for the common (non-account) entries. Nearly every method that receives a
     * Context creates it on first use, so callers need no separate init call.
     */
    public CommonPrefs storage;
    /**
     * Cached secret key. It stays null until getSecretKey or migrateFrom0To1 sets it, and once set
     * getSecretKey returns it without reading preferences again.
     */
    public byte[] secretKey = null;

    /**
     * Synchronized on the class, so two threads racing on the first call still see a single
     * instance.
     */
    public static synchronized AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    //getter関数
    public synchronized String getSharedSnonce(Context context) {
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage = commonPrefs;
        // Unlike the token getters, this value is not decrypted, because saveSnonce stores it in
        // plain text; the result is null when nothing was saved.
        return storage.prefs.getString("shared_snonce", null);
    }

    /**
     * Reads the v1 shared id token that saveV1SharedIdToken or migrateFrom1To2 stored as one
     * embedded-IV ciphertext, and decrypts it with the current secret key.
     */
    public synchronized String getV1SharedIdToken(Context context) {
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage = commonPrefs;
        String str = storage.prefs.getString("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62", null);
        // Returning before getSecretKey means a read with nothing stored never forces a key to be
        // loaded or generated.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] secretKey = getSecretKey(context);
        try {
            Object obj = CryptoUtils.decryptWithEmbeddedIv(str, secretKey);
            return (String) obj;
        } catch (BadPaddingException badPaddingException) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load v1SharedIdToken. Secret key is invalid.");
            // A padding failure means the ciphertext was made with a different key, for example
            // one replaced by getSecretKey. The entry can never be read again, so it is removed
            // and later calls return null at once.
            deleteV1SharedIdToken(context);
            return null;
        }
    }

    /**
     * Same read-decrypt-or-delete pattern as getV1SharedIdToken, applied to the v2 shared id token
     * entry.
     */
    public synchronized String getV2SharedIdToken(Context context) {
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage = commonPrefs;
        String empty = storage.prefs.getString("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33", null);
        if (TextUtils.isEmpty(empty)) {
            return null;
        }
        byte[] secretKey = getSecretKey(context);
        try {
            Object obj = CryptoUtils.decryptWithEmbeddedIv(empty, secretKey);
            return (String) obj;
        } catch (BadPaddingException unused) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load v2SharedIdToken. Secret key is invalid.");
            deleteV2SharedIdToken(context);
            return null;
        }
    }

    // Runs every pending migration step up to version 6
    public synchronized void migrate(Context context) {
        // Runs the upgrade steps as a chain of plain if blocks rather than else-if, so one call
        // can pass through several steps. For example, a stored version of 2 runs 2→3, 3→4, 4→5
        // and 5→6 in turn.
        CommonPrefs commonPrefs;
        CommonPrefs commonPrefs2 = this.storage;
        if (commonPrefs2 == null) {
            commonPrefs2 = new CommonPrefs(context);
        }
        this.storage = commonPrefs2;
        commonPrefs = this.storage;

        // The starting version decides the first step that runs; each step writes its own new
        // version before returning.
        int migrationVersion = commonPrefs.getMigrationVersion();

        // Already current: nothing runs and nothing is logged.
        if (migrationVersion == 6) {
            return;
        }

        LevelLogger.logInfo(AccountStore.TAG, "Migration version : " + migrationVersion);
        String logStr = null;

        if (migrationVersion == 0) {
            migrateFrom0To1(context);
            // The version is read again rather than incremented, because a step may jump ahead.
            // migrateFrom0To1 writes 6 directly when it finds no secret key, and then every later
            // if block is skipped.
            migrationVersion = commonPrefs.getMigrationVersion();
            logStr = "Data migration completed from 0 to 1";
            LevelLogger.logInfo(AccountStore.TAG, logStr);
        }
        if (migrationVersion == 1) {
            migrateFrom1To2(context);
            migrationVersion = commonPrefs.getMigrationVersion();
            logStr = "Data migration completed from 1 to 2";
            LevelLogger.logInfo(AccountStore.TAG, logStr);
        }
        if (migrationVersion == 2) {
            migrateFrom2To3(context);
            migrationVersion = commonPrefs.getMigrationVersion();
            logStr = "Data migration completed from 2 to 3";
            LevelLogger.logInfo(AccountStore.TAG, logStr);
        }
        if (migrationVersion == 3) {
            migrateFrom3To4(context);
            migrationVersion = commonPrefs.getMigrationVersion();
            logStr = "Data migration completed from 3 to 4";
            LevelLogger.logInfo(AccountStore.TAG, logStr);
        }
        if (migrationVersion == 4) {
            migrateFrom4To5(context);
            migrationVersion = commonPrefs.getMigrationVersion();
            logStr = "Data migration completed from 4 to 5";
            LevelLogger.logInfo(AccountStore.TAG, logStr);
        }
        if (migrationVersion == 5) {
            migrateFrom5To6(context);
            migrationVersion = commonPrefs.getMigrationVersion();
            logStr = "Data migration completed from 5 to 6";
            LevelLogger.logInfo(AccountStore.TAG, logStr);
        }
        // The completion line is logged only when the chain actually reaches version 6 in this
        // call.
        if (migrationVersion == 6) {
            LevelLogger.logInfo(AccountStore.TAG, "DataStorage migration completed!!");
        }
    }

    // migrateFrom 0 to 1
    public final void migrateFrom0To1(Context context) {

        // Moves the oldest layout. It recovers the secret key from the "default_yid" account file,
        // copies that account's entries into a file named by its lowercase yid, and re-encrypts
        // the cookie and yid into common preferences. It then stores the key in common preferences
        // and copies the shared id token and snonce across. With no recoverable key there is
        // nothing to decrypt, so it marks version 6 and the remaining steps are skipped.
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        this.storage = commonPrefs;
        commonPrefs = this.storage;
        String str;
        AccountPrefs accountPrefs2 = new AccountPrefs(context, "default_yid");
        String secretKeyResult = accountPrefs2.prefs.getString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", null);
        byte[] secretKey = null;
        if (!TextUtils.isEmpty(secretKeyResult)) {
            // The keystore_migrated flag tells which stored format the key has: an inverted Base64
            // string, or a SecureCipher-wrapped blob in Base64.
            if (!commonPrefs.isKeystoreMigrated()) {
                secretKey = CryptoUtils.decodeInverted(secretKeyResult);
            } else {
                SecureCipher secureCipher = SecureCipherProvider.create(context);
                try {
                    Charset charset = CryptoUtils.UTF8;
                    secretKey = secureCipher.decrypt(Base64.decode(secretKeyResult.getBytes(), 0));
                } catch (CybeVioSecureException e2) {
                    // When unwrapping fails, the six common entries removed below are the same
                    // keys this method writes later (shared id token pair and both yid pairs).
                    // secretKey stays null, so control falls into the version-6 branch.
                    LevelLogger.logError(AccountStore.COMMON_PREFS_TAG, "Failed to decrypt the SecretKey.");
                    SharedPreferences.Editor editor = commonPrefs.prefs.edit();
                    editor.remove("4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f");
                    editor.remove("36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994");
                    editor.remove("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5");
                    editor.remove("f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634");
                    editor.remove("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0");
                    editor.remove("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06");
                    editor.apply();
                }
            }
        } else {
            // Fallback for the plainest layout: the key stored Base64-encoded under "secret_key"
            // in the default account file.
            String secretKey2 = accountPrefs2.prefs.getString("secret_key", null);
            if (!TextUtils.isEmpty(secretKey2)) {
                secretKey = Base64.decode(secretKey2, 0);
            }
        }
        String decryptedYid = null;
        // No key means none of the old encrypted data can be read, so migration is declared
        // finished by jumping straight to version 6.
        if (secretKey == null) {
            SharedPreferences.Editor editor = commonPrefs.prefs.edit();
            editor.putBoolean("account_migrated", true);
            editor.apply();
            SharedPreferences.Editor editor2 = commonPrefs.prefs.edit();
            editor2.putInt("migration_version", 6);
            editor2.apply();
        } else {
            // Caching the recovered key here matters for the following steps. Their getSecretKey
            // calls in the same process return this key instead of reading storage, which may not
            // yet hold it in the current format.
            this.secretKey = secretKey;
            // EncryptedPrefs.readString is given a hashed key and a plain name for each entry read
            // from the old file.
            String encryptedYid = EncryptedPrefs.readString(accountPrefs2, "f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", "user_id");
            if (!TextUtils.isEmpty(encryptedYid)) {
                // The user id is decrypted with the value read from the iv_id_token entry.
                String ivYir = EncryptedPrefs.readString(accountPrefs2, "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", "iv_id_token");
                try {
                    str = CryptoUtils.decryptString(encryptedYid, ivYir, secretKey);
                } catch (BadPaddingException e3) {
                    // An undecryptable user id leaves decryptedYid null, which skips the
                    // per-account copy below, but the key and shared values are still stored.
                    str = null;
                }
                decryptedYid = str;
            }
            if (!TextUtils.isEmpty(decryptedYid)) {
                // The lowercase yid names the new account file; migrateFrom1To2 lowercases the yid
                // the same way to reopen it.
                String lowerCaseYid = decryptedYid.toLowerCase();
                AccountPrefs accountPrefs3 = new AccountPrefs(context, lowerCaseYid);
                SharedPreferences.Editor accountEditor = accountPrefs3.prefs.edit();
                String str2 = EncryptedPrefs.readString(accountPrefs2, "4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653", "iv_access_token");
                // Most values are copied as ciphertext without decrypting, because the same secret
                // key keeps encrypting them. Only migrateEncryptedString is handed the key.
                accountEditor.putString("4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653", str2);

                str2 = EncryptedPrefs.readString(accountPrefs2, "460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21", "iv_refresh_token");
                accountEditor.putString("460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21", str2);

                str2 = EncryptedPrefs.readString(accountPrefs2, "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", "iv_id_token");
                accountEditor.putString("e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", str2);

                EncryptedPrefs.migrateEncryptedString(accountEditor, accountPrefs2, "f85fec9e150311ad8316ccfe1c9d375219c3c03e8b16c7e81afaf99ecaeec527",
                        "id_token_string", "775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3", secretKey);
                EncryptedPrefs.migrateEncryptedString(accountEditor, accountPrefs2, "9af17d2ed3cda6380e134c1b097ef7b2cf7f034c021f8e20259049cf046b6c71",
                        "user_info_json", "47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9", secretKey);

                str2 = EncryptedPrefs.readString(accountPrefs2, "4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4", "access_token");
                accountEditor.putString("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4", str2);

                str2 = EncryptedPrefs.readString(accountPrefs2, "6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f", "refresh_token");
                accountEditor.putString("6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f", str2);

                EncryptedPrefs.copyLong(accountEditor, accountPrefs2, "bd6ac3e0466617f17c2f166c93f687b9ca733f0fa788b7292c73c016dfc44d33", "access_token_exp");

                str2 = EncryptedPrefs.readString(accountPrefs2, "f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06", "iss");
                accountEditor.putString("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06", str2);

                str2 = EncryptedPrefs.readString(accountPrefs2, "4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654", "aud");
                accountEditor.putString("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654", str2);

                str2 = EncryptedPrefs.readString(accountPrefs2, "f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", "user_id");
                accountEditor.putString("f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", str2);

                EncryptedPrefs.copyLong(accountEditor, accountPrefs2, "dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07", "exp");

                EncryptedPrefs.copyLong(accountEditor, accountPrefs2, "3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae", "iat");

                str2 = EncryptedPrefs.readString(accountPrefs2, "nonce", null);
                accountEditor.putString("nonce", str2);

                // The cookie from CommonUtils2 is encrypted fresh, with its two parts stored under
                // separate keys. migrateFrom1To2 later merges that pair into one entry, and
                // migrateFrom4To5 removes it.
                str2 = CommonUtils2.getYahooCookie(context);
                if (!TextUtils.isEmpty(str2)) {
                    CryptoUtils.EncryptedData dataPair = CryptoUtils.encryptToParts(str2, secretKey);
                    accountEditor.putString("a823c02f8ae390d0083aa8687e8f1588d7a61dd59e52d18eccd26ff5cee42b4a", dataPair.first);
                    accountEditor.putString("d7ea98732e254f78198222d0ad92b1f7d48c7a57f0e8a46207f43a9aaa96f6f7", dataPair.second);
                }

                accountEditor.apply();

                // The yid is encrypted once and the same two parts are written under two key
                // pairs. migrateFrom1To2 turns one pair into the login yid and the other into the
                // yid list, so with a single yid "abc" both end up holding "abc".
                CryptoUtils.EncryptedData dataPairYid = CryptoUtils.encryptToParts(decryptedYid, secretKey);
                String encData = dataPairYid.second;
                String ivData = dataPairYid.first;

                MiscUtils.putStringPref(commonPrefs.prefs, "6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5", encData);
                MiscUtils.putStringPref(commonPrefs.prefs, "f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634", ivData);

                MiscUtils.putStringPref(commonPrefs.prefs, "c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0", encData);
                MiscUtils.putStringPref(commonPrefs.prefs, "94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06", ivData);
            }
            SharedPreferences.Editor editor = commonPrefs.prefs.edit();
            // The key is written in the format that matches keystore_migrated, so getSecretKey can
            // read it back the same way.
            if (commonPrefs.isKeystoreMigrated()) {
                SecureCipher secureCipher2 = SecureCipherProvider.create(context);
                try {
                    editor.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", CryptoUtils.hashToBase64(secretKey, secureCipher2));
                } catch (CybeVioSecureException ignored) {
                }
            } else {
                editor.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", CryptoUtils.invertToBase64(secretKey));
            }

            EncryptedPrefs.migrateEncryptedString(editor, accountPrefs2, "4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f", "shared_id_token",
                    "36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994", secretKey);
            String shareSNonce = EncryptedPrefs.readString(accountPrefs2, "shared_snonce", null);
            editor.putString("shared_snonce", shareSNonce);
            editor.putBoolean("account_migrated", true);
            // Version 1 and account_migrated are set in the same apply as the key and shared
            // values; migrateFrom2To3 later removes account_migrated.
            editor.putInt("migration_version", 1);

            editor.apply();
        }
    }

    // migrateFrom 1 to 2
    public final void migrateFrom1To2(Context context) {

        // The variable is typed as EncryptedPrefs and holds a CommonPrefs, so CommonPrefs is a
        // subtype and decryptValue and putEncrypted come from EncryptedPrefs. This step replaces
        // each (ciphertext, IV) pair with a single embedded-IV value under a new key, first per
        // account and then for three common entries.
        EncryptedPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        this.storage = (CommonPrefs) commonPrefs;
        commonPrefs = this.storage;
        // When migrateFrom0To1 ran in this process, this returns the key it cached rather than
        // reading storage.
        byte[] secretKey = getSecretKey(context);
        String str = commonPrefs.prefs.getString("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0", null);
        List<String> yidList = null;
        if (!TextUtils.isEmpty(str)) {
            String str2 = commonPrefs.prefs.getString("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06", null);
            if (!TextUtils.isEmpty(str2)) {
                try {
                    String yid = CryptoUtils.decryptString(str, str2, secretKey);
                    if (!TextUtils.isEmpty(yid)) {
                        // At this version the list is a comma-separated string, so "A,B" becomes
                        // [A, B].
                        String[] split = yid.split(",");
                        ArrayList<String> arrayList = new ArrayList<>(split.length);
                        Collections.addAll(arrayList, split);
                        yidList = arrayList;
                    }
                } catch (BadPaddingException seven) {
                }
            }
        }

        if (yidList != null) {
            for (String yid : yidList) {
                String lowerCase = yid.toLowerCase();
                // Lowercased to reopen the file that migrateFrom0To1 created under the lowercase
                // yid.
                EncryptedPrefs yidPrefs = new AccountPrefs(context, lowerCase);
                SharedPreferences.Editor editor = yidPrefs.prefs.edit();
                // All six values are decrypted before any old entry is removed, since the removals
                // below drop the ciphertexts and IVs that decryptValue needs.
                String encAiValue = yidPrefs.decryptValue("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4", "4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653", secretKey);
                String encRtValue = yidPrefs.decryptValue("6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f", "460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21", secretKey);
                String encIdTokenValue = yidPrefs.decryptValue("f85fec9e150311ad8316ccfe1c9d375219c3c03e8b16c7e81afaf99ecaeec527", "775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3", secretKey);
                String encUserIdValue = yidPrefs.decryptValue("f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841", "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", secretKey);
                String encUserInfoValue = yidPrefs.decryptValue("9af17d2ed3cda6380e134c1b097ef7b2cf7f034c021f8e20259049cf046b6c71", "47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9", secretKey);
                String encCDataValue = yidPrefs.decryptValue("d7ea98732e254f78198222d0ad92b1f7d48c7a57f0e8a46207f43a9aaa96f6f7", "a823c02f8ae390d0083aa8687e8f1588d7a61dd59e52d18eccd26ff5cee42b4a", secretKey);

                //encription save
                yidPrefs.putEncrypted(encAiValue, secretKey, "60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771");
                yidPrefs.putEncrypted(encRtValue, secretKey, "9d94f08cda304f433b319faff2d3b05608dcf0f208a70107c6c3ca4c8eca4b3b");
                yidPrefs.putEncrypted(encIdTokenValue, secretKey, "e0d6155a8a711dd59abbff34efe3d1a7bd387240af5d1c99b3ff47c7f22dd1a0");
                yidPrefs.putEncrypted(encUserIdValue, secretKey, "d0ff38a5a108b12391a2d8204e743588ead575783542d2e561b39e25ac154e46");
                yidPrefs.putEncrypted(encUserInfoValue, secretKey, "f71be584c3a235564a702e9653974105cfa19f31036ae15f578a752d60b8ce58");
                yidPrefs.putEncrypted(encCDataValue, secretKey, "a66675c5c30cf16210461afc87dc495c3279ba81cf491256dfd30e104201603c");

                // The old pair entries are removed only after the new single-value entries were
                // written through putEncrypted; the removals commit together at the apply below.
                editor.remove("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4");
                editor.remove("4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653");
                editor.remove("6c824634371a742476e06ef6565a7eb1dda8b2ee1aa7420029295215a3242c2f");
                editor.remove("460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21");
                editor.remove("f85fec9e150311ad8316ccfe1c9d375219c3c03e8b16c7e81afaf99ecaeec527");
                editor.remove("775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3");
                editor.remove("f892c283def3e74235e163ec4fee54de34a0d5e3d7eb87b42189f413a0be6841");
                editor.remove("e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6");
                editor.remove("9af17d2ed3cda6380e134c1b097ef7b2cf7f034c021f8e20259049cf046b6c71");
                editor.remove("47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9");
                editor.remove("d7ea98732e254f78198222d0ad92b1f7d48c7a57f0e8a46207f43a9aaa96f6f7");
                editor.remove("a823c02f8ae390d0083aa8687e8f1588d7a61dd59e52d18eccd26ff5cee42b4a");

                editor.apply();
            }
        }

        // The same pair-to-single conversion for common entries. The targets are the v1 shared id
        // token read by getV1SharedIdToken, the login yid read by getLoginYid, and the yid list
        // read by loadYidList.
        SharedPreferences.Editor sharedEditor = commonPrefs.prefs.edit();
        String str10 = commonPrefs.decryptValue("4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f",
                "36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994", secretKey);
        String str11 = commonPrefs.decryptValue("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5",
                "f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634", secretKey);
        String str12 = commonPrefs.decryptValue("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0",
                "94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06", secretKey);
        commonPrefs.putEncrypted(str10, secretKey, "ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62");
        commonPrefs.putEncrypted(str11, secretKey, "74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264");
        commonPrefs.putEncrypted(str12, secretKey, "87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0");
        sharedEditor.remove("4e279306f317aebcbd9e7ef4c0517fdc8351bcef83c72d231359659b27fe694f");
        sharedEditor.remove("36e5da2b5b98c11ba1af94dcdefc8b2e880fe78601db70a06e1fff707dd12994");
        sharedEditor.remove("6f8e359e398825da9e54e7e9983fabaf64a83d267830eafb9e40caca2e5294f5");
        sharedEditor.remove("f4363803731b4bb020f581577cd25c25dc1ab64601e5b39c58d865be40179634");
        sharedEditor.remove("c9b2050e4e5879f1cfaa814c0a1669e8ad1d69f78217a8c29f650df93857ecb0");
        sharedEditor.remove("94562287290f7f35ae72a9c5226bd55c8a7050f25ca4ded0674572e9f4aa8a06");
        // Written with the removals in one apply, so the version and the removal of the old pairs
        // are saved together.
        sharedEditor.putInt("migration_version", 2);
        sharedEditor.apply();

    }

    // migrateFrom 2 to 3
    public final void migrateFrom2To3(Context context) {
        // Drops per-account entries no longer needed after step 2, using the comma list that
        // migrateFrom1To2 re-encrypted, and removes the account_migrated flag.
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        this.storage = commonPrefs;
        commonPrefs = this.storage;
        byte[] secretKey = getSecretKey(context);
        // loadYidListFromStore decrypts the list entry and splits it on commas; a missing or
        // undecryptable list gives null and skips the loop.
        List<String> yidList = loadYidListFromStore(commonPrefs, secretKey);

        if (yidList != null) {
            // remove the nonce, iss, aud, exp and iat entries of each account
            for (String yid : yidList) {
                AccountPrefs prefs = new AccountPrefs(context, yid);
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.remove("nonce");
                // Besides the entries the comment above names, this key is where migrateFrom1To2
                // stored the re-encrypted user id, so that value is dropped as well.
                editor.remove("d0ff38a5a108b12391a2d8204e743588ead575783542d2e561b39e25ac154e46");
                editor.remove("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06");
                editor.remove("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654");
                editor.remove("dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07");
                editor.remove("3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae");
                editor.apply();
            }
        }

        // edit version
        SharedPreferences.Editor editor = commonPrefs.prefs.edit();
        editor.remove("account_migrated");
        editor.putInt("migration_version", 3);
        editor.apply();
    }

    // migrateFrom 3 to 4
    public final void migrateFrom3To4(Context context) {

        // Discards an account whose id token is missing: its file is cleared and its yid removed
        // from the login list. If that yid is the current login, the common legacy key is also
        // cleared. Afterwards the step writes version 4 and empties the old "default_yid" file.
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        this.storage = commonPrefs;
        commonPrefs = this.storage;

        byte[] secretKey = getSecretKey(context);
        List<String> yidList = loadYidListFromStore(commonPrefs, secretKey);

        String discardYid = null;
        if (yidList != null) {
            for (String yid : yidList) {
                AccountPrefs accountPrefs = new AccountPrefs(context, yid);
                // Accounts that still hold an id token are kept and the loop moves on.
                if (!TextUtils.isEmpty(accountPrefs.getRaw(accountPrefs.ivIdTokenKeyName))) {
                    continue;
                }
                if (TextUtils.isEmpty(accountPrefs.getRaw(accountPrefs.ivIdTokenKeyName))) {
                    accountPrefs.prefs.edit().clear().apply();
                }
                discardYid = yid;
                // The break stops at the first such account, so at most one account is discarded
                // per run of this step.
                break;
            }
        }

        if (!TextUtils.isEmpty(discardYid)) {
            // This method is not declared synchronized; the block takes the same instance lock
            // that migrate already holds, and the lock is reentrant.
            synchronized (this) {
                if(TextUtils.isEmpty(discardYid)) {
                    LevelLogger.logWarn(AccountStore.TAG, "Failed to delete login yid. YID is empty.");
                } else {
                    List<String> loginYidList = this.getLoginYidList(context);
                    // The matched entry replaces discardYid so that the comparison with the login
                    // yid below uses the stored spelling.
                    String deleteYid = FileUtils2.findMatching(loginYidList, discardYid);
                    if(deleteYid != null) {
                        loginYidList.remove(deleteYid);
                        // saveYidList writes the shortened list back as an encrypted comma-joined
                        // string.
                        saveYidList(context, loginYidList);
                        discardYid = deleteYid;
                    }
                    String loginYid = this.getLoginYid(context);
                    if(discardYid.equalsIgnoreCase(loginYid)) {
                        CommonPrefs commonPrefs2 = this.storage;
                        if(commonPrefs2 == null) {
                            this.storage = new CommonPrefs(context);
                        }
                        commonPrefs2 = this.storage;
                        commonPrefs2.clearLegacyKey();
                    }
                }
            }
        }

        // The version is saved before the default file is emptied; the two edits go to different
        // preference files.
        SharedPreferences.Editor classEditor = commonPrefs.prefs.edit();
        classEditor.putInt("migration_version", 4);
        classEditor.apply();
        AccountPrefs classPrefs = new AccountPrefs(context, "default_yid");
        SharedPreferences.Editor classPrefsEditor = classPrefs.prefs.edit();
        // Every key reported by getAll is removed through one editor and committed with a single
        // apply, which leaves the file empty.
        Map<String, ?> defaultMap = classPrefs.prefs.getAll();

        for(String key : defaultMap.keySet()) {
            classPrefsEditor.remove(key);
        }

        classPrefsEditor.apply();
    }

    public final void migrateFrom4To5(Context context) {
        // Removes from every account file the cookie entry that migrateFrom1To2 wrote, then writes
        // version 5.
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }

        this.storage = commonPrefs;

        // load yid list
        byte[] secretKey = getSecretKey(context);
        // Uses the comma form of the list; when the list is missing or cannot be decrypted, the
        // loop is skipped and only the version is written.
        List<String> yidList = loadYidListFromStore(commonPrefs, secretKey);
        SharedPreferences.Editor editor;

        if (yidList != null) {
            for (String yid : yidList) {
                AccountPrefs prefs = new AccountPrefs(context, yid);
                editor = prefs.prefs.edit();
                editor.remove("a66675c5c30cf16210461afc87dc495c3279ba81cf491256dfd30e104201603c");
                editor.apply();
            }
        }
        commonPrefs = this.storage;
        SharedPreferences.Editor classEditor = commonPrefs.prefs.edit();
        classEditor.putInt("migration_version", 5);
        classEditor.apply();
    }

    public final void migrateFrom5To6(Context context) {

        // Moves account files from yid names to random account keys. It builds an AccountKeyMap
        // from yid to UUID, copies each account's token entries into an AccountPrefs(context,
        // uuid, 2) file, and stores the map text via storeSecret. Finally it deletes the old
        // per-yid files. If the stored list already parses as a non-empty map, it is only stored
        // again and the method returns.
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }

        this.storage = (CommonPrefs) commonPrefs;
        commonPrefs = this.storage;
        byte[] byteArray = getSecretKey(context);
        // The same stored entry is read twice: once split on commas for the loop, and once as raw
        // text to check whether it already parses as a map.
        List<String> yidList = loadYidListFromStore(commonPrefs, byteArray);
        String yidStr = loadYidList(commonPrefs, byteArray);
        AccountKeyMap accountKeyMapper2 = new AccountKeyMap();

        if ((yidStr != null) && (yidStr.length() > 0)) {
            accountKeyMapper2.setAccountMap(yidStr);
            // A non-empty parse means the entry is already in map form, so nothing is copied and
            // the old files are left alone.
            if (accountKeyMapper2.size() > 0) {
                commonPrefs.storeSecret(accountKeyMapper2.toString(), byteArray);
                return;
            }
            // Cleared so that nothing from a partial parse is carried into the map rebuilt below.
            accountKeyMapper2.clear();
        }

        String uuid;
        if (yidList != null) {
            // give each yid a new random account key and copy its data there
            for (String yid : yidList) {

                synchronized (this) {
                    uuid = UUID.randomUUID().toString();
                }

                // Each yid gets a fresh random UUID, and that UUID becomes the name of its new
                // account file.
                accountKeyMapper2.setYidAccountKey(yid, uuid);
                EncryptedPrefs  originPrefs = new AccountPrefs(context, yid);
                // The three-argument constructor with 2 is the form every later method uses to
                // open an account file.
                AccountPrefs accountPrefs2 = new AccountPrefs(context, uuid,2);
                SharedPreferences.Editor editor = accountPrefs2.prefs.edit();

                //Access_Token_Exp
                long accessTokenExp = originPrefs.prefs.getLong("bd6ac3e0466617f17c2f166c93f687b9ca733f0fa788b7292c73c016dfc44d33", -1L);
                if(accessTokenExp != -1L) {
                    editor.putLong(accountPrefs2.accessTokenExpKeyName, accessTokenExp);
                }
                // AccessToken
                String savedAccessToken = originPrefs.prefs.getString("60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771", null);
                if(!TextUtils.isEmpty(savedAccessToken)) {
                    editor.putString(accountPrefs2.ivAccessTokenKeyName, savedAccessToken);
                }
                // RefreshToken
                String refreshToken = originPrefs.prefs.getString("9d94f08cda304f433b319faff2d3b05608dcf0f208a70107c6c3ca4c8eca4b3b", null);
                if(!TextUtils.isEmpty(refreshToken)) {
                    editor.putString(accountPrefs2.ivRefreshTokenKeyName, refreshToken);
                }
                // idToken
                String idToken = originPrefs.prefs.getString("e0d6155a8a711dd59abbff34efe3d1a7bd387240af5d1c99b3ff47c7f22dd1a0" ,null);
                if(!TextUtils.isEmpty(idToken)) {
                    editor.putString(accountPrefs2.ivIdTokenKeyName, idToken);
                }


                // UserInfo
                String userInfo = originPrefs.prefs.getString("f71be584c3a235564a702e9653974105cfa19f31036ae15f578a752d60b8ce58", null);
                if(!TextUtils.isEmpty(userInfo)) {
                    editor.putString(accountPrefs2.ivUserIdKeyName, userInfo);
                }

                editor.apply();
            }
        }

        // Reached only when the stored list did not parse as a non-empty map. The rebuilt map is
        // stored through storeSecret, and it is empty when there were no yids.
        commonPrefs.storeSecret(accountKeyMapper2.toString(), byteArray);
        if (yidList != null) {
            // delete the old per-yid preference files
            Iterator<String> yidItr = yidList.iterator();
            // The old files are deleted only after all copies have been applied and the map
            // stored.
            while (yidItr.hasNext()) {
                String yid = yidItr.next();
                // The old files are removed by name, "CybeVioSecret4" plus the lowercased yid.
                // Context.deleteSharedPreferences needs API level 24.
                String str2 = "YConnectSecret4" + yid.toLowerCase();
                context.deleteSharedPreferences(str2);
            }
        }
    }

    // save Access Token
    public synchronized void saveAccessToken(Context context, String yid, TokenResult tokenResult) {
        // check for invalid yidToken
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save AccessToken. YID is empty.");
            return;
        }
        if (tokenResult == null) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save AccessToken. token is null.");
            return;
        }
        // getSavedAccountKey creates and saves a new account key for an unseen yid, which can
        // evict the previously stored account.
        String accountUUid = getSavedAccountKey(context, yid);
        AccountPrefs accountPrefs2 = new AccountPrefs(context, accountUUid, 2);
        byte[] byteArray = getSecretKey(context);

        // Each token is encrypted with its IV embedded in one Base64 string, the form
        // getAccessTokenForYid decrypts.
        String saveEncryptedToken = CryptoUtils.encryptToBase64(tokenResult.accessToken, byteArray);
        String refreshToken = tokenResult.refreshToken;
        long expiration = tokenResult.expiration;
        String encryptedRefreshToken = null;
        if (!TextUtils.isEmpty(refreshToken)) {
            encryptedRefreshToken = CryptoUtils.encryptToBase64(refreshToken, byteArray);
        }

        SharedPreferences.Editor editor = accountPrefs2.prefs.edit();
        editor.putString(accountPrefs2.ivAccessTokenKeyName, saveEncryptedToken);
        // The expiry is saved as a long; getAccessTokenForYid treats -1 as absent and then returns
        // no token at all.
        editor.putLong(accountPrefs2.accessTokenExpKeyName, expiration);
        // The refresh token is written only when present, so a response without one keeps the
        // refresh token saved earlier.
        if (!TextUtils.isEmpty(encryptedRefreshToken)) {
            editor.putString(accountPrefs2.ivRefreshTokenKeyName, encryptedRefreshToken);
        }
        editor.apply();
    }

    // save FidoLogList
    public synchronized void saveFidoLogList(Context context, FidoLogList fidoLogList) {
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage =  commonPrefs;
        commonPrefs = this.storage;
        // Stored as plain text; getFidoLogList parses it with Gson into FidoLogList, so this
        // string must be JSON that Gson can map back.
        String fidoString = fidoLogList.toString();

        SharedPreferences.Editor editor = commonPrefs.prefs.edit();
        editor.putString("fido_log_list_key", fidoString);
        editor.apply();
    }

    // saveIdTokenString
    public synchronized void saveIdTokenString(Context context, String yid, String idTokenString) {
        // hasCheck
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save IdTokenString. YID is empty.");
            return;
        }
        if (TextUtils.isEmpty(idTokenString)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save idTokenString. idTokenString is null.");
            return;
        }
        // get UUid for accountPref2
        String accountUUID = getSavedAccountKey(context, yid);
        AccountPrefs accountPrefs2 = new AccountPrefs(context, accountUUID, 2);

        // The token is encrypted here and stored with putRaw, so getIdTokenStringForYid reads it
        // back raw and decrypts it.
        String encodeTokenStr= CryptoUtils.encryptToBase64(idTokenString, getSecretKey(context));
        accountPrefs2.putRaw(accountPrefs2.ivIdTokenKeyName, encodeTokenStr);
    }

    // saveLoginYid
    public synchronized void saveLoginYid(Context context, String login_yid) {
        if (TextUtils.isEmpty(login_yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save login YID. YID is empty.");
            return;
        }

        //this settings
        if (this.storage == null) {
            storage = new CommonPrefs(context);
        }
        EncryptedPrefs encPrefs = storage;
        // Encrypted with embedded IV under the same entry getLoginYid reads; migrateFrom1To2 also
        // writes it.
        String encYid = CryptoUtils.encryptToBase64(login_yid,getSecretKey(context));
        SharedPreferences.Editor editor = encPrefs.prefs.edit();
        editor.putString("74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264", encYid);
        editor.apply();
    }

    /**
     * Stores the given text encrypted as the yid list entry. After version 6 that text is the
     * AccountKeyMap form, which getSavedAccountKey and deleteLoginYid pass here. It is not
     * synchronized itself, but every caller in this class already holds the instance lock.
     */
    public final void saveLoginYidList(Context context, String loginYidListStr) {
        if (loginYidListStr == null) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save loginYIDListString. loginYIDListString is null.");
            return;
        }
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage = commonPrefs;
        commonPrefs = this.storage;
        String encYid = CryptoUtils.encryptToBase64(loginYidListStr, getSecretKey(context));
        MiscUtils.putStringPref(commonPrefs.prefs, "87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0", encYid);
    }

    /**
     * Joins the yids with commas, so [a, b] is stored as "a,b", and encrypts the result into the
     * same entry saveLoginYidList writes.
     */
    public final void saveYidList(Context context, List<String> loginYidList) {
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage = commonPrefs;
        commonPrefs = this.storage;
        byte[] secretKey = getSecretKey(context);
        String yid = TextUtils.join(",", loginYidList);
        String encYid = CryptoUtils.encryptToBase64(yid, secretKey);
        MiscUtils.putStringPref(commonPrefs.prefs, "87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0", encYid);
    }


    // saveSnonce
    public synchronized void saveSnonce(Context context, String str) {

        // Empty or null input is logged and ignored, so an existing snonce is never cleared
        // through this method.
        if (TextUtils.isEmpty(str)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save snonce. snonce is null.");
            return;
        }
        if (storage == null) {
            storage = new CommonPrefs(context);
        }

        // Stored unencrypted, which is why getSharedSnonce returns it without a secret key.
        SharedPreferences.Editor editor = storage.prefs.edit();
        editor.putString("shared_snonce", str);
        editor.apply();
    }

    // setUpdatedToV2Token
    public void setUpdatedToV2Token(Context context, boolean z) {
        // Stores the flag as given, with no encryption and without taking the instance lock.
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        SharedPreferences.Editor editor = storage.prefs.edit();
        editor.putBoolean("updated_to_v2_token", z);
        editor.apply();
    }

    /** Marks the V2 token update as waiting for the login settings it needs (V2TokenUpdateLoader). */
    public void setUpdatePending(Context context, boolean pending) {
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        // The whole edit is a single apply, so the flag is written asynchronously like the other
        // entries.
        storage.prefs.edit().putBoolean("v2_token_update_pending", pending).apply();
    }

    // saveV1SharedIdToken
    public synchronized void saveV1SharedIdToken(Context context, String sharedIdToken) {
        if (TextUtils.isEmpty(sharedIdToken)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to save v1SharedIdToken. v1SharedIdToken is null.");
            return;
        }
        // getSecretKey is called before storage is checked; it creates storage itself when needed,
        // so this order is harmless.
        String encToken = CryptoUtils.encryptToBase64(sharedIdToken, getSecretKey(context));
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        SharedPreferences.Editor editor = storage.prefs.edit();
        editor.putString("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62", encToken);
        editor.apply();
    }

    // delete
    public synchronized void deleteAccessToken(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to delete AccessToken. YID is empty.");
            return;
        }
        // For a yid that is not yet in the map, getSavedAccountKey first creates and saves a key
        // for it.
        String accountUUid = getSavedAccountKey(context, yid);
        AccountPrefs accountPrefs = new AccountPrefs(context, accountUUid, 2);
        SharedPreferences.Editor editor = accountPrefs.prefs.edit();

        // Removes only the access token, its expiry and the refresh token; the id token and user
        // info stay in the file.
        editor.remove(accountPrefs.ivAccessTokenKeyName);
        editor.remove(accountPrefs.accessTokenExpKeyName);
        editor.remove(accountPrefs.ivRefreshTokenKeyName);
        editor.apply();

    }

    //deleteAccount
    public void deleteAccount(Context context, String login_yid) {
        // Clears the five token and user entries of the account file but leaves the yid in the
        // map. It is not synchronized; getSavedAccountKey calls it while holding the lock during
        // eviction.
        if (!TextUtils.isEmpty(login_yid)) {

            // getTokenStore resolves the yid through the saved map, so during eviction it still
            // finds the evicted yid's old account key.
            AccountPrefs authStore = getTokenStore(context, login_yid);

            SharedPreferences.Editor editor = authStore.prefs.edit();

            editor.remove(authStore.accessTokenExpKeyName);
            editor.remove(authStore.ivAccessTokenKeyName);
            editor.remove(authStore.ivRefreshTokenKeyName);
            editor.remove(authStore.ivIdTokenKeyName);
            editor.remove(authStore.ivUserIdKeyName);

            editor.apply();
        }
    }

    //deleteidToken
    public synchronized void deleteIdToken(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to delete IdToken. YID is empty.");
            return;
        }
        String accountUUid = getSavedAccountKey(context, yid);
        AccountPrefs accountPrefs = new AccountPrefs(context, accountUUid, 2);
        // Clears the account file's secrets through clearSecrets instead of removing only the id
        // token entry, which is how getIdTokenForYid discards a token that fails to parse.
        accountPrefs.clearSecrets();
    }

    // delete IdToken String
    public synchronized void deleteIdTokenString(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to delete IdTokenString. YID is empty.");
            return;
        }
        String account = getSavedAccountKey(context, yid);
        AccountPrefs accountPrefs2 = new AccountPrefs(context, account, 2);
        accountPrefs2.remove(accountPrefs2.ivIdTokenKeyName);
    }

    //delete LoginYid
    public synchronized void deleteLoginYid(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to delete login yid. YID is empty.");
            return;
        }
        // Removes the yid from the stored map and saves the map again; a yid that is not found
        // leaves the map untouched.
        List<String> yids = getLoginYidList(context);
        String matchYid = FileUtils2.findMatching(yids, yid);
        if (matchYid != null) {

            String mapStr = getAccountKeyMapString(context);

            AccountKeyMap mapInstance =new AccountKeyMap(mapStr);
            mapInstance.remove(matchYid);
            String as = mapInstance.toString();
            saveLoginYidList(context, as);
            // The stored spelling replaces the argument so that the equalsIgnoreCase check below
            // compares like with like.
            yid = matchYid;
        }
        String loginYid = getLoginYid(context);
        // Only when the deleted yid is also the current login is the common legacy key cleared.
        if (yid.equalsIgnoreCase(loginYid)) {
            if (storage == null) {
                storage = new CommonPrefs(context);
            }
            storage.clearLegacyKey();
        }
    }

    // deleteUserInfo
    public synchronized void deleteUserInfo(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to delete UserInfo. YID is empty.");
            return;
        }
        // Since migrateFrom5To6, user info is stored under ivUserIdKeyName, so that is the entry
        // removed.
        String accountUUid = getSavedAccountKey(context, str);
        AccountPrefs accountPrefs2 = new AccountPrefs(context, accountUUid, 2);
        accountPrefs2.remove(accountPrefs2.ivUserIdKeyName);
    }

    // delete V1SharedIdToken
    public synchronized void deleteV1SharedIdToken(Context context) {
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        SharedPreferences.Editor editor = storage.prefs.edit();
        // Removes the entry that getV1SharedIdToken reads; getSecretKey also removes it when it
        // has to replace the key.
        editor.remove("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62");
        editor.apply();
    }

    // delete V2sharedIdToken
    public synchronized void deleteV2SharedIdToken(Context context) {
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        SharedPreferences.Editor editor = storage.prefs.edit();
        // Removes the entry that getV2SharedIdToken reads; called from there on a padding failure
        // and matched by the cleanup in getSecretKey.
        editor.remove("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33");
        editor.apply();
    }

    // Returns the account key of the yid, creating and saving a new one when none exists
    public String getSavedAccountKey(Context context, String yid) {
        // Looks the yid up in the stored AccountKeyMap through findMatching and returns its
        // account key. When none exists, it creates one, stores it and keeps only the newest
        // entry. For example, with {A→u1} stored, a call for B adds B→u2; the size becomes 2, so A
        // is removed, A's token entries are cleared and {B→u2} is saved.
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to get savedAccountKey. YID is empty.");
            return null;
        }
        String yidMapStr = getAccountKeyMapString(context);
        AccountKeyMap accountKeyMapper = new AccountKeyMap(yidMapStr);
        List<String> savedYidList = accountKeyMapper.getLoginYIDList();
        String savedYid = FileUtils2.findMatching(savedYidList, yid);
        // A yid without a match gives savedYid null; the empty result from getAccountKey then
        // leads to creating a new key below.
        String uuid = accountKeyMapper.getAccountKey(savedYid);
        if (TextUtils.isEmpty(uuid)) {
            synchronized (this) {
                synchronized (this) {
                    uuid = UUID.randomUUID().toString();
                }
                // The new key is stored under the yid exactly as passed in, because no stored
                // spelling matched it.
                accountKeyMapper.setYidAccountKey(yid, uuid);
                if (accountKeyMapper.size() > 1) {
                    String eldestEntryKey = accountKeyMapper.getEldestEntryKey();
                    // The entry reported by getEldestEntryKey is removed from the in-memory map
                    // first.
                    accountKeyMapper.remove(eldestEntryKey);
                    // deleteAccount runs before saveLoginYidList. Its own getSavedAccountKey
                    // lookup still reads the old saved map, which finds the evicted yid's real
                    // account key and clears that file; after saving, the lookup would create a
                    // new key instead.
                    deleteAccount(context, eldestEntryKey);
                }
                // Saves the updated map as the encrypted yid list entry, so later lookups return
                // this same UUID.
                saveLoginYidList(context, accountKeyMapper.toString());
                return uuid;
            }
        }
        return uuid;
    }

    /**
     * Resolving the account key has the same side effect as in getSavedAccountKey: an unknown yid
     * gets a new key saved.
     */
    public final AccountPrefs getTokenStore(Context context, String str) {
        String accountUUid = getSavedAccountKey(context, str);
        return new AccountPrefs(context, accountUUid, 2);
    }

    // Loads the secret key, creating a new one when none is stored or it cannot be decrypted
    public final byte[] getSecretKey(Context context) {
        // Fast path without the lock. The field is checked again inside the block so that only one
        // thread loads or generates the key.
        if (secretKey != null) {
            return secretKey;
        }
        synchronized (this) {
            byte[] savedKey = this.secretKey;
            if (savedKey == null) {
                if (this.storage == null) {
                    this.storage = new CommonPrefs(context);
                }
                CommonPrefs committer = this.storage;
                String str = committer.getStoredSecret();
                // Nothing stored: savedKey stays null and falls through to key generation below.
                if (TextUtils.isEmpty(str)) {
                    savedKey = null;
                } else {
                    // The stored value is unwrapped with SecureCipher only when the keystore flag
                    // is set; otherwise it is decoded from the inverted format at the check below.
                    if (this.isSecretKeyEncrypted(context)) {
                        SecureCipher secureCipher = SecureCipherProvider.create(context);
                        try {
                            Charset charset = CryptoUtils.UTF8;
                            savedKey = secureCipher.decrypt(Base64.decode(str.getBytes(), 0));
                        } catch (CybeVioSecureException e) {
                            LevelLogger.logError(AccountStore.TAG, "Failed to decrypt the SecretKey.");
                            // The old key can no longer be recovered, so the entries encrypted
                            // with it are cleared: the legacy key, the v1 and v2 shared id tokens,
                            // the stored key and the yid list. Each is committed by its own
                            // editor.
                            committer.clearLegacyKey();
                            SharedPreferences.Editor editor = committer.prefs.edit();
                            editor.remove("ccc80ad95857d4ad202eef238d5f98c4a767385f9910d47b75c79f07194ded62");
                            editor.apply();

                            SharedPreferences.Editor editor2 = committer.prefs.edit();
                            editor2.remove("7567ab65be16c362c761550535a0a5455624fdd5b39d76efd06cbf25878a3a33");
                            editor2.apply();

                            SharedPreferences.Editor editor3 = committer.prefs.edit();
                            editor3.remove("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510");
                            editor3.apply();

                            SharedPreferences.Editor editor5 = committer.prefs.edit();
                            editor5.remove("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0");
                            editor5.apply();

                            // The failure is reported through EventLogger only when a client id is
                            // configured.
                            String clientId = YJLoginManager.getInstance().getClientId();
                            if (!TextUtils.isEmpty(clientId)) {
                                new jp.co.weltalin.cybevio.core.ult.EventLogger(context, clientId).sendLog("getSecretKey_error", e.getMessage());
                            }

                            //keystore gen
                            savedKey = jp.co.weltalin.cybevio.data.cipher.AesCipher.generateKey();
                            this.secretKey = savedKey;
                            try {
                                // The new key is stored wrapped by the same SecureCipher and
                                // flagged keystore_migrated, so the next process unwraps it in the
                                // branch above.
                                String base64encrypt = CryptoUtils.hashToBase64(savedKey, secureCipher);
                                SharedPreferences.Editor editor4 = committer.prefs.edit();
                                editor4.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", base64encrypt);
                                editor4.putBoolean("keystore_migrated", true);
                                editor4.apply();
                            } catch (CybeVioSecureException encryEx) {
                                // Both outcomes return the new key; a wrapping failure only means
                                // the key is not saved for the next process.
                                return this.secretKey;
                            }
                            return this.secretKey;
                        }
                    }
                    if (savedKey == null) {
                        // A key stored without the keystore flag is decoded from its inverted
                        // Base64 form.
                        savedKey = CryptoUtils.decodeInverted(str);
                    }
                }
                // This point is reached when no key is stored. The key created here is stored
                // wrapped and flagged keystore_migrated; if wrapping fails, it is only cached.
                if (savedKey == null) {
                    savedKey = jp.co.weltalin.cybevio.data.cipher.AesCipher.generateKey();
                    try {
                        String newKeyEncrypt = CryptoUtils.hashToBase64(savedKey, SecureCipherProvider.create(context));
                        SharedPreferences.Editor editor6 = committer.prefs.edit();
                        editor6.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", newKeyEncrypt);
                        editor6.putBoolean("keystore_migrated", true);
                        editor6.apply();
                    } catch (CybeVioSecureException ignored) {
                    }
                }
                // Caches the result, so later calls take the fast path at the top.
                this.secretKey = savedKey;
            }
            return savedKey;
        }
    }

    /**
     * Requires both the keystore_migrated flag and a non-empty stored secret; a flag left over
     * with no stored key counts as not encrypted.
     */
    public boolean isSecretKeyEncrypted(Context context) {
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        return storage.isKeystoreMigrated() && !TextUtils.isEmpty(storage.getStoredSecret());
    }

    public synchronized TokenResult getAccessToken(Context context) {
        // Resolves the current login yid first; with nobody logged in, no account file is touched.
        String yid = getLoginYid(context);
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load AccessToken. Please login.");
            return null;
        }
        return getAccessTokenForYid(context, yid);
    }

    public synchronized TokenResult getAccessTokenForYid(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load AccessToken. YID is empty.");
            return null;
        }
        // Opens the account file through the yid's account key, which is created on first use like
        // in the save methods.
        String uuid  = getSavedAccountKey(context, yid);
        AccountPrefs accountPrefs2 = new AccountPrefs(context, uuid, 2);
        byte[] secretByte = getSecretKey(context);
        //retrieve token
        TokenResult tokenResult = null;
        // The stored ciphertexts are first packed into a TokenResult only as a holder; they are
        // decrypted below.
        String accessToken = accountPrefs2.getRaw(accountPrefs2.ivAccessTokenKeyName);
        if (!TextUtils.isEmpty(accessToken)) {
            long exp = accountPrefs2.prefs.getLong(accountPrefs2.accessTokenExpKeyName, -1L);
            // A token without a stored expiry (-1) is treated as absent, and the method returns
            // null.
            if (exp != -1L) {
                String rt = accountPrefs2.getRaw(accountPrefs2.ivRefreshTokenKeyName);
                tokenResult = new TokenResult(accessToken, exp, rt);
            }
        }
        if (tokenResult == null) {
            return null;
        }
        //get accessToken
        try {
            String decryptStringAccessToken = CryptoUtils.decryptWithEmbeddedIv(tokenResult.accessToken, secretByte);
            long exp2 = tokenResult.expiration;
            String str3 = tokenResult.refreshToken;
            // The refresh token is optional: without one, the two-argument TokenResult is
            // returned.
            if (str3 != null) {
                String refreshToken = CryptoUtils.decryptWithEmbeddedIv(str3, secretByte);
                return new TokenResult(decryptStringAccessToken, exp2, refreshToken);
            }
            return new TokenResult(decryptStringAccessToken, exp2);
        } catch (BadPaddingException e) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load AccessToken. Secret key is invalid.");
            // On a key mismatch the access, expiry and refresh entries are removed, so the next
            // call returns null without trying to decrypt again.
            deleteAccessToken(context, yid);
            return null;
        }
    }

    // get FidoLog
    public synchronized FidoLogList.FidoLog getFidoLog(Context context, String str) {
        // FIDO logs are indexed by account key rather than yid; an unknown yid gets a new key
        // before the lookup.
        String accountUuid = getSavedAccountKey(context, str);
        FidoLogList fidoLogList = getFidoLogList(context);
        if (fidoLogList == null) {
            return null;
        }
        return fidoLogList.get(accountUuid);
    }

    // get FidoLogList
    public FidoLogList getFidoLogList(Context context) {
        if (storage == null) {
            storage = new CommonPrefs(context);
        }
        String fidoLogListStr = storage.prefs.getString("fido_log_list_key", null);
        if (TextUtils.isEmpty(fidoLogListStr)) {
            return null;
        }
        // Parses the plain JSON that saveFidoLogList stored; a missing or empty entry returns null
        // before Gson is used.
        return new Gson().fromJson(fidoLogListStr, FidoLogList.class);
    }

    // getIdToken
    public synchronized IdToken getIdToken(Context context) {
        String yid = getLoginYid(context);
        if (TextUtils.isEmpty(yid)) {
            return null;
        }
        return getIdTokenForYid(context, yid);
    }

    public synchronized IdToken getIdTokenForYid(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load IdToken. YID is empty.");
            return null;
        }
        // A null from getIdTokenStringForYid covers a missing entry as well as a ciphertext that
        // could not be decrypted.
        String idTokenString = getIdTokenStringForYid(context, yid);
        if (idTokenString == null) {
            return null;
        }
        try {
            return new IdToken(idTokenString);
        } catch (IdTokenException e) {
            // A string that cannot be parsed as an IdToken makes the method clear the account's
            // secrets through deleteIdToken and return null.
            deleteIdToken(context, yid);
            return null;
        }
    }

    // getIdTokenString
    public synchronized String getIdTokenString(Context context) {
        String yid = getLoginYid(context);
        if (TextUtils.isEmpty(yid)) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load IdTokenString. Please login.");
            return null;
        }
        return getIdTokenStringForYid(context, yid);
    }

    // getIdTokenString For yid
    public String getIdTokenStringForYid(Context context, String yid) {
        // The lock is taken as a block, which is the same instance lock as the synchronized
        // methods it calls.
        synchronized (this) {
            if (TextUtils.isEmpty(yid)) {
                LevelLogger.logWarn(AccountStore.TAG, "Failed to load IdTokenString. YID is empty.");
                return null;
            }
            String uuid = getSavedAccountKey(context, yid);
            AccountPrefs accountPrefs = new AccountPrefs(context, uuid, 2);
            // The token is read raw because saveIdTokenString already stored it encrypted with an
            // embedded IV.
            String idToken = accountPrefs.getRaw(accountPrefs.ivIdTokenKeyName);
            if (TextUtils.isEmpty(idToken)) {
                return null;
            }
            byte[] secretByte = getSecretKey(context);
            try {
                return CryptoUtils.decryptWithEmbeddedIv(idToken, secretByte);
            } catch (BadPaddingException e) {
                LevelLogger.logWarn(AccountStore.TAG, "Failed to load IdTokenString. Secret key is invalid.");
                synchronized (this) {
                    String id = yid;
                    if (TextUtils.isEmpty(id)) {
                        LevelLogger.logWarn(AccountStore.TAG, "Failed to delete IdTokenString. Please login.");
                    } else {
                        // The id token removed here is the one for the requested yid.
                        deleteIdTokenString(context, id);
                    }
                }
                return null;
            }
        }
    }

    // getLoginYid
    public synchronized String getLoginYid(Context context) {

        if (storage == null) {
            storage = new CommonPrefs(context);
        }

        EncryptedPrefs encPrefs = this.storage;
        // The key is fetched before the entry is checked, so this call can load or generate the
        // secret key even when no login yid is stored.
        byte[] secretKey = getSecretKey(context);

        //login key
        String key = "74e2e7ee381fb2ee084cc9b125391d1a7d316fc05f9577f968c4e3631c2b7264";

        String str = encPrefs.prefs.getString(key, null);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return CryptoUtils.decryptWithEmbeddedIv(str, secretKey);
        } catch (BadPaddingException e) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load login yid. Secret key is invalid.");
            return null;
        }
    }

    public synchronized String getAccountKeyMapString(Context context) {
        CommonPrefs commPrefs = this.storage;
        if (commPrefs == null) {
            commPrefs = new CommonPrefs(context);
        }
        storage=commPrefs;
        // Returns the decrypted map text as stored, without parsing; getSavedAccountKey and
        // deleteLoginYid parse it with AccountKeyMap.
        String value = loadYidList(storage, getSecretKey(context));
        return value;
    }

    /**
     * Decrypts the yid list entry and returns its raw text. It returns null when the entry is
     * missing or empty, or when the key does not match, so callers cannot tell those cases apart.
     */
    public final String loadYidList(CommonPrefs commonPrefs, byte[] secretKey) {
        String yid = commonPrefs.prefs.getString("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0", null);
        if (TextUtils.isEmpty(yid)) {
            return null;
        }
        try {
            String loginYidList = CryptoUtils.decryptWithEmbeddedIv(yid, secretKey);
            return loginYidList;
        } catch (BadPaddingException e) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load yid list. Secret key is invalid.");
            return null;
        }
    }

    public synchronized List<String> getLoginYidList(Context context) {
        CommonPrefs commonPrefs = this.storage;
        if (commonPrefs == null) {
            commonPrefs = new CommonPrefs(context);
        }
        storage = commonPrefs;

        String mapStr = loadYidList(storage, getSecretKey(context));
        if (TextUtils.isEmpty(mapStr)) {
            return null;
        }
        // Parses the text as an AccountKeyMap and returns its yids; nothing is returned when no
        // list is stored or it cannot be decrypted.
        AccountKeyMap accountKeyMap = new AccountKeyMap(mapStr);
        List<String> yid = accountKeyMap.getLoginYIDList();
        return yid;
    }

    /**
     * Migration-side reader for the same entry: it decrypts the text and splits it on commas, so
     * "a,b" gives [a, b]. A missing entry, a decryption failure or empty text all return null,
     * which callers treat as having no accounts.
     */
    public final List<String> loadYidListFromStore(CommonPrefs commonPrefs, byte[] secretKey) {
        String str = commonPrefs.prefs.getString("87ba11ff889428d4ac285e8d1d74b1a8505e3ca96186fe8e8b864043e0357de0", null);
        String str2 = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            str2 = CryptoUtils.decryptWithEmbeddedIv(str, secretKey);
        } catch (BadPaddingException e) {
            LevelLogger.logWarn(AccountStore.TAG, "Failed to load yid list. Secret key is invalid.");
            return null;
        }
        if(TextUtils.isEmpty(str2)) {
            return null;
        }

        String[] stringArray = str2.split(",");
        ArrayList<String> arrayList = new ArrayList<String>(stringArray.length);
        Collections.addAll(arrayList, stringArray);
        return arrayList;
    }

    //Const
    private static final String TAG = "a";
    /**
     * Tag used only for the error logged when migrateFrom0To1 cannot unwrap the key.
     */
    private static final String COMMON_PREFS_TAG = "c";

}
