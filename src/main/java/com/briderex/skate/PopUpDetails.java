/*
 * Public holder for one pop-up: URL, languages, link-button, deleted, permanent and reward flags,
 * and a day number, all filled by the constructor.
 */
package com.briderex.skate;

public class PopUpDetails {
    
    public int mCurrentDay;
    public String mURL;
    public String mLanguages;
    public boolean mShowLinkButton;
    public boolean mDeleted;
    public boolean mPermanent;
    public boolean mIsReward;
    
    public PopUpDetails(String inURL, String inLanguages, boolean inShowLinkButton,
                    boolean inDeleted, boolean inPermanent, boolean inIsReward, int inCurrentDay )
    {
        mURL = inURL;
        mLanguages = inLanguages;
        mShowLinkButton = inShowLinkButton;
        mDeleted = inDeleted;
        mPermanent = inPermanent;
        mIsReward = inIsReward;
        mCurrentDay = inCurrentDay;
    }
}
