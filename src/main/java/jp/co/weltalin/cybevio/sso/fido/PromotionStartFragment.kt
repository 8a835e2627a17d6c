/*
 * Shows the opening page of the biometric promotion. When the view is created it sends a page view
 * listing both link tracking entries. The settings button starts the registration activity for a
 * result through the host activity, and the cancel link goes back. Each tap first sends its click
 * tracking and then disables the tapped view for a second to block repeat taps.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.customlog.R
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.core.ult.StringPair
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt
import ult.LinkData

/** 生体認証プロモーション導入部フラグメント */
internal class PromotionStartFragment : Fragment() {
    companion object {
        @JvmField val TAG = PromotionStartFragment::class.java.simpleName

        /** 設定にすすむ場合のULT */
        @JvmField val registerUltData =
            LinkData("contents").apply { slkPosList.add(StringPair("reg", "0")) }

        /** 閉じるボタンのULT */
        @JvmField val closeUltData =
            LinkData("contents").apply { slkPosList.add(StringPair("close", "0")) }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.appsso_fragment_fido_promotion_start, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sendUltView()
        //設定に進むボタン
        requireView().findViewById<Button>(R.id.appsso_promotion_setting).setOnClickListener {
            sendLinkClick(registerUltData)
            // Registration reports back to the host activity (request 100), which then shows the
            // completion page.
            requireActivity().startActivityForResult(
                FidoRegisterActivity.createIntent(requireContext(), arguments?.getString("service_url"), true),
                FidoPromotionActivity.REQUEST_CODE_FIDO_REGISTER
            )
            it.disableTemporarily()
        }
        //閉じるボタン
        requireView().findViewById<TextView>(R.id.appsso_promotion_cancel).setOnClickListener {
            sendLinkClick(closeUltData)
            // Back handling is left to the activity, which decides how the promotion is dismissed.
            requireActivity().onBackPressed()
            it.disableTemporarily()
        }
    }

    /** ULTトラッキング：画面表示 */
    private fun sendUltView() {
        YJLoginManager.getInstance().notification?.sendPageView(
            CybeVioUlt.buildParams(
                "promotion",
                YJLoginManager.hasStoredLogin(requireContext()),
                "fido_promo",
                "new"
            ),
            listOf(registerUltData, closeUltData)
        )
    }
    /**
     * Buttonクリックの一時的な無効化
     *
     * @receiver クリックを無効化したいボタン
     */
    fun View.disableTemporarily()  {
        isEnabled = false
        // Handler() binds to the calling thread's looper, so this must run on the main thread, as
        // click listeners do; the view is re-enabled after 1000 ms.
        Handler().postDelayed({ isEnabled = true }, 1_000L /* milliseconds */)
    }
    /** クリックイベントを送信する */
    fun sendLinkClick(ult: LinkData) {
        // Sending is skipped when the tracker, the section, or the first slk entry's key or value
        // is null. Only the first slk pair is reported, and first() needs a non-empty list, which
        // the companion entries provide.
        val tracker = YJLoginManager.getInstance().notification ?: return
        val sec = ult.primary ?: return
        val slk = ult.slkPosList.first().key ?: return
        val pos = ult.slkPosList.first().value ?: return
        tracker.sendClick(sec, slk, pos)
    }
}
