package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest
{
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private static final int CANCEL = AlertDialog.BUTTON_NEGATIVE;
    private static final long DAY = 86400000L;

    private SkateActivity a;

    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
        a = GameHarness.start();
    }

    private AlertDialog check(Runnable open, String message, int which, String reported)
    {
        open.run();
        GameHarness.idle();
        AlertDialog d = GameHarness.latestAlert();
        assertEquals(message, GameHarness.message(d).toString());
        ShadowSkateJNILib.reset();
        GameHarness.press(d, which);
        assertFalse(d.isShowing() || a.isAdInProgress());
        assertEquals(reported, String.join(",", ShadowSkateJNILib.callsTo("selectMenuElement")).replaceAll("selectMenuElement\\((.*?)\\)", "$1"));
        return d;
    }

    private String text(Dialog d)
    {
        return ((TextView)d.findViewById(R.id.dlg_text)).getText().toString();
    }

    private Dialog askInNewInstance()
    {
        GameHarness.resetProcess();
        a = GameHarness.start();
        Dialog kiwi = ShadowDialog.getLatestDialog();
        a.askForRatingOrBribe();
        GameHarness.idle();
        return kiwi;
    }

    private SharedPreferences prefs()
    {
        return a.getPreferences(Context.MODE_PRIVATE);
    }

    /** J5: each engine message box shows its message and reports its buttons. */
    @Test
    public void engineMessageBoxesReportTheirButtons()
    {
        check(() -> a.displayGenericDialog(""), "Press OK", OK, "messagebox_button_1");
        Runnable two = () -> a.displayGenericDialogWith2Buttons("Sure?", "Yes", "No");
        check(two, "Sure?", OK, "messagebox_button_1");
        AlertDialog d = check(two, "Sure?", CANCEL, "messagebox_button_2");
        assertEquals("Yes", d.getButton(OK).getText().toString());
        assertEquals("No", d.getButton(CANCEL).getText().toString());
        check(() -> a.displayDialog(1), "Sure?", OK, "yes_button");
        check(() -> a.displayDialog(1), "Sure?", CANCEL, "no_button");
        check(() -> a.displayDialog(2), "Purchase could not be completed.  Please try again later.", OK, "messagebox_button_1");
        check(() -> a.displayDialog(3), "Sure?", OK, "delete_button_");
        check(() -> a.displayDialog(3), "Sure?", CANCEL, "");
        check(() -> a.displayDialog(13), "Sure?", OK, "friends_button");
        a.displayDialog(9);
        GameHarness.idle();
        assertEquals("Sure?", GameHarness.message(GameHarness.latestAlert()).toString());
        check(a::displayInsufficientTokensMessage, "You don't have enough tokens.", OK, "get_more_tokens_button");
        check(a::displayQuitMenu, "Quit the current game?", OK, "quit_button");
        check(a::displayQuitMenu, "Quit the current game?", CANCEL, "unpause_button");
        check(a::displayQuitAppMenu, "Quit the app?", CANCEL, "");
        assertFalse(shadowOf(a).isTaskMovedToBack());
        check(a::displayQuitAppMenu, "Quit the app?", OK, "");
        assertTrue(shadowOf(a).isTaskMovedToBack());
        Runnable ad = () -> { a.displayAdColonyOption(); assertTrue(a.isAdInProgress()); };
        check(ad, "Watch a video to earn free tokens?", OK, "");
        check(ad, "Watch a video to earn free tokens?", CANCEL, "");
        d = check(() -> a.displayGenericDialogWith2Buttons("Again?", "A", "B"), "Again?", CANCEL, "messagebox_button_2");
        assertEquals("B", d.getButton(CANCEL).getText().toString());
    }

    /** J5: the activity and loading dialogs and the inbox overlay show and hide. */
    @Test
    public void progressDialogsAndInboxShowAndHide()
    {
        a.displayActivityDialog("Saving");
        GameHarness.idle();
        Dialog saving = ShadowDialog.getLatestDialog();
        saving.onWindowFocusChanged(true);
        assertEquals("Saving", text(saving));
        assertTrue(a.isActivityDialogVisible());
        saving.onWindowFocusChanged(false);
        saving.onWindowFocusChanged(true);
        // one bounce a box, stopped when the box goes
        assertEquals(1, AnimationHandler.getAnimationCount());
        a.displayActivityDialog("Again");
        assertEquals(0, AnimationHandler.getAnimationCount());
        GameHarness.idle();
        assertFalse(saving.isShowing());
        assertTrue(a.isActivityDialogVisible());
        a.dismissActivityDialog();
        GameHarness.idle();
        assertFalse(a.isActivityDialogVisible());
        a.displayActivityDialog("Saving");
        a.displayGenericDialog("Done");
        GameHarness.idle();
        assertFalse(a.isActivityDialogVisible());
        a.showLoadingIndicator(true);
        GameHarness.idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.onWindowFocusChanged(true);
        assertEquals("Loading…", text(loading));
        a.showLoadingIndicator(false);
        GameHarness.idle();
        assertFalse(loading.isShowing());
        View inbox = a.findViewById(R.id.modal_overlay_container);
        a.displayInboxMenu();
        GameHarness.idle();
        assertEquals(View.VISIBLE, inbox.getVisibility());
        a.dismissInboxMenu();
        GameHarness.idle();
        assertEquals(View.GONE, inbox.getVisibility());
    }

    /** J6: the rate box shows once per instance after 3 days, until OK stores the review time. */
    @Test
    public void rateBoxAfterThreeDaysUntilRated()
    {
        Dialog kiwi = askInNewInstance();
        long now = System.currentTimeMillis();
        assertEquals(now, prefs().getLong("install_ver_1", 0), 60000);
        prefs().edit().putLong("install_ver_1", now - 3 * DAY + 60000).commit();
        a.askForRatingOrBribe();
        GameHarness.idle();
        assertSame(kiwi, ShadowDialog.getLatestDialog());
        prefs().edit().putLong("install_ver_1", now - 3 * DAY - 60000).putLong("review_ver_1", 1).commit();
        a.askForRatingOrBribe();
        GameHarness.idle();
        assertSame(kiwi, ShadowDialog.getLatestDialog());
        prefs().edit().remove("review_ver_1").commit();
        AlertDialog rate = check(a::askForRatingOrBribe, "Enjoying the game? Please rate us!", CANCEL, "");
        a.askForRatingOrBribe();
        GameHarness.idle();
        assertFalse(rate.isShowing());
        askInNewInstance();
        check(() -> { }, "Enjoying the game? Please rate us!", OK, "rate_app_button");
        assertEquals(System.currentTimeMillis(), prefs().getLong("review_ver_1", 0), 60000);
        assertEquals("market://details?id=com.briderex.skate", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** J6: on a Korean locale the Facebook box shows every 4 days until liked. */
    @Test
    public void koreanFacebookBoxEveryFourDaysUntilLiked()
    {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        try
        {
            askInNewInstance();
            long now = System.currentTimeMillis();
            check(() -> { }, "Like us on Facebook!", CANCEL, "");
            assertEquals(now, prefs().getLong("BRIBE_TIME", 0), 60000);
            assertEquals(0, prefs().getLong("install_ver_1", 0));
            prefs().edit().putLong("BRIBE_TIME", now - 4 * DAY + 60000).commit();
            assertSame(askInNewInstance(), ShadowDialog.getLatestDialog());
            prefs().edit().putLong("BRIBE_TIME", now - 4 * DAY - 60000).commit();
            askInNewInstance();
            check(() -> { }, "Like us on Facebook!", OK, "facebook_like_button");
            assertTrue(prefs().getBoolean("ClickedFacebook", false));
            prefs().edit().putLong("BRIBE_TIME", 0).commit();
            assertSame(askInNewInstance(), ShadowDialog.getLatestDialog());
        }
        finally
        {
            Locale.setDefault(locale);
        }
    }
}
