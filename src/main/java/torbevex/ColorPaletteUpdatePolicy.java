package torbevex;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

import apiclient.ApiClient;

public class ColorPaletteUpdatePolicy implements RestfulAPICache.UpdatePolicy {

    @Override
    public Object loadDataFromService() {
        ApiClient client = (ApiClient) LauncherApplication.getInstance2().getHomepackbuzzClient().apiClient;
        return client.restClient.fetch("https:/api/v0/getFenrevioColorPalette",
                FenrevioColorResponse.FenrevioColorListResponse.class);
    }

    @Override
    public String getCacheName() {
        return "FenrevioBuzzColorCategory";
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
