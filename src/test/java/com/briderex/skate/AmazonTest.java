/*
 * Robolectric test of the Amazon purchase path: the shadow makes res/raw/skate read "amazon=true",
 * and the test checks that SkateActivity picks SkateAmazonIAPManager, reports "0" as push token,
 * lists the two registered items, and credits stars only once the fake store is set to pay.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.TypedValue;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmazonTest.AmazonBuild.class)
public class AmazonTest
{
    /** res/raw/skate as an amazon=true build has it. */
    @Implements(Resources.class)
    public static class AmazonBuild extends ShadowResources
    {
        @RealObject
        private Resources real;

        @Implementation
        protected InputStream openRawResource(int id)
        {
            // Every other raw resource is read from the real Resources.
            return id == R.raw.skate ? new ByteArrayInputStream("amazon=true".getBytes()) : real.openRawResource(id, new TypedValue());
        }
    }

    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
    }

    /** J9: Amazon purchases (and J12's "0" push token on Amazon builds). */
    @Test
    public void purchasesGoThroughAmazon()
    {
        // Items are registered before start; the test expects both to be listed afterwards, in
        // this order.
        PurchasingManager.putItem("purchase_stars_1", "10 Stars", "10 Stars", "$1.99");
        PurchasingManager.putItem("purchase_stars_2", "20 Stars", "20 Stars", "$2.99");
        SkateActivity a = GameHarness.start();
        assertTrue(a.purchaseManager instanceof SkateAmazonIAPManager);
        assertEquals("0", a.getPushDeviceToken());
        assertEquals(2, a.getNumIAP());
        assertEquals("$2.99", a.getIAPCost(1));
        assertEquals("20", a.getIAPReward(1));

        // Without setPaying(true) the purchase still ends, after idle and frame, but no stars are
        // credited.
        a.buyIAP(0);
        assertTrue(a.isIAPInProgress());
        GameHarness.idle();
        GameHarness.frame();
        assertFalse(a.isIAPInProgress());
        assertEquals(0, ShadowSkateJNILib.stars);

        // Once the fake store pays, buying item 1 leads to 20 stars.
        PurchasingManager.setPaying(true);
        a.buyIAP(1);
        GameHarness.idle();
        GameHarness.frame();
        assertFalse(a.isIAPInProgress());
        assertEquals(20, ShadowSkateJNILib.stars);
    }
}
