package app.maintain;

import android.content.Context;

import com.quabevik.common.util.PrefsHelper;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class MaintenanceScheduler {

    public static final PrefsHelper.LongKey lastRunKey = new PrefsHelper.LongKey(PrefsKey.SEND_MAINTAIN_VALUE_LASTTIME, 0L);

    /**
     * Arrays.asList returns a fixed-size list, so tasks cannot be added or removed here.
     */
    public static final List<MaintainTask> tasks = Arrays.asList(
            new MaintainTask[] {
                    new TouchEffectTask(),
                    new BadgeStyleTask(),
                    new MultiBgModeTask()});

    public static void runAll(Context ctx) {
        // Refresh the period of every setting whose current value differs from the cached one
        for (MaintainTask task : tasks) {
            // Uses equals, so cachedValue must be the same type as currentValue returns: an
            // Integer for MultiBgModeTask, not an int-like Long or String. A setting never chosen
            // (the touch effect's default) is null.
            if (!java.util.Objects.equals(task.cachedValue, task.currentValue(ctx))) {
                task.markUpdated(ctx);
            }
        }
    }
}
