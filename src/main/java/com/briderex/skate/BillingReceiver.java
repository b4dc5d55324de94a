package com.briderex.skate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for the store's RESPONSE_CODE, IN_APP_NOTIFY and
 * PURCHASE_STATE_CHANGED broadcasts; hands them to the live BillingService.
 */
public class BillingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        BillingService service = BillingService.sService;
        if (service != null)
        {
            service.handleCommand(intent);
        }
    }
}
