/*
 * Sends one event to the server and only logs the outcome: the event code and data string go as
 * func_code and evtParams through RequestBuilder to ApiEndpoints.dmsg.
 */
package com.rallevia.android.sdk.service.binder;

import android.content.Context;
import android.util.Log;

import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

public class DataDeliverBinder {
    
    //数据打点
    public static void  dataDeliverEvent(Context context,int eventCode,String data) {
        // Runs on the caller's thread with no retry; any exception, including a missing "result"
        // or "error" key, is caught and logged, so callers never see a failure.
        try {
            Log.d("QGDataDeliverBinder","dataDeliverEvent:"+"Code="+eventCode);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("func_code", eventCode);
            params.put("evtParams",data);

            JSONObject result = ApiEndpoints.dmsg(RequestBuilder.build(context, params));
            boolean isSuccess=result.getBoolean("result");
            if(isSuccess){
                QGLog.d("QGQuickGame:QGDataDeliverBinder","dataDeliverEvent success!");
            }else{
                QGLog.d("QGQuickGame:QGDataDeliverBinder","dataDeliverEvent failed:"+result.getString("error"));
            }
        } catch (Exception e) {
            Log.d("QGDataDeliverBinder","dataDeliverEvent exception!:" + e.getMessage());
        }
    }
}
