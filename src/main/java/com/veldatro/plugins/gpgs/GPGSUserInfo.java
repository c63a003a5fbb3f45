/*
 * Holds a signed-in player's profile and tokens and serializes them to JSON with Gson for sending
 * to Unity. The nested Builder is seeded either from a GoogleSignInAccount or from a Games Player.
 * Chained setters can then overwrite single fields before build copies every field into a new
 * instance.
 */
package com.veldatro.plugins.gpgs;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.gson.Gson;

class GPGSUserInfo
{
    /**
     * Only the Player-based builder fills title; an account-based builder leaves it null.
     */
    String title;
    String displayName;
    String email;
    String familyName;
    String givenName;
    String id;
    String serverAuthCode;
    String idToken;

    private GPGSUserInfo(){}

    /**
     * Copies all eight fields, so each build call returns an independent snapshot of the builder's
     * current values.
     */
    private GPGSUserInfo(Builder builder)
    {
        title = builder.title;
        displayName = builder.displayName;
        email = builder.email;
        familyName = builder.familyName;
        givenName = builder.givenName;
        id = builder.id;
        serverAuthCode = builder.serverAuthCode;
        idToken = builder.idToken;
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so which keys appear depends on the Builder
        // constructor and setters used; a Player-based builder with only the two tokens set yields
        // no email or givenName keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    static class Builder
    {
        private String title;
        private String displayName;
        private String email;
        private String familyName;
        private String givenName;
        private String id;
        private String serverAuthCode;
        private String idToken;

        public Builder(GoogleSignInAccount account)
        {
                this.displayName = account.getDisplayName();
                this.email = account.getEmail();
                this.familyName = account.getFamilyName();
                this.givenName = account.getGivenName();
                this.id = account.getId();
                this.serverAuthCode = account.getServerAuthCode();
                this.idToken = account.getIdToken();
        }

        /**
         * Leaves email, givenName, serverAuthCode and idToken null; callers add the two tokens
         * through setServerAuthCode and setIdToken.
         */
        public Builder(Player player)
        {
            this.displayName = player.getDisplayName();
            // familyName is filled from the player's getName() value, not from an account family
            // name.
            this.familyName = player.getName();
            this.id = player.getPlayerId();
            this.title = player.getTitle();
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setDisplayName(String displayName)
        {
            this.displayName = displayName;
            return this;
        }

        public Builder setEmail(String email)
        {
            this.email = email;
            return this;
        }

        public Builder setFamilyName(String familyName)
        {
            this.familyName = familyName;
            return this;
        }

        public Builder setGivenName(String givenName)
        {
            this.givenName = givenName;
            return this;
        }

        public Builder setId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder setServerAuthCode(String serverAuthCode)
        {
            this.serverAuthCode = serverAuthCode;
            return this;
        }

        public Builder setIdToken(String idToken)
        {
            this.idToken = idToken;
            return this;
        }

        public GPGSUserInfo build()
        {
            return new GPGSUserInfo(this);
        }
    }
}
