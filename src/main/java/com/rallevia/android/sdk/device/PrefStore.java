/*
 * Wraps one private SharedPreferences file for reading strings and for batched writes. Callers
 * must call beginEdit first, then putString or putLong, then commit, which also stamps the write
 * time.
 */
package com.rallevia.android.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefStore {
    public SharedPreferences prefs;
    public Context appContext;
    public SharedPreferences.Editor editor;
    public PrefStore(Context context, String spName) {
        this.appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void   beginEdit(){
        editor=prefs.edit();
    }
    public void  putLong(String key, long value) {
        editor.putLong(key, value);
    }
    public void putString(String key, String value) {
        editor.putString(key, value);
    }
    public void commit(){
        Log.d("QGSP", "commit");
        // Every commit stores the current epoch milliseconds under update_time, so a value a
        // caller put under that key is overwritten.
        putLong("update_time",System.currentTimeMillis());
        editor.commit();
    }
}
