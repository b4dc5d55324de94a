package com.briderex.skate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Purchases and restores through the store's billing API version 1. Requests are Bundles sent to
 * the store's MarketBillingService; the store answers RESPONSE_CODE and REQUEST_ID at once and the
 * rest later as broadcasts, which BillingReceiver hands to handleCommand. Answers go to the
 * observer registered with ResponseHandler. Used on the main thread.
 */
public class BillingService implements ServiceConnection
{
    private static final String TAG = "BillingService";

    /** The live instance, which BillingReceiver hands the store's broadcasts to. */
    static BillingService sService;

    private Context mContext;
    private IMarketBillingService mService;
    private boolean mBinding;       // bindService was called and answered true
    private boolean mConnected;     // onServiceConnected came; with a null binder there is no store
    private final ArrayList<BillingRequest> mPending = new ArrayList<BillingRequest>();
    private final HashMap<Long, BillingRequest> mSent = new HashMap<Long, BillingRequest>();

    class BillingRequest
    {
        final Bundle mRequest = new Bundle();

        BillingRequest(String method)
        {
            mRequest.putString("BILLING_REQUEST", method);
            mRequest.putInt("API_VERSION", 1);
            mRequest.putString("PACKAGE_NAME", mContext.getPackageName());
        }

        void run()
        {
            try
            {
                answered(mService.sendBillingRequest(mRequest));
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Billing request failed", e);
            }
        }

        /** The answer at once; after an OK one the RESPONSE_CODE broadcast goes to responseCodeReceived. */
        void answered(Bundle response)
        {
            Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
            if (responseCode == Consts.ResponseCode.RESULT_OK)
            {
                mSent.put(response.getLong("REQUEST_ID"), this);
            }
            else
            {
                responseCodeReceived(responseCode);
            }
        }

        void responseCodeReceived(Consts.ResponseCode responseCode)
        {
        }
    }

    class CheckBillingSupported extends BillingRequest
    {
        CheckBillingSupported()
        {
            super("CHECK_BILLING_SUPPORTED");
        }

        @Override
        void answered(Bundle response)
        {
            boolean supported = response.getInt("RESPONSE_CODE") == Consts.ResponseCode.RESULT_OK.ordinal();
            ResponseHandler.dispatch(observer -> observer.onBillingSupported(supported, "inapp"));
        }
    }

    public class RequestPurchase extends BillingRequest
    {
        RequestPurchase(String productId, String itemType, String developerPayload)
        {
            super("REQUEST_PURCHASE");
            mRequest.putString("ITEM_ID", productId);
            mRequest.putString("ITEM_TYPE", itemType);
            mRequest.putString("DEVELOPER_PAYLOAD", developerPayload);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode)
        {
            ResponseHandler.dispatch(observer -> observer.onRequestPurchaseResponse(this, responseCode));
        }
    }

    public class RestoreTransactions extends BillingRequest
    {
        RestoreTransactions()
        {
            super("RESTORE_TRANSACTIONS");
            mRequest.putLong("NONCE", ChefNonceManager.nextNonce());
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode)
        {
            ResponseHandler.dispatch(observer -> observer.onRestoreTransactionsResponse(this, responseCode));
        }
    }

    public void setContext(Context context)
    {
        mContext = context;
        sService = this;
    }

    /** The answer comes as onBillingSupported. False where no store can be bound. */
    public boolean checkBillingSupported()
    {
        return runRequest(new CheckBillingSupported());
    }

    /** The answer comes as onRequestPurchaseResponse, then onPurchaseStateChange. False where no store can be bound. */
    public boolean requestPurchase(String productId, String itemType, String developerPayload)
    {
        return runRequest(new RequestPurchase(productId, itemType, developerPayload));
    }

    /** The answer comes as onRestoreTransactionsResponse. */
    public boolean restoreTransactions()
    {
        return runRequest(new RestoreTransactions());
    }

    /** Sends the request now, or once the binding completes. */
    private boolean runRequest(BillingRequest request)
    {
        if (mService != null)
        {
            request.run();
            return true;
        }
        if (mConnected)
        {
            return false;
        }
        if (!mBinding)
        {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.STORE_PACKAGE);
            mBinding = mContext.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!mBinding)
            {
                Log.w(TAG, "Could not bind to the store's billing service");
                return false;
            }
        }
        mPending.add(request);
        return true;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        mConnected = true;
        mService = IMarketBillingService.Stub.asInterface(binder);
        // With no store (a null binder) the waiting requests are dropped.
        for (int i = 0; mService != null && i < mPending.size(); i++)
        {
            mPending.get(i).run();
        }
        mPending.clear();
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // The binding stays; requests wait for the service to come back.
        mConnected = false;
        mService = null;
    }

    /** A broadcast from the store, passed on by BillingReceiver. */
    void handleCommand(Intent intent)
    {
        String action = intent.getAction();
        if (Consts.ACTION_RESPONSE_CODE.equals(action))
        {
            BillingRequest request = mSent.remove(intent.getLongExtra("request_id", -1));
            if (request != null)
            {
                request.responseCodeReceived(Consts.ResponseCode.valueOf(
                        intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal())));
            }
        }
        else if (Consts.ACTION_NOTIFY.equals(action))
        {
            BillingRequest request = new BillingRequest("GET_PURCHASE_INFORMATION");
            request.mRequest.putLong("NONCE", ChefNonceManager.nextNonce());
            request.mRequest.putStringArray("NOTIFY_IDS", new String[] {intent.getStringExtra("notification_id")});
            runRequest(request);
        }
        else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action))
        {
            purchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
        }
    }

    /** Reports each order of the store's data, when its nonce is one that was issued. */
    private void purchaseStateChanged(String signedData)
    {
        try
        {
            JSONObject data = new JSONObject(signedData);
            if (!ChefNonceManager.acceptNonce(data.getLong("nonce")))
            {
                Log.w(TAG, "Purchase data with an unknown nonce ignored");
                return;
            }
            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++)
            {
                JSONObject order = orders.getJSONObject(i);
                Consts.PurchaseState state = Consts.PurchaseState.values()[order.getInt("purchaseState")];
                String productId = order.getString("productId");
                long purchaseTime = order.optLong("purchaseTime");
                String payload = order.isNull("developerPayload") ? null : order.getString("developerPayload");
                ResponseHandler.dispatch(observer -> observer.onPurchaseStateChange(state, productId, 1, purchaseTime, payload));
            }
        }
        catch (JSONException e)
        {
            Log.w(TAG, "Bad purchase data", e);
        }
    }
}
