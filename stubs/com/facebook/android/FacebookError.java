// Stand-in for the Facebook Android SDK's FacebookError: an error answered by the graph or a dialog.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
    public FacebookError(String message)
    {
        super(message);
    }
}
