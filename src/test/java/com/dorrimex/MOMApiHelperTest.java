/*
 * Checks MOMApiHelper under Robolectric. getProcessName should report the package name when the
 * app runs as AppApplication, and the notification factories should copy the given id, name and
 * importance into the channel, the group and a built notification's channel id.
 */
package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;

import com.niuaigo.solitaire.klondike.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MOMApiHelperTest {
    @Test
    public void processNameIsTheAppsThroughAppApplication() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class that the manifest names, so this fails if
        // AppApplication is not the app's class.
        assertTrue(app instanceof AppApplication);
        assertEquals(app.getPackageName(), MOMApiHelper.getProcessName());
    }

    @Test
    public void notificationObjectsCarryTheGivenIdsAndNames() {
        NotificationChannel channel = MOMApiHelper.createNotificationChannel("daily", "Daily", NotificationManager.IMPORTANCE_HIGH);
        assertEquals("daily", channel.getId());
        assertEquals("Daily", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        NotificationChannelGroup group = MOMApiHelper.createNotificationChannelGroup("grp", "Group");
        // Joins the id and name so that one assertion checks both.
        assertEquals("grp Group", group.getId() + " " + group.getName());
        assertEquals("daily", MOMApiHelper.createNotificationBuilder(RuntimeEnvironment.getApplication(), "daily").build().getChannelId());
    }
}
