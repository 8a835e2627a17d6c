/*
 * Maps each experiment to three things: the id text sent in the experiment request, the preference
 * key where its bucket is cached, and a page type and event name.
 */
package com.quabevik.aqua.launcher.miffy

import jp.co.weltalin.android.saloon.preference.PrefsKey
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.PageType

/**
 * BucketLoader puts text into its request list. It reads key as a PrefsHelper.StringKey, and a
 * non-empty stored value is returned at once without any fetch.
 */
enum class ExperimentId(val text: String, val key: PrefsKey, val pageType: PageType, val eventName: EventName) {
    /**
     * アプリインポート機能 A/Bテスト
     */
    INITIAL_APP_IMPORTING("mfn_5258", PrefsKey.MFN_5258, PageType.INSTALL_WIZARD, EventName.INITIAL_APP_IMPORTING),

    /**
     * Yahoo!ブラウザサジェストのA/Bテスト
     */
    YAHOO_BROWSER_SUGGESTION("mfn_14918", PrefsKey.MFN_14918, PageType.YAHOO_SEARCH, EventName.YAHOO_BROWSER_SUGGESTION_AB_TEST),

    /**
     * Android 10端末のチュートリアル変更A/Bテスト
     */
    TUTORIAL_DEFAULT_SETTING_OS10("mfn_25216", PrefsKey.MFN_25216, PageType.INSTALL_WIZARD, EventName.TUTORIAL_DEFAULT_SETTING_OS10_TEST),

    /**
     * 初期のアプリドロワーを横方向スクロールに変更するA/Bテスト
     */
    INITIAL_APP_DRAWER_SCROLL("mfn_29981", PrefsKey.MFN_29981, PageType.APPDRAWER, EventName.INITIAL_APP_DRAWER_SCROLL);
}
