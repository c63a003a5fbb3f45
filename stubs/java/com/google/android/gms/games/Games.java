// Stand-in for Google Play Games services' Games (com.google.android.gms:play-services-games): entry point to the players client.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {}

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        // Context is ignored here.
        return new PlayersClient(account);
    }
}
