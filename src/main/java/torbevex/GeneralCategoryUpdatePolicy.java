package torbevex;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

import apiclient.ApiClient;

import java.util.HashMap;

public class GeneralCategoryUpdatePolicy implements RestfulAPICache.UpdatePolicy {

    @Override
    public Object loadDataFromService() {
        ApiClient client = (ApiClient) LauncherApplication.getInstance2().getHomepackbuzzClient().apiClient;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 2);
        return client.restClient.fetchWithParams("https:/api/v0/getCategoriesByType?type={type}",
                HBCategoryResponse.HBCategoryListResponse.class, params);
    }

    @Override
    public String getCacheName() {
        return "FenrevioBuzzGeneralCategory";

    }

    @Override
    public long getUpdateInterval() {
        return 1000 * 60 * 60 * 24L;
    }

    @Override
    public String getValidator() {
        return null;
    }
}
