// Stand-in for Amazon's in-app purchasing service: a catalogue that a run or test fills (putItem), and
// answers posted to the registered observer on the main thread. Purchases answer FAILED (unpaid)
// unless a test's own call to setPaying(true) has made them pay.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchasingManager
{
    public static final Map<String, Item> catalogue = new ConcurrentHashMap<String, Item>();

    private static volatile BasePurchasingObserver sObserver;
    private static volatile boolean sPaying;
    private static final AtomicInteger sNextRequestId = new AtomicInteger(1);

    private PurchasingManager()
    {
    }

    public static void putItem(String sku, String title, String description, String price)
    {
        catalogue.put(sku, new Item(sku, title, description, price));
    }

    public static void setPaying(boolean paying)
    {
        sPaying = paying;
    }

    public static void registerObserver(final BasePurchasingObserver observer)
    {
        sObserver = observer;
        post(new Runnable()
        {
            public void run()
            {
                // This always reports false, meaning not sandbox mode, whereas Amazon's SDK
                // reports whether it really runs in sandbox mode.
                observer.onSdkAvailable(false);
            }
        });
    }

    public static String initiateGetUserIdRequest()
    {
        final BasePurchasingObserver observer = sObserver;
        final String requestId = newRequestId();
        post(new Runnable()
        {
            public void run()
            {
                observer.onGetUserIdResponse(new GetUserIdResponse(requestId));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus)
    {
        final BasePurchasingObserver observer = sObserver;
        final String requestId = newRequestId();
        final Map<String, Item> items = new HashMap<String, Item>();
        for (String sku : skus)
        {
            Item item = catalogue.get(sku);
            // Unknown skus are dropped silently, whereas Amazon's response lists them as
            // unavailable.
            if (item != null)
            {
                items.put(sku, item);
            }
        }
        post(new Runnable()
        {
            public void run()
            {
                observer.onItemDataResponse(new ItemDataResponse(requestId, items));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku)
    {
        final BasePurchasingObserver observer = sObserver;
        final String requestId = newRequestId();
        // The outcome comes from setPaying alone, with no purchase screen and no check of the sku
        // against the catalogue.
        final PurchaseResponse.PurchaseRequestStatus status = sPaying
            ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
            : PurchaseResponse.PurchaseRequestStatus.FAILED;
        post(new Runnable()
        {
            public void run()
            {
                observer.onPurchaseResponse(new PurchaseResponse(requestId, status));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset)
    {
        final BasePurchasingObserver observer = sObserver;
        final String requestId = newRequestId();
        post(new Runnable()
        {
            public void run()
            {
                // The offset is ignored and the response carries no receipts, whereas Amazon's
                // pages through past purchases from that offset.
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId));
            }
        });
        return requestId;
    }

    private static String newRequestId()
    {
        return String.valueOf(sNextRequestId.getAndIncrement());
    }

    private static void post(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
