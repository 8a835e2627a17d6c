package com.quabevik.aqua.launcher.app.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 42: a received push message with a url opens it; other message types open nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static Intent message(String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("url", "https://example.com/news");
        return type == null ? intent : intent.putExtra("message_type", type);
    }

    @Test
    public void pushedUrlIsOpenedAndDeletedMessagesAreNot() {
        Application app = RuntimeEnvironment.getApplication();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

        service.onHandleWork(message("deleted_messages"));
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onHandleWork(message(null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
    }
}
