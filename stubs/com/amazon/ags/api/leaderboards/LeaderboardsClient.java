// Stand-in for Amazon GameCircle's leaderboards: it keeps the best score per leaderboard and records
// that the overlay was asked for, for runs and tests to read.
package com.amazon.ags.api.leaderboards;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient
{
    public static final Map<String, Long> bestScores = new ConcurrentHashMap<String, Long>();
    public static volatile boolean overlayShown;

    public void submitScore(String leaderboardId, long score, Object userData)
    {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public void showLeaderboardsOverlay()
    {
        overlayShown = true;
    }
}
