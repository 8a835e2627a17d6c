// Stand-in for the memory-tool SDK (ysmarttool lib, not on any served registry), with the members
// the app calls: free and total memory of the device.
package jp.co.weltalin.android.ysmarttool.lib.memory;

public final class MemoryInfo {
    private final ByteSize free;
    private final ByteSize total;

    public MemoryInfo(ByteSize free, ByteSize total) {
        this.free = free;
        this.total = total;
    }

    public ByteSize getFreeMemoryByteSize() {
        return free;
    }

    public ByteSize getTotalMemoryByteSize() {
        return total;
    }
}
