/*
 * Handles one fetched page of service notices, in a chain that keeps requesting pages until ten
 * notices are stored or the list ends. On the first page it clears active notices. If the user
 * preference allows, it then posts a system notification for the newest notifiable notice among
 * the first ten, provided that notice is newer than the last one notified, and logs an analytics
 * event. Every page then stores unremoved notices that are no older than minUpdateTime. Progress
 * is tracked in static BadgeUtils fields that persist across the chain. When the chain stops with
 * at least one notice stored, the pending last-notice time is committed and the badge refreshed.
 */
package app.servicenotice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.dao.ServiceNoticeDao;
import com.quabevik.common.util.PrefsHelper;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Comparator;

import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice;
import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNoticeList;
import jp.co.weltalin.android.kisekae.notification.servicenotice.ServiceNoticeNotificationStepActivity;
import jp.co.weltalin.android.kisekae.notification.servicenotice.ServiceNoticeNotificationType;
import jp.co.weltalin.android.saloon.notification.NotificationId;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.c0_2;

import io.reactivex.functions.Consumer;

import app.notification.channel.CustomChannelSpec;
import app.notification.channel.PullNotification;

import app.quasalio.UltTracker;

import app.cache.SystemUtil;

/**
 * Each instance carries the parameters of one page request, and accept receives the decoded
 * ServiceNoticeList for that page.
 */
public final class ServiceNoticeHandler implements Consumer<Object> {
    public final Context context;
    public final String currentLastNoticeTime;
    public final ServiceNoticeDao noticeDao;
    public final int page;
    public final long minUpdateTime;

    public ServiceNoticeHandler(int page, ServiceNoticeDao noticeDao, Context context, long minUpdateTime, String currentLastNoticeTime) {
        this.page = page;
        this.noticeDao = noticeDao;
        this.context = context;
        this.minUpdateTime = minUpdateTime;
        this.currentLastNoticeTime = currentLastNoticeTime;
    }

