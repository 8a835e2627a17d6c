package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnDiffV4ToV5 implements ColumnDiffData {
    private Map<Integer, List<ColumnDiffInfo>> columnDiffMap;

    @Override
    public Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas() {
        // On later calls this returns the cached map without rebuilding it.
        if (columnDiffMap != null)
            return columnDiffMap;

        columnDiffMap = new HashMap<Integer, List<ColumnDiffInfo>>();
        Integer tableId;
        List<ColumnDiffInfo> diffInfoList;
        ColumnDiffInfo diffInfo;

        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "originalTitle");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S11"};
        diffInfo.newColumnName = new String[] {"S12"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        // No list exists for table 9 on this first entry, so one is made here; later table 9
        // entries find it and append to it.
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customTitle");
        diffInfo.operation = Op.valueOf("Change");
        // customTitle leaves S4, which the New customIntent entry below takes in the same table.
        diffInfo.oldColumnName = new String[] {"S4"};
        diffInfo.newColumnName = new String[] {"S5"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "originalIntent");
        diffInfo.operation = Op.valueOf("Change");
        // originalIntent moves onto the S11 that originalTitle leaves, and originalTitle onto the
        // S12 that scaleMode leaves, forming a chain within table 9.
        diffInfo.oldColumnName = new String[] {"S10"};
        diffInfo.newColumnName = new String[] {"S11"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "fakeData");
        diffInfo.operation = Op.valueOf("Change");
        // Only the string names move by one; B1 and B2 appear unchanged on both sides.
        diffInfo.oldColumnName = new String[] {"S5", "B1", "B2", "S6"};
        diffInfo.newColumnName = new String[] {"S6", "B1", "B2", "S7"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "scaleMode");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S12"};
        diffInfo.newColumnName = new String[] {"S13"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "originalIcon");
        diffInfo.operation = Op.valueOf("Change");
        // Each side has five names; I9 and B3 keep their names while S7, S8, S9 become S8, S9,
        // S10.
        diffInfo.oldColumnName = new String[] {"I9", "S7", "S8", "B3", "S9"};
        diffInfo.newColumnName = new String[] {"I9", "S8", "S9", "B3", "S10"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);




        diffInfo = new ColumnDiffInfo();
        tableId = 7;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "title");
        diffInfo.operation = Op.valueOf("Change");
        // Table 7's title leaves S3, the name the New scaleMode entry for table 7 takes below.
        diffInfo.oldColumnName = new String[] {"S3"};
        diffInfo.newColumnName = new String[] {"S4"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customIntent");
        // New entries here set only newColumnName, with no default values and no oldColumnName.
        diffInfo.operation = Op.valueOf("New");
        diffInfo.newColumnName = new String[] {"S4"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        // This is a second scaleMode key, but in table 7; table 9's scaleMode above is a Change,
        // not this New entry.
        tableId = 7;
        //diffinfo 세팅
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "scaleMode");
        diffInfo.operation = Op.valueOf("New");
        diffInfo.newColumnName = new String[] {"S3"};
        //diffinfo을 diffminfolist에 넣음
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        // The sort runs once, after all nine entries are added, so the cached map already holds
        // ordered lists.
        ColumDiffListcomparator.sortColumnDiff(columnDiffMap);
        return columnDiffMap;
    }

    @Override
    public int getToVersion() {
        // Paired with getFromVersion's 4, this diff covers only the step from version 4 to 5.
        return 5;
    }

    @Override
    public int getFromVersion() {
        return 4;
    }
}
