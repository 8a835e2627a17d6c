/*
 * Schedules and cancels exact wake-up alarms for work specs, each keyed by an integer alarm id
 * saved with the spec. For a spec already stored, scheduleAlarm reuses its id and cancels the old
 * alarm before setting the new one. For an unknown spec, it takes the next id from a counter kept
 * in the preferences table and inserts a WorkSpec built from the spec id and that alarm id.
 * cancelAlarm and setExactAlarm build their PendingIntent from the same alarm id and spec id, so a
 * cancel only finds an alarm that was set with that same pair.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.a_2;
import androidx.work.l;

import workimpl.WorkRuntime;

import workmodel.Preference;
import workmodel.PreferenceDao;
import workmodel.PreferenceDaoImpl;
import workmodel.WorkSpec;
import workmodel.WorkSpecDao;

import workutil.AlarmIdLock;

/**
 * System alarm의 등록과 취소를 담당한다.
 */
public class AlarmScheduler {
    
    public static final String tag = l.e("Alarms");
    
    public static void scheduleAlarm(Context context, WorkRuntime workRuntime,
                                     String workSpecId, long triggerAtMillis) {
        WorkDatabase workDatabase = workRuntime.workDatabase;
        WorkSpecDao workSpecDao = (WorkSpecDao) workDatabase.s();
        WorkSpec workSpec = workSpecDao.get(workSpecId);
        if (workSpec != null) {
            // Reusing the stored systemId keeps the PendingIntent request code unchanged, and
            // cancelling first clears any earlier trigger for this spec.
            cancelAlarm(context, workSpecId, workSpec.systemId);
            setExactAlarm(context, workSpecId, workSpec.systemId, triggerAtMillis);
        } else {
            int alarmId;
            // Reads the next free alarm id and stores its successor in one transaction.
            synchronized (AlarmIdLock.class) {
                workDatabase.a();
                workDatabase.j();
                try {
                    Long raw = ((PreferenceDaoImpl) workDatabase.r()).getLongValue("next_alarm_manager_id");
                    // A missing counter starts ids at 0.
                    alarmId = (raw != null) ? raw.intValue() : 0;
                    // Wraps instead of overflowing: a stored 41 yields id 41 and stores 42, and a
                    // stored 2147483647 yields that id and stores 0.
                    int next = alarmId != Integer.MAX_VALUE ? alarmId + 1 : 0;
                    PreferenceDao preferenceDao = workDatabase.r();
                    ((PreferenceDaoImpl) preferenceDao).insertPreference(new Preference("next_alarm_manager_id", next));
                    workDatabase.o();
                } finally {
                    workDatabase.k();
                }
            }
            // Once this spec is saved, a later call for the same spec takes the first branch and
            // reuses this id.
            workSpecDao.insert(new WorkSpec(workSpecId, alarmId));
            setExactAlarm(context, workSpecId, alarmId, triggerAtMillis);
        }
    }
    
    public static void cancelAlarm(Context applicationContext, String id, int alarmId) {
        
        AlarmManager alarmManager =
                (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        
        // FLAG_NO_CREATE makes getService return null when no matching PendingIntent exists, so
        // nothing is logged or cancelled for an alarm that was never set.
        PendingIntent pendingIntent = PendingIntent.getService(applicationContext, alarmId,
                a_2.b(applicationContext, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        
        if (pendingIntent != null && alarmManager != null) {
            l.c().a(tag, String.format("Cancelling existing alarm with " +
                    "(workSpecId, systemId) (%s, %s)", id, alarmId));
            alarmManager.cancel(pendingIntent);
        }
    }
    
    /**
     * Sets an exact {@link AlarmManager} alarm at a particular time.
     *
     * @param context          The {@link Context} to use.
     * @param workSpecId       The id of the work spec to schedule.
     * @param alarmId          The system id of the alarm.
     * @param triggerAtMillis  The time in milliseconds when the job must be dispatched.
     */
    public static void setExactAlarm(Context context,
                                     String workSpecId,
                                     int alarmId, long triggerAtMillis) {
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with those
        // of the new intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId,
                a_2.b(context, workSpecId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            // RTC_WAKEUP reads triggerAtMillis as wall-clock time and wakes the device; without an
            // AlarmManager no alarm is set and nothing reports it.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
