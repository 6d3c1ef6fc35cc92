/*
 * Singleton entry point that stores the given server id in the shared mServerId field, then opens
 * ForumActivity, whose community-info request reads that field.
 */
package com.uu.community;

import android.app.Activity;
import android.content.Intent;

public enum  APICommunityInterface {
    INSTANCE;

    public String mServerId = "0";
    public void showCommunityUI(Activity context, String serverId) {
        try {
            mServerId = serverId;
            Intent forumIntent = new Intent();
            forumIntent.setClass(context, ForumActivity.class);
            context.startActivity(forumIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
