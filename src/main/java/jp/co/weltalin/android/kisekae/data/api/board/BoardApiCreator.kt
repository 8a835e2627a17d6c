/*
 * Builds a BoardApi implementation from an OkHttp client with 10-second connect, read and write
 * timeouts, wrapped in Retrofit with a Moshi converter and an RxJava 2 call adapter. The
 * production flag picks the host, and nothing is cached, so each create call builds a new client
 * and Retrofit instance.
 */
package jp.co.weltalin.android.kisekae.data.api.board

import com.squareup.moshi.Moshi

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients

import okhttp3.Interceptor

import okhttp3.Response

import retrofit2.Retrofit

import retrofit2.converter.moshi.MoshiConverterFactory

import java.util.concurrent.TimeUnit

object BoardApiCreator {
    private const val TIME_OUT = 10L
    private const val HOST_PRODUCT = "board-api.example"
    private const val HOST_STAGING = "stage0-board-api.example"

    private fun getBaseUrl(production: Boolean): String {
        return buildString {
            append("https://")
            append(if(production){ com.quabevik.aqua.launcher.app.LauncherApplication.AppRuntime.getApplication()
                .getString(com.quabevik.aqua.launcher.buzzhome.R.string.board_api_host) } else { HOST_STAGING })
        }
    }

    fun create(production: Boolean): BoardApi {
        val client = OkHttpClients.createBuilder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Passes on a rebuilt copy of the request
                    return chain.proceed(chain.request().newBuilder().build())
                }
            })
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build()

        // RxJava2CallAdapterFactory.create() runs the request on whichever thread subscribes to
        // the Single.
        return Retrofit.Builder()
            .baseUrl(getBaseUrl(production))
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(BoardApi::class.java)
    }
}
