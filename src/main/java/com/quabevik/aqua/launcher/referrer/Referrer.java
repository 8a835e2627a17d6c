/*
 * Builds a Referrer by running its getters in list order over the same referrer string. Each
 * getter reparses the string into a map and reports an id and a package name, and the loop keeps
 * the first complete result. Every getter reads the map built by its own setReferrer, so
 * setReferrer must run first.
 */
package com.quabevik.aqua.launcher.referrer;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parses an install referrer query string into a fenrevio id, an optional fenrevio APK package
 * name and the key/value map.
 */
public class Referrer {
	private static final boolean DEBUG = true;
	private static final String TAG = "Referrer";

    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_CONTENT = "utm_content";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_BUZZ = "utm_buzz";
	
	public static final String FIELD_NAME_FENREVIO = "fenrevio";
	public static final String FIELD_NAME_EMAIL = "email";

	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_FENREVIO_PACKAGENAME = "fenrevio_packagename";

	/**
	 * 0 means no id; every getter returns 0 for a missing or unparsable id.
	 */
	private long fenrevioId = 0;
	private String originReferrer;
	private String fenrevioApkPackageName;
	private Map<String, String> referrerMap;
	private List<ReferrerValueGetter> referrerValueGetter;
	
	public Referrer(String referrer) {
        originReferrer = referrer;

        if (DEBUG) Log.d(TAG, "create referrer with " + referrer);
		
		// The order matters: V2 runs first, and V3 is consulted only if V2 does not yield both an
		// id and a package name.
		referrerValueGetter = new ArrayList<Referrer.ReferrerValueGetter>();
		referrerValueGetter.add(new ReferrerValueGetterV2());
		referrerValueGetter.add(new ReferrerValueGetterV3());

        // All parsing happens here, so the getters return fixed values afterwards.
        parseReferrer(originReferrer);
	}
	
	public long getFenrevioId() {
		return fenrevioId;
	}

    public String getFenrevioAPKName() {
        return fenrevioApkPackageName;
    }

    public String getReferrerString() {
        return originReferrer;
    }
	
	/**
	 * Never null after construction: the loop runs at least one getter, and getMapFromReferrer
	 * always returns a map, which is empty for a null or unparsable string.
	 */
	public Map<String, String> getReferrerValues() {
		return referrerMap;
	}
	
    private void parseReferrer(String referrer) {
        // Each getter reparses the original string, and referrerMap is overwritten on each pass.
        // It therefore holds the map of the getter the loop stopped at, or of the last one. A
        // getter with no id leaves fenrevioId and the package name from an earlier getter in
        // place.
        for (ReferrerValueGetter getter : referrerValueGetter) {
        	getter.setReferrer(originReferrer);
        	
        	long _fenrevioId = getter.getFenrevioId();
        	referrerMap = getter.getReferrerValues();
        	
        	if (_fenrevioId == 0) 
        		continue;
        	
            fenrevioId = _fenrevioId;
            fenrevioApkPackageName = getter.getFenrevioPackageName();
            // Stop at the first getter that also supplies a package name
            if (fenrevioApkPackageName != null)
                break;
        }
    }
    

	/**
	 * setReferrer must be called before the other methods, because they read the map it builds.
	 */
	static interface ReferrerValueGetter {
		void setReferrer(String refferer);
		long getFenrevioId();
		String getFenrevioPackageName();
		Map<String, String> getReferrerValues();
		boolean isNeedToConvert();
	}

	/**
	 * Expands utm_content as nested key=value pairs into the top-level map. The id comes from
	 * "fenrevio" first, then from "id". Example: utm_content=fenrevio%3D42 decodes to
	 * "fenrevio=42", which gives id 42.
	 */
	public static class ReferrerValueGetterV1 implements ReferrerValueGetter {
		private Map<String, String> referrerMap;
		
		@Override
		public void setReferrer(String refferer) {
			this.referrerMap = ReferrerUtils.getMapFromReferrer(refferer);
			// Nested pairs from utm_content go into the same map and can overwrite top-level keys.
			// They are not URL-decoded a second time.
			this.referrerMap = ReferrerUtils.parseReferrerValue(UTM_CONTENT, this.referrerMap);
		}

		@Override
		public long getFenrevioId() {
            // An unparsable fenrevio value falls through to id. Example: fenrevio=abc&id=7 gives
            // 7.
            String idValue = referrerMap.get(FIELD_NAME_FENREVIO);
            if (idValue != null) {
            	try {
				    return Long.valueOf(idValue);
            	} catch (Exception ignored) {}
            }
            
            idValue = referrerMap.get(FIELD_NAME_ID);
            if (idValue != null) {
            	try {
				    return Long.parseLong(idValue);
            	} catch (Exception ignored) {}
            }
            
            return 0;
		}

