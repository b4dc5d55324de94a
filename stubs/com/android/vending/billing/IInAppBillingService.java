// Stand-in for Google Play's IInAppBillingService AIDL interface (in-app billing API version 3),
// written by hand as an in-process binder interface with only the calls the game makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
    /** 0 when the store supports this API version and item type. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Takes ITEM_ID_LIST; answers RESPONSE_CODE and DETAILS_LIST (one JSON string per known sku). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService
    {
        /** The binder itself when it is a local instance, null for null. */
        public static IInAppBillingService asInterface(IBinder binder)
        {
            return binder instanceof IInAppBillingService ? (IInAppBillingService)binder : null;
        }

        public IBinder asBinder()
        {
            return this;
        }
    }
}
