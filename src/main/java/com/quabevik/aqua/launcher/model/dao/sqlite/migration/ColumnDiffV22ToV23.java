/*
 * Supplies the column changes for moving item data from schema version 22 to 23, for tables 7 and
 * 9. Most entries are Change entries that move an existing key onto higher-numbered columns, and
 * two New entries (bgAnimatedIcon, customAnimatedIcon) add six-column groups with default values.
 * getColumnDiffDatas fills a map from table id to its list of ColumnDiffInfo once, has
 * ColumDiffListcomparator sort it, then caches it in columnDiffMap, so every later call returns
 * that same instance. getFromVersion and getToVersion give the 22 to 23 span it covers.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnDiffV22ToV23 implements ColumnDiffData {
    /**
     * Null until the first getColumnDiffDatas call; after that it holds the finished, sorted map.
     */
    private Map<Integer, List<ColumnDiffInfo>> columnDiffMap;

    @Override
    public Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas() {
        // On a cache hit nothing is rebuilt, so all callers share one map, and any change a caller
        // makes to it is seen by later calls.
        if (columnDiffMap != null)
            return columnDiffMap;

        columnDiffMap = new HashMap<Integer, List<ColumnDiffInfo>>();
        Integer tableId;
        List<ColumnDiffInfo> diffInfoList;
        ColumnDiffInfo diffInfo;

        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        // Entries are added in no table order; table 9 and table 7 entries are mixed, and tableId
        // routes each one to its own list.
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "originalIntent");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S11"};
        diffInfo.newColumnName = new String[] {"S14"};
        // get returns null the first time a table id is seen, so the list is created then; put
        // stores it, and on later entries it re-stores the same list.
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 7;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "labelShown");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"I8"};
        // The same I8 to I10 move appears for customTitleColor in table 9; the map keeps a
        // separate list per table, so identical column names in different tables do not collide.
        diffInfo.newColumnName = new String[] {"I10"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);

        diffInfo = new ColumnDiffInfo();
        tableId = 7;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "scaleMode");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S3"};
        diffInfo.newColumnName = new String[] {"S6"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "originalIcon");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"I15", "S8", "S9", "B3", "S10", "I16"};
        diffInfo.newColumnName = new String[] {"I17", "S11", "S12", "B4", "S13", "I18"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "originalTitle");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S12"};
        diffInfo.newColumnName = new String[] {"S15"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customTitleColor");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"I8"};
        diffInfo.newColumnName = new String[] {"I10"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "fakeData");
        diffInfo.operation = Op.valueOf("Change");
        // Each side has nine names; the B pair goes from B1, B2 to B2, B3, so B2 is both an old
        // and a new name within this one entry.
        diffInfo.oldColumnName = new String[] {"S6", "B1", "B2", "S7", "I9", "I10", "I11", "I12", "I13"};
        diffInfo.newColumnName = new String[] {"S9", "B2", "B3", "S10", "I11", "I12", "I13", "I14", "I15"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customTitle");
        diffInfo.operation = Op.valueOf("Change");
        // S5, which customTitle leaves here, is the name customIcon moves onto below; several
        // entries in this file move onto a name that another entry in the same table leaves.
        diffInfo.oldColumnName = new String[] {"S5"};
        diffInfo.newColumnName = new String[] {"S8"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "labelShown");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"I14"};
        diffInfo.newColumnName = new String[] {"I16"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customIcon");
        diffInfo.operation = Op.valueOf("Change");
        // Its old group I6, S1, S2, B0, S3, I7 is exactly the group customAnimatedIcon takes at
        // the end of this method.
        diffInfo.oldColumnName = new String[] {"I6", "S1", "S2", "B0", "S3", "I7"};
        diffInfo.newColumnName = new String[] {"I8", "S4", "S5", "B1", "S6", "I9"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "parentFenrevioId");
        diffInfo.operation = Op.valueOf("Change");
        // I17, which parentFenrevioId leaves here, is the name originalIcon's first column moves
        // onto.
        diffInfo.oldColumnName = new String[] {"I17"};
        diffInfo.newColumnName = new String[] {"I19"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 7;

        // Table 7's title moves from S4 to S7; customIntent below makes the same S4 to S7 move in
        // table 9.
        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "title");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S4"};
        diffInfo.newColumnName = new String[] {"S7"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "scaleMode");
        diffInfo.operation = Op.valueOf("Change");
        // Table 9's scaleMode moves from S13 to S16, separate from table 7's scaleMode move from
        // S3 to S6 above.
        diffInfo.oldColumnName = new String[] {"S13"};
        diffInfo.newColumnName = new String[] {"S16"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 7;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "bgIcon");
        diffInfo.operation = Op.valueOf("Change");
        // This leaves I6, S0, S1, B0, S2, I7 in table 7, the six names the New bgAnimatedIcon
        // entry below takes.
        diffInfo.oldColumnName = new String[] {"I6", "S0", "S1", "B0", "S2", "I7"};
        diffInfo.newColumnName = new String[] {"I8", "S3", "S4", "B1", "S5", "I9"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customIntent");
        diffInfo.operation = Op.valueOf("Change");
        diffInfo.oldColumnName = new String[] {"S4"};
        diffInfo.newColumnName = new String[] {"S7"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 7;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "bgAnimatedIcon");
        // New entries set no oldColumnName; they set only newColumnName and, here,
        // newColumnDefaultValues.
        diffInfo.operation = Op.valueOf("New");
        diffInfo.newColumnName = new String[] {"I6", "S0", "S1", "B0", "S2", "I7"};
        diffInfo.newColumnDefaultValues = new String[] {String.valueOf(-1), null, null, null, null, "0"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        diffInfo = new ColumnDiffInfo();
        tableId = 9;

        diffInfo.key = new SQLiteItemDao.ColumnKey(tableId, "customAnimatedIcon");
        diffInfo.operation = Op.valueOf("New");
        diffInfo.newColumnName = new String[] {"I6", "S1", "S2", "B0", "S3", "I7"};
        // Same defaults as bgAnimatedIcon ("-1", four nulls, "0"), lined up with the six names I6,
        // S1, S2, B0, S3, I7.
        diffInfo.newColumnDefaultValues = new String[] {String.valueOf(-1), null, null, null, null, "0"};
        diffInfoList = columnDiffMap.get(tableId);
        if (diffInfoList == null)
            diffInfoList = new ArrayList<ColumnDiffInfo>();
        diffInfoList.add(diffInfo);
        columnDiffMap.put(tableId, diffInfoList);


        // Sorting runs once, after every entry is in, so each table's list is ordered before the
        // map is cached and returned.
        ColumDiffListcomparator.sortColumnDiff(columnDiffMap);

        return columnDiffMap;
    }


    @Override
    public int getToVersion() {
        // Together with getFromVersion, this marks the diff as the single step from 22 to 23.
        return 23;
    }

    @Override
    public int getFromVersion() {
        return 22;
    }

}
