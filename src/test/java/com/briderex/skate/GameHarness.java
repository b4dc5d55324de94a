package com.briderex.skate;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.GooglePlayStandIn;
import com.facebook.android.Facebook;
import com.fusepowered.fuseapi.FuseAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The device's part for the tests: a fresh process state, the host's lifecycle calls, the main
 * looper and the GL thread's frames.
 */
class GameHarness
{
    /** Forgets what an earlier test left in the process: statics, singletons and stand-ins. */
    static void resetProcess()
    {
        // the audio thread of the game an earlier test left running
        SkateAudio audio = SkateActivity.sActivity == null ? null : ReflectionHelpers.getField(SkateActivity.sActivity, "mAudio");
        if (audio != null)
        {
            audio.requestExitAndWait();
        }
        SkateActivity.sActivity = null;
        ReflectionHelpers.setStaticField(SkateView.class, "sEngineInitialized", false);
        ReflectionHelpers.setStaticField(SkateIABManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SkateAmazonIAPManager.class, "instance", null);
        ShadowSkateJNILib.reset();
        GooglePlayStandIn.setPaying(false);
        PurchasingManager.setPaying(false);
        PurchasingManager.catalogue.clear();
        AmazonGamesClient.signOut();
        Facebook.signOut();
        FuseAPI.events.clear();
        FuseAPI.purchases.clear();
        FuseAPI.gameConfiguration.clear();
    }

    /** Gives the device a Google Play store holding the six SKUs, 10 to 60 stars. */
    static void installStore()
    {
        for (int i = 1; i <= 6; i++)
        {
            GooglePlayStandIn.putItem("com.briderex.skate.inapp.00" + i, "$" + i + ".99", (10 * i) + " Stars", (10 * i) + " Stars");
        }
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                store, GooglePlayStandIn.marketBinder(RuntimeEnvironment.getApplication()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                store, GooglePlayStandIn.inAppBinder());
    }

    static ActivityController<SkateActivity> controller;

    /** Creates, starts, resumes and shows the game, then runs the main looper past billing's start. */
    static SkateActivity start()
    {
        controller = Robolectric.buildActivity(SkateActivity.class).setup();
        idleFor(1100);
        return controller.get();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One frame of the GL thread: drains the queue and steps the engine. */
    static void frame()
    {
        SkateActivity.sActivity.getView().onDrawFrame(null);
    }

    /** Waits for worker threads to queue their result, running frames and the main looper. */
    static void frameUntil(java.util.function.BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
        {
            idle();
            frame();
            Thread.yield();
        }
    }

    static AlertDialog latestAlert()
    {
        return (AlertDialog)ShadowDialog.getLatestDialog();
    }

    static CharSequence message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage();
    }

    /** Presses a button of a shown box, as the player does. */
    static void press(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        idle();
    }
}
