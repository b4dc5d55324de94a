// Stand-in for Google Play's IMarketBillingService AIDL interface (in-app billing API version 1),
// written by hand as an in-process binder interface with only the call the game makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface
{
    /** Takes a request Bundle (BILLING_REQUEST and its parameters); answers RESPONSE_CODE and REQUEST_ID. */
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService
    {
        /** The binder itself when it is a local instance, null for null. */
        public static IMarketBillingService asInterface(IBinder binder)
        {
            return binder instanceof IMarketBillingService ? (IMarketBillingService)binder : null;
        }

        public IBinder asBinder()
        {
            return this;
        }
    }
}
