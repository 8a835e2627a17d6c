/*
 * Persists experiment buckets in one private file and answers lookups from it. A getBucket or
 * saveBucket call with a usable id reads the whole file into a CacheExperiments map. When it
 * changes the map, it writes the whole map back, all under the class lock, so callers in this
 * process cannot interleave a load and a save. Development entries are kept under the experiment
 * id plus a _dev suffix, apart from production ones.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ExperimentCache {

    private static final String FILENAME = "Mfn_kc10ck3j";

    /**
     * epoch is in seconds, and an entry is expired once epoch plus retryDuration, or endTime when
     * set, lies strictly before the current second. Example: epoch 1000 and retryDuration 600 give
     * retryAt 1600, so the entry is expired at time 1700 but not at 1600. A null entry or bucket,
     * as ExperimentEntry.fromJson returns on bad input, counts as expired.
     */
    public synchronized static boolean isExpired(@Nullable ExperimentEntry entry) {
        if (entry == null || entry.bucket == null) {
            return true;
        }

        long retryAt = entry.epoch + (long)entry.bucket.retryDuration;
        long currentTime = System.currentTimeMillis() / 1000L;
        boolean isExpiredTime = retryAt < currentTime;
        boolean isExpiredPeriod = false;

        if (entry.bucket != null && entry.bucket.endTime != null) {
            isExpiredPeriod = entry.bucket.endTime < currentTime;
        }

        if (isExpiredTime || isExpiredPeriod) {
            return true;
        }
        return false;
    }


    @Nullable
    public static synchronized ExperimentBucket getBucket(
            @NonNull Context context,
            @NonNull String experimentId,
            Env env) {
        if (experimentId == null || "".equals(experimentId)) {
            return null;
        }
        CacheExperiments experiments = loadCache(context);
        String cacheKey = experimentId;
        if (env == Env.Develop) {
            cacheKey = experimentId + "_dev";
        }
        ExperimentEntry entry = experiments.get(cacheKey);
        ExperimentBucket bucket = null;
        if (entry != null) {
            // An expired entry is removed and the file rewritten at once, so the next lookup
            // simply misses.
            if (isExpired(entry)) {
                experiments.remove(cacheKey);
                saveCache(context, experiments);
            } else {
                bucket = entry.bucket;
            }
        }
        return bucket;
    }

    public static void saveBucket(
            @Nullable Context context,
            @Nullable ExperimentBucket bucket,
            @Nullable String userId,
            @Nullable Env env) {
        // The timestamp is taken before the lock, so it marks the call rather than the moment of
        // the write.
        long currentTime = System.currentTimeMillis() / 1000L;
        synchronized (ExperimentCache.class) {
            if (context == null || bucket == null) {
                return;
            }
            if (bucket.experimentId == null || "".equals(bucket.experimentId)) {
                return;
            }

            CacheExperiments experiments = loadCache(context);

            String cacheKey = bucket.experimentId;
            if (env == Env.Develop) {
                cacheKey = cacheKey + "_dev";
            }
            // put replaces any earlier entry for the key, keeping one bucket per experiment and
            // environment.
            experiments.put(cacheKey, new ExperimentEntry(currentTime, userId, bucket));
            saveCache(context, experiments);
        }
    }

    @NonNull
    public static synchronized CacheExperiments loadCache(@NonNull Context context) {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(FILENAME);
            BufferedReader reader  = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            // Lines are joined without separators, which the JSON parse tolerates.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file yields an empty map, so a first run starts with no
            // cache.
            return new CacheExperiments();
        } catch (NullPointerException e) {
            return new CacheExperiments();
        } catch (IOException e) {
            return new CacheExperiments();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return CacheExperiments.fromJsonString(builder.toString());
    }

    public static synchronized void saveCache(
            @NonNull Context context,
            @NonNull CacheExperiments experiments) {
        String jsonString = CacheExperiments.toJsonString(experiments);
        // If serialization fails, the existing file is left as it was.
        if (jsonString == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces the file's contents with the new string.
            outputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            outputStream.write(jsonString.getBytes("UTF-8"));
            outputStream.flush();
        } catch (NullPointerException e) {
            return;
        } catch (IOException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
