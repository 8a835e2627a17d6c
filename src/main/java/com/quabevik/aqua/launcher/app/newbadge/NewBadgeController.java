/*
 * Decides whether a "new" badge should show, using a static two-level map from drawable names to
 * maps of feature marks keyed by id. An id is first tried as an outer key, where any available,
 * unchecked mark in its group turns the badge on. Failing that, it is looked up as an inner key,
 * and the first group holding it decides. savePrefs uses the same inner-key search to record that
 * the user saw a mark.
 */
package com.quabevik.aqua.launcher.app.newbadge;

import android.content.Context;

import com.quabevik.aqua.launcher.app.FeatureMarks;

import java.util.HashMap;
import java.util.Map;

public class NewBadgeController {
    /**
     * Outer key is a drawable name; the inner map is keyed by feature mark id. Entries are added
     * only through addNewBadgeItem.
     */
    private static final Map<String, Map<String, FeatureMarks.NewFeatureMark>> sNewBadgeList;
    static {
        sNewBadgeList = new HashMap<String, Map<String, FeatureMarks.NewFeatureMark>>();
    }

    private static void addNewBadgeItem(String drawableName, Map<String, FeatureMarks.NewFeatureMark> featureMarkList) {
        sNewBadgeList.put(drawableName, featureMarkList);
    }

    public static boolean willShowNewBadge(Context context, String featureMarkId) {
        boolean enabled = false;
        Map<String, FeatureMarks.NewFeatureMark> newBadgePrefsList = sNewBadgeList.get(featureMarkId);
        if(newBadgePrefsList != null) {
            for(FeatureMarks.NewFeatureMark newFeatureMark : newBadgePrefsList.values()) {
                if(newFeatureMark.isAvailable() && !newFeatureMark.isUserChecked(context)) {
                    enabled = true;
                    break;
                }
            }
        } else {
            // The id is not a group name, so each group is scanned for it. HashMap order is
            // unspecified, so if several groups hold the same id, any one of them may decide.
            for(Map<String, FeatureMarks.NewFeatureMark> map : sNewBadgeList.values()) {
                FeatureMarks.NewFeatureMark newFeatureMark = map.get(featureMarkId);
                if(newFeatureMark != null) {
                    enabled = newFeatureMark.isAvailable() && !newFeatureMark.isUserChecked(context);
                    break;
                }
            }
        }

        return enabled;
    }

    /**
     * Marks only the first mark found under imageResName across all groups. Passing checked as
     * false stops the search without changing anything, and an unknown name does nothing.
     */
    public static void savePrefs(Context context, String imageResName, boolean checked) {
        for(Map<String, FeatureMarks.NewFeatureMark> map : sNewBadgeList.values()) {
            FeatureMarks.NewFeatureMark newFeatureMark = map.get(imageResName);
            if(newFeatureMark == null)
                continue;

            if(checked)
                newFeatureMark.setUserChecked(context);

            break;
        }
    }
}
