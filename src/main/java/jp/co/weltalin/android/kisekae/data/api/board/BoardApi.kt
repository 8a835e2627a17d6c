/*
 * Retrofit endpoint that fetches the board GroupList once, with its query parameters fixed in the
 * path.
 */
package jp.co.weltalin.android.kisekae.data.api.board

import io.reactivex.Single

import jp.co.weltalin.android.kisekae.data.api.board.model.GroupList

import retrofit2.http.GET

interface BoardApi {
    @GET("/api/v2/getLayout?layoutId=1&type=3")
    fun getBoardData(): Single<GroupList>
}
