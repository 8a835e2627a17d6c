/*
 * Builds a FenrevioApi on an OkHttp client that adds two headers from FenrevioServerConfig to
 * every request and allows ten seconds each to connect, read and write.
 */
package jp.co.weltalin.android.kisekae.data.api.fenrevio

import retrofit2.converter.moshi.MoshiConverterFactory

import com.squareup.moshi.Moshi

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients

import okhttp3.Interceptor

import retrofit2.Retrofit

object FenrevioApiCreator {

    fun create(config: FenrevioServerConfig): FenrevioApi {
        val client = OkHttpClients.createBuilder().apply {
            // addHeader appends rather than replaces, so a request that already carries either
            // header ends up sending two values for it.
            interceptors().add(
                Interceptor { chain ->
                    chain.request().newBuilder()
                        .addHeader("X-HOMEPACKBUZZ-CLIENT", config.clientId)
                        .addHeader("X-LAUNCHER-VERSION_CODE", config.versionCode)
                        .build()
                        .run {
                            chain.proceed(this)
                        }
                }
            )

            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(10, TimeUnit.SECONDS)
            writeTimeout(10, TimeUnit.SECONDS)
        }.build()

        // Retrofit.Builder throws if baseUrl does not parse or its path lacks a trailing slash;
        // the FenrevioApi paths begin with a slash, so they replace any path that baseUrl has.
        return Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(FenrevioApi::class.java)
    }

}
