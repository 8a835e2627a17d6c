/*
 * Contract for saving, reading and removing the current user token.
 */
package com.quabevik.aqua.homepackbuzz.client

interface UserTokenStore {
    fun setUserToken(userToken: UserToken)
    fun get(): UserToken
    fun remove()
}
