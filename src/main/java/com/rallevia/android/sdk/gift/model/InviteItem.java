package com.rallevia.android.sdk.gift.model;

/**
 * <p>
 * Model used in Gift dialog invite gift tab of listview item
 */
public class InviteItem {
    public String mainText, subText;

    /**
     * These fields hold the drawable resource ids passed by the fragment. awardCount may be null
     * when the gift has no action icon.
     */
    public Integer mailCount, awardCount;
    /**
     * Progress values stay strings and are shown as given, with no number parsing.
     */
    public String currentNum;
    public String totalNum;

    public InviteItem(String mainText, String subText, Integer mail_count, Integer award_count, String currentNum, String totalNum) {
        this.mainText = mainText;
        this.subText = subText;
        this.mailCount = mail_count;
        this.awardCount = award_count;
        this.currentNum = currentNum;
        this.totalNum = totalNum;
    }


    @Override
    public String toString() {
        return "InviteItem{" +
                "main='" + mainText + '\'' +
                ", sub='" + subText + '\'' +
                ", mail=" + mailCount +
                ", award=" + awardCount +
                ", curNum='" + currentNum + '\'' +
                ", totalNum='" + totalNum + '\'' +
                '}';
    }

    public Integer getAwardCount() {
        return awardCount;
    }

    public String getCurrentNum() {
        return currentNum;
    }

    public Integer getMailCount() {
        return mailCount;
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
