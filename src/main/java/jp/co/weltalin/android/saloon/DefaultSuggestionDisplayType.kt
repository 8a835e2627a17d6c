/*
 * Lists the variants of the default-launcher suggestion sheet, each bundling a drawable, message
 * and sub-message strings, a tutorial layout and a log label. The four OS_10 entries reuse
 * NORMAL's image and texts and differ only in tutorial layout and log label, with OS_10_DEFAULT
 * and OS_10_CONTROL sharing the same layout. readSubMessage turns the sub-message id into text,
 * treating -1 as no sub-message.
 */
package jp.co.weltalin.android.saloon

import android.content.Context
import androidx.annotation.LayoutRes
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * デフォルトランチャー設定促進ボトムシートの表示タイプ
 *
 * @param messageId メッセージの文言ID
 * @param subMessageId サブメッセージの文言ID（なければ -1）
 * @param tutorialLayoutId チュートリアルViewのレイアウトID
 * @param logValue ログで使う文言
 */
enum class DefaultSuggestionDisplayType(
        val imageId: Int,
        val messageId: Int,
        val subMessageId: Int,
        @LayoutRes val tutorialLayoutId: Int,
        val logValue: String
) {
    // 通常端末用
    NORMAL(R.drawable.default_home_setting, R.string.default_home_setting_suggestion_dialog_message, R.string.default_home_setting_suggestion_dialog_sub_message, R.layout.fragment_tutorial_default_setting_normal, "normal"),

    // GALAXY端末用
    GALAXY(R.drawable.default_home_setting_galaxy, R.string.default_home_setting_suggestion_dialog_message_galaxy, R.string.default_home_setting_suggestion_dialog_sub_message, R.layout.fragment_tutorial_default_setting_samsung, "galaxy"),

    // HUAWEI端末用
    HUAWEI(R.drawable.default_home_setting_huawei, R.string.default_home_setting_suggestion_dialog_message_huawei, -1, R.layout.fragment_tutorial_default_setting_huawei,"huawei"),

    // OPPO端末用
    OPPO(R.drawable.default_home_setting_oppo, R.string.default_home_setting_suggestion_dialog_message_oppo, R.string.default_home_setting_suggestion_dialog_sub_message_oppo, R.layout.fragment_tutorial_default_setting_oppo, "oppo"),

    OS_10_DEFAULT(R.drawable.default_home_setting, R.string.default_home_setting_suggestion_dialog_message, R.string.default_home_setting_suggestion_dialog_sub_message, R.layout.fragment_tutorial_default_setting_os10_control, "os10_default"),
    OS_10_CONTROL(R.drawable.default_home_setting, R.string.default_home_setting_suggestion_dialog_message, R.string.default_home_setting_suggestion_dialog_sub_message, R.layout.fragment_tutorial_default_setting_os10_control, "os10_control"),
    OS_10_MERIT(R.drawable.default_home_setting, R.string.default_home_setting_suggestion_dialog_message, R.string.default_home_setting_suggestion_dialog_sub_message, R.layout.fragment_tutorial_default_setting_os10_merit, "os10_merit"),
    OS_10_DEMERIT(R.drawable.default_home_setting, R.string.default_home_setting_suggestion_dialog_message, R.string.default_home_setting_suggestion_dialog_sub_message, R.layout.fragment_tutorial_default_setting_os10_demerit, "os10_demerit"),
    ;
    /**
     * Returns null when the id equals NONE or no context is given, else the resolved string; for
     * example HUAWEI, whose subMessageId is -1, always yields null, while OPPO yields its own
     * sub-message text.
     */
    fun readSubMessage(context: Context?): String? {
        return if (subMessageId != NONE && context != null) {
            context.getString(subMessageId)
        } else {
            null
        }
    }

    companion object {
        /**
         * Must equal the -1 literal used by HUAWEI; a different marker value would make
         * readSubMessage try to load -1 as a string resource.
         */
        private const val NONE = -1
    }
}
