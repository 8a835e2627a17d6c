/*
 * Closes the suggestion activity as a callback for a default-home request.
 */
package jp.co.weltalin.android.kisekae.optimize

internal class DefaultSuggestionFinishAction(private val activity: DefaultSuggestionForAutoOptimizeActivity): () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
