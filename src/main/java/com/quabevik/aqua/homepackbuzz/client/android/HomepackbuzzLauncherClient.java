/*
 * Configures a launcher-specific Homepackbuzz client on top of DefaultHomepackbuzzClient and
 * supplies file-backed stores for the user token and the device id. The constructor reads the
 * client header value, the app's versionCode and the service host from Android resources. It fills
 * the inherited header map, host and ports, then installs the two stores and a Bitmap converter on
 * the inherited RestTemplate. Each store keeps one small text file under the app's files directory
 * plus an in-memory copy, and its public methods are synchronized on the store instance. The token
 * store uses the file's modification time to tell whether its cache is stale and migrates a token
 * once from an older SharedPreferences file; the device id store loads once and rejects ids it
 * counts as bogus.
 */
package com.quabevik.aqua.homepackbuzz.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.DeviceId;
import com.quabevik.aqua.homepackbuzz.client.UserToken;
import com.quabevik.aqua.homepackbuzz.client.android.converters.BitmapHttpMessageConverter;

import app.launcher.shared.res.R;
import org.springframework.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HomepackbuzzLauncherClient extends DefaultHomepackbuzzClient {
    public final Context appContext;

    public HomepackbuzzLauncherClient(Context context) {
        super();
        // Both inner stores resolve their files and the legacy preferences through this
        // application context.
        this.appContext = context.getApplicationContext();
        String headerKey = appContext.getResources().getString(R.string.homepackbuzz_client_id_header);
        int ver = 0;

        try {
            // If the package lookup fails, ver stays 0 and the version header is sent as "0".
            ver = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        final Map<String, String> requestHeaders = new HashMap<String, String>();

        requestHeaders.put("X-HOMEPACKBUZZ-CLIENT", headerKey);
        requestHeaders.put("X-LAUNCHER-VERSION_CODE", String.valueOf(ver));

        // The map is assigned to the inherited extraHeaders field rather than merged into it.
        extraHeaders = requestHeaders;

        // The stores are inner classes, so each is bound to this client's appContext.
        tokenStore = new UserTokenStore();
        deviceIdStore = new DeviceIdStore();

        username = "YOUR_CLIENT_ID";
        password = "YOUR_CLIENT_SECRET";

        // The service host setting, "host" or "host:port"; the header, auth and device id
        // interceptors are DefaultHomepackbuzzClient's own.
        String host = appContext.getResources().getString(R.string.homepackbuzz_service_host);
        // Worked example: for "host:8443", lastIndexOf gives 4, apiHost becomes "host" and both
        // ports become 8443; a plain "host" is used as is and leaves the inherited ports
        // unchanged. A non-numeric suffix makes parseInt throw out of the constructor.
        int colon = host.lastIndexOf(':');
        apiHost = colon < 0 ? host : host.substring(0, colon);
        if (colon >= 0) httpPort = httpsPort = Integer.parseInt(host.substring(colon + 1));
        // the theme screenshots the api reads as Bitmap (getFenrevioScreenshotBitmap)
        restTemplate.getMessageConverters().add(new BitmapHttpMessageConverter());
    }

    /**
     * Returns the inner store typed as the base package's interface, so callers depend only on
     * that interface.
     */
    public com.quabevik.aqua.homepackbuzz.client.DeviceIdStore getDeviceIdStore() {
        return deviceIdStore;
    }

    /**
     * The token file holds one line, accessToken&expiresAt&refreshToken. cachedToken is used only
     * while lastModified is non-zero and equals the file's current modification time; zero means
     * nothing is cached.
     */
    @SuppressLint("CommitPrefEdits")
    public class UserTokenStore implements com.quabevik.aqua.homepackbuzz.client.UserTokenStore {
        public File file;
        public final UserToken emptyToken = new UserToken();
        public long lastModified = 0L;
        public UserToken cachedToken = emptyToken;

        @Deprecated
        public boolean legacyPending = true;

        @Deprecated
        public final File getLegacyPrefsFile(Context context) {
            // The parent of the files directory is the app data directory, where Android keeps
            // shared_prefs XML files; the file name matches the preferences name read in get().
            File sharedPrefsDir = new File(context.getFilesDir().getParentFile(), "shared_prefs");

            return new File(sharedPrefsDir, "HOMEPACKBUZZ_USER_TOKEN_STORE.xml");
        }

        public final File getFile() {
            // Creates the directory lazily, ignoring the mkdir result, and reuses the same File
            // object on every later call.
            if (file == null) {
                File dataDir = new File(appContext.getFilesDir(), "homepackbuzz_user_token_store");
                dataDir.mkdir();
                file = new File(dataDir, "data");
            }
            return file;
        }

        @Override
        public synchronized void remove() {
            getFile().delete();
            // Resetting lastModified forces the next get() to read the disk.
            lastModified = 0L;
            cachedToken = emptyToken;
        }

        @Override
        public synchronized void setUserToken(UserToken token) {
            // Null fields become empty strings, so the line always has two '&' separators; e.g.
            // access "a1", no expiry and refresh "r1" give "a1&&r1".
            StringBuilder tokenStr = new StringBuilder();

            if (token.getAccessToken() != null)
                tokenStr.append(token.getAccessToken());
            tokenStr.append("&");
            if (token.getExpiresAt() != null)
                tokenStr.append(token.getExpiresAt());
            tokenStr.append("&");
            if (token.getRefreshToken() != null)
                tokenStr.append(token.getRefreshToken());

            final File file = getFile();
            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new FileWriter(file));
                bw.write(tokenStr.toString());
            } catch (IOException e) {
            } finally {
                if (bw != null) {
                    try { bw.close(); } catch (IOException ignore) {}
                }
            }

            // If the write failed, lastModified() returns 0, so the next get() reads the disk
            // again instead of the cache.
            this.lastModified = file.lastModified();
            this.cachedToken = token;

            // This runs whether or not the write succeeded, and deletes the legacy file at most
            // once per store instance.
            if (legacyPending) {
                File legacyPrefsFile = getLegacyPrefsFile(appContext);

                legacyPrefsFile.delete();
                legacyPending = false;
            }
        }

        @Override
        public synchronized UserToken get() {
            final File file = getFile();

            // A zero lastModified never matches, so the first call and any call after remove or a
            // failed read go to disk; a write that changes the file's modification time also
            // forces a reread.
            if (lastModified != 0L && lastModified == file.lastModified())
                return cachedToken;

            if (file.exists()) {
                BufferedReader br = null;

                try {
                    br = new BufferedReader(new FileReader(file));
                    // The -1 limit keeps trailing empty fields: "a1&&" splits into ["a1", "", ""]
                    // rather than one part. An empty file yields a null line, and the resulting
                    // exception is caught, ending in the empty token.
                    String[] split = br.readLine().split("&", -1);

                    if (split.length == 3) {
                        UserToken userToken = new UserToken();

                        if (StringUtils.hasText(split[0]))
                            userToken.setAccessToken(split[0]);
                        if (StringUtils.hasText(split[1])) {
                            try {
                                // An unparseable expiry is dropped while the other two fields are
                                // still kept.
                                userToken.setExpiresAt(Long.parseLong(split[1]));
                            } catch (Exception ignore) {
                            }
                        }
                        if (StringUtils.hasText(split[2]))
                            userToken.setRefreshToken(split[2]);

                        lastModified = file.lastModified();
                        cachedToken = userToken;
                        return userToken;
                    }
                } catch (Exception ignore) {
                } finally {
                    if (br != null) {
                        try { br.close(); } catch (IOException ignore) {}
                    }
                }
            } else {
                if (legacyPending) {
                    if (!file.exists()) {
                        // Migrates a token kept by the older SharedPreferences-based store.
                        File legacyPrefsFile = getLegacyPrefsFile(appContext);

                        if (legacyPrefsFile.exists()) {
                            // The migration reads the old keys, writes them with setUserToken and
                            // returns the result.
                            SharedPreferences preferences = appContext.getSharedPreferences("HOMEPACKBUZZ_USER_TOKEN_STORE", Context.MODE_PRIVATE);

                            UserToken userToken = new UserToken();

                            userToken.setAccessToken(preferences.getString("accessToken", null));
                            // -1 is the absent marker, so a stored -1 is read as no expiry.
                            long expiresAt = preferences.getLong("expiresAt", -1);
                            if (expiresAt != -1)
                                userToken.setExpiresAt(expiresAt);
                            userToken.setRefreshToken(preferences.getString("refreshToken", null));

                            // setUserToken writes the new file and deletes the legacy prefs file, so
                            // this migration runs at most once.
                            setUserToken(userToken);

                            return userToken;
                        } else {
                            // No legacy file exists, so later calls skip this lookup.
                            legacyPending = false;
                        }
                    }
                }
            }

            // Reached when the file is missing, unreadable or not split into three fields;
            // clearing the cache makes the next call read the disk again.
            lastModified = 0L;
            cachedToken = emptyToken;

            return cachedToken;
        }
    }

    /**
     * After a valid read or write sets loaded, get() returns cachedId without touching the file.
     * While nothing valid is loaded, each get() checks the file again and returns nullDeviceId if
     * it finds no usable id.
     */
    public class DeviceIdStore implements com.quabevik.aqua.homepackbuzz.client.DeviceIdStore {
        private final static long bugSeedlessThreshold = 50000000L;
        public File file;
        public final DeviceId nullDeviceId = new DeviceIdImpl(null);
        public boolean loaded = false;
        public DeviceId cachedId = nullDeviceId;

        // Missing ids and numeric ids below the threshold are treated as invalid.
        public final boolean isBogusId(String deviceId) {
            // Worked cases: null or blank is bogus; "12345" parses below 50000000 and is bogus;
            // "60000000" is kept; text that does not parse as a long, such as letters, is
            // accepted.
            if (StringUtils.hasText(deviceId)) {
                try {
                    return Long.parseLong(deviceId) < bugSeedlessThreshold;
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        public final File getFile() {
            if (file == null) {
                File dataDir = new File(appContext.getFilesDir(), "homepackbuzz_devicd_id");
                dataDir.mkdir();
                file = new File(dataDir, "data");
            }
            return file;
        }

        @Override
        public synchronized DeviceId get() {
            if (!loaded) {
                final File file = getFile();
                if (file.exists()) {
                    boolean bogus = false;
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(file));
                        String id = br.readLine();
                        // A missing first line counts as bogus. The file is deleted only after the
                        // finally block has closed the reader.
                        if (isBogusId(id)) {
                            bogus = true;
                        } else {
                            cachedId = new DeviceIdImpl(id);
                            loaded = true;
                        }
                    } catch (IOException ignore) {
                    } finally {
                        if (br != null) {
                            try { br.close(); } catch (IOException e) {}
                        }
                    }
                    if (bogus)
                        file.delete();
                }
            }
            return cachedId;
        }

        @Override
        public synchronized void setDeviceId(String deviceId) {
            // cachedId may be nullDeviceId, whose value is null, so a null cached value always
            // goes on to validate and store the new id.
            String prevId = cachedId.getValue();

            if (prevId == null || !prevId.equals(deviceId)) {
                File file = getFile();

                // A bogus id clears the file and the cache, so get() returns nullDeviceId until a
                // valid id is set or found on disk.
                if (isBogusId(deviceId)) {
                    file.delete();
                    cachedId = nullDeviceId;
                    loaded = false;
                } else {
                    BufferedWriter bw = null;
                    try {
                        bw = new BufferedWriter(new FileWriter(file));
                        bw.write(deviceId);
                        // The cache changes only if write() did not throw, so a failed write
                        // leaves the previous id in memory.
                        cachedId = new DeviceIdImpl(deviceId);
                        loaded = true;
                    } catch (IOException e) {
                    } finally {
                        if (bw != null) {
                            try { bw.close(); } catch (IOException e) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds one final value; a null value is the no-id state that isNull() reports.
     */
    public static class DeviceIdImpl implements DeviceId {
        public final static long serialVersionUID = 1L;
        public final String value;

        public DeviceIdImpl(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean isNull() {
            return value == null;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // For a null value this gives 31 * 1 + 0 = 31; otherwise it is 31 plus the string's
            // hash.
            result = prime * result + ((value == null) ? 0 : value.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // Equality is by value and limited to DeviceIdImpl instances, and two instances
            // holding null are equal.
            if (obj instanceof DeviceIdImpl) {
                DeviceIdImpl other = (DeviceIdImpl) obj;
                if (value == null) {
                    if (other.value != null) return false;
                } else if (!value.equals(other.value))
                    return false;
                return true;
            } else
                return false;
        }
    }
}
