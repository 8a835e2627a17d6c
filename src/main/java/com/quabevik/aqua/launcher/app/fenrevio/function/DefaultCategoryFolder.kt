/*
 * Lists category folder kinds, each with its display title as a string; only SOCIAL uses a Latin
 * title, "SNS".
 */
package com.quabevik.aqua.launcher.app.fenrevio.function

enum class DefaultCategoryFolder(val title: String) {
    SOCIAL("SNS"),
    SHOPPING("ショッピング"),
    FOOD_AND_DRINK("フード&ドリンク"),
    LIFE_STYLE("ライフスタイル"),
    MAP_AND_NAVIGATION("地図&ナビ"),
    COMMUNICATION("通信"),
    ENTERTAINMENT("エンタメ"),
    GAME("ゲーム"),
    TOOL("ツール"),
    BANKING_AND_PAYMENTS("銀行&決済"),
    WEATHER("天気"),
    VIDEO_PLAYER_AND_EDITOR("動画プレーヤー&エディター");
}
