package com.rallevia.android.sdk.social.gift.data;

import org.json.JSONObject;

/**
 * One Facebook gift activity as the back end lists it (fbActInit and the fb*Event answers): what
 * to do, how far the player is, and whether its gift is claimed.
 */
public class GiftItem {
    /**
     * Types are strings, compared as the back end sends them.
     */
    public static final String TYPE_INVITE = "1";
    public static final String TYPE_LIKE = "2";
    public static final String TYPE_SHARE = "3";

    /**
     * 0 in progress, 1 done and its gift not yet claimed, 2 claimed.
     */
    public static final int STATUS_OPEN = 0;
    public static final int STATUS_CLAIMABLE = 1;
    public static final int STATUS_CLAIMED = 2;

    public String actId;
    public String actType;
    public String title;
    public String description;
    public String currentNum;
    public String totalNum;
    public int status;
    public String fbUrl;

    public GiftItem(JSONObject json) {
        actId = json.optString("actId");
        actType = json.optString("actType");
        title = json.optString("title");
        description = json.optString("description");
        // Progress is kept as text and is not parsed.
        currentNum = json.optString("currentNum");
        totalNum = json.optString("totalNum");
        // A missing or non-numeric status gives 0, which reads as open.
        status = json.optInt("status");
        // The back-end key is "fburl", all lowercase.
        fbUrl = json.optString("fburl");
    }

    public String getActId() {
        return actId;
    }

    public String getActType() {
        return actType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrentNum() {
        return currentNum;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public boolean isClaimed() {
        return status == STATUS_CLAIMED;
    }

    public boolean isClaimable() {
        return status == STATUS_CLAIMABLE;
    }

    /**
     * The activity's goal is reached, whether or not its gift is claimed yet.
     */
    public boolean isCompletable() {
        // Any status other than 0 counts, including values above 2.
        return status != STATUS_OPEN;
    }

    public String getDebugInfo() {
        return "GiftItem{actId=" + actId + ", actType=" + actType + ", title=" + title
                + ", progress=" + currentNum + "/" + totalNum + ", status=" + status + "}";
    }

    public String getLikeDebugInfo() {
        return "GiftItem{actId=" + actId + ", like=" + title + ", status=" + status + "}";
    }
}
