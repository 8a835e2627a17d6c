/*
 * Lists the four situations LiveWallpaperService's engine tells apart when it decides between
 * drawing the image and removing itself as the wallpaper.
 */
package jp.co.weltalin.android.kisekae.livewallpaper

/**
 * ライブ壁紙を表示するシーン
 */
enum class LiveWallpaperDisplayPattern {

    /**
     * システム標準の端末設定の壁紙変更のアプリ一覧画面で表示される
     */
    SYSTEM_PREVIEW_SCREEN,

    /**
     * 何も表示できない状態なのでデフォルトに切り替えるのが正しい
     */
    NEED_DEFAULT,

    /**
     * ロック画面のライブ壁紙として表示される
     */
    LOCK_SCREEN,

    /**
     * ホームスクリーンのライブ壁紙として表示される
     */
    HOME_SCREEN,

    ;

    companion object {}
}
