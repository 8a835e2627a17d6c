/*
 * Immutable pair of limits, maximum line length and maximum header count, stored without
 * validation.
 */
package http;

import app.animation.AnimIconUtils;
import app.text.TextBuilders;

public class MessageConstraints implements Cloneable {
    public final int maxLineLength;
    public final int maxHeaderCount;
    public static final MessageConstraints DEFAULT;

    public MessageConstraints(int maxLineLength, int maxHeaderCount) {
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    /**
     * Shallow Object.clone; with only int fields, the copy is fully independent.
     */
    public Object clone() throws CloneNotSupportedException {
        return (MessageConstraints) super.clone();
    }

    public String toString() {
        return AnimIconUtils.appendIntAndString(TextBuilders.startBuilder("[maxLineLength=").append(this.maxLineLength).append(", maxHeaderCount="), this.maxHeaderCount, "]");
    }

    static {
        // DEFAULT sets both limits to -1.
        MessageConstraints constraints = new MessageConstraints(-1, -1);
        DEFAULT = constraints;
    }
}
