package jp.co.weltalin.cybevio.sso.fido

/**
 * Titles of the error dialogs shown by the FIDO and account screens.
 */
enum class ErrorDialogTitle(val title: String) {
    NETWORK_ERROR("通信エラー"),
    READ_CREDENTIAL_ERROR("生体情報を読み取れませんでした"),
    REGISTER_ERROR("登録できませんでした"),
    SIGN_ERROR("認証できませんでした")
}
