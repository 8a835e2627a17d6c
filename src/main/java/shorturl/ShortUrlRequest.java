package shorturl;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.io.IOException;

import app.cache.SequentialWorkExecuter;
import kotlin.Unit;

/**
 * The work behind the timeline's share button: asks the short-URL service for a link to a
 * fenrevio's page. It runs on the executer's handler and signals the executer when the answer
 * arrives. Results: "key_short_url_result" (the short link) and "key_should_be_shared" (false
 * only when the request was superseded). A failed request is the work's error.
 */
public class ShortUrlRequest extends SequentialWorkExecuter.AbstractWork {
    public final long fenrevioId;

    public ShortUrlRequest(long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    @Override
    public void run(final SequentialWorkExecuter.WorkState state) {
        String pageUrl = LauncherApplication.getInstance2().getHomepackbuzzClient().resolveUrl("/fenrevio/" + fenrevioId);
        // The link is percent-encoded before it is shortened, as the referral dialog does.
        String encoded = pageUrl.replace("/", "%2F").replace(":", "%3A").replace("?", "%3F").replace("=", "%3D");
        new ShortUrlClient().shorten(encoded, "production", (shortUrl, cancelled) -> {
            if (shortUrl == null && !cancelled) {
                state.setError(new IOException("No short URL for fenrevio " + fenrevioId));
            } else {
                state.pendingResults.put("key_short_url_result", shortUrl);
                state.pendingResults.put("key_should_be_shared", !cancelled);
            }
            executer.signal();
            return Unit.INSTANCE;
        });
    }
}
