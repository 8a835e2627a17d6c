// Stand-in for the memory-tool SDK (ysmarttool lib, not on any served registry): the callback of
// MemoryInfoFactory.get, with the SDK's own spelling of onFailre.
package jp.co.weltalin.android.ysmarttool.lib.memory;

public interface OnGetMemoryInfoCallback {
    void onSuccess(MemoryInfo memoryInfo);

    void onFailre();
}
