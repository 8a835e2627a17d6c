/*
 * Matches apps across two workspaces by app kind and records, or applies, replacements for stored
 * components. matchApps runs two works in order on a SequentialWorkExecuter: FetchAppKindsTask
 * loads app kinds for both workspaces' components and stores them, with the workspaces, under
 * string keys in state.pendingResults; ApplyMatchingTask reads those keys from state.results,
 * groups the new workspace's items by app kind, picks a candidate per kind and compares it with
 * the component stored for that kind. Each task writes key_previous_result, and the apply step
 * only proceeds when it reads true.
 */
package app.obvator;

import app.quatalio.PrefsKeys;
import app.cache.SequentialWorkExecuter;
import app.launcher.kind.AppKindLoader;
import app.matching.ComponentEntry;
import app.matching.ComponentEntryList;
import app.matching.ComponentMatchable;
import app.matching.ComponentRemapper;
import app.matching.MatchableItemsProvider;
import app.matching.RankedComponent;
import app.support.CommonUtils2;

import android.content.ComponentName;
import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.common.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import logging.ErrorLogger;

public class AppMatcher {

    public void matchApps(Context ctx, MatchableItemsProvider oldWorkspace, MatchableItemsProvider newWorkspace, long timestamp, SequentialWorkExecuter.WorkListener listener) {
        // When the preference is off, the listener gets an error and no work is queued.
        if(!PrefsKeys.appPreferenceEnabled.getValue(ctx)) {
            listener.onError(new Throwable("ObvaTor is off"));
            return;
        }

        SequentialWorkExecuter executer = new SequentialWorkExecuter();
        executer.addWork(new FetchAppKindsTask(ctx, oldWorkspace, newWorkspace));
        executer.addWork(new ApplyMatchingTask(ctx, timestamp));
        // The listener is attached before execute so it is in place when the works run.
        executer.workListener = listener;
        executer.execute();
    }

    /**
     * First work: produces the app kind maps and workspaces the second work needs, or a false
     * key_previous_result when it cannot.
     */
    public class FetchAppKindsTask implements SequentialWorkExecuter.Work {

        public final Context context;
        public final MatchableItemsProvider oldWorkspace;
        public final MatchableItemsProvider newWorkspace;

        public FetchAppKindsTask(Context context, MatchableItemsProvider oldWorkspace, MatchableItemsProvider newWorkspace) {
            this.context = context;
            this.oldWorkspace = oldWorkspace;
            this.newWorkspace = newWorkspace;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState state) {
            // Without a network, or with either workspace missing, the task records false and
            // stores nothing else.
            if (!AppUtils.isNetworkAvailable(context)){
                state.pendingResults.put("key_previous_result", false);
                return;
            }
            if (oldWorkspace == null || newWorkspace == null){
                state.pendingResults.put("key_previous_result", false);
                return;
            }

            // Any failure while loading is logged and turned into a false result instead of the
            // exception propagating to the executer.
            try {
                // Load the AppKinds of both workspaces
                Map<ComponentName, String> oldAppKindMap = AppKindLoader.loadAppKinds(context,
                        ComponentNameMapper.unmarshall(oldWorkspace.getAllMatchableItemsComponentNames())
                        , false);

                Map<ComponentName, String> newAppKindMap = AppKindLoader.loadAppKinds(context,
                        ComponentNameMapper.unmarshall(newWorkspace.getAllMatchableItemsComponentNames())
                        , false);
                state.pendingResults.put("key_old_appkind_map", oldAppKindMap);
                state.pendingResults.put("key_new_appkind_map", newAppKindMap);

                state.pendingResults.put("key_old_workspace",
                        oldWorkspace);
                state.pendingResults.put("key_new_workspace",
                        newWorkspace);
                // True is written last, after every value the next task reads is in place.
                state.pendingResults.put("key_previous_result", true);
            } catch (Throwable t) {
                ErrorLogger.log(t);
                state.pendingResults.put("key_previous_result", false);
            }
        }
    }

    /**
     * Second work: turns the fetched maps into a ComponentEntryList of candidate-to-stored pairs,
     * then applies it at once or leaves it in key_obvator_result when the result dialog preference
     * is on.
     */
    public class ApplyMatchingTask implements SequentialWorkExecuter.Work {

        public final Context context;
        public final long timestamp;

