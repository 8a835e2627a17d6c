/*
 * Identifies built-in launcher shortcuts such as the theme finder, search, phone, camera, app
 * list, store and LINE.
 */
package com.quabevik.aqua.launcher.app.fenrevio.function

import com.quabevik.aqua.launcher.model.ShortcutItem

/**
 * 「カメラ」、「テーマを探す」､「アプリ」などのタイトルまたはショートカットの ComponentName のパッケージ名を使用して
 * ショートカットのマッチングを行い、contains　メソッドで一致ならtrue、不一致ならfalse
 * のBooleanリターンを行う
 */
enum class DefaultShortcuts(val titles : Set<String>, val packageName: Set<String>? = null) {
    FIND_A_THEME(setOf("テーマを探す")),
    SEARCH_APP(setOf("検索")),
    CALL(setOf("Phone"), setOf("android.dialer",
            "android.contacts",
    )),
    CAMERA(setOf("カメラ",
            "Camera"), setOf("android.camera",
            "huawei.camera",
            "fujitsu.mobile_phone.camera",
    )),
    APP_LIST(setOf("アプリ")),
    APP_STORE(setOf("Play Store",
            "アプリストア"), setOf("android.vending")),
    LINE(setOf("LINE"), setOf("jp.naver.line.android"));

    fun contains(shortcutItem: ShortcutItem) : Boolean {
        // SEARCH_APP needs an exact title match: "検索" matches, but a longer title that contains it
        // does not.
        return if(this == SEARCH_APP) {
            shortcutItem.title == SEARCH_APP.titles.first()
        } else{
            titles.any {
            shortcutItem.title.contains(it)
        } || packageName?.any {
            shortcutItem.componentNameWithExtendedCase?.packageName?.contains(it) == true
        } == true
        }
    }
}
