/*
 * Holds the two texts and two drawable resource ids that one row of the like list displays, with
 * getters and a toString for logging. LikeGiftFragment picks the state icon from the gift's
 * claimed or completable status.
 */
package com.rallevia.android.sdk.gift.model;

/**
 * <p>
 * Model used in Gift dialog like gift tab of listview item
 */
public class LikeItem {
    public String mainText, subText;
    public int praiseIcon;
    public int stateIcon;

    public LikeItem(String mainText, String subText, int praiseIcon, int stateIcon) {
        this.mainText = mainText;
        this.subText = subText;
        this.praiseIcon = praiseIcon;
        this.stateIcon = stateIcon;
    }

    public String getMainText(){
        return mainText;
    }

    public int getPraiseIcon(){
        return praiseIcon;
    }

    public String getSubText(){
        return subText;
    }

    public int getStateIcon(){
        return stateIcon;
    }

    @Override
    public String toString() {
        return "LikeItem{" +
                "main='" + mainText + '\'' +
                ", sub='" + subText + '\'' +
                ", praise=" + praiseIcon +
                ", unfini=" + stateIcon +
                '}';
    }
}
