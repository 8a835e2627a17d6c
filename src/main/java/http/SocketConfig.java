/*
 * Immutable set of socket options: read timeout, address reuse, linger, keep-alive and tcpNoDelay,
 * which disables Nagle's algorithm.
 */
package http;

import app.text.TextBuilders;

public class SocketConfig implements Cloneable {
    public final int soTimeout;
    public final boolean soReuseAddress;
    public final int soLinger;
    public final boolean soKeepAlive;
    public final boolean tcpNoDelay;
    /**
     * DEFAULT has timeout 0, no address reuse, linger -1, no keep-alive and tcpNoDelay on.
     */
    public static final SocketConfig DEFAULT = new SocketConfig(0, false, -1, false, true);

    public SocketConfig(int soTimeout, boolean soReuseAddress, int soLinger, boolean soKeepAlive, boolean tcpNoDelay) {
        this.soTimeout = soTimeout;
        this.soReuseAddress = soReuseAddress;
        this.soLinger = soLinger;
        this.soKeepAlive = soKeepAlive;
        this.tcpNoDelay = tcpNoDelay;
    }

    /**
     * Object.clone copies only primitive fields, so the clone is independent.
     */
    public Object clone() throws CloneNotSupportedException {
        return (SocketConfig) super.clone();
    }

    public String toString() {
        return TextBuilders.startBuilder("[soTimeout=").append(this.soTimeout).append(", soReuseAddress=").append(this.soReuseAddress).append(", soLinger=").append(this.soLinger).append(", soKeepAlive=").append(this.soKeepAlive).append(", tcpNoDelay=").append(this.tcpNoDelay).append("]").toString();
    }
}
