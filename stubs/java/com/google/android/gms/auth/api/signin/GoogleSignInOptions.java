// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms:play-services-auth): which web client ids want a server auth code and an id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * This carries no scopes, unlike the library's default, which requests the games scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, null);

    final String serverAuthCodeClientId;
    final String idTokenClientId;

    private GoogleSignInOptions(String serverAuthCodeClientId, String idTokenClientId) {
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.idTokenClientId = idTokenClientId;
    }

    public static final class Builder {
        private String serverAuthCodeClientId;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        /**
         * The refresh-token flag is ignored; only the client id is kept.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            return requestServerAuthCode(serverClientId);
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverAuthCodeClientId, idTokenClientId);
        }
    }
}
