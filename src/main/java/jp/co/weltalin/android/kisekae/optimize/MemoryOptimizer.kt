package jp.co.weltalin.android.kisekae.optimize

import android.content.Context

/**
 * The settings screen's link to the high-memory action: bind loads the stored action into
 * AutoOptimizeService; registerOrUnregisterParameters applies it (the hourly optimize
 * notification worker for NOTIFICATION, none for the others).
 */
class MemoryOptimizer {
    fun bind(context: Context) {
        AutoOptimizeService.autoOptimizeEnabled = HighMemoryActionType.getActionType(context).isAutoOptimize
    }

    fun registerOrUnregisterParameters(context: Context) {
        HighMemoryActionType.setActionType(context, HighMemoryActionType.getActionType(context))
    }
}
