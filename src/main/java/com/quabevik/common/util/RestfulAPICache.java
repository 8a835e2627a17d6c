package com.quabevik.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import logging.ErrorLogger;

import java.io.File;

/**
 * @About RestfulAPI의 결과값을 로컬 캐시파일로 저장하고, 캐시가 유효한지를 체크하며
 * 캐시유효하지 않을 시 데이터를 서버에서 다시 받아와서 반환하게 하는 캐시 프레임워크의 메인 클래스입니다
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestfulAPICache<T> {
    private static final boolean DEBUG = false;
    private static final String CACHE_DIR = "RESTFUL-API-CACHE";
    private static final String TAG = "RestfulAPICache";

    public static interface UpdatePolicy<T> {
        /**
         * @about 캐시 파일 이름을 반환합니다.
         * @return 캐시파일 이름
         */
        String getCacheName();

        /**
         * @about 캐시가 유효한지를 검사하기 위한 값을 반환합니다.
         * @return 검사 값(유효할 경우과 다를 경우 서버에서 데이터를 로드합니다)
         */
        String getValidator();

        /**
         * @about 캐시 유효 시간을 반환합니다.
         * @return 유효시간(millisecond)
         */
        long getUpdateInterval();

        /**
         * @about 캐시되어 있지 않거나, 둘중 하나라도 유효하지 않을 경우 서버로부터 데이터를 가져오기 위한 함수입니다
         * @return 가져온 데이터
         */
        T loadDataFromService();

    }

    /**
     * Excluded from the JSON file; only lastUpdatedTime, validator and data are stored.
     */
    private @JsonIgnore
    UpdatePolicy<T> policy = null;

    /* 데이터 반환시 필요한 데이터 */
    public long lastUpdatedTime = 0;
    public String validator = null;
    public T data = null;

    public RestfulAPICache(UpdatePolicy<T> policy) {
        this.policy = policy;
    }

    private RestfulAPICache() {
    }

    /**
     * @return 캐싱 파일을 저장할 디렉토리를 반환합니다
     */
    private static File getCacheFileDir(Context context) {
        File cacheFileDir = new File(context.getCacheDir(), CACHE_DIR);
        if (!cacheFileDir.exists()) cacheFileDir.mkdirs();
        return cacheFileDir;
    }

    /**
     * Once this instance holds data, later calls return it without checking the interval or
     * validator again. Otherwise the cache file is read, and the service is called if the file is
     * missing, unreadable, older than the interval or saved under a different validator.
     */
    public T getResponse(Context context, Class<T> responseClass) {
        long cacheLifeTime = policy.getUpdateInterval();
        long now = System.currentTimeMillis();
        boolean requestNewResponse = lastUpdatedTime == 0;  /* 데이터가 없을 경우 새로 받아와야하므로 */

        if (requestNewResponse) {
            //load from cache file
            String cacheName = policy.getCacheName();
            ObjectMapper mapper = new ObjectMapper();
            File cacheFile = new File(getCacheFileDir(context), cacheName);

            if (cacheFile.exists()) {
                try {
                    // The parametric type lets Jackson build data as responseClass instead of a
                    // generic map.
                    RestfulAPICache<T> cache =
                            mapper.readValue(cacheFile,
                                    mapper.getTypeFactory().constructParametricType(
                                            RestfulAPICache.class, responseClass));

                    lastUpdatedTime = cache.lastUpdatedTime;
                    data = cache.data;

                    /* 데이터가 유효한지 검사합니다. */
                    validator = policy.getValidator();
                    String oldValidator = cache.validator;

                    // TextUtils.equals treats two nulls as equal. The interval is in milliseconds,
                    // like currentTimeMillis.
                    requestNewResponse = (now > lastUpdatedTime + cacheLifeTime)
                            || !TextUtils.equals(oldValidator, validator);

                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                    // An unreadable file is dropped so the next load starts clean.
                    cacheFile.delete();

                    requestNewResponse = true;
                }
            } else {
                requestNewResponse = true;
            }
        }

        if (requestNewResponse) {
            // request new data
            String cacheName = policy.getCacheName();
            ObjectMapper mapper = new ObjectMapper();
            File cacheFile = new File(getCacheFileDir(context), cacheName);
            File tempCacheFile = new File(cacheFile.getAbsolutePath() + "_temp");
            try {
                // If the service throws, data and lastUpdatedTime keep what the cache file gave,
                // so stale data is returned instead of nothing.
                data = policy.loadDataFromService();
                lastUpdatedTime = System.currentTimeMillis();
                validator = policy.getValidator();
                // Writing to a temporary file first keeps a failed serialization from damaging the
                // existing cache file.
                mapper.writeValue(tempCacheFile, this);

                if (cacheFile.exists()) cacheFile.delete();
                tempCacheFile.renameTo(cacheFile);

            } catch (Throwable e) {
                ErrorLogger.logError(e);
                tempCacheFile.delete();
            }
        }
        return data;
    }
}
