// Stand-in for the Facebook Android SDK's Facebook class (sign-in, session and dialogs). The served
// SDK needs the Facebook app or its web login and Facebook's servers; here a run or test signs in a
// stand-in account, and the login screen's answer comes back through authorizeCallback.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
    /** Request code of the login screen started by authorize. */
    public static final int AUTH_REQUEST_CODE = 32665;

    /** Lifetime of an issued token, in seconds. */
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600;

    // The signed-in account ("id", "name", optional "username" and "email"); null when none
    static JSONObject sAccount;
    // Its friends, each {"id", "name", "installed"}
    static final List<JSONObject> sFriends = new ArrayList<JSONObject>();
    private static final List<Post> sPosts = Collections.synchronizedList(new ArrayList<Post>());

    private String mAccessToken;
    private long mAccessExpires;
    private DialogListener mAuthListener;

    public interface DialogListener
    {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    /** The SDK's listener for token extension; the stand-in never calls it. */
    public interface ServiceListener
    {
    }

    /** A dialog post: the dialog's action ("feed", "stream.publish") and its parameters. */
    public static class Post
    {
        public final String action;
        public final Bundle params;

        Post(String action, Bundle params)
        {
            this.action = action;
            this.params = params;
        }
    }

    public Facebook(String appId)
    {
    }

    /** Signs in the stand-in account; username and email may be null. Its friends start empty. */
    public static synchronized void signIn(String id, String name, String username, String email)
    {
        try
        {
            sAccount = new JSONObject().put("id", id).put("name", name).put("username", username);
            if (email != null)
            {
                sAccount.put("email", email);
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        sFriends.clear();
    }

    public static synchronized void addFriend(String id, String name, boolean installed)
    {
        try
        {
            sFriends.add(new JSONObject().put("id", id).put("name", name).put("installed", installed));
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /** Signs the account out and forgets its friends and the posts. */
    public static synchronized void signOut()
    {
        sAccount = null;
        sFriends.clear();
        sPosts.clear();
    }

    /** The posts made through dialog, oldest first. */
    public static List<Post> getPosts()
    {
        return sPosts;
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public void setAccessToken(String token)
    {
        mAccessToken = token;
    }

    public long getAccessExpires()
    {
        return mAccessExpires;
    }

    public void setAccessExpires(long time)
    {
        mAccessExpires = time;
    }

    /** A token that has not expired; an expiry of 0 means it never does. */
    public boolean isSessionValid()
    {
        return mAccessToken != null
            && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    /** The stand-in's tokens need no extending. */
    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener)
    {
        return true;
    }

    /** Starts the login screen; its result is handed to authorizeCallback. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener)
    {
        mAuthListener = listener;
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("scope", String.join(",", permissions));
        activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != AUTH_REQUEST_CODE || mAuthListener == null)
        {
            return;
        }
        DialogListener listener = mAuthListener;
        mAuthListener = null;
        boolean signedIn;
        synchronized (Facebook.class)
        {
            signedIn = sAccount != null;
        }
        if (resultCode != Activity.RESULT_OK || !signedIn)
        {
            listener.onCancel();
            return;
        }
        mAccessToken = UUID.randomUUID().toString();
        mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", Long.toString(TOKEN_LIFETIME));
        listener.onComplete(values);
    }

    /** Keeps the post and completes the dialog. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
    {
        sPosts.add(new Post(action, new Bundle(parameters)));
        listener.onComplete(new Bundle());
    }
}
