/*
 * Value object around one nullable string. Two instances are equal when their strings are equal,
 * both null included. The hash is the string's hash, or 0 for null, and toString gives
 * "GetValueOutput(value=...)".
 */
package app.cookie;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextBuilders;

public final class GetValueOutput {
    public final String value;

    public GetValueOutput(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GetValueOutput) {
                if (Intrinsics.areEqual(this.value, ((GetValueOutput) obj).value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.value;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return TextBuilders.appendTwo(TextBuilders.startBuilder("GetValueOutput(value="), this.value, ")");
    }
}
