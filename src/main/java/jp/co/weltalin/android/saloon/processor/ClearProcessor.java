/*
 * Clears stored search data. It deletes every history row and the suggest rows of type 2 through
 * AssistSearchProvider's URIs, then sends one change notification on the root URI.
 */
package jp.co.weltalin.android.saloon.processor;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import jp.co.weltalin.android.saloon.provider.AssistSearchProvider;
import jp.co.weltalin.android.saloon.util.Logger;

public class ClearProcessor extends Processor {

    public ClearProcessor(Context context) {
        super(context);
    }

    @Override
    public void process(Bundle param) {
        // Both deletions finish before notify, so observers of the root URI see a single change
        // after all the rows are gone. The Bundle is ignored.
        ContentResolver resolver = getContentResolver();

        clearHistory(resolver);
        clearSuggest(resolver);

        notify(resolver);
    }

    @Override
    public void cancel() {
        // not supported
        Logger.warn("This method is not supported");
    }

    private void clearHistory(ContentResolver resolver) {
        resolver.delete(AssistSearchProvider.getUriConfig(mContext).historyUri, null, null);
    }

    private void clearSuggest(ContentResolver resolver) {
        // Suggest rows with any other type value are kept.
        final StringBuilder selection = new StringBuilder();
        selection.append("type").append(" = ? ");

        final String[] args = new String[] {
                Integer.toString(2),
        };

        resolver.delete(AssistSearchProvider.getUriConfig(mContext).suggestUri, selection.toString(), args);
    }

    private void notify(ContentResolver resolver) {
        resolver.notifyChange(AssistSearchProvider.getUriConfig(mContext).rootUri, null);
    }
}
