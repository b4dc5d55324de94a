// Stand-in for Amazon's in-app purchasing purchase response.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
    /**
     * Two statuses only; Amazon's enum also has INVALID_SKU and ALREADY_ENTITLED.
     */
    public enum PurchaseRequestStatus
    {
        SUCCESSFUL,
        FAILED
    }

    private final String requestId;
    private final PurchaseRequestStatus status;

    PurchaseResponse(String requestId, PurchaseRequestStatus status)
    {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus()
    {
        return status;
    }
}
