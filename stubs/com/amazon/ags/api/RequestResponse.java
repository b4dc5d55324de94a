// Stand-in for Amazon GameCircle's response base: an error message, or null when the request succeeded.
package com.amazon.ags.api;

public class RequestResponse
{
    private final String error;

    protected RequestResponse(String error)
    {
        this.error = error;
    }

    public boolean isError()
    {
        return error != null;
    }

    public String getError()
    {
        return error;
    }
}