        public ApplyMatchingTask(Context ctx, long timestamp) {
            this.context = ctx;
            this.timestamp = timestamp;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState state) {
            Map results = state.results;
            // Runs only when the previous work reported true; otherwise only false is written.
            if ((Boolean) (results == null ? null : results.get("key_previous_result"))) {
                Map<ComponentName, String> oldAppKinds = (Map<ComponentName, String>) results.get("key_old_appkind_map");
                Map<ComponentName, String> newAppKinds = (Map<ComponentName, String>) results.get("key_new_appkind_map");
                // The workspaces stored as MatchableItemsProvider must be Workspace instances for
                // these casts.
                Workspace oldWorkspace = (Workspace) results.get("key_old_workspace");
                Workspace newWorkspace = (Workspace) results.get("key_new_workspace");

                Collection<ComponentMatchable> oldItems = oldWorkspace.getAllMatchableItems();
                Collection<ComponentMatchable> newItems = newWorkspace.getAllMatchableItems();
                final CommonUtils2 commonUtils = new CommonUtils2();

                // remap old workspace's componentname --> componentmatchable
                ComponentRemapper componentRemapper = new ComponentRemapper();
                // Both maps are converted to string-keyed form before remapping.
                Map<String, String> oldAppKingComponentMap = ComponentNameMapper.marshall(oldAppKinds);
                Map<String, String> newAppKindComponentMao = ComponentNameMapper.marshall(newAppKinds);

                componentRemapper.remapComponents(oldAppKingComponentMap, oldItems);
                // Only the new workspace's remapping is kept; its keys, the app kind strings,
                // drive the loop below.
                Map<String, Collection<ComponentMatchable>> remapped = componentRemapper.remapComponents(newAppKindComponentMao, newItems);

                // copy every group of the remapped items into its own list
                HashMap<String, Collection<ComponentMatchable>> remappedCopy = new HashMap<>();
                HashMap<String, Collection<ComponentMatchable>> remappedMap = (HashMap<String, Collection<ComponentMatchable>>) remapped;
                for (String key : remappedMap.keySet()) {
                    remappedCopy.put(key, remappedMap.get(key));
                }
                // Each group is copied into a new ArrayList, so the lists set on the remapper
                // below are separate from the collections it returned.
                HashMap<String, Collection<ComponentMatchable>> groupedItems = new HashMap<>();
                for (String key : remappedCopy.keySet()) {
                    ArrayList<ComponentMatchable> group = new ArrayList<>();
                    for (ComponentMatchable groupItem : remappedCopy.get(key)) {
                        group.add(groupItem);
                    }
                    groupedItems.put(key, group);
                }
                componentRemapper.itemsByName = groupedItems;
                // The timestamp is passed through from matchApps unchanged.
                componentRemapper.timestamp = timestamp;

                ComponentEntryList result = new ComponentEntryList();

                for(String appKindString : componentRemapper.itemsByName.keySet()) {
                    // 일치하는 컴포넌트가 여럿일경우 가장 rank가 높은 것으로
                    ComponentName componentName = LauncherApplication.getInstance().getObvaTorPrefsDao().getComponentName(appKindString);

                    String componentString = null;
                    if(componentName != null) componentString = ComponentNameMapper.marshall(componentName);

                    // App kinds with no stored component are skipped, so only kinds already
                    // assigned can produce an entry.
                    if(componentString == null) continue;
                    Collection<ComponentMatchable> items = componentRemapper.itemsByName.get(appKindString);
                    System.out.println("appKind : "+appKindString + "size : "+ items.size());
                    // With one candidate, an entry is added only when its component differs from
                    // the stored one; an identical match needs no change.
                    if(items.size() ==1) {
                        ComponentMatchable matchItem = items.iterator().next();
                        String regex = matchItem.getComponentName();
                        if (!regex.equals(componentString)) {
                            // add auto matching result
                            ComponentEntry resultItem = new ComponentEntry();
                            // packageName holds the candidate's component and className holds the
                            // stored component. ObvaTorApplier.resolveComponent reads them in
                            // that order.
                            resultItem.packageName = regex;

                            resultItem.className = componentString;
                            resultItem.title = matchItem.getTitle();
                            result.entries.add(resultItem);
                        }
                    } else {
                        Collection<ComponentMatchable> list = componentRemapper.itemsByName.get(appKindString);
                        // When no item in the group is a RankedComponent, or the group is empty,
                        // matched stays null and the kind yields no entry.
                        RankedComponent matched = null;
                         //rank
                        if (list.size() > 1) {
                            Objects.requireNonNull(commonUtils);
                            for (ComponentMatchable matchItem : list) {
                                if (matchItem instanceof RankedComponent) {
                                    RankedComponent item = (RankedComponent) matchItem;
                                    // 기존 컴보넌트 보너스 점수 부여
                                    if (item.componentName.equals(componentString)) {
                                        // The stored component gets a 128 bonus, written into the
                                        // item's own rank field. Example: candidate A with rank 40
                                        // and weight 10 scores 50, stored B with rank 0 and weight
                                        // 5 scores 133 after the bonus, so B wins and no entry is
                                        // added because it equals the stored component.
                                        item.rank += 128;
                                    }

                                    if (null == matched) {
                                        matched = item;
                                    } else if (matched.rank + matched.weight < item.rank + item.weight) {
                                        matched = item;
                                    }
                                }
                            }
                        }
                        if(matched != null) {
                            String regex = matched.getComponentName();
                            if (!regex.equals(componentString)) {
                                // add auto matching result
                                ComponentEntry resultItem = new ComponentEntry();
                                resultItem.packageName = regex;

                                resultItem.className = componentString;
                                resultItem.title = matched.getTitle();
                                result.entries.add(resultItem);
                            }
                        }
                    }
                }


                // With the dialog preference off, the list is applied right away without a
                // broadcast and a null result is stored; with it on, the list itself is stored for
                // later use.
                if (!PrefsKeys.obvaTorResultDialogEnabled.getValue(context)) {
                    ObvaTorApplier applier = new ObvaTorApplier(context, newWorkspace, false);
                    applier.result = result;
                    applier.applyChanges();
                    result = null;
                }
                state.pendingResults.put("key_obvator_result", result);
                // True is written whichever branch of the dialog check ran.
                state.pendingResults.put("key_previous_result", true);
            } else {
                state.pendingResults.put("key_previous_result", false);
            }
        }
    }

}
