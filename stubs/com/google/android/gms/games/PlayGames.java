// Stand-in for Google Play Games (sign-in, leaderboards): one player
// per application, signed out until signIn().
package com.google.android.gms.games;

import android.app.Activity;
import android.app.Application;

/**
 * Keeps one sign-in client and one leaderboards client, both replaced whenever an activity from
 * another application asks.
 */
public final class PlayGames {
    private static Application sApplication;
    private static GamesSignInClient sSignInClient;
    private static LeaderboardsClient sLeaderboardsClient;

    private static void forApplication(Activity activity) {
        if (sApplication != activity.getApplication()) {
            sApplication = activity.getApplication();
            sSignInClient = new GamesSignInClient();
            sLeaderboardsClient = new LeaderboardsClient();
        }
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        forApplication(activity);
        return sSignInClient;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        forApplication(activity);
        return sLeaderboardsClient;
    }
}
