// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms:play-services-auth): built from a device account's name.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;
    private final String idToken;

    GoogleSignInAccount(String email, String serverAuthCode, String idToken) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
        this.idToken = idToken;
    }

    /** Server auth code and id token only for the web client ids that the options gave. */
    GoogleSignInAccount(String email, GoogleSignInOptions options) {
        this.email = email;
        String id = getId();
        String codeClient = options.serverAuthCodeClientId;
        String tokenClient = options.idTokenClientId;
        // Unlike the library's one-time code, this gives the same code on every sign-in with the
        // same client id and account.
        serverAuthCode = codeClient == null || codeClient.isEmpty() ? null
                : "4/" + UUID.nameUUIDFromBytes((codeClient + "|" + id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        // The token is unsigned (alg none), unlike the library's Google-signed one.
        idToken = tokenClient == null || tokenClient.isEmpty() ? null
                : base64("{\"alg\":\"none\"}") + "." + base64("{\"aud\":\"" + tokenClient + "\",\"sub\":\"" + id + "\",\"email\":\"" + email + "\"}") + ".";
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        // This is the part of the email before '@', not the profile name the library gives.
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public String getGivenName() {
        return null;
    }

    public String getFamilyName() {
        return null;
    }

    /** A stable number derived from the email. */
    public String getId() {
        return Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }
}
