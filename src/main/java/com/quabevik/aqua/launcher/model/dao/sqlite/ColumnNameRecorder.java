/*
 * Collects the column name each skip call would touch, in call order, instead of skipping
 * silently; longs share the int numbering by going through skipInt.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite;

import java.util.ArrayList;
import java.util.List;

class ColumnNameRecorder extends RecordIndexer {
    private List<String> columnNames;

    public ColumnNameRecorder() {
        columnNames = new ArrayList<String>();
    }
    
    /**
     * Empties the list only; the inherited counters keep counting, so call resetIndices as well to
     * start names again at index 0.
     */
    public void clearColumnNames() {
        columnNames.clear();
    }
    
    public List<String> getColumnNames() {
        return columnNames;
    }

    @Override
    public void skipBytes() {
        columnNames.add(super.nextBlobColumnName());
    }

    @Override
    public void skipInt() {
        columnNames.add(super.nextIntColumnName());
    }

    @Override
    public void skipLong() {
        skipInt();
    }

    @Override
    public void skipString() {
        columnNames.add(super.nextStringColumnName());
    }
}
