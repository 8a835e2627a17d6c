package com.quabevik.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Job 17: the search-bar widget's click broadcasts reach the home's search-bar callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SearchBarClickHelperTest {

    @Test
    public void clickBroadcastsReachCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        SearchBarListener listener = new SearchBarListener() {
            public void onSearchBarClick() { seen.add("bar"); }
            public void onCameraSearchClick() { seen.add("camera"); }
            public void onVoiceSearchClick() { seen.add("voice"); }
        };
        SearchBarClickHelper helper = new SearchBarClickHelper();
        helper.setCallbackRef(new WeakReference<>(listener));
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"SEARCH_BAR", "VOICE_SEARCH", "CAMERA_SEARCH"}) {
            filter.addAction("com.quabevik.appwidget.ON_CLICK_" + a);
        }
        context.registerReceiver(helper.getSearchReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);

        context.sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_VOICE_SEARCH"));
        context.sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_CAMERA_SEARCH"));
        context.sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_SEARCH_BAR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("voice", "camera", "bar"), seen);
    }
}
