package com.rallevia.android.sdk.gift.model;

/**
 * <p>
 * Model used in Gift dialog invite gift tab of listview item
 */
public class InviteItem {
    public String mainText, subText;

    /**
     * These fields hold the drawable resource ids passed by the fragment. awardIcon may be null
     * when the gift has no action icon.
     */
    public Integer mailIcon, awardIcon;
    /**
     * Progress values stay strings and are shown as given, with no number parsing.
     */
    public String currentNum;
    public String totalNum;

    public InviteItem(String mainText, String subText, Integer mailIcon, Integer awardIcon, String currentNum, String totalNum) {
        this.mainText = mainText;
        this.subText = subText;
        this.mailIcon = mailIcon;
        this.awardIcon = awardIcon;
        this.currentNum = currentNum;
        this.totalNum = totalNum;
    }


    @Override
    public String toString() {
        return "InviteItem{" +
                "main='" + mainText + '\'' +
                ", sub='" + subText + '\'' +
                ", mail=" + mailIcon +
                ", award=" + awardIcon +
                ", curNum='" + currentNum + '\'' +
                ", totalNum='" + totalNum + '\'' +
                '}';
    }

    public Integer getAwardIcon() {
        return awardIcon;
    }

    public String getCurrentNum() {
        return currentNum;
    }

    public Integer getMailIcon() {
        return mailIcon;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSubText() {
        return subText;
    }

    public String getTotalNum() {
        return totalNum;
    }

}
