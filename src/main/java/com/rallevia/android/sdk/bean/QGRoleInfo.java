/*
 * Holds one game role's details as plain strings: id, name, level, server, VIP level, party name
 * and balance.
 */
package com.rallevia.android.sdk.bean;

/**
 * The game role that the SDK reports and pays for.
 */
public class QGRoleInfo {
    public String roleId;
    public String roleName;
    /**
     * The level is kept as the caller's text; nothing here parses it as a number.
     */
    public String roleLevel;
    public String serverName;
    /**
     * The VIP level is likewise a string, stored and returned unchanged.
     */
    public String vipLevel;
    public String rolePartyName;
    public String roleBalance;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Party name and balance have getters but no setters, so they are filled by assigning the
     * public fields directly.
     */
    public String getRolePartyName() {
        return rolePartyName;
    }

    public String getRoleBalance() {
        return roleBalance;
    }
}
