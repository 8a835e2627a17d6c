package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item column diffs from schema 17 to 18. This step's column moves are not recorded in the tree, so
 * it moves no item column: rows pass through unchanged (the other tables of this version are
 * upgraded by SQLiteDb/SQLiteDBUpgradeHelper).
 */
public class ColumnDiffV17ToV18 implements ColumnDiffData {
    private final Map<Integer, List<ColumnDiffInfo>> columnDiffMap = new HashMap<Integer, List<ColumnDiffInfo>>();

    @Override
    public int getFromVersion() {
        return 17;
    }

    @Override
    public int getToVersion() {
        return 18;
    }

    @Override
    public Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas() {
        return columnDiffMap;
    }
}
