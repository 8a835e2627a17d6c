/*
 * Enumerates the two referral dialog variants. Each pairs a title string resource and a
 * referral-type parameter with the ULT page type, section and event name it uses.
 */
package jp.co.weltalin.android.kisekae.referral

import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst

enum class Flow(
    @StringRes val titleId: Int,
    val typeParameter: String,
    val pageType: UltConst.PageType,
    val sec: UltConst.Sec,
    val eventName: UltConst.EventName,
) {
    SWITCH_THEME(
        R.string.title_dialog_referral,
        "%3FreferralType=user",
        UltConst.PageType.REFERRAL_DIALOG_SWITCH_THEME,
        UltConst.Sec.REFERRAL_DIALOG_SWITCH_THEME,
        UltConst.EventName.SHARE_REFERRAL_SWITCH_THEME
    ),
    UPLOAD_THEME(
        R.string.title_dialog_referral_upload,
        "%3FreferralType=creator",
        UltConst.PageType.REFERRAL_DIALOG_UPLOAD_THEME,
        UltConst.Sec.REFERRAL_DIALOG_UPLOAD_THEME,
        UltConst.EventName.SHARE_REFERRAL_UPLOAD_THEME
    );
}
