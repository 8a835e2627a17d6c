/*
 * Describes how table columns change between two schema versions. Each implementation reports its
 * from and to versions and a map from an integer key to a list of column changes. Each change
 * carries an operation, old and new column names, default values, per-column value migration
 * functions and optional reference columns. The nested comparator orders each list so that
 * removals come first, then changes, then additions.
 */
package com.quabevik.aqua.launcher.model.dao.sqlite.migration;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public interface ColumnDiffData {
    public static enum Op { 
        Remove, 
        New, 
        Change; 
    };
    public interface MigrateFunction {
        public String migrate(String value);
    }
    
    public class ColumnDiffInfo {
        public SQLiteItemDao.ColumnKey key;
        public Op operation;
        public String[] oldColumnName;
        public String[] newColumnName;
        public String[] newColumnDefaultValues;
        public Map<String, MigrateFunction> migrateFuncs;
        
        /*
         * 무조건 값을 집어넣는 것이 아니라 다른 컬럼의 값을 참조해서 넣어줘야할때,
         * 즉 where absId in(select absId from ref_table where aaa = 11)인 경우 사용된다.   
         * */
        public String[] newValueRefValueColumnNames;
    }
    
    class ColumDiffListcomparator implements Comparator<ColumnDiffInfo> {

        private ColumDiffListcomparator() {}

        /**
         * Scores are: Remove 1; Change 101 to 103, by the sign of the new name count minus the old
         * name count; New 200, or 201 when values come from reference columns. An ascending sort
         * therefore puts Remove, then Change, then New.
         */
        private int getCompareScore(ColumnDiffInfo columnDiffInfo) {
            int score = 0;
            switch (columnDiffInfo.operation) {
                case New:
                    score = 200;
                    
                    if(columnDiffInfo.newValueRefValueColumnNames != null)
                        score += 1;
                    
                    break;
                    
                case Change:
                    // Change needs both name arrays to be set. For example, two new names from one
                    // old name gives len 1, which stays 1 after division by its absolute value,
                    // for a score of 103. Equal counts give 102.
                    int len = columnDiffInfo.newColumnName.length - columnDiffInfo.oldColumnName.length;
                    if(len != 0) {
                        len /= Math.abs(len);
                    }
                    
                    score = 100 + len + 2;
                    break;
                    
                case Remove:
                    score = 1;
                    break;
            }
            
            return score;
        }

        @Override
        public int compare(ColumnDiffInfo lhs, ColumnDiffInfo rhs) {
            // Scores stay between 1 and 201, so this subtraction cannot overflow.
            return getCompareScore(lhs) - getCompareScore(rhs);
        }
        
        /**
         * Sorts every list in the map in place, with a new comparator for each list. The map keys
         * are left as they are.
         */
        public static void sortColumnDiff(Map<Integer, List<ColumnDiffInfo>> columnDiffMap) {
            for(Map.Entry<Integer, List<ColumnDiffInfo>> diffInfos : columnDiffMap.entrySet()) {
                Collections.sort(diffInfos.getValue(), new ColumDiffListcomparator());
            }
        }
    }
    
    int getFromVersion();
    int getToVersion();
    Map<Integer, List<ColumnDiffInfo>> getColumnDiffDatas();
}
