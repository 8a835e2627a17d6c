// Stand-in for the page-view SDK's shared-id callback (see YJPvLibrary).
package jp.co.weltalin.customlogpv;

public interface YJPvSharedBCookieListener {
    void sharedBCookieSaved(String sharedBCookie, long timestamp);
}
