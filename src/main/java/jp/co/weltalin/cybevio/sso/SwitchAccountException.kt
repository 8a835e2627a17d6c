/*
 * An exception that carries a SwitchAccountError and uses its msg as the message.
 */
package jp.co.weltalin.cybevio.sso

internal class SwitchAccountException(
    val error: SwitchAccountError
) : Exception(error.msg)
