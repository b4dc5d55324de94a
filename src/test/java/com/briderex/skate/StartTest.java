package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.amazon.android.Kiwi;
import com.fusepowered.fuseapi.FuseAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
    }

    /** J1: the host starts the game. */
    @Test
    public void startShowsTheGameBehindTheLicenceRefusal()
    {
        GameHarness.installStore();
        SkateActivity activity = GameHarness.start();

        assertTrue(activity.getView().isShown());
        ImageView splash = (ImageView)activity.findViewById(R.id.svs_image);
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(height, splash.getLayoutParams().width);
        assertEquals(height, splash.getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.skate_activity_progress_bar).getVisibility());
        assertTrue(FuseAPI.sessionActive);
        assertTrue(activity.purchaseManager instanceof SkateIABManager);
        GameHarness.frameUntil(() -> activity.getNumIAP() == 6);
        assertEquals("$1.99", activity.getIAPCost(0));
        assertEquals("This copy of the app is not licensed.", GameHarness.message(GameHarness.latestAlert()).toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
