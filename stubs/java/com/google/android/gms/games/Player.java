// Stand-in for Google Play Games services' Player (com.google.android.gms:play-services-games): names and id taken from the signed-in account; no title.
package com.google.android.gms.games;

public class Player {
    private final String name;
    private final String playerId;

    Player(String name, String playerId) {
        this.name = name;
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getTitle() {
        return null;
    }
}
