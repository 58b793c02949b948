// Stand-in for Google Play Games (sign-in, leaderboards): whether the player is signed in.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean mAuthenticated;

    public AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
