package com.briderex.skate;

/**
 * Holds the one registered PurchaseObserver and passes BillingService's answers to it, on the
 * observer's handler. Answers that come while none is registered are dropped.
 */
public class ResponseHandler
{
    /** One of the observer's callbacks. */
    interface Answer
    {
        void deliver(PurchaseObserver observer);
    }

    private static PurchaseObserver sObserver;

    public static synchronized void register(PurchaseObserver observer)
    {
        sObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer)
    {
        if (sObserver == observer)
        {
            sObserver = null;
        }
    }

    static synchronized void dispatch(Answer answer)
    {
        PurchaseObserver observer = sObserver;
        if (observer != null)
        {
            observer.post(() -> answer.deliver(observer));
        }
    }
}
