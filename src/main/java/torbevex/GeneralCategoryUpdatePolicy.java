/*
 * Tells RestfulAPICache how to refresh the general categories: fetch type-2 categories from the
 * homepackbuzz API, keep them under a fixed cache name, and refresh them after one day.
 */
package torbevex;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class GeneralCategoryUpdatePolicy implements RestfulAPICache.UpdatePolicy<HBCategoryResponse.HBCategoryListResponse> {

    @Override
    public HBCategoryResponse.HBCategoryListResponse loadDataFromService() {
        // Category type 2; the client reads the list as an HBCategoryListResponse.
        return (HBCategoryResponse.HBCategoryListResponse) LauncherApplication.getInstance2().getHomepackbuzzClient().getApi().getHBCategoriesByType(2);
    }

    @Override
    public String getCacheName() {
        return "FenrevioBuzzGeneralCategory";

    }

    @Override
    public long getUpdateInterval() {
        // 1000 ms × 60 × 60 × 24 gives 86,400,000 ms, which is 24 hours.
        return 1000 * 60 * 60 * 24L;
    }

    @Override
    public String getValidator() {
        // Returns null, so the cache is given no validator string.
        return null;
    }
}
