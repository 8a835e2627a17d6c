/*
 * Supplies the column changes for moving the schema from version 12 to 13. Under keys 9 and 3 it
 * adds one new column each, I10 and I7, both tied to a parentFenrevioId column key. The map is
 * built on the first call and cached, so later calls return the same object.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnDiffV12ToV13 implements ColumnDiffData {
    private Map<Integer, List<ColumnDiffData.ColumnDiffInfo>> columnDiffMap;
    
    @Override
    public int getFromVersion() {
        return 12;
    }

    @Override
    public int getToVersion() {
        return 13;
    }

    @Override
    public Map<Integer, List<ColumnDiffData.ColumnDiffInfo>> getColumnDiffDatas() {
        if(columnDiffMap != null)
            return columnDiffMap;
        
        columnDiffMap = new HashMap<Integer, List<ColumnDiffData.ColumnDiffInfo>>();
        
        Integer key = 9;
        
        // The map is still empty here, so the lookup finds nothing and a new list is made. The
        // same steps repeat for key 3.
        List<ColumnDiffData.ColumnDiffInfo> columnDiffs = columnDiffMap.get(key);
        if(columnDiffs == null) {
            columnDiffs = new ArrayList<ColumnDiffData.ColumnDiffInfo>();
        }
        
        ColumnDiffData.ColumnDiffInfo info = new ColumnDiffData.ColumnDiffInfo();
        info.key = new SQLiteItemDao.ColumnKey(key,
                "parentFenrevioId");
        // valueOf resolves the name to Op.New. An unknown name would throw
        // IllegalArgumentException.
        info.operation = ColumnDiffData.Op.valueOf("New");
        // Defaults, migrate functions and reference columns are left null, so the comparator
        // scores this entry 200.
        info.newColumnName = new String[] { "I10", };
        columnDiffs.add(info);

        columnDiffMap.put(key, columnDiffs);
        
        key = 3;
        
        columnDiffs = columnDiffMap.get(key);
        if(columnDiffs == null) {
            columnDiffs = new ArrayList<ColumnDiffData.ColumnDiffInfo>();
        }
        
        info = new ColumnDiffData.ColumnDiffInfo();
        info.key = new SQLiteItemDao.ColumnKey(key,
                "parentFenrevioId");
        info.operation = ColumnDiffData.Op.valueOf("New");
        info.newColumnName = new String[] { "I7", };
        columnDiffs.add(info);

        columnDiffMap.put(key, columnDiffs);
        
        // Each list holds a single entry, so sorting leaves its order unchanged.
        ColumnDiffData.ColumDiffListcomparator.sortColumnDiff(columnDiffMap);
        
        return columnDiffMap;
    }

}
