/*
 * Declares the calls the client makes to the apps service. Each call returns its parsed response
 * type, except postUsedAppsStats, which only sends data. The kind and category lookups take a
 * collection of component strings.
 */
package com.quabevik.aqua.homepackbuzz.apps.service;

import com.quabevik.aqua.homepackbuzz.apps.service.response.AppCategoryMapResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.AppPreferenceAutoSelectResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.ComponentKindMapResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.RecommendedAppListResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.StatsPolicyResponse;
import com.quabevik.aqua.homepackbuzz.apps.service.response.UserAppPreferenceListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ApplicationInfoResponse;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The calls of the apps service (app preferences, app kinds and categories, recommended apps,
 * usage stats), as RestTemplateHomepackbuzzAppsServiceClient sends them.
 */
public interface HomepackbuzzAppsServiceApi {

    UserAppPreferenceListResponse getAllAppPreferences();

    ComponentKindMapResponse getKindsOfApps(Collection<String> components);

    AppCategoryMapResponse getAppCategories(Collection<String> components);

    /**
     * The package, its app kind and an icon width go out together in one request.
     */
    RecommendedAppListResponse getRecommendAppList(String packageName, String appKind, int iconWidth);

    StatsPolicyResponse getStatsPolicyResponse();

    /**
     * Carries the device id and four count maps, for execution, activation, relation and
     * preference; StatsRequest holds the same five values.
     */
    void postUsedAppsStats(String deviceId, Map<String, Integer> execution, Map<String, Integer> activation,
            Map<String, Integer> relation, Map<String, Integer> preference);

    AppPreferenceAutoSelectResponse getAutoSelect(Map<String, List<String>> autoSelectRequest);

    /**
     * Takes an icon width here too, beside the package name.
     */
    ApplicationInfoResponse getApplicationInfo(String packageName, int iconWidth);
}
