/*
 * Resolves the current Google Play Games user in up to three stages and reports the result as one
 * string sent to Unity's RGPluginManager object under the caller's functionName. A cached account
 * is tried first, then a silent sign-in, and a failed silent sign-in hands control to
 * GPGSSignInFragment. Accounts without a display name are completed by an asynchronous player
 * lookup. The context must be an Activity, because the sign-in and fragment steps cast it.
 */
package com.veldatro.plugins.gpgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;

/*
* Gets the GPGS user info and sends it to Unity.
* Uses the last signed-in account if it has a server auth code, otherwise tries a silent sign-in.
* If the signed-in account has no display name, the player info is fetched instead.
* If the silent sign-in fails, an interactive sign-in is shown through GPGSSignInFragment.
* */

public class RGGPGSUtil
{
    public static void getGPGSUserInfo(final Context context, final String webClientId, final String functionName)
    {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // A cached account is used only when it carries a non-empty server auth code; otherwise
        // signIn requests an account that has one.
        if (signInAccount != null && signInAccount.getServerAuthCode() != null && !signInAccount.getServerAuthCode().isEmpty())
        {
            GPGSUserInfo.Builder builder = new GPGSUserInfo.Builder(signInAccount);
            // This path sends the account JSON at once, without a title field, because the
            // account-based builder does not set one.
            UnityController.sendMessageToUnity("RGPluginManager", functionName, builder.build().toString());
        }
        else // No usable signed-in account, so sign in
        {
            signIn(context, webClientId, functionName);
        }
    }

    public static void signIn(final Context context, final String webClientId, final String functionName)
    {
        // The false flag does not force a new refresh token, and the same client id is used to
        // request both the server auth code and the ID token.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(webClientId,false)
                .requestIdToken(webClientId).build();
        GoogleSignInClient client = GoogleSignIn.getClient((Activity)context, signInOptions);
        Task<GoogleSignInAccount> signInTask = client.silentSignIn();
        // Registering the listener with the activity ties it to that activity's lifecycle, so the
        // listener is dropped if the activity stops before the task completes.
        signInTask.addOnCompleteListener((Activity)context, new OnCompleteListener<GoogleSignInAccount>()
        {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task)
            {
                // Checking if it is successfull
                if(task.isSuccessful())
                {
                    // Getting the player Info
                    if(task.getResult().getDisplayName() == null || task.getResult().getDisplayName().isEmpty())
                    {
                        // An empty display name triggers the player lookup, which then sends the
                        // Unity message itself.
                        getPlayerInfo(context, task.getResult(), functionName);
                    }
                    else
                    {
                        GPGSUserInfo.Builder builder = new GPGSUserInfo.Builder(task.getResult());
                        UnityController.sendMessageToUnity("RGPluginManager", functionName, builder.build().toString());
                    }
                }
                else
                {
                    RGGPGSUtil.log("getGPGSUserInfo->onComplete->>Sign-in via UI");
                    // Any silent sign-in failure, whatever its cause, falls back to the sign-in
                    // UI.
                    interactiveSignIn(context, webClientId, functionName);
                }
            }
        });
    }

    private static void interactiveSignIn(Context context, String webClientId, String functionName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("webClientId", webClientId);
        bundle.putString("functionName", functionName);

        // The fragment is added to the activity's content view under FRAGMENT_NAME so that it can
        // later remove itself by that tag; it starts the sign-in on its first resume.
        GPGSSignInFragment fragment = new GPGSSignInFragment();
        fragment.setArguments(bundle);

        ((Activity) context).getFragmentManager().beginTransaction().add(android.R.id.content, fragment,GPGSSignInFragment.FRAGMENT_NAME).commit();
    }

    /**
     * Package-private so that GPGSSignInFragment can reuse it; it merges the Player profile with
     * the account's server auth code and ID token.
     */
    static void getPlayerInfo(final Context context, final GoogleSignInAccount account, final String functionName)
    {
        PlayersClient client = Games.getPlayersClient(context, account);
        Task<Player> task = client.getCurrentPlayer();
        // Unlike the listener in signIn, this listener is not tied to an activity.
        task.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task)
            {
                GPGSUserInfo.Builder builder = null;
                if(task.isSuccessful())
                {
                    RGGPGSUtil.log("getGPGSUserInfo->getCurrentPlayer->>Success, " + task.getResult().getDisplayName());

                    builder = new GPGSUserInfo.Builder(task.getResult())
                            .setServerAuthCode(account.getServerAuthCode())
                            .setIdToken(account.getIdToken());
                }
                else
                {
                    if(task.getException() != null)
                        RGGPGSUtil.log("getGPGSUserInfo->getCurrentPlayer->>Exception: " + task.getException().getMessage());
                    else
                        RGGPGSUtil.log("getGPGSUserInfo->getCurrentPlayer->>Not Successfull");
                }

                String toSendMessage = null;
                if(builder != null)
                    toSendMessage = builder.build().toString();

                // On failure toSendMessage is still null and is passed on unchanged, whereas the
                // fragment replaces null with an empty string.
                UnityController.sendMessageToUnity("RGPluginManager", functionName, toSendMessage);
            }
        });
    }

    static void log(String message)
    {
        // Every message is logged under the RGGPGSPlugin tag, and the text repeats that name as a
        // prefix.
        RGPluginsLog.d("RGGPGSPlugin", "RGGPGSPlugin->" + message);
    }
}
