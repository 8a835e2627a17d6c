/*
 * Lists the per-type column changes to the item table from version 5 to version 6, builds them on
 * the first call and caches them in a field. For type code 2, one Remove entry drops I3. For type
 * code 8, one New entry adds I6. Every later call returns the same map, so anything a caller
 * appends to its lists stays there.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnDiffV5ToV6 implements ColumnDiffData {

    private Map<Integer, List<ColumnDiffInfo>> columnDiffMap;

    @Override
    public int getFromVersion() {
        return 5;
    }

    @Override
    public int getToVersion() {
        return 6;
    }

    @Override
    public Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas() {
        if (columnDiffMap != null)
            return columnDiffMap;

        columnDiffMap = new HashMap<Integer, List<ColumnDiffInfo>>();

        // type 2: column I3 is removed
        {
            // The map was just created, so this lookup finds nothing and a new list is made.
            // Reading before putting lets several blocks share one list per type code.
            List<ColumnDiffInfo> columnDiffInfos = columnDiffMap.get(2);
            if (columnDiffInfos == null)
                columnDiffInfos = new ArrayList<ColumnDiffInfo>();

            ColumnDiffInfo columnDiffInfo = new ColumnDiffInfo();
            columnDiffInfo.key = new SQLiteItemDao.ColumnKey(2, "shown");
            columnDiffInfo.operation = Op.Remove;

            columnDiffInfo.oldColumnName = new String[]{"I3"};

            columnDiffInfos.add(columnDiffInfo);

            columnDiffMap.put(2, columnDiffInfos);
        }

        // type 8: new column I6 takes its value from I3
        {
            List<ColumnDiffInfo> columnDiffInfos = columnDiffMap.get(8);
            if (columnDiffInfos == null)
                columnDiffInfos = new ArrayList<ColumnDiffInfo>();

            ColumnDiffInfo columnDiffInfo = new ColumnDiffInfo();
            columnDiffInfo.key = new SQLiteItemDao.ColumnKey(8, "outMargin");
            columnDiffInfo.operation = Op.New;

            columnDiffInfo.newColumnName = new String[]{"I6"};
            // I3 appears only as a value source, not in oldColumnName, so the helper's
            // unused-column pass adds no removal of I3 for type 8, and I3 is still present when I6
            // is filled.
            columnDiffInfo.newValueRefValueColumnNames = new String[]{"I3"};

            columnDiffInfos.add(columnDiffInfo);

            columnDiffMap.put(8, columnDiffInfos);
        }

        ColumnDiffData.ColumDiffListcomparator.sortColumnDiff(columnDiffMap);

        return columnDiffMap;
    }

}
