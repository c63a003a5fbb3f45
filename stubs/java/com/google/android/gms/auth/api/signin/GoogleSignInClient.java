// Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms:play-services-auth): the platform account chooser, and silent sign-in with the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The client whose sign-in intent went out last; its result is read with these options. */
    static GoogleSignInClient pending;

    final Context context;
    final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        pending = this;
        // The platform account chooser here, not the Play services sign-in screen.
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE}, null, null, null, null);
    }

    /** Signs the last signed-in account in again with this client's options, if it is still on the device. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        if (last == null || !GoogleSignIn.isOnDevice(context, last.getEmail()))
            return Tasks.forException(new ApiException(new Status("Sign-in required")));
        GoogleSignInAccount account = new GoogleSignInAccount(last.getEmail(), options);
        GoogleSignIn.save(context, account);
        return Tasks.forResult(account);
    }
}
