package com.quabevik.aqua.launcher.app.view;

import android.content.ComponentName;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import app.cache.FakeAppUtil;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import eventmodel.EncodedPayload;
import eventmodel.EventInternal;
import eventmodel.EventInternalImpl;
import eventmodel.TransportContext;
import persistence.PersistedEvent;
import persistence.SQLiteEventStore;
import reporting.ReportSender;
import scheduling.DefaultScheduler;
import synchronization.SynchronizationGuard;
import tasks.CompletionSource;
import transport.EncodingName;
import transport.SendCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bundles four callbacks in one type. The interface method called, and for apply(Object) and
 * onTravel the mode value, decide how owner, payload and extra are cast. Callers must pass objects
 * of the types the chosen path casts to, or a ClassCastException follows.
 */
public final class MultiModeCallback implements ModelTreeUtil.OnTraverseListener, SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, SendCallback {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    
    public MultiModeCallback(final Object owner, final Object payload, final Object extra, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }
    
    @Override
    public void onFailure(final Exception ex) {
        // Owner, payload and extra must be a ReportSender, a CompletionSource and the report to
        // deliver. A null exception completes with the report; any other completes exceptionally.
        final ReportSender sender = (ReportSender) this.owner;
        final CompletionSource completion = (CompletionSource) this.payload;
        final com.google.firebase.crashlytics.internal.common.w report = (com.google.firebase.crashlytics.internal.common.w) this.extra;
        if (ex == null) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // The sender and latch go to a new thread; the wait below ends when the latch reaches
            // zero or the time runs out.
            new Thread(new androidx.room.x_2(sender, countDownLatch, 9)).start();
            // Waits up to two seconds even when interrupted, then restores the interrupt flag
            boolean interrupted = false;
            try {
                long remaining = TimeUnit.SECONDS.toNanos(2L);
                final long deadline = System.nanoTime() + remaining;
                while (true) {
                    try {
                        countDownLatch.await(remaining, TimeUnit.NANOSECONDS);
                        break;
                    }
                    catch (InterruptedException interruptedException) {
                        interrupted = true;
                        // Remaining time comes from the fixed deadline, so repeated interrupts
                        // never stretch the total wait past two seconds. Once it is zero or
                        // negative, await returns at once.
                        remaining = deadline - System.nanoTime();
                    }
                }
            }
            finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // The report is delivered whether or not the latch reached zero in time, since await's
            // result is not checked.
            completion.setResult(report);
            return;
        }
        completion.setException(ex);
    }
    
    @Override
    public Object apply(final Object o) {
        switch (mode) {
            case 3: {
                // Mode 3 expects the store, an update statement, a select whose rows are (count,
                // transport name), and the open database.
                final SQLiteEventStore eventStore = (SQLiteEventStore) owner;
                final String updateSql = (String) payload;
                final String selectSql = (String) extra;
                final SQLiteDatabase database = (SQLiteDatabase) o;
                // The update runs before the select, so the select sees its changes.
                database.compileStatement(updateSql).execute();
                final Cursor cursor = database.rawQuery(selectSql, null);
                try {
                    while (cursor.moveToNext()) {
                        final int count = cursor.getInt(0);
                        final String transportName = cursor.getString(1);
                        // Each row is recorded as dropped for reaching the retry limit. This
                        // happens before the delete below, so the counts are read first.
                        eventStore.recordLogEventDropped(count, LogEventDropped.Reason.MAX_RETRIES_REACHED, transportName);
                    }
                }
                finally {
                    // Closing in finally releases the cursor even if recording throws.
                    cursor.close();
                }
                // Events with 16 or more attempts are removed only after they have been counted.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            default: {
                // Other modes read a cursor with these columns: id, transport name, event millis,
                // uptime millis, encoding name, inline payload, code and inline flag (0 to 7).
                // Each row is appended to the list in payload, and the cursor is not closed here.
                final SQLiteEventStore eventStore = (SQLiteEventStore) owner;
                final List events = (List) payload;
                final TransportContext transportContext = (TransportContext) extra;
                final Cursor cursor = (Cursor) o;
                while (cursor.moveToNext()) {
                    final long eventId = cursor.getLong(0);
                    final boolean inline = cursor.getInt(7) != 0;
                    final EventInternal.Builder builder = EventInternal.builder();
                    builder.setTransportName(cursor.getString(1));
                    builder.setEventMillis(cursor.getLong(2));
                    builder.setUptimeMillis(cursor.getLong(3));
                    final String encodingName = cursor.getString(4);
                    // A null encoding name falls back to the store's default encoding.
                    final EncodingName encoding = encodingName == null ? SQLiteEventStore.DEFAULT_ENCODING : new EncodingName(encodingName);
                    if (inline) {
                        builder.setEncodedPayload(new EncodedPayload(encoding, cursor.getBlob(5)));
                    }
                    else {
                        // Payloads that are not stored inline are read in chunks from event_payloads
                        builder.setEncodedPayload(new EncodedPayload(encoding,
                                (byte[]) SQLiteEventStore.tryWithCursor(eventStore.getDb()
                                .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), androidx.room.b_2.V)));
                    }
                    // A NULL code column leaves code unset rather than storing 0.
                    if (!cursor.isNull(6)) {
                        final Integer code = cursor.getInt(6);
                        ((EventInternalImpl.Builder) builder).code = code;
                    }
                    final EventInternal event = builder.build();
                    // Every event in this batch shares the one transport context passed as extra.
                    events.add(new PersistedEvent(eventId, transportContext, event));
                }
                return null;
            }
        }
    }

    @Override
    public Object apply() {
        // The event is persisted first, so it is already stored when work for its context is
        // scheduled.
        final DefaultScheduler scheduler = (DefaultScheduler) this.owner;
        final TransportContext transportContext = (TransportContext) this.payload;
        final EventInternal event = (EventInternal) this.extra;
        scheduler.eventStore.persist(transportContext, event);
        scheduler.workScheduler.schedule(transportContext, 1);
        return null;
    }

    @Override
    public void onTravel(final ModelTreeUtil.TraverseContext context, final AbsItem absItem) {
        switch (mode) {
            case 0:
                // Mode 0 copies a panel's items into panelCopyRequest.targetPanel; the source
                // panel itself is skipped.
                final DesktopPanelsPreview.PanelCopyRequest panelCopyRequest = (DesktopPanelsPreview.PanelCopyRequest) owner;
                final org.springframework.util.MultiValueMap folderItems = (org.springframework.util.MultiValueMap) payload;
                final Map map = (Map) extra;
                if (absItem == panelCopyRequest.original) {
                    return;
                }
                final ItemContainer parent = absItem.getParent();
                // The folder test comes before the parent test, so a folder is registered once
                // with no child, even when it sits inside another folder.
                if (absItem instanceof Folder) {
                    if (!folderItems.containsKey(absItem)) {
                        folderItems.add((Folder)absItem, null);
                        break;
                    }
                    break;
                }
                else if (parent instanceof Folder) {
                    // Items inside folders are only recorded against their folder here, not added
                    // to the target panel.
                    folderItems.add((Folder) parent, absItem);
                    break;
                }
                else if (absItem instanceof AppWidgetItem) {
                    final AppWidgetItem appWidgetItem = (AppWidgetItem) absItem;
                    final AppWidgetItem appWidgetItem2 = appWidgetItem.newCopy();
                    // The copy drops the original's widget id and item id, setting both to -1.
                    appWidgetItem2.setAppWidgetId(-1);
                    appWidgetItem2.setId(-1L);
                    // Items that are already fake get no new fake data; others get the provider
                    // name and a captured icon.
                    if (!FakeAppUtil.isFakeItem(appWidgetItem)) {
                        final FakeItemData fakeData = new FakeItemData();
                        fakeData.setAppComponentName(appWidgetItem.getProviderName());
                        final ViewGroup pageView = panelCopyRequest.panelsPreview.panelState.getPanelView(panelCopyRequest.index);
                        if (pageView != null) {
                            for (int i = 0; i < pageView.getChildCount(); ++i) {
                                // If several children hold a view tagged with the item, the last
                                // capture wins.
                                final View viewWithTag = pageView.getChildAt(i).findViewWithTag((Object)absItem);
                                if (viewWithTag != null) {
                                    fakeData.setIcon(ViewUtils.captureView(viewWithTag));
                                }
                            }
                            // Fake data is attached only when the page view exists.
                            appWidgetItem2.setFakeData(fakeData);
                        }
                    }
                    panelCopyRequest.copy.addChild(appWidgetItem2);
                    // The map links each original widget to its copy.
                    map.put(appWidgetItem, appWidgetItem2);
                    break;
                }
                else if (absItem instanceof ShortcutItem) {
                    // Shortcuts are copied with id -1; any other item kind outside a folder is not
                    // copied.
                    final AbsItem newCopy = absItem.newCopy();
                    newCopy.setId(-1L);
                    panelCopyRequest.copy.addChild(newCopy);
                    break;
                }
                break;
            default:
                // Other modes refresh icons of shortcuts whose marshalled component name is in the
                // list. A null list or a null component name changes nothing.
                final WorkspaceView.UpdateReceiver updateReceiver = (WorkspaceView.UpdateReceiver) this.owner;
                final List<String> list = (List<String>) this.payload;
                final Set<IconLabelView> set = (Set<IconLabelView>) this.extra;
                if (absItem instanceof ShortcutItem) {
                    final ShortcutItem shortcutItem = (ShortcutItem) absItem;
                    final ComponentName componentName = shortcutItem.getComponentName();
                    if (componentName != null && list != null && list.contains(ComponentNameMapper.marshall(componentName))) {
                        final View viewWithTag2 = updateReceiver.workspace.findViewWithTag((Object)shortcutItem);
                        if (viewWithTag2 instanceof IconLabelView) {
                            WorkspaceView.refreshIcon(updateReceiver.workspace.getContext(), (IconLabelView)viewWithTag2);
                        }
                        final ItemContainer parent2 = shortcutItem.getParent();
                        if (parent2 instanceof Folder) {
                            final View viewWithTag3 = updateReceiver.workspace.findViewWithTag((Object) parent2);
                            if (viewWithTag3 instanceof IconLabelView) {
                                // Folder icons that hold an updated shortcut are only collected
                                // into the set here, not refreshed.
                                set.add((IconLabelView)viewWithTag3);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
        }
    }
}
