/*
 * Carries one pending close request's view id, event name and open type.
 */
package com.daldarex.global.gp;

//关闭游戏界面所需的信息
class CloseGameViewInfo {
    public String UIViewID;
    public String closeEventName;
    public int openType;
}
