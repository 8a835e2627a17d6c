package app.fenrevio.icons;

import android.view.View;
import android.widget.AbsListView;

import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;

public final class CopyrightRecyclerListener implements AbsListView.RecyclerListener {
    public final MyIconCopyrightListView listView;

    public CopyrightRecyclerListener(MyIconCopyrightListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        MyIconCopyrightListView.CopyrightAdapter adapter = (MyIconCopyrightListView.CopyrightAdapter) listView.getAdapter();
        // The row's tag holds the URL it was loading; a view with no tag has nothing to cancel.
        String url = (String) view.getTag();
        if (url != null) {
            adapter.imageLoader.cancel(url);
        }
    }
}
