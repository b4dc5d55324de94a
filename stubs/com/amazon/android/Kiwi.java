// Stand-in for the Amazon Appstore's licence check (Kiwi): kept in force, it always refuses.
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class Kiwi
{
    /** Kiwi's own dialog id ("KIWI"), apart from the activity's ids 1-14. */
    public static final int DIALOG_ID = 0x4B495749;

    private Kiwi()
    {
    }

    /** No key, setting or date passes the check: the refusal is shown whatever checkLicense says. */
    public static void onCreate(Activity activity, boolean checkLicense)
    {
        activity.showDialog(DIALOG_ID);
    }

    public static Dialog onCreateDialog(final Activity activity, int id)
    {
        if (id != DIALOG_ID)
        {
            return null;
        }
        return new AlertDialog.Builder(activity)
            .setMessage("This copy of the app is not licensed.")
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    activity.finish();
                }
            })
            .create();
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public static void onStart(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }
}
