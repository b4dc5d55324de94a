// Stand-in for Amazon GameCircle's client: a player that a run or test signs in (signIn / signOut);
// initialize answers on the main thread, ready with a signed-in player and not ready without one.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.ProfilesClient;

import java.util.EnumSet;

public final class AmazonGamesClient
{
    private static volatile Player sPlayer;

    /** True from a ready answer of initialize until release or shutdown. */
    public static volatile boolean serviceReady;

    private final ProfilesClient profilesClient = new ProfilesClient();
    private final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();
    private final AchievementsClient achievementsClient = new AchievementsClient();

    private AmazonGamesClient()
    {
    }

    public static void signIn(String alias, String playerId)
    {
        sPlayer = new Player(alias, playerId);
    }

    public static void signOut()
    {
        sPlayer = null;
    }

    /** The signed-in player, or null. */
    public static Player getLocalPlayer()
    {
        return sPlayer;
    }

    public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (sPlayer != null)
                {
                    serviceReady = true;
                    callback.onServiceReady(new AmazonGamesClient());
                }
                else
                {
                    callback.onServiceNotReady(AmazonGamesStatus.NOT_AUTHENTICATED);
                }
            }
        });
    }

    public static void release()
    {
        serviceReady = false;
    }

    public static void shutdown()
    {
        serviceReady = false;
    }

    public ProfilesClient getProfilesClient()
    {
        return profilesClient;
    }

    public LeaderboardsClient getLeaderboardsClient()
    {
        return leaderboardsClient;
    }

    public AchievementsClient getAchievementsClient()
    {
        return achievementsClient;
    }
}
