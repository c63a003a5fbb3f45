// Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms:play-services-auth): reads the account chosen in the platform's account chooser.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /**
     * The result intent carries the chosen account as AccountManager.KEY_ACCOUNT_NAME and
     * KEY_ACCOUNT_TYPE; it must be a "com.google" account on the device. The options are those of
     * the client whose sign-in intent was handed out last.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Options come from the last client that gave an intent, not from the intent itself.
        GoogleSignInClient client = GoogleSignInClient.pending;
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String type = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        if (client == null)
            return new GoogleSignInResult(null, new Status("Sign-in was not started"));
        if (name == null || !GoogleSignIn.ACCOUNT_TYPE.equals(type) || !GoogleSignIn.isOnDevice(client.context, name))
            return new GoogleSignInResult(null, new Status("No Google account was chosen"));
        GoogleSignInAccount account = new GoogleSignInAccount(name, client.options);
        GoogleSignIn.save(client.context, account);
        return new GoogleSignInResult(account, new Status(null));
    }
}
