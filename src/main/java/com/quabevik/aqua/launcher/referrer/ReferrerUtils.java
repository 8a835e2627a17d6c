/*
 * Splits referrer query strings into key/value maps for Referrer's getters; parseReferrerValue
 * expands one value into further pairs.
 */
package com.quabevik.aqua.launcher.referrer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerUtils {
	
    /**
     * Example: "a=1&b=x%3Dy" gives {a=1, b=x=y}. Text after a second '=' is dropped ("a=1=2" gives
     * 1), pairs without a value are skipped, and later duplicates overwrite earlier ones. A null
     * string yields an empty map.
     */
    public static Map<String, String> getMapFromReferrer(String referrer) {
	 	Map<String, String> referrerMap = new HashMap<String, String>();

		try {
			String[] referrerValues = referrer.split("&");
			
			for (String referrerValue : referrerValues) {
				String[] splitValues = referrerValue.split("=");
				if (splitValues.length >= 2) {
					String key = splitValues[0];
					String value = URLDecoder.decode(splitValues[1], "UTF-8");
					
					referrerMap.put(key, value);
				}
			}
		} catch (Exception ignored) {}
		
	 	return referrerMap;
    }

    /**
     * Mutates and returns the given map, not a copy. Nested values are not decoded, and nested
     * keys overwrite existing ones.
     */
    public static Map<String, String> parseReferrerValue(String keyValue, Map<String, String> inoutMap) {
	 	Map<String, String> referrerMap = inoutMap;
	 	
        try {
            String contentValues = referrerMap.get(keyValue);
            
            if (contentValues != null) {
	            String[] values = contentValues.split("&");
	            
	            for (String value : values) {
	                String[] splitValues = value.split("=");
		            if (splitValues.length >= 2) {
				        String key = splitValues[0];
		                String referValue = splitValues[1];
		                
						referrerMap.put(key, referValue);
		            }
	            }
            }
        } catch (Exception ignored) {}

	 	return referrerMap;
    }
}
