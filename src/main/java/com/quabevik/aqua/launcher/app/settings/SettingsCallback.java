package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers;
import com.quabevik.aqua.launcher.model.dao.mapper.ItemMapper;


/**
 * One class serves three callbacks, and each method casts owner, context and target to different
 * types. Build each instance with the types its method expects, or the casts throw
 * ClassCastException. (The datatransport event store's client-metrics step that the shrinker
 * merged in here is the library's own and is left to it.)
 */
public final class SettingsCallback implements AddFloatingAppPopupView.OnItemSelectedListener, AllItemMappers.MapperCallback {
    public final Object owner;
    public final Object context;
    public final Object target;

    public SettingsCallback(Object owner, Object context, Object target) {
        this.owner = owner;
        this.context = context;
        this.target = target;
    }

    @Override
    public void onItemSelected(AbsItem item) {
        AppLinkRowBinder owner = (AppLinkRowBinder) this.owner;
        Context context = (Context) this.context;
        ListView target = (ListView) this.target;
        // The listener is cleared and the popup hidden only for a non-null item that onItemChosen
        // accepts. Otherwise the popup stays open and keeps this listener.
        if (item != null && owner.onItemChosen(context, target, item)) {
            // Later selections stop reaching this row until onItemClick installs a new listener.
            owner.host.popupView.setOnItemSelectedListener(null);
            owner.host.hidePopup();
        }
    }

    @Override
    public void map(ItemMapper mapper) {
        AllItemMappers.writeItem((AbsItem) this.owner, (OutputRecord) this.context, (String[]) this.target, mapper);
    }
}
