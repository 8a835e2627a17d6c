/*
 * Supplies one shared OkHttpClient, built lazily on first access from builderFactory's builder,
 * with 30-second connect, read and write timeouts.
 */
package jp.co.weltalin.android.kisekae.infrastructure.okhttp

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * 共通設定のOkHttpClientを提供する
 */
object OkHttpClients {
    val instance: OkHttpClient by lazy {
        val builder = createBuilder().apply {
            val timeout = 30L
            val unit = TimeUnit.SECONDS
            connectTimeout(timeout, unit)
            readTimeout(timeout, unit)
            writeTimeout(timeout, unit)
        }
        builder.build()
    }

    /**
     * Replace builderFactory before instance is first read; after that the cached client stays,
     * and only direct createBuilder calls use the new factory.
     */
    fun createBuilder(): OkHttpClient.Builder = builderFactory.invoke()

    /**
     * Builderの生成処理。差し替えることができる。
     */
    var builderFactory: () -> OkHttpClient.Builder = { OkHttpClient.Builder() }
}
