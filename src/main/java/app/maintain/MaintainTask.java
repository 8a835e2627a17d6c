/*
 * A tracked setting; MaintenanceScheduler calls markUpdated when currentValue differs from
 * cachedValue.
 */
package app.maintain;

import android.content.Context;

public abstract class MaintainTask {
    public Object cachedValue;
    
    public abstract void markUpdated(Context ctx);
    public abstract Object currentValue(Context ctx);

}
