/*
 * Checks which change reports each filtered listener receives across three notify rounds. Two
 * listeners record every `onChanged` value they get. The main looper is drained after each round,
 * so each round's posts are delivered before the next round starts. The final lists pin the whole
 * sequence, including the rounds that reach a listener and the ones that don't.
 */
package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsStateTest {

    @Test
    public void listenersHearOnlyTheWatchedOptionsThatChanged() {
        AppSettingsState options = new AppSettingsState();
        final List<Integer> dockCalls = new ArrayList<>();
        final List<Integer> labelCalls = new ArrayList<>();
        // Mask 4 is the only option this listener watches.
        options.addListener(new AppSettingsState.FilteredListener(4) {
            @Override
            public void onChanged(int flags) {
                dockCalls.add(flags);
            }
        });
        // This listener watches three options at once, given as one OR-ed mask.
        options.addListener(new AppSettingsState.FilteredListener(8 | 128 | 256) {
            @Override
            public void onChanged(int flags) {
                labelCalls.add(flags);
            }
        });

        // The first dispatch reports every option.
        options.scheduleInitialPost();
        ShadowLooper.idleMainLooper();

        // Changes are made on a copy and then taken back with `copyFrom`, so the original only
        // sees them through that copy.
        AppSettingsState copy = new AppSettingsState(options);
        copy.setAutoRotate(true);
        copy.setShowIcons(true);
        options.copyFrom(copy);
        // Two posts are scheduled before one drain, yet the expected lists hold a single entry
        // each for this round.
        options.scheduleInitialPost();
        options.scheduleInitialPost();
        ShadowLooper.idleMainLooper();

        // The expected lists end after two entries, so this `columnCount` change and its notify
        // reach neither listener.
        options.columnCount = 0xff000000;
        options.scheduleNotify();
        ShadowLooper.idleMainLooper();

        // The first entry, -1, comes from the initial dispatch; the second entry is what the
        // settings change delivered.
        assertEquals(java.util.Arrays.asList(-1, 1 | 4), dockCalls);
        assertEquals(java.util.Arrays.asList(-1, 256), labelCalls);
    }
}
