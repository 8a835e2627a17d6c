/*
 * Exposes a stored duid and its timestamp to other apps through a bound service. The binder stub
 * sends both calls to the impl methods with the application context, and each impl first checks
 * the caller. A caller passes only when the first package behind its uid has the same first
 * signing certificate as this app. Values live in the private SharedPreferences file
 * "yssens_preferences". Reads return string maps with "" and "0" as defaults. Writes only replace
 * the stored value with one that has an earlier timestamp.
 */
package jp.co.weltalin.android.customlog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class CustomLogDataShareService extends Service {

  /**
   * Each remote call goes through the impl methods, so the signature check runs on every get and
   * set and cannot be skipped by the binder.
   */
  private final ICustomLogDataShareService.Stub mBinder = new ICustomLogDataShareService.Stub() {
    @Override
    public Map<String, String> getDuid() {
      return getDuidImpl(getApplicationContext());
    }
    @Override
    public boolean setDuid(String duid, long timestamp) {
      return setDuidImpl(getApplicationContext(), duid, timestamp);
    }
  };

  /**
   * The result starts as {"yssens_duid": "", "yssens_duid_timestamp": "0"} and keeps those
   * defaults when the caller fails the check or no non-empty duid is stored. So "1700" comes back
   * only together with a non-empty duid.
   */
  public Map<String, String> getDuidImpl(Context context) {
    Map<String, String> result = new HashMap<String, String>();
    result.put("yssens_duid", "");
    result.put("yssens_duid_timestamp", String.valueOf(0));

    if (!isCalledFromSameVendorApp(context)) {
      return result;
    }

    SharedPreferences preferences = context != null ? context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE) : null;
    String duid = preferences != null ? preferences.getString("yssens_duid", "") : "";
    long timestamp = preferences != null ? preferences.getLong("yssens_duid_timestamp", 0) : 0;

    // The timestamp is copied only alongside a non-empty duid, so a stray timestamp without a duid
    // still reports "0".
    if (CustomLogUtils.isNotEmpty(duid)) {
      result.put("yssens_duid", duid);
      result.put("yssens_duid_timestamp", String.valueOf(timestamp));
    }
    return result;
  }

  /**
   * Binder.getCallingUid gives the remote caller's uid during an incoming IPC. For a call made in
   * this process without IPC, it gives this app's own uid.
   */
  public boolean isCalledFromSameVendorApp(Context context) {

    int callingUid = Binder.getCallingUid();
    String[] packages = getPackageManager().getPackagesForUid(callingUid);
    boolean isSameVendor = false;

    // The do/while(false) acts as a breakable block, so an unknown uid falls straight through to
    // return false.
    do {
      if( packages == null || packages.length == 0 ) {
        break;
      }

      // When several packages share the uid, only the first one listed is compared.
      String callingPackage = packages[0];
      String appPackage = context.getPackageName();

      try {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo1 = packageManager.getPackageInfo(callingPackage, PackageManager.GET_SIGNATURES);
        PackageInfo packageInfo2 = packageManager.getPackageInfo(appPackage, PackageManager.GET_SIGNATURES);
        // Only the first signature of each package is compared, as text from toCharsString. Any
        // lookup failure is swallowed and leaves the result false, for example a package that is
        // not found or an empty signatures array.
        isSameVendor = packageInfo1.signatures[0].toCharsString().equals(packageInfo2.signatures[0].toCharsString());
      } catch (Exception e) {
      }
    } while( false );

    return isSameVendor;
  }

  /**
   * Writes happen only for an accepted caller and only under the timestamp rule below. commit() is
   * synchronous, so the returned boolean reflects whether the write was saved.
   */
  public boolean setDuidImpl(Context context, String duid, long timestamp) {
    if (!isCalledFromSameVendorApp(context)) {
      return false;
    }

    SharedPreferences preferences = context != null ? context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE) : null;
    long orgTimestamp = preferences == null ? 0 : preferences.getLong("yssens_duid_timestamp", 0);

    // A stored timestamp of 0 means nothing is stored, and then any non-zero timestamp is
    // accepted. With 1000 stored, a call with 900 is written, while 1000 or 1200 return false and
    // keep the old value.
    if (duid == null || duid.equals("") || timestamp == 0 ||
        (orgTimestamp != 0 && timestamp >= orgTimestamp)) {
      return false;
    }

    boolean result = false;
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("yssens_duid", duid);
      editor.putLong("yssens_duid_timestamp", timestamp);
      result = editor.commit();
    }
    return result;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The same stub instance is returned for every bind, whatever the intent.
    return this.mBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
