/*
 * Immutable description of a queued cookie request: the Context used for preference writes, a
 * request type and a priority. CookieRequestCallback stores type under TYPE and, on failure,
 * clears the stored cookies for types 1 and 2.
 */
package app.cookie;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import app.animation.AnimIconUtils;
import app.text.TextBuilders;

public final class RequestQueueElement {
    public final Context context;
    public final int type;
    public final int priority;

    public RequestQueueElement(Context context, int type, int priority) {
        // A null context is rejected at construction.
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.type = type;
        this.priority = priority;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RequestQueueElement)) return false;
        RequestQueueElement that = (RequestQueueElement) other;
        // Contexts compare with equals; type and priority must match exactly.
        return Intrinsics.areEqual(this.context, that.context) &&
                this.type == that.type &&
                this.priority == that.priority;
    }

    /**
     * Combines the context hash, then type, then priority, multiplying by 31 at each step; e.g.
     * hash h, type 1 and priority 2 give 961h+33.
     */
    public int hashCode() {
        int result = context != null ? context.hashCode() : 0;
        result = result * 31 + type;
        result = result * 31 + priority;
        return result;
    }

    public String toString() {
        return AnimIconUtils.appendIntAndString(TextBuilders.startBuilder("RequestQueueElement(context=").append(context)
                .append(", type=").append(type)
                .append(", priority="), priority, ")");
    }
}
