// Stand-in for Amazon GameCircle's player profile response: an error when no player is signed in.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse
{
    private final Player player;

    RequestPlayerProfileResponse(Player player)
    {
        super(player == null ? "no player signed in" : null);
        this.player = player;
    }

    public Player getPlayer()
    {
        return player;
    }
}
