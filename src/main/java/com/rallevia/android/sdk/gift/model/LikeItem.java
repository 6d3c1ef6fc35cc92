package com.rallevia.android.sdk.gift.model;

/**
 * <p>
 * Model used in Gift dialog like gift tab of listview item
 */
public class LikeItem {
    public String mainText, subText;
    /**
     * These hold drawable resource ids: the fixed like icon and the state icon.
     */
    public int praiseCount;
    public int unfinishedCount;

    /**
     * The int parameters mean a null Integer passed here would throw on unboxing.
     */
    public LikeItem(String mainText, String subText, int praiseCount, int unfinishedCount) {
        this.mainText = mainText;
        this.subText = subText;
        this.praiseCount = praiseCount;
        this.unfinishedCount = unfinishedCount;
    }

    public String getMainText(){
        return mainText;
    }

    public int getPraiseCount(){
        return praiseCount;
    }

    public String getSubText(){
        return subText;
    }

    public int getUnfinishedCount(){
        return unfinishedCount;
    }

    @Override
    public String toString() {
        return "LikeItem{" +
                "main='" + mainText + '\'' +
                ", sub='" + subText + '\'' +
                ", praise=" + praiseCount +
                ", unfini=" + unfinishedCount +
                '}';
    }
}
