package com.quabevik.aqua.launcher.app.settings

import app.analytics.UltPageTracker
import android.os.Bundle
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.ual.ScreenName
import app.settings.row.FooterItem
import app.settings.row.SettingsItem
import app.settings.row.SpaceItem
import app.settings.row.TitleSummaryItem
import app.support.CommonUtils2

/**
 * ランチャー情報画面
 */
class AboutSettingsActivity : SettingsListActivity() {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Created with the flag 0 when the activity is constructed, and used once per onCreate to
     * record the page view.
     */
    val pageTracker = UltPageTracker(DEFAULT_FLAG)

    override fun onCreate(savedInstanceState: Bundle?) { // ランチャーについて
        super.onCreate(savedInstanceState)

        val items = mutableListOf<SettingsItem>()
        items += SpaceItem()

        // アップデートチェック
        val checkUpdate = TitleSummaryItem(
                this,
                0,
                R.string.settings_buzzlauncherinfo_check_update_summary)
                .apply {
                    // The same listener class is reused for the user guide row below, with
                    // argument 1 instead of 0.
                    this.clickListener = AboutUpdateClickListener(this@AboutSettingsActivity, 0)
                }

        val versionName = CommonUtils2.getVersionName(this, null, 2)
        // The title resource passed above is 0, so the title is set here instead: the update-check
        // string followed by the version name in parentheses, giving text such as "<check title>
        // (<versionName>)".
        checkUpdate.title = "${getString(R.string.settings_buzzlauncherinfo_check_update_title)} (${versionName})"

        items += checkUpdate

        // 要望・不具合報告
        val sendComment = TitleSummaryItem(
                this,
                R.string.settings_buzzlauncherinfo_send_comment_title,
                R.string.settings_buzzlauncherinfo_send_comment_desc)
                .apply {
                    this.clickListener = AboutSettingsClickListener(this@AboutSettingsActivity, 0)
                    // Only this row shows a depth arrow.
                    this.showDepthArrow = true
                }
        items += sendComment

        items += SpaceItem()

        // レビュー記入
        val sendPlayStore = TitleSummaryItem(
                this,
                R.drawable.ic_settings_rate,
                R.string.about_settings_rating,
                R.string.about_settings_rating_desc,
                null).apply {
            this.clickListener = AboutSettingsClickListener2(this@AboutSettingsActivity, 0)
        }
        // Unlike the other rows, this one is built with an icon drawable as its second argument
        // and a null last argument.
        items += sendPlayStore

        items += SpaceItem()

        // Yahoo!サービス利用規約
        val yahooAgreement = TitleSummaryItem(
                this,
                R.string.about_settings_yahoo_service_policy_title,
                R.string.about_settings_yahoo_service_policy_summary)
                .apply {
                    this.clickListener = AboutLegalClickListener(this@AboutSettingsActivity, 0)
                }
        items += yahooAgreement

        // ユーザーガイド
        val dataGuide = TitleSummaryItem(
                this,
                R.string.about_settings_user_guide_title,
                R.string.about_settings_user_guide_summary)
                .apply {
                    this.clickListener = AboutUpdateClickListener(this@AboutSettingsActivity, 1)
                }
        items += dataGuide

        // プライバシーポリシー
        val yahooPolicy = TitleSummaryItem(
                this,
                R.string.about_settings_yahoo_operation_privacy_policy_title,
                R.string.about_settings_yahoo_operation_privacy_policy_summary)
                .apply {
                    this.clickListener = AboutSettingsClickListener(this@AboutSettingsActivity, 1)
                }
        items += yahooPolicy

        // プライバシーセンター
        val yahooPrivacy = TitleSummaryItem(
                this,
                R.string.about_settings_yahoo_operation_privacy_center_title,
                R.string.about_settings_yahoo_operation_privacy_center_summary)
                .apply {
                    this.clickListener = AboutSettingsClickListener2(this@AboutSettingsActivity, 1)
                }
        items += yahooPrivacy

        // オープンソースライセンス
        items += TitleSummaryItem(
                this,
                R.string.about_settings_oss_notice_title,
                R.string.about_settings_oss_notice_desc)
                .apply {
                    this.clickListener = AboutLegalClickListener(this@AboutSettingsActivity, 1)
                }

        items += FooterItem(getString(R.string.about_settings_ly_copyright_desc))

        // Adapter items are set only after every row is built, so the list is filled once.
        setAdapterItems(items)

        // Tracking runs after the list is set, on every call to onCreate, including re-creation
        // after a configuration change.
        pageTracker.trackPageView(this)
        ScreenName.INFORM.sendLog()
    }
}
