package jp.co.weltalin.android.saloon.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * One trending search word: its title and the search URL it opens.
 */
public class BuzzWordItem {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A word is shown only with both a title and a link to open. */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
    }

    /**
     * The search link from the API may already carry an "fr" parameter before the app appends its
     * own; this keeps only the last "fr", so the app's origin code is the one sent.
     */
    public void rewriteFr() {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        List<String> frs = uri.getQueryParameters("fr");
        if (frs.size() < 2) {
            return;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("fr".equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        builder.appendQueryParameter("fr", frs.get(frs.size() - 1));
        url = builder.build().toString();
    }
}
