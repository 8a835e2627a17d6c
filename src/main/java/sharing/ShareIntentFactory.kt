package sharing

import android.content.Intent
import android.net.Uri

/**
 * Builds the share intents of the referral dialog.
 */
class ShareIntentFactory {

    /**
     * Opens Facebook's web share page for [link]; null for a blank link (the dialog then hides
     * its Facebook button).
     */
    fun createFacebookIntent(link: String): Intent? {
        if (link.isBlank()) return null
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
