// Stand-in for Amazon GameCircle's response callback.
package com.amazon.ags.api;

public interface AGResponseCallback<T extends RequestResponse>
{
    void onComplete(T result);
}
