// Stand-in for Amazon GameCircle's feature set.
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
    Achievements,
    Leaderboards
}
