/*
 * Loads a colour palette list and a category list through two RestfulAPICache instances, each with
 * its own update policy, and hands each result to its callback on the main thread. loadData starts
 * the two fetches independently on the IO scheduler, so either callback can arrive first and a
 * failure in one does not stop the other. The context is held weakly; once it has been collected,
 * loadData does nothing.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.annotation.SuppressLint
import android.content.Context
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse
import com.quabevik.common.util.RestfulAPICache
import torbevex.ColorPaletteUpdatePolicy
import torbevex.GeneralCategoryUpdatePolicy
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class FenrevioDataLoader(
    context: Context?,
    private var onColorsLoaded: ((FenrevioColorResponse.FenrevioColorListResponse) -> Unit)?,
    private var onCategoriesLoaded: ((HBCategoryResponse.HBCategoryListResponse) -> Unit)?
) {
    private val contextRef = WeakReference(context)
    @JvmField
    val colorCache = RestfulAPICache<FenrevioColorResponse.FenrevioColorListResponse>(ColorPaletteUpdatePolicy())
    @JvmField
    val categoryCache = RestfulAPICache<HBCategoryResponse.HBCategoryListResponse>(GeneralCategoryUpdatePolicy())

    @SuppressLint("CheckResult")
    fun loadData() {
        val context = contextRef.get() ?: return

        // When getResponse returns null the Maybe completes empty and onColorsLoaded is not
        // called; errors are only printed, and the categories fetch below behaves the same way.
        Maybe.fromCallable {
            colorCache.getResponse(context, FenrevioColorResponse.FenrevioColorListResponse::class.java)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onColorsLoaded?.invoke(it) }) { error ->
                (error as java.lang.Throwable).printStackTrace()
            }

        Maybe.fromCallable {
            categoryCache.getResponse(context, HBCategoryResponse.HBCategoryListResponse::class.java)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCategoriesLoaded?.invoke(it) }) { error ->
                (error as java.lang.Throwable).printStackTrace()
            }
    }
}
