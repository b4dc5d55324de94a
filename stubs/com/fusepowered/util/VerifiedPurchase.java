// Stand-in for the Fuse SDK's purchase record: it holds what it is given.
package com.fusepowered.util;

public class VerifiedPurchase
{
    public final String purchaseState;
    public final String purchaseToken;
    public final String productId;
    public final String orderId;
    public final long purchaseTime;
    public final String developerPayload;

    public VerifiedPurchase(String purchaseState, String purchaseToken, String productId, String orderId,
            long purchaseTime, String developerPayload)
    {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
