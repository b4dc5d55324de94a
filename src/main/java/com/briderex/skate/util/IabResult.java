package com.briderex.skate.util;

/**
 * The outcome of an IabHelper operation: the store's response code (0 is success) and a message.
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }
}
