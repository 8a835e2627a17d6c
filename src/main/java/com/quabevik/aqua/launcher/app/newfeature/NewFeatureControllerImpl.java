/*
 * Supplies the new-feature list: getView wraps the cards in a NewFeatureView with a
 * NewFeatureListAdapter. loadNewFeatures reads update cards from a cached REST response in the
 * background and skips legacy cards the user has already seen. It wraps each remaining card in a
 * NewFeaturableImpl with its own resolved flag, appends them to the caller's list and reports that
 * list to the listener. NewFeaturePrefs stores those per-card flags in one private preferences
 * file that can be cleared all at once.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateCardData;
import com.quabevik.aqua.launcher.app.service.cache.UpdateCardUpdatePolicy;
import com.quabevik.common.util.AsyncTaskExecutor;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.RestfulAPICache;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.List;

public class NewFeatureControllerImpl implements NewFeatureController {
    /**
     * Action strings that card data may carry; isAcceptableCardLegacy compares the first four
     * after trimming whitespace.
     */
    public static final String ACTION_MEMORY_CLEANER = "action_memory_cleaner";
    public static final String ACTION_BADGE_DESIGN = "action_badge_design";
    public static final String ACTION_TOUCH_EFFECT = "action_touch_effect";
    public static final String ACTION_RECOMMEND_WALLPAPER = "action_recommend_wallpaper";
    public static final String ACTION_SNOW_SETTINGS = "action_snow_settings";
    public static final String ACTION_QUICK_ACCESS = "action_quick_access";
    public static final String ACTION_TOUCH_EFFECT_NEW = "action_touch_effect_ikura";
    public static final String ACTION_BADGE_DESIGN_NEW = "action_badge_design_ikura";
    public static final String ACTION_SHOW_FLOATING_THEME_ACTIVITY = "action_show_floating_theme_activity";

    /**
     * Seen flags for the legacy features. When one is true, a card with the matching action is
     * dropped during loading. They are only read here.
     */
    public static final PrefsHelper.BoolKey WAS_SHOWN_RECOMMEND_WALLPAPER = new PrefsHelper.BoolKey("was_shown_feature_recommend_wallpaper", false);
    public static final PrefsHelper.BoolKey WAS_SHOWN_FEATURE_BADGE_DESIGN = new PrefsHelper.BoolKey("was_shown_feature_badge_design", false);
    public static final PrefsHelper.BoolKey WAS_SHOWN_FEATURE_TOUCH_EFFECT = new PrefsHelper.BoolKey("was_shown_feature_touch_effect", false);
    public static final PrefsHelper.BoolKey WAS_SHOWN_MEMORY_CLEANER = new PrefsHelper.BoolKey("was_shown_feature_memory_cleaner", false);

    @Override
    public View getView(Context context, List<NewFeaturable> newFeaturableList, View.OnClickListener actionClickListener) {
        NewFeatureView newFeatureView = new NewFeatureView(context);
        NewFeatureListAdapter listAdapter = new NewFeatureListAdapter(context, newFeaturableList, actionClickListener);
        newFeatureView.setAdapter(listAdapter);
        return newFeatureView;
    }

    @Override
    public void loadNewFeatures(final Context context, final List<NewFeaturable> preList, final NewFeatureLoadListener newFeatureLoadListener) {

        AsyncTaskExecutor.execute(AsyncTaskExecutor.TaskType.General, new Runnable() {
            @Override
            public void run() {
                LoadNewFeatureTask task = new LoadNewFeatureTask(context, preList, newFeatureLoadListener);
                task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
            }
        });
    }

    class LoadNewFeatureTask extends AsyncTask<Void, Void, List<NewFeaturable>> {
        private NewFeatureLoadListener newFeatureLoadListener;
        private final List<NewFeaturable> preList;
        private Context context;

        LoadNewFeatureTask(Context context, List<NewFeaturable> preList, NewFeatureLoadListener newFeatureLoadListener) {
            this.context = context;
            this.preList = preList;
            this.newFeatureLoadListener = newFeatureLoadListener;
        }

        @Override
        protected List<NewFeaturable> doInBackground(Void... voids) {

            RestfulAPICache<UpdateCardData.UpdateCardDataResponse> cardResponse = new RestfulAPICache<UpdateCardData.UpdateCardDataResponse>(new UpdateCardUpdatePolicy());
            UpdateCardData.UpdateCardDataResponse updateCardDataResponse = cardResponse.getResponse(context, UpdateCardData.UpdateCardDataResponse.class);
            if (updateCardDataResponse != null) {
                for (UpdateCardData updateCardData : updateCardDataResponse) {
                    if (isAcceptableCardLegacy(updateCardData)) {
                        // Each accepted card gets its own resolved flag. For example, id 42 uses
                        // the key "is_resolve_42" with a default of false, so a new card shows
                        // until resolved.
                        NewFeaturable newFeaturable = new NewFeaturableImpl(updateCardData, new NewFeaturePrefs("is_resolve_" + updateCardData.getId(), false));
                        preList.add(newFeaturable);
                    }
                }
            }
            return preList;
        }

        @Override
        protected void onPostExecute(List<NewFeaturable> newFeaturableList) {
            newFeatureLoadListener.onLoadCompleted(newFeaturableList);
        }

        /**
         * Rejects a card only when its trimmed action is one of four legacy actions and that
         * feature's seen flag is true. Null, unknown or other actions are always accepted, and "
         * action_badge_design " matches after trimming.
         */
        private boolean isAcceptableCardLegacy(UpdateCardData cardData) {
            boolean acceptable = true;

            String action = cardData.getAction();
            if (action != null) {
                action = action.trim();
            }

            if (TextUtils.equals(action, ACTION_RECOMMEND_WALLPAPER)) {
                acceptable = !WAS_SHOWN_RECOMMEND_WALLPAPER.getValue(context);
            } else if (TextUtils.equals(action, ACTION_BADGE_DESIGN)) {
                if (WAS_SHOWN_FEATURE_BADGE_DESIGN.getValue(context))
                    acceptable = false;
            } else if (TextUtils.equals(action, ACTION_TOUCH_EFFECT)) {
                if (WAS_SHOWN_FEATURE_TOUCH_EFFECT.getValue(context))
                    acceptable = false;
            } else if (TextUtils.equals(action, ACTION_MEMORY_CLEANER)) {
                if (WAS_SHOWN_MEMORY_CLEANER.getValue(context))
                    acceptable = false;
            }

            return acceptable;
        }

    }


    /**
     * Boolean preference stored in the file "new_feature_preference", which holds only these
     * per-card flags.
     */
    public static class NewFeaturePrefs {

        public static final String NAME_PREFERENCE = "new_feature_preference";
        private String key;
        private boolean defaultValue;

        public NewFeaturePrefs(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean getValue(Context context) {
            SharedPreferences prefs = getPreference(context);
            return prefs.getBoolean(key, defaultValue);
        }


        public void setValue(Context context, boolean value) {
            SharedPreferences prefs = getPreference(context);
            // commit writes synchronously, so the flag is on disk before a view is removed or a
            // click is forwarded.
            prefs.edit().putBoolean(key, value).commit();
        }

        protected SharedPreferences getPreference(Context context) {
            return context.getSharedPreferences(NAME_PREFERENCE, Context.MODE_PRIVATE);
        }

        /**
         * Clears every key in the file, so every card becomes showable again. It uses apply, so
         * the write finishes asynchronously.
         */
        public static void reset(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(NewFeaturePrefs.NAME_PREFERENCE, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }


}
