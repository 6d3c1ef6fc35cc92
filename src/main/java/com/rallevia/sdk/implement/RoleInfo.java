/*
 * Mutable holder for the player's role data, read by AIHelp.updateUserInfo when it builds the
 * support SDK's user config from user id, name, server id and level. roleId has a setter but no
 * getter, and that method never reads it.
 */
package com.rallevia.sdk.implement;

public class RoleInfo {
    public String userId;

    public String roleId;

    public String userName;

    public String serverId;

    public int level;

    public int getLevel() {
        return level;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
