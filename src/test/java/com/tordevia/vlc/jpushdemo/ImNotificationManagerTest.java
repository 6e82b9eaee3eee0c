/*
 * Robolectric tests of ImNotificationManager.notifyImMsg. A JSON message with title, content and
 * url posts one notification whose tap intent opens NewMainActivity with that url as the subUrl
 * extra. JSON missing those fields, or text that is not JSON, posts nothing. setUp clears the
 * singleton, and the tests read posted notifications through the shadow NotificationManager.
 */
package com.tordevia.vlc.jpushdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tordevia.vlc.ui.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImNotificationManagerTest {
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // the singleton keeps the context of the test that made it
        ReflectionHelpers.setStaticField(ImNotificationManager.class, "mSingleInstance", null);
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messagePostsANotificationOpeningNewMainActivityAtItsSubUrl() {
        ImNotificationManager.getInstance().notifyImMsg(
                "{\"title\":\"t1\",\"content\":\"c1\",\"url\":\"oa/msg.html\"}", context);

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("t1", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent returns the Intent that the notification's PendingIntent wraps, so the
        // test can check where a tap leads.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("oa/msg.html", open.getStringExtra("subUrl"));
    }

    @Test
    public void badJsonPostsNothing() {
        // Neither a message lacking content and url nor non-JSON text may post a notification, so
        // the count stays 0 after both calls.
        ImNotificationManager.getInstance().notifyImMsg("{\"title\":\"t1\"}", context);
        ImNotificationManager.getInstance().notifyImMsg("not json", context);
        assertEquals(0, notifications.size());
    }
}
