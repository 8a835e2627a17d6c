/*
 * Retrofit interface for three GET endpoints, each returning an RxJava Single that emits the
 * parsed Moshi model; FenrevioApiCreator builds the implementation, and a request is sent only
 * when its Single is subscribed.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import io.reactivex.Single

import jp.co.weltalin.android.kisekae.data.api.board.model.ScreenshotContent
import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.DefaultFenrevioWithPaging
import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNoticeList

interface FenrevioApi {

    @GET("/api/v0/getDefaultHomepackByCategoryId")
    fun getDefaultFenrevioByCategoryId(
        @Query("category") category: Long,
        @Query("page.page") pageNumber: Int,
        @Query("page.size") pageSize: Int
    ): Single<DefaultFenrevioWithPaging>

    /**
     * Retrofit leaves null type, size or page out of the query string; note page.size comes before
     * page.page here, the reverse order of the other two methods.
     */
    @GET("/api/v0/getServiceNoticeList")
    fun getServiceNoticeList(
        @Query("type") type: String? = null,
        @Query("page.size") pageSize: Int? = null,
        @Query("page.page") pageNumber: Int? = null,
        @Query("use_cache") useCache: Boolean = true
    ): Single<ServiceNoticeList>

    @GET("/api/v0/board/{boardId}/screenshots")
    fun getScreenshotByBoardId(
        @Path("boardId") boardId: String,
        @Query("page.page") pageNumber: Int,
        @Query("page.size") pageSize: Int
    ): Single<ScreenshotContent>

}
