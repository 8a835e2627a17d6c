/*
 * A bound service that lets other apps read and write a stored id and its timestamp in the private
 * preferences file yssens_preferences. The binder stub forwards each call to the outer methods
 * with the application context. Both methods first run isSignatureValid, which admits a caller
 * only when its first package's first signing certificate matches this app's. Reads return an
 * empty id and "0" when the check or DuidValidator rejects, and writes keep only the earliest
 * timestamp.
 */
package jp.co.weltalin.android.yssens;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;

import b.a.a.a.i.DataShareContract;

import java.util.HashMap;
import java.util.Map;

public class YSSensDataShareService extends Service {
    /**
     * These methods run inside the incoming binder call, which is what lets isSignatureValid read
     * the caller's uid through Binder.getCallingUid.
     */
    public final DataShareContract.Stub binder = new DataShareContract.Stub() {
        @Override
        public Map<String, String> getDuidInfo()  {
            return YSSensDataShareService.this.getDuidInfo(getApplicationContext());
        }

        @Override
        public boolean saveDuid(String duid, long timestamp) {
            return YSSensDataShareService.this.saveDuid(getApplicationContext(), duid, timestamp);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Map<String, String> getDuidInfo(Context context) {
        String key_duid = "yssens_duid";
        String key_duid_timestamp = "yssens_duid_timestamp";

        // The defaults are filled in first, so every return path yields both keys.
        Map<String, String> duid_info = new HashMap<>();
        duid_info.put(key_duid, "");
        duid_info.put(key_duid_timestamp, String.valueOf(0));

        if(!isSignatureValid(context)) {
            return duid_info;
        }

        SharedPreferences preferences = null;

        if (context != null) {
            preferences = context.getSharedPreferences("yssens_preferences", MODE_PRIVATE);
        }

        String duid = "";
        if(preferences != null) {
            duid = preferences.getString(key_duid, "");
        }

        long duid_timestamp = 0;
        if(preferences != null) {
            duid_timestamp = preferences.getLong(key_duid_timestamp, 0);
        }

        // A timestamp stored next to an id that DuidValidator rejects is not returned either.
        if(!DuidValidator.isValid(duid)) {
            return duid_info;
        }

        duid_info.put(key_duid, duid);
        duid_info.put(key_duid_timestamp, String.valueOf(duid_timestamp));

        return duid_info;
    }

    public boolean isSignatureValid(Context context) {
        boolean ret = false;

        int callingUid = Binder.getCallingUid();
        PackageManager pm = this.getPackageManager();
        String[] clientPackages = pm.getPackagesForUid(callingUid);

        if((clientPackages == null) || (clientPackages.length == 0)) {
            return false;
        }

        // Only the first package registered for the calling uid is checked.
        String apiClientName = clientPackages[0];
        String serviceName = context.getPackageName();

        try {
            PackageManager pmx = context.getPackageManager();
            PackageInfo apiClientInfo = pmx.getPackageInfo(apiClientName, PackageManager.GET_SIGNATURES);
            PackageInfo pInfo = pmx.getPackageInfo(serviceName, PackageManager.GET_SIGNATURES);

            // A missing package or an empty signature array throws inside the try, which leaves
            // ret false.
            Signature apiClientSignature = apiClientInfo.signatures[0];
            Signature dataShareServiceSignature = pInfo.signatures[0];

            if(!apiClientSignature.toCharsString().equals(dataShareServiceSignature.toCharsString())) {
                ret = false;
            } else {
                ret = true;
            }
        } catch(Exception e) {
            // ignore...
        }

        return ret;
    }

    public boolean saveDuid(Context context, String duid, long timestamp) {
        boolean ret = false;
        if(!isSignatureValid(context)) {
            return ret;
        }

        SharedPreferences pref;
        if (context != null) {
            pref = context.getSharedPreferences("yssens_preferences", MODE_PRIVATE);
        } else {
            pref = null;
        }

        long storageTimestamp = 0L;
        if (pref == null) {
            storageTimestamp = 0L;
        } else {
            storageTimestamp = pref.getLong("yssens_duid_timestamp", 0L);
        }

        // Empty ids and a zero timestamp are refused, and zero is also what storageTimestamp reads
        // as when nothing is stored.
        if(duid == null || duid.equals("") || timestamp == 0) {
            return ret;
        }

        // Only an older timestamp replaces a stored one: with 500 stored, 400 is saved, while 500
        // or 600 returns false.
        if(storageTimestamp != 0) {
            if(timestamp >= storageTimestamp) {
                return false;
            }
        }

        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("yssens_duid", duid);
            editor.putLong("yssens_duid_timestamp", timestamp);
            // commit writes synchronously, and its success flag becomes the result.
            ret = editor.commit();
        }

        return ret;
    }
}
