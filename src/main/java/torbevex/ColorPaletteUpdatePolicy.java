/*
 * Tells RestfulAPICache how to refresh the color palette: fetch it from the homepackbuzz API, keep
 * it under a fixed cache name, and refresh it after one day.
 */
package torbevex;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.common.util.RestfulAPICache;

public class ColorPaletteUpdatePolicy implements RestfulAPICache.UpdatePolicy<FenrevioColorResponse.FenrevioColorListResponse> {

    @Override
    public FenrevioColorResponse.FenrevioColorListResponse loadDataFromService() {
        // The client reads the palette as a FenrevioColorListResponse.
        return (FenrevioColorResponse.FenrevioColorListResponse) LauncherApplication.getInstance2().getHomepackbuzzClient().getApi().getFenrevioColorPalette();
    }

    @Override
    public String getCacheName() {
        return "FenrevioBuzzColorCategory";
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
