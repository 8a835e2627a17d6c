/*
 * Immutable holder for HTTP connection settings: buffer size, fragment size hint, charset, the
 * actions for malformed and unmappable input, and message constraints. Nothing is validated or
 * derived, and toString lists every field in brackets.
 */
package http;

import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import app.text.TextBuilders;

public class ConnectionConfig implements Cloneable {
    public final int bufferSize;
    public final int fragmentSizeHint;
    public final Charset charset;
    public final MessageConstraints messageConstraints;
    public final CodingErrorAction malformedInputAction;
    public final CodingErrorAction unmappableInputAction;
    public static final ConnectionConfig DEFAULT;

    /**
     * Parameter order differs from field order: charset comes before the two coding actions, and
     * messageConstraints comes last.
     */
    public ConnectionConfig(int bufferSize, int fragmentSizeHint, Charset charset, CodingErrorAction malformedInputAction, CodingErrorAction unmappableInputAction, MessageConstraints messageConstraints) {
        this.bufferSize = bufferSize;
        this.fragmentSizeHint = fragmentSizeHint;
        // Every given setting is kept as passed.
        this.malformedInputAction = malformedInputAction;
        this.unmappableInputAction = unmappableInputAction;
        this.charset = charset;
        this.messageConstraints = messageConstraints;
    }

    /**
     * Shallow copy through Object.clone; the Charset, both actions and the constraints object are
     * shared with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return (ConnectionConfig) super.clone();
    }

    public String toString() {
        return TextBuilders.startBuilder("[bufferSize=").append(this.bufferSize).append(", fragmentSizeHint=").append(this.fragmentSizeHint).append(", charset=").append(this.charset).append(", malformedInputAction=").append(this.malformedInputAction).append(", unmappableInputAction=").append(this.unmappableInputAction).append(", messageConstraints=").append(this.messageConstraints).append("]").toString();
    }

    static {
        // DEFAULT uses 8192 for buffer size and fragment hint, and null for charset, both actions
        // and constraints.
        ConnectionConfig config = new ConnectionConfig(8192, 8192, null, null, null, null);
        DEFAULT = config;
    }
}
