/*
 * Closes the interstitial activity as a default-home request callback.
 */
package jp.co.weltalin.android.kisekae.optimize

internal class InterstitialAdFinishAction(private val activity: InterstitialAdActivity): () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
