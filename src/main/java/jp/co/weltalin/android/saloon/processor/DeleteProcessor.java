/*
 * Removes one search string from both the history and suggest tables, matching it exactly, and
 * then notifies observers of the provider's root URI.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.android.saloon.util.Logger;

public class DeleteProcessor extends Processor {

    public DeleteProcessor(Context context) {
        super(context);
    }

    @Override
    public void process(Bundle param) {
        String query = null;

        // A null Bundle or a missing or empty query extra leaves query empty, so nothing is
        // deleted and no notification is sent.
        if (param != null) {
            query = param.getString("jp.co.weltalin.android.saloon.intent.extra.QUERY", "");
        }

        if (!TextUtils.isEmpty(query)) {
            ContentResolver resolver = getContentResolver();

            delete(resolver, AssistSearchProvider.getUriConfig(mContext).historyUri, query);
            delete(resolver, AssistSearchProvider.getUriConfig(mContext).suggestUri, query);

            notify(resolver);
        }
    }

    @Override
    public void cancel() {
        // not supported
        Logger.warn("This method is not supported");
    }

    /**
     * The query is bound as a selection argument, so a row must equal it exactly: for "abc", only
     * rows whose query column is "abc" are removed, not "abcd".
     */
    private static void delete(ContentResolver resolver, Uri uri, String query) {
        final StringBuilder selection = new StringBuilder();
        selection.append("query").append(" = ? ");

        final String[] args = new String[] {
                query,
        };

        resolver.delete(uri, selection.toString(), args);
    }

    private void notify(ContentResolver resolver) {
        resolver.notifyChange(AssistSearchProvider.getUriConfig(mContext).rootUri, null);
    }
}
