/*
 * Holds one forum entry as ForumAdapter uses it: a type that picks the row icon, a name shown in
 * the row and the dialog title, and the URL loaded into a WebView.
 */
package com.uu.community.bean;

public class ForumInfo {
    /*
     * 编号
     */
    private int id = 0;
    /*
     * 类型
     */
    private String type = "";

    /*
     * 玩法名称
     */
    private String forumName = "";

    /*
     * 玩法介绍内容
     */
    private String contentUrl = "";

    /*
     * 是否显示
     */
    private boolean showState = false;


    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Defaults to "", which ForumAdapter treats like any type other than "1" or "2".
     */
    public String getType() {
        return type;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumName() {
        return forumName;
    }

    /**
     * ForumAdapter clears this on the old entry and sets it on the new one when a landscape row is
     * tapped.
     */
    public void setShowState(boolean showState) {
        this.showState = showState;
    }

    public boolean getShowState() {
        return showState;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
