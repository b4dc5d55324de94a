/*
 * Wraps the Facebook Android SDK behind static methods that callers poll. Create restores a saved
 * session. Login either opens the authorize dialog or goes straight to a chain of three Graph
 * requests: "me", then "me/friends", then the app-user lookup. Each step's listener parses the
 * reply according to mState and starts the next request. Callers read progress through mState
 * (anything but None means busy) and the outcome through mResult. Every static method goes through
 * sController, so Create must run first, and sActivity must be set before Create because Create
 * reads preferences from it.
 */
package com.briderex.skate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookController
{
    /**
     * Outcome of the last operation: each request sets Failed when it starts; Succeeded is set at
     * the end of the request chain, on dialog completion, or by facebookCancelRequests.
     */
    public enum FBResult
    {
        vFBRESULT_None,
        vFBRESULT_Succeeded,
        vFBRESULT_Failed
    }
    
    /**
     * The step the in-flight Graph request belongs to; FacebookRequestListener.onComplete picks
     * its parser by this value, and None means idle.
     */
    public enum FBState
    {
        vFBSTATE_None,
        vFBSTATE_Login,
        vFBSTATE_Logout,
        vFBSTATE_GetUserInfo,
        vFBSTATE_GetUserFriends,
        vFBSTATE_GetUserFriendsAppUsers,
    }
    
    private Facebook mFacebook;
    /**
     * Runs Graph requests off the calling thread using mFacebook's session and reports each reply
     * to a FacebookRequestListener.
     */
    private AsyncFacebookRunner mAsyncRunner;
    
    private Context mContext;
    private SharedPreferences mPrefs;
    ListView mFriendsListView;
    FrameLayout mFriendsListHeader;
    
    // User Info
    String mUserId;
    /**
     * Path segment for the app-user request: the profile's "username", or its id when there is
     * none.
     */
    String mUserName;
    String mUserRealName;
    String mUserImage;
    String mEmail;
    
    // Friends
    Friend mSelectedFriend;
    /**
     * Sorted by real name after each friends load; entries get mHasApp set by the app-user step.
     */
    ArrayList<Friend> mFriends;
    /**
     * Separate copies of the app-using friends, also sorted by name; their own mHasApp stays
     * false.
     */
    ArrayList<Friend> mFriendsWithApp;
    
    // Controller
    static FacebookController sController;
    static SkateActivity sActivity;
    
    // State
    FBResult mResult;
    FBState mState;
    
    /**
     * A null saved token or a zero expiry means nothing was stored, and that value is left at the
     * SDK's default.
     */
    public void Create(Context inContext)
    {      
        sController = this;
        mContext = inContext;

        // Setup Facebook
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        
        // Init
        mFriends = new ArrayList<Friend>();
        mFriendsWithApp = new ArrayList<Friend>();
        mSelectedFriend = new Friend();
        
        // Load Saved Session
        mPrefs = sActivity.getPreferences(Context.MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        if(access_token != null) 
        {
            mFacebook.setAccessToken(access_token);
        }
        if(expires != 0) 
        {
            mFacebook.setAccessExpires(expires);
        }
    }
    
    public void Resume()
    {
        // A null listener means the outcome of any token extension is not reported back.
        mFacebook.extendAccessTokenIfNeeded(sActivity, null);
    }
    
    public void Login()
    {
        // With a valid session no dialog is shown, and the info, friends and app-user chain starts
        // at once.
        if(mFacebook.isSessionValid())
        {
            requestMyUserInfo();
        }
        else
        {
            System.gc();
            // Only the "email" permission is requested; the info step reads "email" with getString
            // and fails the chain without it.
            mFacebook.authorize(sActivity, new String[] {"email"},  new DialogListener()
            {
                public void onComplete(Bundle values)
                {
                    // Save
                    Editor editor = mPrefs.edit();
                    // The token and expiry are saved before the chain starts, so Create can
                    // restore them on the next launch even if the chain fails.
                    editor.putString("access_token", mFacebook.getAccessToken());
                    editor.putLong("access_expires", mFacebook.getAccessExpires());
                    editor.commit();
                    requestMyUserInfo();
                }
                
                @Override
                public void onFacebookError(FacebookError e)
                {
                    mResult = FBResult.vFBRESULT_Failed;
                    mState = FBState.vFBSTATE_None;
                }
                
                @Override
                public void onError(DialogError e)
                {
                    mResult = FBResult.vFBRESULT_Failed;
                    mState = FBState.vFBSTATE_None;
                }
                
                @Override
                public void onCancel()
                {
                    mResult = FBResult.vFBRESULT_Failed;
                    mState = FBState.vFBSTATE_None;
                }
            });
        }
    }
    
    /**
     * mState and mResult are left untouched, and every logout callback is empty, so callers get no
     * signal when logout finishes or fails.
     */
    public void Logout()
    {
        // The saved session goes too, so the next launch does not restore it.
        Editor editor = mPrefs.edit();
        editor.remove("access_token");
        editor.remove("access_expires");
        editor.commit();
        mAsyncRunner.logout(sActivity, new RequestListener()
        { 
            @Override
            public void onComplete(String response, Object state) {};
            
            @Override
            public void onIOException(IOException e, Object state) {};
            
            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {};
            
            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {};
            
            @Override
            public void onFacebookError(FacebookError e, Object state) {};
        });
    }
    
    public static void facebookLogin()
    {
        // Posting to the view's queue makes Login run on the thread that owns that view, which the
        // authorize dialog needs.
        sActivity.mOrderUpView.post(new Runnable() { public void run() { sController.Login(); } } );
    }
    
    public static void facebookLogout()
    {
        sActivity.mOrderUpView.post(new Runnable() { public void run() { sController.Logout(); } } );
    }
    
    public static void facebookRequestUserInfo()
    {
        Log.d("Facebook", "facebookRequestUserInfo");
        // Unlike login, this runs on the caller's thread and starts the full chain, including the
        // friends requests.
        sController.requestMyUserInfo();
    }
    
    public static void facebookRequestUserFriends()
    {
        Log.d("Facebook", "facebookRequestUserFriends");
        sController.requestUserFriends();
    }
    
    public static String facebookGetUserId()
    {
        Log.d("Facebook", "facebookGetUserId");  
        return sController.mUserId;
    }
    
    public static String facebookGetUserName()
    {
        Log.d("Facebook", "facebookGetUserName");  
        // Returns the real name from "name", not mUserName.
        return sController.mUserRealName;
    }
    
    public static String facebookGetUserEmail()
    {
        Log.d("Facebook", "facebookGetUserEmail");  
        return sController.mEmail;
    }
    
    public static String facebookGetUserImage()
    {
        Log.d("Facebook", "facebookGetUserImage");    
        return sController.mUserImage;
    }
    
    public static boolean facebookInProgress()
    { 
        // Stays true across all three chained requests, because each step sets the next state
        // before it returns.
        return sController.mState != FBState.vFBSTATE_None; 
    }
    
    public static boolean facebookLastResultSucceeded() 
    { 
        Log.d("Facebook", "facebookLastResultSucceeded");  
        // Meaningful only once facebookInProgress is false, since each request resets the result
        // to Failed when it starts.
        return sController.mResult == FBResult.vFBRESULT_Succeeded; 
    }
    
    public static boolean facebookIsSessionValid()
    {
        return sController.mFacebook.isSessionValid(); 
    }
    
    public static String facebookGetPlayFriendID()
    {
        Log.d("Facebook", "facebookGetPlayFriendID");  
        return sController.mSelectedFriend.mUserId;
    }
    
    public static String facebookGetFriendName(String inFriendId)
    {
        Log.d("Facebook", "facebookGetFriendName");  
        Friend friend = sController.getFriend(inFriendId);
        // An id missing from mFriends yields "".
        return friend != null ? 
            friend.mUserRealName : "";
    }
    
    public static String facebookGetFriendWithName(String inFriendName)
    {
        Log.d("Facebook", "facebookGetFriendName");
        // Exact name match; with duplicate names the first one in name-sorted order wins.
        Friend friend = sController.getFriendByName(inFriendName);
        return friend != null ? 
            friend.mUserId : "";
    }
    
    public static boolean facebookIsFriendAppUser(String inFriendId)
    {
        Friend friend = sController.getFriend(inFriendId);
        // mHasApp is set only by the app-user step, so this is false until that step has
        // completed.
        return friend != null && friend.mHasApp;
    }
    
    public static String facebookGetFriendImage(String inFriendId)
    {
        Log.d("Facebook", "facebookGetFriendImage"); 
        // Builds the URL straight from the id, so it works for ids that are not in mFriends.
        return "https://graph.facebook.com/" + inFriendId + "/picture";
    }
    
    public static void facebookCancelRequests()
    {
        Log.d("Facebook", "facebookCancelRequests"); 
        // Marks the controller idle and successful but does not stop a request in flight; that
        // request's callback still runs and writes mState and mResult again.
        sController.mResult = FBResult.vFBRESULT_Succeeded;
        sController.mState = FBState.vFBSTATE_None;
    }
    
    public static void facebookPostToWall(String inTitle, String inMessage)
    {
        sController.postToWall(inTitle, inMessage);
    }
    
    public static void facebookInviteFriend(String inId)
    {
        // The id must be in mFriends: getFriend returns null otherwise, and inviteFriend reads
        // that friend's fields.
        sController.inviteFriend(sController.getFriend(inId));
    }
    
    public static int facebookGetNumFriends()
    {
        // 0 until a friends reply has been parsed.
        return sController.mFriends.size();
    }
    
    /**
     * Inner class, so its callbacks write the outer controller's fields; each request gets a fresh
     * instance.
     */
    public class FacebookRequestListener implements RequestListener 
    {
        /**
         * The error callbacks log and end the request: mState goes to None and mResult stays
         * Failed.
         */
        @Override
        public void onFacebookError(FacebookError e, Object state)
        {
            Log.e("Facebook",e.getMessage());
            e.printStackTrace();
            mResult = FBResult.vFBRESULT_Failed;
            mState = FBState.vFBSTATE_None;
        }
        
        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state)
        {
            Log.e("Facebook",e.getMessage());
            e.printStackTrace();
            mResult = FBResult.vFBRESULT_Failed;
            mState = FBState.vFBSTATE_None;
        }
        
        @Override
        public void onIOException(IOException e, Object state)
        {
            Log.e("Facebook",e.getMessage());
            e.printStackTrace();
            mResult = FBResult.vFBRESULT_Failed;
            mState = FBState.vFBSTATE_None;
        }
        
        @Override
        public void onMalformedURLException(MalformedURLException e, Object state)
        {
            Log.e("Facebook",e.getMessage());
            e.printStackTrace();
            mResult = FBResult.vFBRESULT_Failed;
            mState = FBState.vFBSTATE_None;
        }
        
        @Override
        public void onComplete(String response, Object state)
        {  
            try
            {
                // Dispatches on mState as it stands when the reply arrives; the first two cases
                // return early so the chain stays in progress.
                switch(mState)
                {
                case vFBSTATE_GetUserInfo:
                {
                    JSONObject json = Util.parseJson(response);
                    // getString throws if a field is missing. For example, a profile without
                    // "email" fails the whole chain through the JSONException handler. Many
                    // profiles have no "username"; the id then addresses the user.
                    mUserRealName = json.getString("name");
                    mUserName = json.optString("username", json.getString("id"));
                    mEmail = json.getString("email");
                    mUserId = json.getString("id");
                    mUserImage = "https://graph.facebook.com/" + mUserId + "/picture";
                    // Chain into the friends request; state stays in progress
                    requestUserFriends();
                    return;
                }
                case vFBSTATE_GetUserFriends:
                {
                    // Cleared first so a repeated login does not duplicate entries; if a later
                    // entry throws, the list is left partly filled.
                    mFriends.clear();
                    
                    JSONArray data = Util.parseJson(response).optJSONArray("data");
                    for (int i=0; i<data.length(); ++i) 
                    {
                        JSONObject friend = data.getJSONObject(i);
                        Friend new_friend = new Friend();
                        new_friend.mUserRealName = friend.getString("name");
                        new_friend.mUserId = friend.getString("id");
                        new_friend.mUserImage = "https://graph.facebook.com/" + new_friend.mUserId + "/picture";
                        mFriends.add(new_friend);
                    }
                    
                    // Sort friends
                    Collections.sort(mFriends);
                    
                    // Get friends with the app
                    requestUserFriendsAppUsers();
                    return;
                }
                case vFBSTATE_GetUserFriendsAppUsers:
                {
                    mFriendsWithApp.clear();
                    JSONArray data = Util.parseJson(response).optJSONArray("data");
                    for (int i=0; i<data.length(); ++i) 
                    {
                        JSONObject value = data.getJSONObject(i);
                        // getString coerces a JSON boolean true to "true", so both boolean and
                        // string forms of "installed" match.
                        if(value.has("installed") && "true".equals(value.getString("installed")))
                        {
                            String id = value.getString("id");
                            // toArray keeps list order, so index f in the array is the same
                            // element as mFriends.get(f).
                            Friend[] friends = new Friend[mFriends.size()];
                            mFriends.toArray(friends);
                            // The loop does not break, so every mFriends entry with this id is
                            // marked. For example, reply entry {"id":"42","installed":true} with
                            // id 42 at index 3 sets mFriends.get(3).mHasApp and adds one copy to
                            // mFriendsWithApp.
                            for(int f=0; f<friends.length; ++f)
                            {
                                if(friends[f].mUserId.compareTo(id) == 0)
                                {
                                    mFriends.get(f).mHasApp = true;
                                    Friend new_friend = new Friend();
                                    new_friend.mUserRealName = friends[f].mUserRealName;
                                    new_friend.mUserId = id;
                                    new_friend.mUserImage = "https://graph.facebook.com/" + id + "/picture";
                                    mFriendsWithApp.add(new_friend);
                                }
                            }
                        }
                    }
                    
                    // Sort Friends
                    Collections.sort(mFriendsWithApp);
                    
                    break;
                }
                default:
                    break;
                }
                // Reached only by the final app-user step or an unexpected state; the earlier
                // steps returned after chaining.
                mResult = FBResult.vFBRESULT_Succeeded;
                mState = FBState.vFBSTATE_None;
            }
            catch (JSONException e) 
            {
                // A missing field at any step ends the whole chain as Failed, and no later request
                // is sent.
                Log.w("Facebook", "JSON Error in response");
                mResult = FBResult.vFBRESULT_Failed;
                mState = FBState.vFBSTATE_None;
            }
            catch (FacebookError e)  
            {
                Log.w("Facebook", "Facebook Error: " + e.getMessage());
                mResult = FBResult.vFBRESULT_Failed;
                mState = FBState.vFBSTATE_None;
            }
        }
    }
    
    void AuthorizeCallback(int requestCode, int resultCode, Intent data)
    {
        // Forwards the activity result to the SDK; the authorize dialog's listener in Login fires
        // through this when the login activity returns.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    public void requestMyUserInfo() 
    {
        // State is set before the request goes out, so a poll made before the reply arrives
        // already sees work in progress.
        mState = FBState.vFBSTATE_GetUserInfo;
        mResult = FBResult.vFBRESULT_Failed;
        mAsyncRunner.request("me", new FacebookRequestListener()); 
    }
    
    public void requestUserFriends() 
    {
        mState = FBState.vFBSTATE_GetUserFriends;
        mResult = FBResult.vFBRESULT_Failed;
        mAsyncRunner.request("me/friends", new FacebookRequestListener());
    }
    
    public void requestUserFriendsAppUsers() 
    {
        mState = FBState.vFBSTATE_GetUserFriendsAppUsers;
        mResult = FBResult.vFBRESULT_Failed;
        // Depends on mUserName from the info step, e.g. "someuser/friends?fields=installed", or
        // the numeric id when the profile has no username.
        mAsyncRunner.request(mUserName + "/friends?fields=installed", new FacebookRequestListener());
    }
    
    void CreateInviteFriendsMenu()
    {

    }
    
    void DestroyInviteFriendsMenu()
    {
        // mFriendsListView must be assigned before this runs.
        mFriendsListView.setVisibility(View.GONE);
    }
    
    void CreatePlayFriendsMenu()
    {

    }
    
    void DestroyPlayFriendsMenu()
    {
        mFriendsListView.setVisibility(View.GONE);
    }
    
    AdapterView.OnItemClickListener mInviteFriendsClickListener;
    
    AdapterView.OnItemClickListener mPlayFriendsClickListener;
    
    /**
     * Linear scan for an exact id match; returns null when the id is absent or the list is empty.
     */
    Friend getFriend(String inFriendId ) 
    {
        Friend res = null;
        Friend[] friends = new Friend[mFriends.size()];
        mFriends.toArray(friends);
        for( int i=0; i<friends.length; ++i )
        {
            if( friends[i].mUserId.compareTo(inFriendId) == 0 ) 
            {
                res = friends[i];
                break;
            }
        }
        return res;
    }
    
    Friend getFriendByName(String inFriendName ) 
    {
        Friend res = null;
        Friend[] friends = new Friend[mFriends.size()];
        mFriends.toArray(friends);
        for( int i=0; i<friends.length; ++i )
        {
            if( friends[i].mUserRealName.compareTo(inFriendName) == 0 ) 
            {
                res = friends[i];
                break;
            }
        }
        return res;
    }
    
    void inviteFriend(Friend inFriend)
    {
        // Copies rather than keeping a reference, so facebookGetPlayFriendID reports the invited
        // friend even after mFriends is reloaded.
        mSelectedFriend.mUserRealName = inFriend.mUserRealName;
        mSelectedFriend.mUserImage = inFriend.mUserImage;
        mSelectedFriend.mUserId = inFriend.mUserId;
        
        String template = mContext.getResources().getString(R.string.invitation_tease2);
        String bodyTxt = mContext.getResources().getString(R.string.invitation_text_body);
        
        StringBuilder message = new StringBuilder();
        // The name is joined directly to the body text with no separator added here, so any
        // spacing must come from the string resource.
        message.append(inFriend.mUserRealName);
        message.append(bodyTxt);
        
        String iconURL = "https://assets.game.example/app_icon_large.png";
        String linkURL = "http://download.game.example";
        
        Bundle params = new Bundle();
        params.putString("message", message.toString());
        params.putString("to", inFriend.mUserId);
        params.putString("name", template);
        params.putString("picture", iconURL );
        params.putString("link", linkURL );
        
        System.gc();
        
        // This feed dialog does not set mState first; its callbacks set mResult and return the
        // state to None.
        mFacebook.dialog(sActivity, "feed", params, new DialogListener(){

            @Override
            public void onComplete(Bundle values)
            {
                mResult = FBResult.vFBRESULT_Succeeded;
                mState = FBState.vFBSTATE_None;
            }

            @Override
            public void onFacebookError(FacebookError e)
            {
                mResult = FBResult.vFBRESULT_Failed;
                mState = FBState.vFBSTATE_None;
            }

            @Override
            public void onError(DialogError e)
            {
                mResult = FBResult.vFBRESULT_Failed;
                mState = FBState.vFBSTATE_None;
            }

            @Override
            public void onCancel()
            {
                mResult = FBResult.vFBRESULT_Failed;
                mState = FBState.vFBSTATE_None;
            }
            
            public void onComplete()
            {
                mResult = FBResult.vFBRESULT_Succeeded;
                mState = FBState.vFBSTATE_None;
            }
        });
    }
    
    /**
     * Stores the chosen friend in mSelectedFriend, where facebookGetPlayFriendID reads it, then
     * tells the game menu to select "play_friend_button".
     */
    void playFriend(Friend inFriend)
    {
        mSelectedFriend.mUserRealName = inFriend.mUserRealName;
        mSelectedFriend.mUserImage = inFriend.mUserImage;
        mSelectedFriend.mUserId = inFriend.mUserId;
        SkateJNILib.selectMenuElement("play_friend_button");
    }
    
    /**
     * Opens the stream.publish dialog with an attachment holding the title and message, plus one
     * action link to the download page.
     */
    public void postToWall(String inTitle, String inMessage)
    {
        String linkURL = "http://download.game.example";
        String linkName = mContext.getResources().getString(R.string.facebook_post_action);
        
        try
        {
            JSONObject attachment = new JSONObject();
            attachment.put("name", inTitle );
            attachment.put("description", inMessage );
            Bundle params = new Bundle();
            params.putString("attachment", attachment.toString());
            
            JSONObject action_link = new JSONObject();
            action_link.put("text", linkName);
            action_link.put("href", linkURL);
            // action_links is sent as a JSON array, so the single link object is wrapped in one.
            JSONArray action_link_array = (new JSONArray()).put(action_link);
            params.putString("action_links", action_link_array.toString());
            
            System.gc();
            
            mFacebook.dialog(sActivity, "stream.publish", params, new DialogListener()
            {
                @Override
                public void onComplete(Bundle values)
                {
                    mResult = FBResult.vFBRESULT_Succeeded;
                    mState = FBState.vFBSTATE_None;
                }

                @Override
                public void onFacebookError(FacebookError e)
                {
                    mResult = FBResult.vFBRESULT_Failed;
                    mState = FBState.vFBSTATE_None;
                }

                @Override
                public void onError(DialogError e)
                {
                    mResult = FBResult.vFBRESULT_Failed;
                    mState = FBState.vFBSTATE_None;
                }

                @Override
                public void onCancel()
                {
                    mResult = FBResult.vFBRESULT_Failed;
                    mState = FBState.vFBSTATE_None;
                }
                
                public void onComplete()
                {
                    mResult = FBResult.vFBRESULT_Succeeded;
                    mState = FBState.vFBSTATE_None;
                }
            });
        }
        catch(Exception ex)
        {
            // A JSONException from building the parameters is only printed; mState and mResult
            // keep their previous values.
            ex.printStackTrace();
        }
    }
}
