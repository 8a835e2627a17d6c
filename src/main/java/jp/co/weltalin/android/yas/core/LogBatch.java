/*
 * Pairs log row ids with their log texts at matching positions, forming one batch.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayList;
import java.util.List;

public class LogBatch {
    public List<Long> ids = new ArrayList<>();
    public List<String> logs = new ArrayList<>();

    public LogBatch(List<Long> ids, List<String> logs) {
        // Copies element by element, so splitIntoBatches can clear and reuse its own lists after
        // building a batch. A null list throws NullPointerException.
        List<Long> cpIds = new ArrayList<>();
        for (Long id : ids) {
            cpIds.add(id);
        }

        this.ids = cpIds;

        List<String> cpLogs = new ArrayList<>();
        for (String log : logs) {
            cpLogs.add(log);
        }

        this.logs = cpLogs;
    }
}
