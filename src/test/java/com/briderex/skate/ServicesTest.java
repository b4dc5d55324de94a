package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.fusepowered.fuseapi.FuseAPI;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
        LeaderboardsClient.bestScores.clear();
        AchievementsClient.progress.clear();
        LeaderboardsClient.overlayShown = false;
        AchievementsClient.overlayShown = false;
    }

    private static String logins()
    {
        return ShadowSkateJNILib.callsTo("loginComplete").toString();
    }

    /** J11: a signed-in player logs in; scores, achievements and overlays reach GameCircle; a lost player fails. */
    @Test
    public void gameCircle()
    {
        AmazonGamesClient.signIn("Ann", "42");
        SkateActivity activity = GameHarness.start();
        activity.login();
        GameHarness.frameUntil(() -> logins().contains("true"));
        assertEquals("[loginComplete(true,ags_42)]", logins());
        activity.postLeaderboardScore("board", 120);
        activity.unlockAchievement("ach");
        activity.showLeaderboards();
        activity.showAchievements();
        GameHarness.idle();
        assertEquals(120L, (long)LeaderboardsClient.bestScores.get("board"));
        assertEquals(100f, AchievementsClient.progress.get("ach"), 0f);
        assertTrue(LeaderboardsClient.overlayShown && AchievementsClient.overlayShown);

        AmazonGamesClient.signOut();
        activity.login();
        GameHarness.frameUntil(() -> logins().contains("false"));
        assertEquals("[loginComplete(true,ags_42), loginComplete(false,)]", logins());
    }

    /** J11: without a signed-in player login fails at once. */
    @Test
    public void gameCircleWithoutPlayer()
    {
        GameHarness.start().login();
        assertEquals("[loginComplete(false,)]", logins());
    }

    private static void deliver(Intent intent)
    {
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** J12: start-up registration gives the push token; a push reaches the engine through the queue. */
    @Test
    public void pushNotifications()
    {
        SkateActivity activity = GameHarness.start();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        deliver(registration);
        GameHarness.frameUntil(() -> !activity.getPushDeviceToken().isEmpty());
        assertEquals(registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID), activity.getPushDeviceToken());
        deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "Ride!"));
        GameHarness.frameUntil(() -> !ShadowSkateJNILib.callsTo("receivedPushNotification").isEmpty());
        assertEquals("[receivedPushNotification(Ride!)]", ShadowSkateJNILib.callsTo("receivedPushNotification").toString());
    }

    /** J13: events reach analytics with their parameters; remote values answer or give "<none>". */
    @Test
    public void analyticsAndRemoteValues()
    {
        SkateActivity activity = GameHarness.start();
        activity.postAnalytics("start_turn", new Object[] {"level", "mode"}, new Object[] {"3", "park"});
        FuseAPI.Event event = FuseAPI.events.get(FuseAPI.events.size() - 1);
        assertEquals("start_turn", event.name);
        assertEquals(Map.of("level", "3", "mode", "park"), event.parameters);
        assertEquals("<none>", activity.getFuseValue("speed"));
        FuseAPI.gameConfiguration.put("speed", "9");
        assertEquals("9", activity.getFuseValue("speed"));
    }

    /** J14: a URL opens in a viewer; an installed app launches; another app and "" open store pages. */
    @Test
    public void links()
    {
        SkateActivity activity = GameHarness.start();
        ShadowActivity shadow = shadowOf(activity);
        activity.openURL("https://x.example/news");
        GameHarness.idle();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://x.example/news", view.getDataString());
        activity.openAppLink("");
        assertEquals("market://details?id=com.briderex.skate", shadow.getNextStartedActivity().getDataString());

        ComponentName game = new ComponentName("com.other.game", "com.other.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertTrue(activity.isAppInstalled("com.other.game"));
        assertFalse(activity.isAppInstalled("com.none.game"));
        activity.openAppLink("com.other.game");
        assertEquals(game, shadow.getNextStartedActivity().getComponent());
        activity.openAppLink("com.none.game");
        assertEquals("market://details?id=com.none.game", shadow.getNextStartedActivity().getDataString());
    }
}
