/*
 * Plain holder pairing a view id and a checkbox id with a package name and a store URL, all public
 * and mutable.
 */
package jp.co.weltalin.android.saloon;

public class BrowserSettingData {
    public int mViewId;
    public String mPackageName;
    public String mGooglePlayUrl;
    public int mCheckBoxId;

    public BrowserSettingData(int viewId, String packageName, String GPUrl, int checkBoxId) {
        mViewId = viewId;
        mPackageName = packageName;
        mGooglePlayUrl = GPUrl;
        mCheckBoxId = checkBoxId;
    }
}