    @Override
    public final void accept(Object result) {
        int page = this.page;
        ServiceNoticeDao noticeDao = this.noticeDao;
        Context context = this.context;
        long minUpdateTime = this.minUpdateTime;
        String currentLastNoticeTime = this.currentLastNoticeTime;
        ServiceNoticeList noticeList = (ServiceNoticeList) result;
        Pair<ServiceNoticeNotificationType, String> notifyTarget = null;
        // Only the first page runs the clear and the notification check, so later pages of the
        // same chain add to the stored notices without resetting them.
        if (page == 1) {
            noticeDao.clearAllActivateNotice();
            if (LauncherPrefsKeys.shouldShowServiceNoticeNotification.getValue(context).booleanValue()) {
                // The reversed comparator puts the greatest element under ServiceNoticeComparator
                // first. getOrNull at index 0 then yields that element, or null when no notice
                // passes the filter.
                Comparator comparator = new ServiceNoticeComparator<>().reversed();
                // Only the first ten notices of the page are considered, and among those only
                // types whose canNotify is true.
                Iterable iterable = CollectionsKt.take(noticeList.getContent(), 10);
                ArrayList notifiable = new ArrayList();
                for (Object item : iterable) {
                    ServiceNotice it = (ServiceNotice) item;
                    ServiceNoticeNotificationType.Companion companion = ServiceNoticeNotificationType.Companion;
                    if (companion.fromTypeString(it.getType()).canNotify()) {
                        notifiable.add(item);
                    }
                }
                ServiceNotice serviceNotice = (ServiceNotice) CollectionsKt.getOrNull(CollectionsKt.sortedWith(notifiable, comparator), 0);
                if (serviceNotice != null) {
                    // A missing or non-numeric update time gives null here, and then no
                    // notification is posted.
                    Number updateTime = StringsKt.toLongOrNull(serviceNotice.getUpdateTime());
                    if (updateTime != null) {
                        long longValue = updateTime.longValue();
                        PrefsHelper.LongKey longKey = LauncherPrefsKeys.lastNotifiedNotificationTime;
                        Object value = longKey.getValue(context);
                        // notify only about notices newer than the last notified one
                        if (longValue > ((Number) value).longValue()) {
                            // The time is stored before posting, so a notice with the same update
                            // time fails the strict comparison on a later fetch and is not
                            // notified again.
                            longKey.setValue(context, Long.valueOf(longValue));
                            ServiceNoticeNotificationType type = ServiceNoticeNotificationType.Companion.fromTypeString(serviceNotice.getType());
                            // The tap target URL is the server base URL joined directly to the
                            // notice's detail path.
                            notifyTarget = new Pair<>(type, c0_2.createServerConfig(context).getFenrevioServerConfig().getBaseUrl() + serviceNotice.getDetailUrl());
                        }
                    }
                }
                if (notifyTarget != null) {
                    ServiceNoticeNotificationType infoType = notifyTarget.getFirst();
                    String url = notifyTarget.getSecond();
                    CustomChannelSpec spec = new CustomChannelSpec(null, 0, 0, 7, 2);
                    PullNotification.createChannel(context, spec);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, spec.getChannelId());
                    PullNotification.applyIconAndColor(context, builder);
                    builder.setTicker(context.getString(infoType.getTitleRes()));
                    builder.setWhen(System.currentTimeMillis());
                    builder.setShowWhen(true);
                    NotificationId notificationId = NotificationId.SERVICE_NOTICE;
                    builder.setGroup(notificationId.toString());
                    // auto cancel
                    builder.setAutoCancel(true);
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    String id = infoType.getId();
                    Intent putExtra = new Intent(context, ServiceNoticeNotificationStepActivity.class).putExtra("url", url).putExtra("type", id);
                    // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for
                    // this activity takes the latest url and type extras. FLAG_IMMUTABLE keeps
                    // those extras from being altered when the intent is sent.
                    builder.setContentIntent(PendingIntent.getActivity(context, 0, putExtra, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    builder.setVibrate(new long[]{0});
                    builder.setContentTitle(context.getString(infoType.getTitleRes()));
                    builder.setContentText(context.getString(infoType.getMessageRes()));
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                    Notification notification = builder.build();
                    // The cast guard turns an unexpected service object into null. The
                    // notification is then skipped, but the analytics event below is still logged.
                    Object systemService = context.getSystemService("notification");
                    if (!(systemService instanceof NotificationManager)) {
                        systemService = null;
                    }
                    NotificationManager manager = (NotificationManager) systemService;
                    if (manager != null) {
                        // Posting under the fixed SERVICE_NOTICE id replaces any earlier
                        // service-notice notification instead of stacking a new one.
                        manager.notify(notificationId.getId(), notification);
                    }
                    String typeId = infoType.getId();
                    UltConst.PageType pageType = UltConst.PageType.HOMEPACKBUZZ;
                    UltConst.EventName eventName = UltConst.EventName.INFO_NOTIFICATION;
                    Pair[] pairs = new Pair[2];
                    pairs[0] = new Pair<>(UltConst.Key.IMPS.getValue(), typeId);
                    // The second event parameter records whether this launcher is currently the
                    // default home app, as ON or OFF.
                    pairs[1] = new Pair<>(UltConst.Key.DF_DAILY.getValue(), SystemUtil.isDefaultLauncher(context) ? UltConst.Slk.ON.getValue() : UltConst.Slk.OFF.getValue());
                    UltTracker.logEvent(context, pageType, eventName, MapsKt.mapOf(pairs));
                }
            }
        }
        // The server's last-page flag ends the chain after this page, even if fewer than ten
        // notices were stored.
        if (noticeList.getLast()) {
            BadgeUtils.reachedEnd = true;
        }
        for (ServiceNotice notice : noticeList.getContent()) {
            // The cap counts across pages: if page 1 stored 7 notices, only 3 more are taken from
            // page 2.
            if (BadgeUtils.fetchedNoticeCount >= 10) {
                break;
            }
            // Shared BadgeUtils counters and flags are read and changed only while holding the
            // BadgeUtils lock.
            synchronized (BadgeUtils.INSTANCE) {
                // Removed notices are skipped entirely, including the new-notice check below.
                if (noticeDao.isNoticeRemoved(notice.getId())) {
                    continue;
                } else if (Long.parseLong(notice.getUpdateTime()) >= minUpdateTime) {
                    noticeDao.addNotice(notice);
                    BadgeUtils.fetchedNoticeCount++;
                } else {
                    BadgeUtils.reachedEnd = true;
                }
                // Update times are compared here as strings, character by character. Once any
                // notice beats currentLastNoticeTime, the flag stays set for the rest of the
                // chain.
                if (!BadgeUtils.hasNewNotice && notice.getUpdateTime().compareTo(currentLastNoticeTime) > 0) {
                    BadgeUtils.hasNewNotice = true;
                }
            }
        }
        int fetchedCount = BadgeUtils.fetchedNoticeCount;
        // keep loading further pages until enough notices are collected or the end is reached
        if (fetchedCount < 10 && !BadgeUtils.reachedEnd) {
            // The same minUpdateTime and currentLastNoticeTime are passed on, so every page is
            // judged against the same thresholds.
            BadgeUtils.INSTANCE.loadNoticePage(context, page + 1, minUpdateTime, currentLastNoticeTime, noticeDao);
            return;
        }
        BadgeUtils badgeUtils = BadgeUtils.INSTANCE;
        // If nothing was stored across the chain, the saved last-notice time and the badge stay
        // unchanged.
        if (fetchedCount <= 0) {
            return;
        }
        // This handler never writes pendingLastNoticeTime. It only copies the value into the
        // in-memory field and into preferences.
        long lastNoticeTime = BadgeUtils.pendingLastNoticeTime;
        BadgeUtils.lastNoticeTime = lastNoticeTime;
        BadgeUtils.lastNoticeTimeKey.setValue(context, Long.valueOf(lastNoticeTime));
        // A newer notice found anywhere in the chain selects the four-argument call with all flags
        // true; otherwise the two-argument form is used.
        if (BadgeUtils.hasNewNotice) {
            BadgeUtils.updateBadge(context, true, true, true);
        } else {
            BadgeUtils.updateBadge(context, true);
        }
    }
}
