/*
 * Sends a game role's details to the server and logs whether the server accepted them. The uid and
 * role fields are copied into a map, which RequestBuilder turns into a request for
 * ApiEndpoints.setGameRoleInfo. The call waits for the JSON reply on the caller's thread.
 */
package com.rallevia.android.sdk.account;

import android.content.Context;
import android.util.Log;

import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGRoleInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class GameRoleSubmitter {
    // 提交用户角色信息
    public static void submitGameRole(final Context context, final String userId, final QGRoleInfo roleInfo) {
        // Any failure ends in the catch below, including a null roleInfo, a failed request or a
        // reply without "result". Nothing is returned or thrown, so the caller is never told the
        // outcome.
        try {
            Log.d("QGUserToken", "setGameRoleInfo");
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", userId);
            map.put("gameRoleId", roleInfo.getRoleId());
            map.put("gameRoleName", roleInfo.getRoleName());
            map.put("serverName", roleInfo.getServerName());
            Log.d("QGUserToken", "uid、gameRoleId、gameRoleName、serverName为必传参数！");
            map.put("gameRoleLevel", roleInfo.getRoleLevel());
            map.put("vipLevel", roleInfo.getVipLevel());
            map.put("partyName", roleInfo.getRolePartyName());
            map.put("gameRoleBalance", roleInfo.getRoleBalance());
            JSONObject responseJsonObj = ApiEndpoints.setGameRoleInfo(RequestBuilder.build(context, map));
            // getBoolean throws when "result" is absent, which sends control to the catch block.
            boolean result = responseJsonObj.getBoolean("result");
            if (result) {
                Log.d("QGUserToken", "submit success!");
            } else {
                // getString throws here if a failed reply carries no "error", so the exception log
                // is written instead.
                Log.d("QGUserToken", "submit fail :" + responseJsonObj.getString("error"));
            }
        } catch (Exception e) {
            Log.d("QGUserToken", "submit exception!");
        }
    }
}
