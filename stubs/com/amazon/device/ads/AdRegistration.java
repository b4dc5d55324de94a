// Stand-in for Amazon's mobile ads SDK registration: it keeps the app key and context it is given.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration
{
    private static volatile String sAppKey;
    private static volatile Context sContext;

    private AdRegistration()
    {
    }

    public static void setAppKey(String appKey)
    {
        sAppKey = appKey;
    }

    public static void registerApp(Context context)
    {
        sContext = context;
    }
}
