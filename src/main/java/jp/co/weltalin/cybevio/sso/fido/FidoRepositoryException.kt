/*
 * Carries a FidoRepositoryError as an exception with no message of its own.
 */
package jp.co.weltalin.cybevio.sso.fido

class FidoRepositoryException(val error: FidoRepositoryError) : Exception()
