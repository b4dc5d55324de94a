package com.briderex.skate.util;

import java.util.HashMap;

/**
 * The sku details that a query of the store returned.
 */
public class Inventory
{
    private final HashMap<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    /** Null for a sku the store did not list. */
    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails details)
    {
        mSkuMap.put(details.getSku(), details);
    }
}
