/*
 * Sets up and queries the store's API version 3 billing service for item listings. startSetup
 * binds with an unkept ServiceConnection whose onServiceConnected stores the binder in mService
 * and reports isBillingSupported to the listener. queryInventoryAsync must follow a successful
 * setup, because querySkuDetails calls mService from a new thread. It turns the DETAILS_LIST
 * strings into SkuDetails in an Inventory and posts the result back on the main looper.
 */
package com.briderex.skate.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads sku details from the store's in-app billing service (API version 3). startSetup binds to
 * the service; queryInventoryAsync then asks it on a worker thread and answers on the main thread.
 */
public class IabHelper
{
    private static final String TAG = "IabHelper";

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_HELPER_ERROR = -1001;   // the call to the store failed or its answer was bad

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private final Context mContext;
    private boolean mDebugLog = false;
    /**
     * Written by the service connection's callbacks and read on the query thread, so volatile
     * makes the stored binder visible there.
     */
    private volatile IInAppBillingService mService;

    /** The key would check signed purchases; only sku details are read here, so it is not kept. */
    public IabHelper(Context context, String base64PublicKey)
    {
        // Binding through the application context keeps the connection from being tied to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    private void logDebug(String message)
    {
        if (mDebugLog)
        {
            Log.d(TAG, message);
        }
    }

    /** Succeeds when the store is bound and supports "inapp" items in API version 3. */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        ServiceConnection connection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // The default covers a null binder, for which asInterface gives null and no call
                // is made.
                int response = RESULT_BILLING_UNAVAILABLE;
                try
                {
                    if (mService != null)
                    {
                        // The store's 0 means supported, which IabResult.isSuccess compares
                        // against RESULT_OK.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                    }
                }
                catch (RemoteException e)
                {
                    // A failed remote call reports -1001, which isSuccess treats as failure.
                    response = RESULT_HELPER_ERROR;
                }
                logDebug("Setup: " + response);
                listener.onIabSetupFinished(new IabResult(response, "In-app billing setup"));
            }

            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        {
            // When the bind fails, the listener is called before startSetup returns; on success it
            // is called later from onServiceConnected.
            listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "In-app billing setup"));
        }
    }

    /** Call after a successful setup. With querySkuDetails, the inventory holds the store's details of moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener)
    {
        // Built on the caller's thread but tied to the main looper, so the listener runs on the
        // main thread whatever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() ->
        {
            Inventory inventory = new Inventory();
            // With querySkuDetails false nothing is asked and the result is success with an empty
            // inventory.
            int response = RESULT_OK;
            try
            {
                if (querySkuDetails)
                {
                    response = querySkuDetails(inventory, moreSkus);
                }
            }
            catch (RemoteException | JSONException e)
            {
                // The inventory may still hold entries: with three details where the second is not
                // valid JSON, the first is added before the JSONException and the result is -1001.
                response = RESULT_HELPER_ERROR;
            }
            logDebug("Inventory query: " + response);
            IabResult result = new IabResult(response, "Inventory query");
            mainHandler.post(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException
    {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", query);
        // A missing DETAILS_LIST leaves the inventory empty; the loop guard handles the null.
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        for (int i = 0; list != null && i < list.size(); i++)
        {
            inventory.addSkuDetails(new SkuDetails(list.get(i)));
        }
        // The code is read after the list, so details are added even when the response code is not
        // 0.
        return details.getInt("RESPONSE_CODE");
    }
}
