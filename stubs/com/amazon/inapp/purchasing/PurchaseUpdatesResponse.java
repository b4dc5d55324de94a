// Stand-in for Amazon's in-app purchasing purchase updates response.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse
{
    private final String requestId;

    PurchaseUpdatesResponse(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }
}
