package listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with an edge shadow that can be turned off and rows whose adapter may refuse a click.
 */
public class BaseListView extends ListView {
    public static final int INITIAL_STATE = 0;

    /**
     * An adapter that says which rows may be clicked; a click on any other row is ignored.
     */
    public interface SelectableAdapter {
        boolean isSelectable(int position);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The shadow is the list's vertical fading edge. */
    public void setShadowVisible(boolean visible) {
        setVerticalFadingEdgeEnabled(visible);
    }

    /** Redraws the rows from the adapter's current data. */
    public void refresh() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            invalidateViews();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SelectableAdapter && !((SelectableAdapter) adapter).isSelectable(position)) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }
}
