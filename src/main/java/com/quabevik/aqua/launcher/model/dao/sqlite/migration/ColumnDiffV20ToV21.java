/*
 * Supplies the column changes for moving item data from schema version 20 to 21. In table 2,
 * launchCount moves from column I2 to I3, and a new lastLaunchTime entry takes I2.
 * getColumnDiffDatas builds the map from table id to entries once, sorts each table's list with
 * ColumDiffListcomparator and caches the result, so every later call returns the same map
 * instance.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnDiffV20ToV21 implements ColumnDiffData {
    private Map<Integer, List<ColumnDiffInfo>> columnDiffMap;

    @Override
    public Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas() {
        if (columnDiffMap != null)
            return columnDiffMap;

        columnDiffMap = new HashMap<Integer, List<ColumnDiffInfo>>();
        Integer tableId;
        List<ColumnDiffInfo> diffInfoList;
        ColumnDiffInfo diffInfo;

        diffInfo = new ColumnDiffInfo();
        tableId = 2;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "launchCount");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"I2"};
        diffInfo.newColumnName = new String[] {"I3"};

        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        // The first entry for table 2 finds no list, so one is created here, and the put below is
        // what stores it in the map.
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);

        diffInfo = new ColumnDiffInfo();
        tableId = 2;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "lastLaunchTime");
        // This reuses I2, the name launchCount leaves, within the same table.
        diffInfo.operation = Op.valueOf("New");
        diffInfo.newColumnName = new String[] {"I2"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);

        ColumDiffListcomparator.sortColumnDiff(columnDiffMap);
        return columnDiffMap;
    }

    @Override
    public int getToVersion() {
        return 21;
    }

    @Override
    public int getFromVersion() {
        return 20;
    }
}
