/*
 * Holds two shared lists in one process-wide instance. The setters replace the contents in place,
 * so any reference to data or history held elsewhere sees the new entries. A null argument leaves
 * the list unchanged. Both setters lock the data list, so that one monitor guards changes to both
 * lists.
 */
package app.oblaro;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.lib.selrovel.model.SelroVelData;

/*
* 保持用のオブジェクト
* */
public class SelroVelHolder {
    public final List<SelroVelData> data = new ArrayList<>();
    public final List<SelroVelData> history = new ArrayList<>();

    public static final SelroVelHolder instance = new SelroVelHolder();

    public void setData(List<SelroVelData> data) {
        if (data == null) {
            return;
        }
        synchronized (this.data) {
            this.data.clear();
            this.data.addAll(data);
        }
    }

    public void setHistory(List<SelroVelData> history) {
        if (history == null) {
            return;
        }
        // Locks the data list, not history, so it is the single lock both setters share.
        synchronized (this.data) {
            this.history.clear();
            this.history.addAll(history);
        }
    }
}
