/*
 * Holds one friend's id, display name and picture URL; sorting orders friends by display name.
 */
package com.briderex.skate;

public class Friend implements Comparable<Friend> 
{
    String mUserId;
    String mUserRealName;
    String mUserImage;
    boolean mHasApp = false;
    boolean mMessageBlocked = false;
    
    @Override
    public int compareTo(Friend another) 
    {
        return mUserRealName.compareTo(another.mUserRealName);
    }
}
