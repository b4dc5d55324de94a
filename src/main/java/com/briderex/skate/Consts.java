package com.briderex.skate;

/**
 * Names and codes of the store's billing API version 1.
 */
public class Consts
{
    /** The store's response codes, in the order of their int values. */
    public enum ResponseCode
    {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        /** Maps the store's int; an unknown value is RESULT_ERROR. */
        public static ResponseCode valueOf(int index)
        {
            ResponseCode[] values = values();
            return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
        }
    }

    /** An order's purchaseState: 0 purchased, 1 canceled, 2 refunded. */
    public enum PurchaseState
    {
        PURCHASED, CANCELED, REFUNDED
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    // broadcasts from the store
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
}
