// Stand-in for the Google Play store app (com.android.vending) and its two billing services, in
// process: a binder for the market billing service (API version 1) and one for the in-app billing
// service (API version 3), over one catalogue that a run or test fills with putItem. Purchases are
// CANCELED (unpaid) unless a test has called setPaying(true). Without the host's bindService
// registration of these binders there is no store.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GooglePlayStandIn
{
    private static final Map<String, String[]> sCatalogue = new HashMap<>();   // sku -> price, title, description
    private static final Map<String, JSONObject> sOrders = new HashMap<>();    // notification id -> order
    private static boolean sPaying = false;
    private static long sNextId = 1;

    public static synchronized void putItem(String sku, String price, String title, String description)
    {
        sCatalogue.put(sku, new String[] {price, title, description});
    }

    /** Only a test calls this; the store is unpaid otherwise. */
    public static synchronized void setPaying(boolean paying)
    {
        sPaying = paying;
    }

    public static IBinder marketBinder(final Context context)
    {
        return new IMarketBillingService.Stub()
        {
            public Bundle sendBillingRequest(Bundle request)
            {
                return billingRequest(context, request);
            }
        };
    }

    public static IBinder inAppBinder()
    {
        return new IInAppBillingService.Stub()
        {
            public int isBillingSupported(int apiVersion, String packageName, String type)
            {
                return "inapp".equals(type) ? 0 : 3;
            }

            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            {
                return skuDetails(skusBundle.getStringArrayList("ITEM_ID_LIST"));
            }
        };
    }

    private static synchronized Bundle skuDetails(List<String> skus)
    {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus)
        {
            String[] item = sCatalogue.get(sku);
            if (item != null)
            {
                details.add(new JSONObject(Map.of("productId", sku, "type", "inapp",
                        "price", item[0], "title", item[1], "description", item[2])).toString());
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    /** Answers at once; the outcome follows as broadcasts to the asking package. */
    private static synchronized Bundle billingRequest(Context context, Bundle request)
    {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        long requestId = sNextId++;
        int responseCode = 0;
        if ("REQUEST_PURCHASE".equals(method))
        {
            String sku = request.getString("ITEM_ID");
            if (!sCatalogue.containsKey(sku))
            {
                responseCode = 4;   // RESULT_ITEM_UNAVAILABLE
            }
            else
            {
                Map<String, Object> order = new HashMap<>();
                order.put("productId", sku);
                order.put("purchaseState", sPaying ? 0 : 1);
                order.put("purchaseTime", System.currentTimeMillis());
                order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
                String notificationId = String.valueOf(sNextId++);
                sOrders.put(notificationId, new JSONObject(order));
                broadcast(context, packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .putExtra("request_id", requestId).putExtra("response_code", 0));
                broadcast(context, packageName, new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                        .putExtra("notification_id", notificationId));
            }
        }
        else if ("GET_PURCHASE_INFORMATION".equals(method) || "RESTORE_TRANSACTIONS".equals(method))
        {
            // Only notified orders are reported; consumed items are not restored, so a restore has none.
            JSONArray orders = new JSONArray();
            String[] notifyIds = request.getStringArray("NOTIFY_IDS");
            for (int i = 0; notifyIds != null && i < notifyIds.length; i++)
            {
                if (sOrders.containsKey(notifyIds[i]))
                {
                    orders.put(sOrders.remove(notifyIds[i]));
                }
            }
            JSONObject data = new JSONObject(Map.of("nonce", request.getLong("NONCE"), "orders", orders));
            broadcast(context, packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
                    .putExtra("request_id", requestId).putExtra("response_code", 0));
            broadcast(context, packageName, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", data.toString()).putExtra("inapp_signature", ""));
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", responseCode);
        response.putLong("REQUEST_ID", requestId);
        return response;
    }

    private static void broadcast(Context context, String packageName, Intent intent)
    {
        context.sendBroadcast(intent.setPackage(packageName));
    }
}
