package com.briderex.skate;

import android.view.View;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.HashSet;

/**
 * Issues the nonces that BillingService sends with RESTORE_TRANSACTIONS and
 * GET_PURCHASE_INFORMATION, and accepts each back once. Run on its own thread, it issues a nonce
 * for the request that follows, then posts verified on the view, or unverified when no nonce can
 * be issued.
 */
public class ChefNonceManager implements Runnable
{
    public enum Action
    {
        GET_NONCE
    }

    private static final SecureRandom sRandom = new SecureRandom();
    private static final HashSet<Long> sIssued = new HashSet<Long>();       // issued, not yet accepted back
    private static final ArrayDeque<Long> sUnsent = new ArrayDeque<Long>(); // issued by run(), not yet sent

    private final View mView;
    private final Runnable mVerified;
    private final Runnable mUnverified;

    public ChefNonceManager(Action action, View view, Runnable verified, Runnable unverified)
    {
        mView = view;
        mVerified = verified;
        mUnverified = unverified;
    }

    public void run()
    {
        try
        {
            synchronized (ChefNonceManager.class)
            {
                sUnsent.add(issueNonce());
            }
            mView.post(mVerified);
        }
        catch (RuntimeException e)
        {
            mView.post(mUnverified);
        }
    }

    /** A nonce for a request: the one run() issued for it, or a fresh one. */
    static synchronized long nextNonce()
    {
        Long nonce = sUnsent.poll();
        return nonce != null ? nonce : issueNonce();
    }

    /** True once for each issued nonce. */
    static synchronized boolean acceptNonce(long nonce)
    {
        return sIssued.remove(nonce);
    }

    private static synchronized long issueNonce()
    {
        long nonce = sRandom.nextLong();
        sIssued.add(nonce);
        return nonce;
    }
}
