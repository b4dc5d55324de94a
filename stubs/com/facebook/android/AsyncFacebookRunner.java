// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: graph requests on a worker thread,
// answered from the stand-in account that a run or test signed in (see Facebook.signIn).
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner
{
    private final Facebook mFacebook;

    public interface RequestListener
    {
        void onComplete(String response, Object state);
        void onIOException(IOException e, Object state);
        void onFileNotFoundException(FileNotFoundException e, Object state);
        void onMalformedURLException(MalformedURLException e, Object state);
        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook)
    {
        mFacebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Nothing goes over the network: the answer is built from Facebook.sAccount and
                // Facebook.sFriends, and only onComplete is ever called, never the exception
                // callbacks.
                listener.onComplete(answer(graphPath), null);
            }
        }.start();
    }

    /** Clears the token and completes with the graph's "true". */
    public void logout(Context context, final RequestListener listener)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                mFacebook.setAccessToken(null);
                mFacebook.setAccessExpires(0);
                listener.onComplete("true", null);
            }
        }.start();
    }

    /** The graph's JSON answer for graphPath, or an {"error":...} body. */
    private String answer(String graphPath)
    {
        try
        {
            synchronized (Facebook.class)
            {
                JSONObject account = Facebook.sAccount;
                if (account == null || !mFacebook.isSessionValid())
                {
                    return error("An active access token must be used to query information about the current user.",
                        "OAuthException");
                }
                if (graphPath.equals("me"))
                {
                    return account.toString();
                }
                boolean friends = graphPath.equals("me/friends");
                // the user is addressed by id or by username
                String user = graphPath.replace("/friends?fields=installed", "");
                boolean installed = !user.equals(graphPath)
                    && (user.equals(account.getString("id")) || user.equals(account.optString("username", null)));
                if (!friends && !installed)
                {
                    // Any other path answers this error here, even where the Graph API would serve
                    // it.
                    return error("Unknown path components: /" + graphPath, "OAuthException");
                }
                JSONArray data = new JSONArray();
                for (JSONObject friend : Facebook.sFriends)
                {
                    if (friends)
                    {
                        data.put(new JSONObject().put("id", friend.get("id")).put("name", friend.get("name")));
                    }
                    else if (friend.getBoolean("installed"))
                    {
                        data.put(new JSONObject().put("id", friend.get("id")).put("installed", true));
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message, String type) throws JSONException
    {
        JSONObject error = new JSONObject().put("message", message).put("type", type);
        return new JSONObject().put("error", error).toString();
    }
}
