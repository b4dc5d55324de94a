// Stand-in for the Fuse analytics and ads SDK: the session calls keep its state, events and purchases
// are kept for runs and tests to read, and configuration values come from a map that starts empty.
package com.fusepowered.fuseapi;

import android.app.Activity;
import android.content.Context;

import com.fusepowered.util.VerifiedPurchase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FuseAPI
{
    /** An event as registerEvent got it. */
    public static final class Event
    {
        public final String name;
        public final Map<String, String> parameters;

        Event(String name, Map<String, String> parameters)
        {
            this.name = name;
            this.parameters = parameters;
        }
    }

    /** A purchase as registerInAppPurchase got it. */
    public static final class Purchase
    {
        public final VerifiedPurchase purchase;
        public final double price;
        public final String currency;

        Purchase(VerifiedPurchase purchase, double price, String currency)
        {
            this.purchase = purchase;
            this.price = price;
            this.currency = currency;
        }
    }

    public static volatile String sessionKey;
    public static volatile boolean sessionActive;
    public static volatile boolean initialized;

    public static final List<Event> events = new CopyOnWriteArrayList<Event>();
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<Purchase>();
    public static final Map<String, String> gameConfiguration = new ConcurrentHashMap<String, String>();

    private FuseAPI()
    {
    }

    /**
     * Only the key is kept and the session marked active; the activity, context and callback are
     * ignored, so no session-start callback ever fires, unlike the Fuse SDK, which reports the
     * started session to that callback.
     */
    public static void startSession(String key, Activity activity, Context context, Object callback)
    {
        sessionKey = key;
        sessionActive = true;
    }

    public static void initializeFuseAPI(Activity activity, Context context)
    {
        initialized = true;
    }

    public static void resumeSession(Object callback)
    {
        sessionActive = true;
    }

    public static void suspendSession()
    {
        sessionActive = false;
    }

    public static void endSession()
    {
        sessionActive = false;
    }

    public static void registerEvent(String name, Map<String, String> parameters)
    {
        events.add(new Event(name, parameters));
    }

    public static void registerInAppPurchase(VerifiedPurchase purchase, double price, String currency)
    {
        purchases.add(new Purchase(purchase, price, currency));
    }

    public static String getGameConfigurationValue(String key)
    {
        return gameConfiguration.get(key);
    }
}
