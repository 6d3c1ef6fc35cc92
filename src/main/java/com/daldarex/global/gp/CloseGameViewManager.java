/*
 * Keeps a single shared stack of requests to close game UI views. AddCloseViewReq pushes a request
 * onto the end of the list, filling a recycled or new CloseGameViewInfo. GetCloseViewInfo pops the
 * newest request, and IsNeedCloseUI tells whether any requests remain.
 */
package com.daldarex.global.gp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

//管理关闭游戏界面请求
public class CloseGameViewManager {
    private static CloseGameViewManager instance = new CloseGameViewManager();
    private ArrayList<CloseGameViewInfo> reqList;
    private Queue<CloseGameViewInfo> reqPool;

    public static CloseGameViewManager getInstance() {
        return instance;
    }

    private CloseGameViewManager() {
        reqList = new ArrayList<CloseGameViewInfo>();
        reqPool = new LinkedList<CloseGameViewInfo>();
    }

    public void AddCloseViewReq(String UIViewID, int openType, String closeEventName) {
        CloseGameViewInfo info = GetCloseViewReqFromPool();
        info.UIViewID = UIViewID;
        info.openType = openType;
        info.closeEventName = closeEventName;
        reqList.add(info);
    }

    /**
     * Scans from the end, so only the newest entry with this view id is dropped; removed entries
     * are not returned to the pool.
     */
    public void RemoveCloseViewInfo(String strViewId) {
        for (int i = reqList.size() - 1; i >= 0; i--) {
            if (reqList.get(i).UIViewID.equals(strViewId)) {
                reqList.remove(i);
                break;
            }

        }
    }

    /**
     * The popped object is pooled before it is returned, so the next AddCloseViewReq may overwrite
     * its fields; read them first.
     */
    public CloseGameViewInfo GetCloseViewInfo() {

        if (reqList.size() > 0) {
            CloseGameViewInfo info = reqList.get(reqList.size() - 1);
            reqList.remove(reqList.size() - 1);
            PoolCloseViewInfo(info);
            return info;
        }
        return null;
    }

    public void PoolCloseViewInfo(CloseGameViewInfo info) {
        reqPool.offer(info);
    }

    private CloseGameViewInfo GetCloseViewReqFromPool() {
        if (reqPool.size() > 0) {
            return reqPool.poll();
        }

        return new CloseGameViewInfo();
    }

    public void ClearAll() {
        reqList.clear();
    }

    public boolean IsNeedCloseUI() {
        return reqList.size() > 0;
    }
}
