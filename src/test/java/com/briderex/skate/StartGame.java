package com.briderex.skate;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.GooglePlayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the game the way a device does, under Robolectric as the host: `mvn test -Dtest=StartGame`.
 * It plays the device's part only (a store, the activity's lifecycle, the GL thread) and prints what
 * the screen shows and what the engine stand-in received. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        // the device's store
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 6; i++)
        {
            GooglePlayStandIn.putItem("com.briderex.skate.inapp.00" + i, "$" + i + ".99", (10 * i) + " Stars", (10 * i) + " Stars");
        }
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), store, GooglePlayStandIn.marketBinder(app));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store, GooglePlayStandIn.inAppBinder());

        SkateActivity activity = Robolectric.buildActivity(SkateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // the GL thread
        SkateView view = activity.getView();
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        for (int frame = 0; frame < 3; frame++)
        {
            view.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== screen");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog)
        {
            System.out.println("dialog: " + shadowOf((AlertDialog)dialog).getMessage());
        }
        System.out.println("store items: " + activity.getNumIAP() + ", first costs " + activity.getIAPCost(0));
        System.out.println("== engine calls (" + ShadowSkateJNILib.steps + " frames stepped)");
        for (String call : ShadowSkateJNILib.calls)
        {
            System.out.println(call);
        }
        activity.onPause();
        activity.onDestroy();
    }

    private static void print(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                print(((ViewGroup)view).getChildAt(i), indent + "  ");
            }
        }
    }
}
