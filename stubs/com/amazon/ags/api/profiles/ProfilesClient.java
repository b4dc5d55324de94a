// Stand-in for Amazon GameCircle's profiles client: it answers with the signed-in player.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

public class ProfilesClient
{
    public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile()
    {
        return new AGResponseHandle<RequestPlayerProfileResponse>(
            new RequestPlayerProfileResponse(AmazonGamesClient.getLocalPlayer()));
    }
}
