package com.quabevik.aqua.launcher.model.dao;

import android.content.pm.PackageInfo;

import com.quabevik.aqua.launcher.model.FakePackageData;

import java.util.List;
import java.util.Map;

public interface FakePackageDataDao {
    void add(FakePackageData data);
    /**
     * Records are deleted and found one at a time by package name.
     */
    void delete(String packageName);
    Map<String, FakePackageData> findAll();
    FakePackageData findOne(String packageName);

    /**
     * 이미 설치되어 있는 모듈이 자급제 모듈 리스트에 있으면 제거한다.
     * @param installedPackageInfos
     */
	void deleteAll(List<PackageInfo> installedPackageInfos);

    int count();
	void clear();
}
