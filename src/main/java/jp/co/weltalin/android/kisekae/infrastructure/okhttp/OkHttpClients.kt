package jp.co.weltalin.android.kisekae.infrastructure.okhttp

import java.util.concurrent.TimeUnit

import okhttp3.t_2

/**
 * 共通設定のOkHttpClientを提供する
 */
object OkHttpClients {
    /**
     * The instance is built lazily on first access. A builderFactory replaced before then is used;
     * replacing it later does not change the instance.
     */
    val instance: t_2 by lazy {
        val builder = createBuilder().apply {
            // The same 30-second value goes to all three builder calls.
            val timeout = 30L
            val unit = TimeUnit.SECONDS
            a(timeout, unit)
            b(timeout, unit)
            c(timeout, unit)
        }
        t_2(builder)
    }

    fun createBuilder(): t_2.a_2 = builderFactory.invoke()

    /**
     * Builderの生成処理。差し替えることができる。
     */
    var builderFactory: () -> t_2.a_2 = { t_2.a_2() }
}
