/*
 * Checks the GL view, lifecycle and audio thread of a started game by calling the view's surface
 * and frame callbacks directly and reading the engine calls that ShadowSkateJNILib records. The
 * first test traces the init, resize and reinit arguments and the processing queue, which is
 * drained before each engine step. It also checks the splash screen and the activity indicator,
 * whose changes go through the main looper. The pause test checks that pausing stops audio and
 * sensors and that the next frame pauses the music. Resuming restarts them, and the following
 * frame resumes the engine. The last test runs frames until the audio track has played, then stops
 * the thread.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.view.View;

import com.briderex.sys.XSysAudioStreamer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest
{
    private SkateActivity activity;

    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
        activity = GameHarness.start();
    }

    /** J2: the GL thread's surfaces and frames. */
    @Test
    public void surfacesAndFramesDriveTheEngine()
    {
        // The Google account name is passed to init, so one is added before the first surface.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("me@x.com", "com.google"));
        File obb = new File(activity.getObbDir(), "main.1.com.briderex.skate.obb");
        SkateView view = activity.getView();
        // The first surface and size give init and a size change gives resize; the second surface
        // alone records nothing until its size arrives as reinit, so five callbacks yield three
        // calls.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        view.onSurfaceChanged(null, 480, 320);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        String apk = activity.getApplicationInfo().sourceDir;
        // The init arguments are width, height, a false flag, the APK path, the OBB path, the
        // account, the app label, the APK size in bytes and 0.
        assertEquals(List.of("init(800,480,false," + apk + "," + obb + ",me@x.com,Endless Skater," + new File(apk).length() + ",0)",
                "resize(480,320)", "reinit(800,480)"), ShadowSkateJNILib.calls);

        int[] ran = {-1};
        // The queued task runs during the frame before the engine step, so it sees the old step
        // count, which then rises by one.
        SkateActivity.processingQueue.add(() -> ran[0] = ShadowSkateJNILib.steps);
        int steps = ShadowSkateJNILib.steps;
        GameHarness.frame();
        assertEquals(steps, ran[0]);
        assertEquals(steps + 1, ShadowSkateJNILib.steps);

        View splash = activity.findViewById(R.id.splashscreen_svs);
        // The splash change is applied on the main looper, so idle() is needed before visibility
        // is read.
        activity.destroySplashScreen();
        GameHarness.idle();
        assertEquals(View.GONE, splash.getVisibility());
        splash.setVisibility(View.VISIBLE);
        // A second call changes nothing, so a splash made visible again stays visible.
        activity.destroySplashScreen();
        GameHarness.idle();
        assertEquals(View.VISIBLE, splash.getVisibility());

        View bar = activity.findViewById(R.id.skate_activity_progress_bar);
        activity.showActivityIndicator(true);
        GameHarness.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        activity.showActivityIndicator(false);
        GameHarness.idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** J3: a pause stops the game, resuming restarts it. */
    @Test
    public void pauseAndResume() throws Exception
    {
        SkateAudio audio = ReflectionHelpers.getField(activity, "mAudio");
        MediaPlayer music = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song"), new ShadowMediaPlayer.MediaInfo());
        music.setDataSource("song");
        // The player is marked started and registered with the streamer, so pause handling can
        // find it.
        shadowOf(music).setState(ShadowMediaPlayer.State.STARTED);
        XSysAudioStreamer.getStreamer().addStream(music);

        GameHarness.controller.pause();
        assertFalse(audio.isAlive());
        assertFalse(shadowOf(activity.sensorManager).hasListener(activity));
        // Pausing the activity leaves the music playing; the next frame is what pauses it.
        assertTrue(music.isPlaying());
        GameHarness.frame();
        assertFalse(music.isPlaying());

        GameHarness.controller.resume();
        // Resuming creates a new audio thread, so the field is read again.
        SkateAudio restarted = ReflectionHelpers.getField(activity, "mAudio");
        assertTrue(restarted.isAlive());
        assertTrue(shadowOf(activity.sensorManager).hasListener(activity));
        // The engine's resume is deferred as well: there is no call until the next frame, which
        // also restarts the music.
        assertEquals(List.of(), ShadowSkateJNILib.calls);
        GameHarness.frame();
        assertTrue(music.isPlaying());
        assertEquals(List.of("resume()"), ShadowSkateJNILib.calls);
        music.stop();
    }

    /** J16: the audio thread plays the engine mix until stopped. */
    @Test
    public void audioPlaysTheMixUntilStopped()
    {
        SkateAudio audio = ReflectionHelpers.getField(activity, "mAudio");
        AudioTrack track = audio.mAudioTrack;
        // The head position advances only once the thread has written the engine mix to the track.
        GameHarness.frameUntil(() -> track.getPlaybackHeadPosition() > 0);
        assertTrue(track.getPlaybackHeadPosition() > 0);
        // requestExitAndWait returns after the thread ends, leaving the track stopped and
        // uninitialized.
        audio.requestExitAndWait();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
    }
}
