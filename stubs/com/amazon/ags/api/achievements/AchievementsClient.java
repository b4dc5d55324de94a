// Stand-in for Amazon GameCircle's achievements: it keeps each achievement's progress and records
// that the overlay was asked for, for runs and tests to read.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient
{
    public static final Map<String, Float> progress = new ConcurrentHashMap<String, Float>();
    public static volatile boolean overlayShown;

    public void updateProgress(String achievementId, float percentComplete, AGResponseCallback<UpdateProgressResponse> callback)
    {
        progress.put(achievementId, percentComplete);
        new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse()).setCallback(callback);
    }

    public void showAchievementsOverlay()
    {
        overlayShown = true;
    }
}
