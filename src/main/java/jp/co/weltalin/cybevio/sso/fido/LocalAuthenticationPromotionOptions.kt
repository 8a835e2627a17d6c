package jp.co.weltalin.cybevio.sso.fido

/** ローカル認証のプロモーションに関するオプション */
data class LocalAuthenticationPromotionOptions(
    /** プロモーションを有効にするか？ */
    val promotionEnabled: Boolean,
    /**
     * プロモーション画面の表示間隔（単位：秒）
     */
    val displayInterval: Long
)
