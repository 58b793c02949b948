// Stand-in for Google Play Games (sign-in, leaderboards): the player's sign-in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private boolean mSignedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(mSignedIn));
    }

    public Task<AuthenticationResult> signIn() {
        mSignedIn = true;
        return isAuthenticated();
    }
}
