// Stand-in for Amazon GameCircle's player profile.
package com.amazon.ags.api.profiles;

public class Player
{
    private final String alias;
    private final String playerId;

    public Player(String alias, String playerId)
    {
        this.alias = alias;
        this.playerId = playerId;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getPlayerId()
    {
        return playerId;
    }
}
