/*
 * Builds one page of the add/edit popup: inflates a PagerContainerChildView, sizes its
 * FixedGridAdapterView and binds the given adapter, then wires clicks and buttons according to
 * checkable. In the checkable case an ItemCheckAdapter receives the grid clicks itself and reports
 * each check change to the child view. Otherwise clicks go to the caller's listener and the OK and
 * Cancel buttons are hidden.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

import java.util.ArrayList;

public class ChildViewFactory {

    public static interface ButtonListener {
        void onButtonClick(View buttonView, boolean isOkButton);
    }

    public static View createChildView(Context context, BaseAdapter adapter,
                                       boolean checkable, boolean allowNoItemChecked, ButtonListener buttonListener,
                                       FixedGridAdapterView.OnListItemClickListener listener, Runnable setInputEventListener) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PagerContainerChildView child = (PagerContainerChildView) inflater.inflate(R.layout.pager_container_child_view, null, false);
        FixedGridAdapterView gridView = (FixedGridAdapterView) child.findViewById(R.id.grid_adapter_view);

        child.setIsSearchVisible(true);
        if (setInputEventListener != null)
            child.setOnInputActionListener(setInputEventListener);

        int horizontal = 4;
        int vertical = 4;

        // Both counts are 4, so the grid lays out sixteen cells whichever field receives which
        // value.
        gridView.numRows = horizontal;
        gridView.numColumns = vertical;

        gridView.setListAdapter(adapter);

        if (checkable) {
            if (adapter instanceof ItemCheckAdapter) {
                ItemCheckAdapter checkAdapter = (ItemCheckAdapter) adapter;
                gridView.setOnListItemClickListener(checkAdapter);
                ItemCheckAdapter.CheckChangeListener checkListener = child.getOnItemCheckChangedListener();
                if (checkAdapter.checkListeners == null)
                    checkAdapter.checkListeners = new ArrayList<>();
                // The indexOf guard stops the child's listener from being registered twice when
                // the same adapter is passed to another call, which would fire onCheckChanged
                // twice per click.
                if (checkAdapter.checkListeners.indexOf(checkListener) == -1)
                    checkAdapter.checkListeners.add(checkListener);
            }

            child.setOnOkButtonVisibility(View.VISIBLE);
            child.setOnCancelButtonVisibility(View.VISIBLE);
            // Nothing is checked yet, so OK starts enabled only when an empty selection is
            // allowed.
            child.getOkButton().setEnabled(allowNoItemChecked);
            child.setOnButtonClickListener(buttonListener);
            child.setAllowNoItemChecked(allowNoItemChecked);

        } else {
            gridView.setOnListItemClickListener(listener);
            child.setOnOkButtonVisibility(View.GONE);
            child.setOnCancelButtonVisibility(View.GONE);
            child.setOnButtonClickListener(buttonListener);
            child.getOkButton().setEnabled(true);

            // A non-checkable ItemCheckAdapter page shows the remove_app_behavior view; other
            // adapters leave it as inflated.
            if (adapter instanceof ItemCheckAdapter)
                child.findViewById(R.id.remove_app_behavior).setVisibility(View.VISIBLE);
        }

        return child;
    }
}