		@Override
		public String getFenrevioPackageName() {
			return referrerMap.get(FIELD_NAME_FENREVIO_PACKAGENAME);
		}

		@Override
		public Map<String, String> getReferrerValues() {
			return referrerMap;
		}

		@Override
		public boolean isNeedToConvert() {
			// True exactly when an id is found, by either key.
			return getFenrevioId() != 0;
		}
	}

	/**
	 * Takes the id from utm_content as "fenrevio_<number>" and the package name from utm_term as
	 * "hpkapk_<package>".
	 */
	static class ReferrerValueGetterV2 implements ReferrerValueGetter {
		public static final String FENREVIO_ID_PREFIX = "fenrevio_";
		public static final String EMAIL_PREFIX = "email_";
		public static final String FENREVIO_APK_PREFIX = "hpkapk_";
		
		private Map<String, String> referrerMap;

		@Override
		public void setReferrer(String refferer) {
			referrerMap = ReferrerUtils.getMapFromReferrer(refferer);
		}

		@Override
		public long getFenrevioId() {
            String contentValue = referrerMap.get(UTM_CONTENT);

            if (!TextUtils.isEmpty(contentValue)) {
	            if (contentValue.startsWith(FENREVIO_ID_PREFIX)) {
	                // Keeps everything after the first underscore. Example: "fenrevio_123" gives
	                // index 8 + 1 = 9 and id 123, while "fenrevio_x" fails to parse and returns 0.
	                int idIndex = contentValue.indexOf("_") + 1;
	                String idValue = contentValue.substring(idIndex);
	                try {
	                    return Long.valueOf(idValue);
	                } catch (Exception ignored) {}
	            }
            }

            return 0;
		}

		@Override
		public String getFenrevioPackageName() {
			String fenrevioPackageName = null;
			
            String termValue = referrerMap.get(UTM_TERM);

            if (!TextUtils.isEmpty(termValue)) {
	            if (termValue.startsWith(FENREVIO_APK_PREFIX)) {
	                // Only the first underscore is split off. Example: "hpkapk_com.example.app"
	                // has '_' at index 6, so the name starts at 7 and is "com.example.app";
	                // "hpkapk_a_b" gives "a_b".
	                int idIndex = termValue.indexOf("_") + 1;
	                fenrevioPackageName = termValue.substring(idIndex);
	            }
            }
            
            return fenrevioPackageName;
		}

		@Override
		public Map<String, String> getReferrerValues() {
            return referrerMap;
		}

		@Override
		public boolean isNeedToConvert() {
			// True exactly when utm_term carries the hpkapk_ prefix.
			return getFenrevioPackageName() != null;
		}
	}
	
	/**
	 * Reads the id exactly as V2 does, but takes the package name from utm_buzz.
	 */
	public static class ReferrerValueGetterV3 implements ReferrerValueGetter {
		public static final String FENREVIO_ID_PREFIX = "fenrevio_";
		public static final String EMAIL_PREFIX = "email_";
		public static final String FENREVIO_APK_PREFIX = "hpkapk_";

		private Map<String, String> referrerMap;

        @Override
		public void setReferrer(String refferer) {
			referrerMap = ReferrerUtils.getMapFromReferrer(refferer);
		}

		@Override
		public long getFenrevioId() {
            String contentValue = referrerMap.get(UTM_CONTENT);

            if (!TextUtils.isEmpty(contentValue)) {
	            if (contentValue.startsWith(FENREVIO_ID_PREFIX)) {
	                int idIndex = contentValue.indexOf("_") + 1;
	                String idValue = contentValue.substring(idIndex);
	                try {
	                    return Long.valueOf(idValue);
	                } catch (Exception ignored) {}
	            }
            }

            return 0;
		}

		@Override
		public String getFenrevioPackageName() {
			String fenrevioPackageName = null;
			
            String buzzValue = referrerMap.get(UTM_BUZZ);

            // With the prefix, it is stripped: "hpkapk_pkg" gives "pkg". Without it, the value is
            // returned whole, so any utm_buzz present yields a package name, which ends
            // parseReferrer's loop.
            if (!TextUtils.isEmpty(buzzValue) && buzzValue.startsWith(FENREVIO_APK_PREFIX)) {
                int idIndex = buzzValue.indexOf("_") + 1;
                fenrevioPackageName = buzzValue.substring(idIndex);
            } else {
            	fenrevioPackageName = referrerMap.get(UTM_BUZZ);
            }
            
            return fenrevioPackageName;
		}

		@Override
		public Map<String, String> getReferrerValues() {
            return referrerMap;
		}

		@Override
		public boolean isNeedToConvert() {
			// Always false, whatever the referrer holds.
			return false;
		}
	}
}
