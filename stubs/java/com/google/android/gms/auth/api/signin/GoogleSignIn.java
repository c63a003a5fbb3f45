// Stand-in for Google Play services' GoogleSignIn (com.google.android.gms:play-services-auth): signs in with the device's "com.google" accounts and keeps the last signed-in one in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads only this stub's own preferences, so it sees only sign-ins made through this stub and none
 * stored by Google Play services.
 */
public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFS = "com.google.android.gms.signin";

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null)
            return null;
        return new GoogleSignInAccount(email, prefs.getString("serverAuthCode", null), prefs.getString("idToken", null));
    }

    static void save(Context context, GoogleSignInAccount account) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("email", account.getEmail())
                .putString("serverAuthCode", account.getServerAuthCode())
                .putString("idToken", account.getIdToken())
                .apply();
    }

    static boolean isOnDevice(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE))
            if (account.name.equals(name))
                return true;
        return false;
    }
}
