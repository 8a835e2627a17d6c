/*
 * Catalogs the apps offered through fake resolve dialogs: each entry bundles icon, banner, name
 * and dialog text resources with the app's package id, an optional tracker URL and the dialog
 * layout to inflate. Entries lean on the constructor defaults, so leaving out adjustUrl makes it
 * null and leaving out dialogLayoutId selects the shopping layout. The two helper methods turn
 * those fields into flags.
 */
package com.quabevik.aqua.launcher.app.fake.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * A value of -1 marks a missing resource id; every entry that uses it also sets a non-default
 * dialogLayoutId, so usePresetResources() is false for it.
 */
enum class FakeApp(
    @DrawableRes val appIconId: Int,
    @DrawableRes val bannerId: Int,
    @StringRes val appNameId: Int,
    @StringRes val dialogTextId: Int,
    val appPackageId: String,
    val adjustUrl: String? = null,
    @LayoutRes val dialogLayoutId: Int = R.layout.fake_resolve_shopping_dialog
) {
    YJAPP(
        appIconId = R.drawable.ic_applogo_yj,
        bannerId = -1,
        appNameId = R.string.app_name_yjapp,
        dialogTextId = -1,
        appPackageId = "jp.co.weltalin.android.yjtop",
        adjustUrl = "https://app.adjust.com/TRACKER_TOKEN_1",
        dialogLayoutId = R.layout.fake_resolve_dialog,
    ),
    SHOPPING(
        appIconId = R.drawable.ic_applogo_yshopping,
        bannerId = R.drawable.img_dialog_shopping,
        appNameId = R.string.app_name_yshopping,
        dialogTextId = R.string.message_fake_shopping_dialog_text,
        appPackageId = "jp.co.weltalin.android.yshopping"
    ),
    AUCTION(
        appIconId = R.drawable.ic_applogo_yauction,
        bannerId = R.drawable.img_dialog_auction,
        appNameId = R.string.app_name_yauction,
        dialogTextId = R.string.message_fake_auction_dialog_text,
        appPackageId = "jp.co.weltalin.android.yauction"
    ),
    PAYPAY(
        appIconId = R.drawable.ic_applogo_paypay,
        bannerId = R.drawable.img_dialog_paypay,
        appNameId = R.string.app_name_paypay,
        dialogTextId = R.string.message_fake_paypay_dialog_text,
        appPackageId = "jp.ne.paypay.android.app"
    ),
    YBROWSER(
        appIconId = R.drawable.ic_applogo_ybrowser,
        bannerId = R.drawable.img_dialog_ybrowser,
        appNameId = R.string.app_name_ybrowser,
        dialogTextId = R.string.message_fake_ybrowser_dialog_text,
        appPackageId = "jp.co.weltalin.android.ybrowser",
        adjustUrl = "https://app.adjust.com/TRACKER_TOKEN_2"
    ),
    /**
     * Same package, icon and texts as YBROWSER; only the tracker URL differs.
     */
    YBROWSER_APP_WIDGET(
        appIconId = R.drawable.ic_applogo_ybrowser,
        bannerId = R.drawable.img_dialog_ybrowser,
        appNameId = R.string.app_name_ybrowser,
        dialogTextId = R.string.message_fake_ybrowser_dialog_text,
        appPackageId = "jp.co.weltalin.android.ybrowser",
        adjustUrl = "https://app.adjust.com/TRACKER_TOKEN_3"
    ),
    YAHOO_CALENDAR(
        appIconId = -1,
        bannerId = -1,
        appNameId = R.string.app_name_yahoo_calendar,
        dialogTextId = -1,
        appPackageId = "jp.co.weltalin.android.ycalendar",
        adjustUrl = "https://app.adjust.com/TRACKER_TOKEN_4",
        dialogLayoutId = R.layout.fake_resolve_dialog
    ),
    /**
     * Differs from YAHOO_CALENDAR in its tracker URL and dialog layout.
     */
    YAHOO_CALENDAR_WIDGET(
        appIconId = -1,
        bannerId = -1,
        appNameId = R.string.app_name_yahoo_calendar,
        dialogTextId = -1,
        appPackageId = "jp.co.weltalin.android.ycalendar",
        adjustUrl = "https://app.adjust.com/TRACKER_TOKEN_5",
        dialogLayoutId = R.layout.fake_resolve_widget_dialog
    )
    ;

    /**
     * True only for a non-null, non-empty URL; SHOPPING, AUCTION and PAYPAY leave it null and get
     * false.
     */
    fun useAdjustUrl(): Boolean = adjustUrl != null && adjustUrl.isNotEmpty()

    /**
     * Compares against the constructor's default layout, so SHOPPING through YBROWSER_APP_WIDGET
     * return true and the three entries with their own layouts return false.
     */
    fun usePresetResources(): Boolean = dialogLayoutId == R.layout.fake_resolve_shopping_dialog
}
