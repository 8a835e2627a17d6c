/*
 * Base for list adapters that keep their rows in a public, mutable list that starts out empty.
 */
package app.addeditview.support;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListAdapter<T> extends BaseAdapter {
    public List<T> items = new ArrayList<T>();
}
