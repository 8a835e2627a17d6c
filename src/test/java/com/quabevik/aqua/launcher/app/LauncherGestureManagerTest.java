package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 16: a double tap on home reaches the gesture listener that runs the bound action. */
@RunWith(RobolectricTestRunner.class)
public class LauncherGestureManagerTest {

    @Test
    public void doubleTapIsDetected() {
        List<String> seen = new ArrayList<>();
        LauncherGestureManager manager = new LauncherGestureManager(RuntimeEnvironment.getApplication(),
                new LauncherGestureManager.LauncherGestureListener() {
                    public void onZoomOut() { seen.add("zoomOut"); }
                    public void onGlideTwoFingerHorizontally() { seen.add("twoFingerHorizontal"); }
                    public void onGlideUpTwoFinger() { seen.add("twoFingerUp"); }
                    public void onGlideDownTwoFinger() { seen.add("twoFingerDown"); }
                    public void onFlingUp() { seen.add("flingUp"); }
                    public void onFlingDown() { seen.add("flingDown"); }
                    public void onDoubleTap() { seen.add("doubleTap"); }
                });

        manager.detectGesture(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        manager.detectGesture(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(manager.detectGesture(MotionEvent.obtain(150, 150, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertEquals(List.of("doubleTap"), seen);
    }
}
