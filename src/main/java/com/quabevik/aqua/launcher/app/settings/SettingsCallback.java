package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.dao.OutputRecord;
import com.quabevik.aqua.launcher.model.dao.mapper.AllItemMappers;
import com.quabevik.aqua.launcher.model.dao.mapper.ItemMapper;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One class serves three callbacks, and each method casts owner, context and target to different
 * types. Build each instance with the types its method expects, or the casts throw
 * ClassCastException.
 */
public final class SettingsCallback implements AddFloatingAppPopupView.OnItemSelectedListener, AllItemMappers.MapperCallback, v9.n_2.b_2 {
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
    public Object apply(Object obj) {
        v9.n_2 eventDatabase = (v9.n_2) this.owner;
        Map map = (Map) this.context;
        r9.a_2.a_3 builder = (r9.a_2.a_3) this.target;
        Cursor cursor = (Cursor) obj;
        m9.b_2 encodingName = v9.n_2.u;
        // Column 0 is the grouping key, 1 the reason code and 2 the count. An empty cursor adds
        // nothing, and the map keeps whatever entries it already had.
        while (cursor.moveToNext()) {
            String string = cursor.getString(0);
            int i = cursor.getInt(1);
            // Unknown reason codes are logged and kept as REASON_UNKNOWN
            LogEventDropped.Reason reason = LogEventDropped.Reason.REASON_UNKNOWN;
            if (i != reason.getNumber()) {
                LogEventDropped.Reason candidate = LogEventDropped.Reason.MESSAGE_TOO_OLD;
                if (i != candidate.getNumber()) {
                    candidate = LogEventDropped.Reason.CACHE_FULL;
                    if (i != candidate.getNumber()) {
                        candidate = LogEventDropped.Reason.PAYLOAD_TOO_BIG;
                        if (i != candidate.getNumber()) {
                            candidate = LogEventDropped.Reason.MAX_RETRIES_REACHED;
                            if (i != candidate.getNumber()) {
                                candidate = LogEventDropped.Reason.INVALID_PAYLOD;
                                if (i != candidate.getNumber()) {
                                    candidate = LogEventDropped.Reason.SERVER_ERROR;
                                    if (i != candidate.getNumber()) {
                                        s9.a_2.a("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", i);
                                    } else {
                                        reason = candidate;
                                    }
                                } else {
                                    reason = candidate;
                                }
                            } else {
                                reason = candidate;
                            }
                        } else {
                            reason = candidate;
                        }
                    } else {
                        reason = candidate;
                    }
                } else {
                    reason = candidate;
                }
            }
            long count = cursor.getLong(2);
            // Rows with the same key go into one list in cursor order, so duplicate keys give
            // several LogEventDropped entries rather than a merged count.
            if (!map.containsKey(string)) {
                map.put(string, new ArrayList());
            }
            List list = (List) map.get(string);
            list.add(new LogEventDropped(count, reason));
        }
        // Every map entry becomes one r9.c_2, including entries that were in the map before this
        // call.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            new ArrayList();
            r9.c_2 sourceMetrics = new r9.c_2((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue()));
            builder.b.add(sourceMetrics);
        }
        long timestamp = eventDatabase.b.a();
        builder.a = (r9.e_2) eventDatabase.v(new v9.j_2(timestamp));
        // Bytes in use are page_size × page_count. For example, 4096-byte pages × 250 pages =
        // 1,024,000 bytes.
        long pageCount = eventDatabase.e().compileStatement("PRAGMA page_count").simpleQueryForLong();
        long pageSize = eventDatabase.e().compileStatement("PRAGMA page_size").simpleQueryForLong();
        long maxStorageSizeInBytes = ((v9.a_2) v9.e_2.a_5).b;
        r9.d_2 storageInfo = new r9.d_2(pageSize * pageCount, maxStorageSizeInBytes);
        builder.c = new r9.b_2(storageInfo);
        builder.d = eventDatabase.e.get();
        return new r9.a_2(builder.a, Collections.unmodifiableList(builder.b), builder.c, builder.d);
    }

    /**
     * Forwards to writeItem with the fields read as AbsItem, OutputRecord and String[].
     */
    @Override
    public void map(ItemMapper mapper) {
        AllItemMappers.writeItem((AbsItem) this.owner, (OutputRecord) this.context, (String[]) this.target, mapper);
    }
}
