// Stand-in for the memory-tool SDK (ysmarttool lib, not on any served registry), with the members
// the app calls: a byte count and its rate of another.
package jp.co.weltalin.android.ysmarttool.lib.memory;

public final class ByteSize {
    private final long bytes;

    public ByteSize(long bytes) {
        this.bytes = bytes;
    }

    /**
     * This size as a whole percentage of total; 0 for a total of zero or less.
     */
    public int getRateOf(ByteSize total) {
        if (total.bytes <= 0) {
            return 0;
        }
        return (int) (bytes * 100 / total.bytes);
    }
}
