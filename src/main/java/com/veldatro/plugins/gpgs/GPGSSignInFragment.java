/*
 * Runs the interactive Google Play Games sign-in inside a headless fragment that RGGPGSUtil adds
 * to the activity with webClientId and functionName arguments. onCreate reads the arguments,
 * onResume starts the sign-in intent once, and onActivityResult turns the result into a JSON user
 * string, a status message or an empty string. Each path removes the fragment by its tag. Except
 * when the player lookup is handed off, the string is sent to Unity's RGPluginManager object under
 * functionName.
 */
package com.veldatro.plugins.gpgs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.veldatro.plugins.utilities.UnityController;

public class GPGSSignInFragment extends Fragment{

    /**
     * Tag used both when RGGPGSUtil adds the fragment and when removeFragment looks it up, so the
     * two must match.
     */
    static final String FRAGMENT_NAME = "GPGSSignInFragment";
    private static final int REQUEST_CODE = 1231231231;
    private String webClientId;
    private String functionName;
    /**
     * Guards against starting a second sign-in when the fragment resumes again after the sign-in
     * activity returns.
     */
    private boolean isSignInStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            webClientId = bundle.getString("webClientId");
            functionName = bundle.getString("functionName");
        }
        else
        {
            RGGPGSUtil.log("onCreate->>Arguments are null, so cannot show GPGS Login UI");
            // Sends an empty string and removes the fragment; onResume then skips sign-in because
            // getArguments() is null.
            sendCallbackToUnity(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the sign-in intent on the first resume only; its result removes the fragment.
        // Without arguments the callback has already gone out and there is nothing to sign in.
        if (!isSignInStarted && getArguments() != null) {
            isSignInStarted = true;
            interactiveSignIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String message = null;
        Log.d("TAG", "Result: "+ resultCode);
        switch (requestCode) {
            case REQUEST_CODE:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A failed result, a missing result or a missing account all go to the
                // status-message branch, which sends the literal "Null" when no result could be
                // read at all.
                if(result == null || !result.isSuccess() || (result.getSignInAccount() == null))
                {
                    if(result != null)
                    {
                        message = result.getStatus().getStatusMessage();
                    }
                    else
                    {
                        message = "Null";
                    }
                }
                else
                {
                    // Display name missing, so fetch the player info instead
                    if(result.getSignInAccount().getDisplayName() == null || result.getSignInAccount().getDisplayName().isEmpty())
                    {
                        // No callback here: getPlayerInfo sends the message to Unity itself once
                        // the player lookup completes.
                        RGGPGSUtil.getPlayerInfo(getActivity(), result.getSignInAccount(), functionName);
                        removeFragment();
                        return;
                    }
                    else
                    {
                        // When the account already has a display name, its fields are serialized
                        // to JSON directly without the player lookup.
                        GPGSUserInfo.Builder builder = new GPGSUserInfo.Builder(result.getSignInAccount());
                        message = builder.build().toString();
                    }
                }
                break;
        }

    	/*
    	* Calling user interaction callback with an empty string if the request code does not match
    	*/
        sendCallbackToUnity(message);
    }

    private void interactiveSignIn()
    {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(webClientId)
                .requestIdToken(webClientId).build();
        Intent signInIntent = GoogleSignIn.getClient(getActivity(), signInOptions).getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE);
    }

    private void sendCallbackToUnity(String message)
    {
        // A null message, for example from an unmatched request code, becomes an empty string, so
        // Unity always gets a non-null message from this fragment.
        if(message == null)
            message = "";

        // Removal comes first, so the fragment is detached on every path that reaches here,
        // including the missing-arguments path in onCreate.
        removeFragment();
        UnityController.sendMessageToUnity("RGPluginManager", functionName, message);
    }

    private void removeFragment()
    {
        // getActivity() must be non-null here, so this only works while the fragment is still
        // attached.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_NAME);
        if (fragment != null)
        {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }
}
