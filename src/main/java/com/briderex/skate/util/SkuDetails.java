package com.briderex.skate.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item's listing. Only the sku, price and description are read.
 */
public class SkuDetails
{
    private final String mSku;
    private final String mPrice;
    private final String mDescription;

    public SkuDetails(String sku, String type, String title, String price, String description)
    {
        mSku = sku;
        mPrice = price;
        mDescription = description;
    }

    /** From one DETAILS_LIST entry of the store (productId, type, price, title, description). */
    public SkuDetails(String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mDescription = o.optString("description");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public String getDescription()
    {
        return mDescription;
    }
}
