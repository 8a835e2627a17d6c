package jp.co.weltalin.cybevio.sso

/**
 *
 * Cookie発行処理の例外を表す情報を持つクラス
 *
 * @param error IssueCookieError
 */
class IssueCookieException(
    val error: IssueCookieError
) : Exception(error.msg)
