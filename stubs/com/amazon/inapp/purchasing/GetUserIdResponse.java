// Stand-in for Amazon's in-app purchasing user id response.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
    public enum GetUserIdRequestStatus
    {
        SUCCESSFUL
    }

    private final String requestId;

    GetUserIdResponse(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus()
    {
        return GetUserIdRequestStatus.SUCCESSFUL;
    }
}
