/*
 * Shows the page confirming that biometric registration finished. When the view is created it
 * reports a page view together with the close-link tracking data, and its button ends the host
 * activity.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.customlog.R
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.core.ult.StringPair
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt
import ult.LinkData

/** 生体認証プロモーション完了フラグメント */
internal class PromotionCompletionFragment : Fragment() {
    companion object {
        /** 閉じるボタンのULT */
        @JvmField val completionUltData =
            LinkData("contents").apply { slkPosList.add(StringPair("close", "0")) }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.appsso_fragment_fido_promotion_completion, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The page view is sent only when the login manager has a notification tracker; with none,
        // tracking is skipped.
        YJLoginManager.getInstance().notification?.sendPageView(
            CybeVioUlt.buildParams(
                "promotion",
                YJLoginManager.hasStoredLogin(requireContext()),
                "fido_promo_registered",
                "success"
            ),
            listOf(completionUltData)
        )
        //完了ボタン
        requireView().findViewById<Button>(R.id.appsso_promotion_completion_next).setOnClickListener {
            // Finishes the whole host activity, not only this fragment.
            requireActivity().finish()
        }
    }
}
