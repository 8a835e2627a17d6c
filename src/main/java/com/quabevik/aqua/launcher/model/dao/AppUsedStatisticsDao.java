/*
 * Declares storage for AppUsedStatistics records, looked up by a usage type and an item key. It
 * covers single and per-type lookups, a findAll map of string keys to lists, adding records with a
 * creation time, resetting counts, trimming rows, and deleting by type with an int result.
 */
package com.quabevik.aqua.launcher.model.dao;

import appusage.AppUsedStatistics;

import java.util.List;
import java.util.Map;

public interface AppUsedStatisticsDao {

    public void clear();
    public void deleteOverRecords();
    public AppUsedStatistics find(String usageType, String itemKey);
    public Map<String, List<AppUsedStatistics>> findAll();
    public List<AppUsedStatistics> findByType(String usageType);
    public void addData(AppUsedStatistics usedData, long createTime);
    public void resetCount(String usageType, String itemKey);
    public void updateUniquePeriod(long uniqueRestPeriod);
    public int deleteByType(String usageType);

    public int count();


}
