/*
 * Covers in-app purchases. With installStore, the six Google Play SKUs load, and buys fail or
 * succeed according to GooglePlayStandIn.setPaying. Without a store, the SKU list comes from
 * sp_currency.txt in the folder given to S3StandIn. The third test covers the observer's rules for
 * unknown SKUs, regions, currencies and billing support. Store results arrive on other threads, so
 * each check first runs frames until getNumIAP or isIAPInProgress settles. A paid purchase credits
 * stars to the engine and reports an IAP event and a purchase to FuseAPI.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.GooglePlayStandIn;
import com.briderex.skate.util.SkuDetails;
import com.briderex.standin.S3StandIn;
import com.fusepowered.fuseapi.FuseAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
    }

    @After
    public void tearDown() throws Exception
    {
        S3StandIn.stop();
    }

    /** J8: the store's SKUs; unpaid, paid and restored purchases. */
    @Test
    public void purchasesGoThroughTheStore()
    {
        GameHarness.installStore();
        SkateActivity a = GameHarness.start();
        // Product details load after start, so frames run until all six SKUs are known.
        GameHarness.frameUntil(() -> a.getNumIAP() == 6);
        assertEquals(6, a.getNumIAP());
        // Indexes are zero-based: index 2 is the .003 SKU, priced $3.99, whose reward is the
        // leading number of its "30 Stars" text.
        assertEquals("$3.99", a.getIAPCost(2));
        assertEquals("30", a.getIAPReward(2));

        // With paying off, the store refuses: the player gets the alert and no stars are credited.
        a.buyIAP(0);
        assertTrue(a.isIAPInProgress());
        GameHarness.frameUntil(() -> !a.isIAPInProgress());
        assertFalse(a.isIAPInProgress());
        assertEquals("Purchase could not be completed.  Please try again later.", GameHarness.message(GameHarness.latestAlert()).toString());
        assertEquals(0, ShadowSkateJNILib.stars);

        GooglePlayStandIn.setPaying(true);
        // Index 1 is the .002 SKU: 20 stars, reported to FuseAPI at 2.99 in USD from its $2.99
        // price.
        a.buyIAP(1);
        GameHarness.frameUntil(() -> !a.isIAPInProgress());
        assertEquals(20, ShadowSkateJNILib.stars);
        assertEquals("IAP", FuseAPI.events.get(0).name);
        assertEquals("com.briderex.skate.inapp.002", FuseAPI.events.get(0).parameters.get("productID"));
        assertEquals(2.99, FuseAPI.purchases.get(0).price, 0);
        assertEquals("USD", FuseAPI.purchases.get(0).currency);

        // Restore also holds the in-progress flag until the store answers.
        a.purchaseManager.onClickRestore();
        assertTrue(a.isIAPInProgress());
        GameHarness.frameUntil(() -> !a.isIAPInProgress());
        assertFalse(a.isIAPInProgress());
    }

    /** J8: without a store the SKUs come from the remote currency file. */
    @Test
    public void withoutAStoreTheSkusComeFromTheCurrencyFile() throws Exception
    {
        File folder = tmp.getRoot();
        // Two comma-separated values give two SKUs whose cost and reward are both the value
        // itself: 10 and 25.
        Files.writeString(new File(folder, "sp_currency.txt").toPath(), "10,25");
        S3StandIn.start(folder);
        SkateActivity a = GameHarness.start();
        GameHarness.frameUntil(() -> a.getNumIAP() == 2);
        assertEquals(2, a.getNumIAP());
        assertEquals("10", a.getIAPReward(0));
        assertEquals("25", a.getIAPCost(1));
        assertEquals("25", a.getIAPReward(1));
    }

    /** J8 rules: region and currency per price sign, billing types, an unknown SKU. */
    @Test
    public void billingRules()
    {
        GameHarness.installStore();
        SkateActivity a = GameHarness.start();
        GameHarness.frameUntil(() -> a.getNumIAP() == 6);
        SkateIABManager m = (SkateIABManager)a.purchaseManager;
        PurchaseObserver o = ReflectionHelpers.getField(m, "mPurchaseObserver");

        // With a purchase pending, a PURCHASED change for a SKU not in the list credits nothing
        // and reports nothing to FuseAPI, yet still ends the purchase.
        a.setProcessingRequestPurchase(true);
        o.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, "unknown", 1, 0, null);
        GameHarness.frame();
        assertEquals(0, ShadowSkateJNILib.stars);
        assertTrue(FuseAPI.events.isEmpty());
        assertFalse(a.isIAPInProgress());

        // Each case is a price string, the expected region suffix and the expected currency name:
        // the won sign gives _kr and KRW, yen _jp and JPY, dollar _us and USD, and the euro sign
        // no region, with the sign itself as currency.
        String[][] cases = {{"\u20a91,100", "_kr", "KRW"}, {"\u00a5120", "_jp", "JPY"}, {"$0.99", "_us", "USD"}, {"\u20ac0,99", "", "\u20ac"}};
        for (String[] c : cases)
        {
            // Region and currency are read from the first SKU's price, so only index 0 is
            // replaced.
            m.mSkus.set(0, new SkuDetails("s", "", "", c[0], "10 Stars"));
            assertEquals(c[1], a.getRegion());
            assertEquals(c[2], ReflectionHelpers.callInstanceMethod(o, "getCurrencyName"));
        }

        // Rows run in order and each starts from the previous result: null with false gives false,
        // inapp with true gives true, subs with false leaves the earlier true, and an unknown type
        // with true gives false.
        Object[][] types = {{false, null, false}, {true, "inapp", true}, {false, "subs", true}, {true, "other", false}};
        for (Object[] t : types)
        {
            o.onBillingSupported((Boolean)t[0], (String)t[1]);
            assertEquals(t[2], ReflectionHelpers.getField(m, "mBillingSupported"));
        }
    }
}
