/*
 * Drives FacebookController's login, profile, friend, posting and logout calls against accounts
 * seeded with Facebook.signIn, addFriend and signOut. login() starts a login, lets the main looper
 * run, and answers the login screen when a result code is given. It then runs frames until the
 * controller is no longer in progress, so each step ends on a settled result. The tests cover the
 * login screen, a session restored from the access_token preference, logout and cancel, and
 * profiles without a username or email. They also cover error answers and network failures.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
    }

    private static void login(SkateActivity activity, Integer answer)
    {
        FacebookController.facebookLogin();
        GameHarness.idle();
        // A null answer means no login screen is expected, as with a saved session; otherwise the
        // started activity's request code is answered with the given result code.
        if (answer != null)
        {
            activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, answer, new Intent());
        }
        // Profile and friend requests finish on other threads, so frames run until the controller
        // leaves its in-progress state or ten seconds pass; the assertion then catches a timeout.
        GameHarness.frameUntil(() -> !FacebookController.facebookInProgress());
        assertFalse(FacebookController.facebookInProgress());
    }

    /** J10: login through the login screen loads the profile and sorted friends; invite, post and play send theirs. */
    @Test
    public void loginScreenLoadsProfileAndFriends()
    {
        SkateActivity activity = GameHarness.start();
        // Seeds the account the login will find: id, real name, username and email.
        Facebook.signIn("7", "Ann Lee", "ann", "ann@x.example");
        Facebook.addFriend("3", "Zed", true);
        Facebook.addFriend("2", "Bob", false);
        login(activity, Activity.RESULT_OK);
        assertTrue(FacebookController.facebookLastResultSucceeded());
        // A successful login stores a non-empty access token in the activity's preferences.
        assertTrue(activity.getPreferences(0).getString("access_token", "").length() > 0);
        assertEquals("7", FacebookController.facebookGetUserId());
        assertEquals("Ann Lee", FacebookController.facebookGetUserName());
        assertEquals("ann@x.example", FacebookController.facebookGetUserEmail());
        // The picture URL is built from the user id on the graph host.
        assertEquals("https://graph.facebook.com/7/picture", FacebookController.facebookGetUserImage());
        assertEquals(2, FacebookController.facebookGetNumFriends());
        // Friends are sorted by real name, so Bob (id 2) comes first although Zed was added first.
        assertEquals("Bob", FacebookController.sController.mFriends.get(0).mUserRealName);
        assertEquals("2", FacebookController.facebookGetFriendWithName("Bob"));
        assertEquals("Zed", FacebookController.facebookGetFriendName("3"));
        assertTrue(FacebookController.facebookIsFriendAppUser("3"));
        assertFalse(FacebookController.facebookIsFriendAppUser("2"));

        // The invite becomes the first post, a feed entry addressed to id 3 whose message starts
        // with the friend's name. The wall post is the second, a stream.publish carrying the text
        // in its attachment.
        FacebookController.facebookInviteFriend("3");
        FacebookController.facebookPostToWall("Title", "Well done");
        List<Facebook.Post> posts = Facebook.getPosts();
        assertEquals("feed", posts.get(0).action);
        assertEquals("3", posts.get(0).params.getString("to"));
        assertTrue(posts.get(0).params.getString("message").startsWith("Zed"));
        assertEquals("stream.publish", posts.get(1).action);
        assertTrue(posts.get(1).params.getString("attachment").contains("Well done"));
        // Playing a friend records that friend's id for facebookGetPlayFriendID and makes the
        // engine select the play_friend_button menu element.
        FacebookController.sController.playFriend(FacebookController.sController.getFriend("2"));
        assertEquals("[selectMenuElement(play_friend_button)]", ShadowSkateJNILib.callsTo("selectMenuElement").toString());
        assertEquals("2", FacebookController.facebookGetPlayFriendID());
    }

    /** J10: a saved session skips the screen; logout ends it; a cancelled screen fails. */
    @Test
    public void savedSessionLogoutAndCancel()
    {
        // A token stored under the SkateActivity preferences before start lets the login go
        // straight to the profile without the login screen, as the null check below confirms.
        RuntimeEnvironment.getApplication().getSharedPreferences("SkateActivity", 0).edit().putString("access_token", "saved").commit();
        SkateActivity activity = GameHarness.start();
        Facebook.signIn("7", "Ann Lee", "ann", "ann@x.example");
        login(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(FacebookController.facebookLastResultSucceeded());

        FacebookController.facebookLogout();
        // Logout completes asynchronously, so frames run until the session reads invalid.
        GameHarness.frameUntil(() -> !FacebookController.facebookIsSessionValid());
        assertFalse(FacebookController.facebookIsSessionValid());
        // A cancelled login screen ends the attempt as failed.
        login(activity, Activity.RESULT_CANCELED);
        assertFalse(FacebookController.facebookLastResultSucceeded());
        // the next launch restores no session
        new FacebookController().Create(activity);
        assertFalse(FacebookController.facebookIsSessionValid());
    }

    /** J10: a profile without a username still loads which friends have the app. */
    @Test
    public void profileWithoutUsername()
    {
        SkateActivity activity = GameHarness.start();
        // With a null username the login still succeeds and the friend's app-user flag is still
        // loaded.
        Facebook.signIn("7", "Ann Lee", null, "ann@x.example");
        Facebook.addFriend("3", "Zed", true);
        login(activity, Activity.RESULT_OK);
        assertTrue(FacebookController.facebookLastResultSucceeded());
        assertTrue(FacebookController.facebookIsFriendAppUser("3"));
    }

    /** J10: a profile without email, an error body and a network failure leave the result Failed. */
    @Test
    public void brokenAnswersFail()
    {
        SkateActivity activity = GameHarness.start();
        // A profile without an email makes the whole login fail.
        Facebook.signIn("7", "Ann Lee", "ann", null);
        login(activity, Activity.RESULT_OK);
        assertFalse(FacebookController.facebookLastResultSucceeded());

        // After signOut the profile request gets an error answer, which also ends the request as
        // failed.
        Facebook.signOut();
        FacebookController.facebookRequestUserInfo();
        GameHarness.frameUntil(() -> !FacebookController.facebookInProgress());
        assertFalse(FacebookController.facebookInProgress());
        assertFalse(FacebookController.facebookLastResultSucceeded());

        // a network failure ends the request as well
        FacebookController.sController.mState = FacebookController.FBState.vFBSTATE_GetUserFriends;
        FacebookController.sController.new FacebookRequestListener().onIOException(new IOException("offline"), null);
        assertFalse(FacebookController.facebookInProgress());
    }
}
