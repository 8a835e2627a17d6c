/*
 * Lists AllAppsView sort areas as rows, each showing the sort area's string resource as its title.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.List;

public class SortAreaAdapter extends ArrayAdapter<AllAppsView.SortArea> {
    /**
     * The AllAppsView argument is not kept; rows come from the given list through ArrayAdapter.
     */
    public SortAreaAdapter(AllAppsView allAppsView, Context context, int resource, List<AllAppsView.SortArea> sortAreas) {
        super(context, resource, sortAreas);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // A recycled row is reused; a new row is inflated only when none is offered, and with no
        // parent, so no parent layout params are applied.
        if (convertView == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.allapps_list_row, null);
        } else {
            row = convertView;
        }
        TextView textView = (TextView) row.findViewById(jp.co.weltalin.android.customlog.R.id.title);
        AllAppsView.SortArea item = getItem(position);
        // A row with no title view, or for a null item, is returned with its text unchanged.
        if (!(textView == null || item == null)) {
            // resId goes to setText(int), so it must be a string resource id.
            textView.setText(item.resId);
        }
        return row;
    }
}
