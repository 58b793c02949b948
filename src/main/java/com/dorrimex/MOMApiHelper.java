/*
 * Static helpers that build notification channels, channel groups and channel-bound notification
 * builders from their arguments, and return the process name from AppApplication.getProcessName().
 * Each forwards to one constructor or call; empty does nothing. The notification channel types
 * need Android API level 26 or later.
 */
package com.dorrimex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import com.niuaigo.solitaire.klondike.AppApplication;

public final class MOMApiHelper {
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannelGroup createNotificationChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    public static String getProcessName() {
        return AppApplication.getProcessName();
    }

    public static void empty() {
    }
}
