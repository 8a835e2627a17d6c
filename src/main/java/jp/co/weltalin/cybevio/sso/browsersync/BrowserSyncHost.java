package jp.co.weltalin.cybevio.sso.browsersync;

/**
 * BrowserSyncクラスにActivityが実装すべきインタフェースを定義。
 */
public interface BrowserSyncHost {

}
