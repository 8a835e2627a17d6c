/*
 * Names the tutorial's two picker steps, each with a heading and a description.
 */
package com.quabevik.aqua.launcher.app.brinelor

enum class TutorialIconMode(val title: String, val description: String) {
    ICON_PATTERN_MODE(
        "アプリの配置を選ぼう",
        "配置は後で変更ができます"
    ),
    ICON_CHANGE_MODE(
        "アイコンのきせかえを選ぼう",
        "「きせかえない」を選択するとテーマによってアイコンが消える場合があります"
    );
}
