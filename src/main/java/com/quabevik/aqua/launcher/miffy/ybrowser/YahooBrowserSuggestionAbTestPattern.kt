/*
 * Selects the browser-suggestion A/B test pattern from a stored bucket name and fills a suggestion
 * view with that pattern's header, message and icon. find matches the stored value against the
 * constant names and falls back to NOT_APPLICABLE. bind then sets the view's visibility and
 * content. referrer and buildUltParams derive lowercase identifiers from the same constant name.
 */
package com.quabevik.aqua.launcher.miffy.ybrowser

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.miffy.BucketLoader
import com.quabevik.aqua.launcher.miffy.ExperimentId
import com.quabevik.aqua.launcher.miffy.InitialBucketListener

import java.util.Locale

import jp.co.weltalin.android.ult.UltConst

@Keep
enum class YahooBrowserSuggestionAbTestPattern constructor(@StringRes val headerTextId: Int, @StringRes val messageId: Int, @DrawableRes val iconId: Int = R.drawable.ic_applogo_ybrowser_24dp) {
    PR_COOLER(headerTextId = R.string.suggestion_install_title, messageId = R.string.suggestion_install_ybrowser_item_cooler, iconId = R.drawable.ic_pr_cooler),
    PR_SECURITY(headerTextId = R.string.suggestion_install_title_security, messageId = R.string.suggestion_install_ybrowser_item_security),
    PR_RECIPE(headerTextId = R.string.suggestion_install_title_recipe, messageId = R.string.suggestion_install_ybrowser_item_recipe),
    PR_IMG(headerTextId = R.string.suggestion_install_title_img, messageId = R.string.suggestion_install_ybrowser_item_img),
    PR_SHP(headerTextId = R.string.suggestion_install_title_shp, messageId = R.string.suggestion_install_ybrowser_item_shp, iconId = R.drawable.ic_pr_shpsearch),
    PR_OPTMZ(headerTextId = R.string.suggestion_install_title_optmz, messageId = R.string.suggestion_install_ybrowser_item_optmz, iconId = R.drawable.ic_pr_broptmz),
    /**
     * The -1 resource ids never reach a view, because bind returns before using them for this
     * constant.
     */
    NOT_APPLICABLE(-1, -1);

    private val isApplicable: Boolean
        get() = this != NOT_APPLICABLE

    fun bind(view: View?) {
        // Visibility is set before the applicability check, so NOT_APPLICABLE still gets its
        // visibility decided even though it gets no content.
        switchVisibility(view)

        if (!this.isApplicable) {
            return
        }

        if (view == null) return

        // Each child lookup is null-checked, so a layout lacking one of the three ids just skips
        // that part.
        val imageView = view.findViewById<ImageView>(R.id.suggestion_ybrowser_item_icon)
        imageView?.setImageResource(this.iconId)

        val textView1 = view.findViewById<TextView>(R.id.suggestion_ybrowser_item_header)
        textView1?.setText(this.headerTextId)

        val textView2 = view.findViewById<TextView>(R.id.suggestion_ybrowser_item_message)
        textView2?.setText(this.messageId)
    }

    fun referrer(): String {
        return StringBuilder("buzzbrowser_search_")
            .append(this.name.lowercase(Locale.ENGLISH))
            .toString()
    }

    fun switchVisibility(view: View?) {
        if (view != null) {
            view.visibility = if (view.context.shouldShow()) View.VISIBLE else View.GONE
        }
    }

    private fun Context.shouldShow(): Boolean {
        return false
    }

    companion object {
        @Suppress("MemberVisibilityCanBePrivate")
        @JvmStatic
        val default: YahooBrowserSuggestionAbTestPattern
            get() = NOT_APPLICABLE

        @JvmStatic
        fun find(context: Context): YahooBrowserSuggestionAbTestPattern {
            val remoteValue = LauncherPrefsKeys.YAHOO_BROWSER_SUGGESTION_BUCKET_ID.getValue(context)
            YahooBrowserSuggestionAbTestPattern.values().forEach {
                if (it.name.equals(remoteValue, ignoreCase = true))
                    return it
            }
            return default
        }

        /**
         * Builds a single-entry map whose value is the current pattern's lowercase name, e.g.
         * "pr_recipe", or "not_applicable" when nothing matches.
         */
        fun buildUltParams(context: Context): HashMap<String, String> =
            hashMapOf(UltConst.Key.TYPE.value to (find(context).name.lowercase(Locale.ENGLISH)))

        @JvmStatic
        fun load(context: Context) {
            BucketLoader(context)
                .getBucket(ExperimentId.YAHOO_BROWSER_SUGGESTION, InitialBucketListener(context, 1))
        }
    }
}
