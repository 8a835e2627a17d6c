/*
 * Defines preference key strings for a buzzword title, URL and API access time.
 */
package jp.co.weltalin.android.saloon.util;

public class PrefUtils {

    public static final String BUZZWORD_API_ACCESS_TIME = "buzzword_api_access_time";
    public static final String BUZZWORD_TITLE = "buzzword_title";
    public static final String BUZZWORD_URL = "buzzword_url";

}
