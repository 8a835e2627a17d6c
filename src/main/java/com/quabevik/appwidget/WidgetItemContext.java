package com.quabevik.appwidget;

import android.content.Context;

/**
 * The item context of the widget lists under the older list API: its item callback selects a
 * widget (the apply confirmation) or opens it in the editor.
 */
public class WidgetItemContext extends ServiceListFragment.ItemContext {

    public interface ItemCallback {
        void onItemSelect(String widgetUri);

        void onEditWidget(String widgetUri);
    }

    private final ItemCallback itemCallback = new ItemCallback() {
        @Override
        public void onItemSelect(String widgetUri) {
            callbacks.onApply(widgetUri);
        }

        @Override
        public void onEditWidget(String widgetUri) {
            ((AppWidgetConfigureActivity) callbacks.getFragment().getActivity()).showEditFragment(widgetUri);
        }
    };

    public WidgetItemContext(Context context, ItemCallbacks callbacks) {
        super(context, callbacks);
    }

    public ItemCallback getItemCallback() {
        return itemCallback;
    }
}
