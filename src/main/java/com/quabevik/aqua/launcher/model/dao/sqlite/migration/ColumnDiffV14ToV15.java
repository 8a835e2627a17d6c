package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item column diffs from schema 14 to 15. This step's column moves are not recorded in the tree, so
 * it moves no item column: rows pass through unchanged (the other tables of this version are
 * upgraded by SQLiteDb/SQLiteDBUpgradeHelper).
 */
public class ColumnDiffV14ToV15 implements ColumnDiffData {
    private final Map<Integer, List<ColumnDiffInfo>> columnDiffMap = new HashMap<Integer, List<ColumnDiffInfo>>();

    @Override
    public int getFromVersion() {
        return 14;
    }

    @Override
    public int getToVersion() {
        return 15;
    }

    @Override
    public Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas() {
        return columnDiffMap;
    }
}
