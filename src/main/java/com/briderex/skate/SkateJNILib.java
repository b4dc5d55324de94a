/*
 * Declares the Java side of the native game library: the static block loads it on first use of the
 * class, and each method here is a static native implemented there. Java passes in setup,
 * resizing, audio buffers, frame steps, touch and tilt input and lifecycle events, and reads back
 * player, menu, leaderboard and popup data. SkateIABManager calls addStars and selectMenuElement
 * after a purchase.
 */
package com.briderex.skate;

import android.app.Activity;

public class SkateJNILib
{
    /**
     * Runs once when the class is first used; if the library cannot be found, System.loadLibrary
     * throws UnsatisfiedLinkError and no native method can be called.
     */
    static
    {
        System.loadLibrary("Skate");
    }
    
    /**
     * A static reference that nothing in this class assigns.
     */
    public static SkateActivity sActivity;
    
    public static native void init(Activity activity, int width, int height, boolean verboseLogging, String filename, String filenameObbExpansion, String email, String albumName,long file_size, long file_size_obb_expansion);
    public static native void reinit(Activity activity, int width, int height);
    public static native String getUserEmail();
    public static native String getak(); 
    public static native String getsk();
    public static native String getUserID();
    public static native String getUserName();
    
    public static native int getMaxFriendsInvitedForStars();
    public static native int getNumFriendsInvited();
    public static native int getServerEpochTimeDiff();
    public static native boolean hasAlreadyInvitedFriend(String email);
   
    public static native void resize(int width, int height);
    
    public static native void setCommentText(String comment);

    /**
     * numBytesOfAudio gives how many bytes of audioBuffer the call works on.
     */
    public static native void mix(byte[] audioBuffer, int numBytesOfAudio);

    public static native void step();

    public static native void touch(int type, int id, float x, float y, boolean multiTouchEnabled);

    public static native void tilt(float x, float y, float z);
        
    public static native void loadComplete(int fileSize, boolean success);
    public static native void saveComplete(int fileSize, boolean success);
    
    public static native void pause();    
    public static native void resume();
    public static native void quitApp();    

    public static native void disableAds();
    public static native boolean adsDisabled();
    public static native boolean isMusicOn();
    public static native boolean isSoundOn();
    public static native boolean isAcceptingGifts();
    
    public static native void awardCoins(int amount);

    public static native void loginComplete(boolean successful, String facebookId);
    
    public static native void receivedPushNotification(String url);

    public static native int getNumDaysUntilHighScoresReset();
    public static native String getPlayerName(int id);
    public static native String getPlayerImage(int id);

    public static native void setMenuElementText(String elementName, String text);
    /**
     * SkateIABManager passes "refresh_currencies_button" here after granting stars.
     */
    public static native void selectMenuElement(String elementName);
    public static native Object getGameInfo(int gameId);

    public static native Object getLoginReward();
    public static native Object getLeaderboardEntry(int recipeId, int scoreIndex);
    public static native Object getInboxEntry(int inboxId);
    public static native Object getTruckUpgradeInfo(int truckId);
    public static native Object getCurrencyDeal(int index, int currencyIndex);
    public static native Object getMatchHistoryInfo(int matchHistoryId);
    public static native int getGameCount();

    public static native void addTokens(int tokenAmount);

    public static native int getNumReceivedPopups();
    public static native Object getReceivedPopup(int id);
    public static native Object getEventPopup(int id);
    
    /**
     * The boolean result decides whether SkateIABManager selects the refresh button after adding
     * purchased stars.
     */
    public static native boolean addStars(int amount);
    

}
