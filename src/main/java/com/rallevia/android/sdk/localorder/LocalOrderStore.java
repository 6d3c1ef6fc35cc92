/*
 * Keeps pending purchase orders in one Base64-encoded JSON file under the app's external files
 * directory, shaped as an object whose "array" holds entries with cpOrderNo, extraParam, productId
 * and uid. Every read goes through readRecord, which decodes the file and yields an empty string
 * when it is absent or undecodable. saveOrder works on the caller's thread, while removeOrder,
 * removeAll, queryOrder and queryAllOrders each start a new thread; the queries report through a
 * QueryLocalOrderListener on that thread. A single process-wide instance is reached through
 * getInstance.
 */
package com.rallevia.android.sdk.localorder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.bean.LocalOrderInfo;
import com.rallevia.android.sdk.device.FileStore;
import com.rallevia.android.sdk.listener.QueryLocalOrderListener;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalOrderStore {


    /**
     * The instance is built when this holder class is first loaded, so QuickGameSdkImpl's context
     * must already be set by the first getInstance call, since the constructor dereferences it.
     */
    public static class InstanceHolder {
        public static LocalOrderStore instance = new LocalOrderStore();

        public static LocalOrderStore getInstance() {
            return instance;
        }
    }

    public static LocalOrderStore getInstance() {
        return InstanceHolder.getInstance();
    }

    public LocalOrderStore() {
        storageDir = QuickGameSdkImpl.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * storageDir plus "/" plus fileName is the one path that every method reads, writes or
     * deletes.
     */
    public String storageDir;
    public String fileName = "QG_SINGLE_LOG";

    /**
     * Returns the decoded JSON text, or "" when readFile yields null or empty. If decoding throws,
     * it returns "" and calls removeAll, which deletes the file on another thread, so callers
     * treat a corrupt file as holding no orders.
     */
    public final synchronized String readRecord() {
        String result = FileStore.readFile(storageDir + "/" + fileName);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        QGLog.d("QGSaveOrderUtils", "readRecord result " + result);
        try {
            result = decodeBase64(result);
        } catch (Exception e) {
            Log.e("QGSaveOrderUtils", "base64Decode Exception " + e.getMessage());
            result = "";
            removeAll();
        }
        return result;
    }

    /**
     * Appends one order entry, but writes nothing when a stored entry already has the same
     * cpOrderNo or the same extraParam. Holds the store's lock for the whole read-modify-write on
     * the caller's thread. Any JSONException deletes the file synchronously, so every stored order
     * is lost rather than the file being left unparsable.
     */
    public synchronized void saveOrder(final String cpOrderNo,
                                       final String extraParam,
                                       final String productId,
                                       final String uid) {
        try {
            //获取旧文件内容
            String oldContent = readRecord();
            Log.d("QGSaveOrderUtils", "oldContent " + oldContent);
            // No prior record, so a fresh document is built with a one-entry array.
            if (TextUtils.isEmpty(oldContent)) {

                //创建新文件
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cpOrderNo", cpOrderNo);
                jsonObject.put("extraParam", extraParam);
                jsonObject.put("productId", productId);
                jsonObject.put("uid", uid);
                JSONObject dataJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                dataJson.put("array", jsonArray);

                // Base64.DEFAULT breaks the output into lines; readRecord decodes with the same
                // flag, which accepts them.
                String fileContent = encodeBase64(dataJson.toString());

                //创建文件
                FileStore.writeFile(fileContent, storageDir, fileName);
                return;
            }

            //解析，并写文件
            JSONObject jsonObjectOld = new JSONObject(oldContent);
            JSONArray jsonArrayOld = jsonObjectOld.getJSONArray("array");
            for (int i = 0; i < jsonArrayOld.length(); i++) {
                JSONObject object = jsonArrayOld.getJSONObject(i);
                // Either key matching counts as a duplicate: a new cpOrderNo that reuses a stored
                // extraParam is dropped. An entry missing either key makes getString throw, which
                // reaches the catch and deletes the file.
                if (cpOrderNo.equals(object.getString("cpOrderNo")) || extraParam.equals(object.getString("extraParam"))) {
                    Log.d("QGSaveOrderUtils", "the order is exist " + cpOrderNo);
                    return;
                }
            }
            JSONObject jsonObjectNew = new JSONObject();
            jsonObjectNew.put("cpOrderNo", cpOrderNo);
            jsonObjectNew.put("extraParam", extraParam);
            jsonObjectNew.put("productId", productId);
            jsonObjectNew.put("uid", uid);
            jsonArrayOld.put(jsonObjectNew);
            // The whole object is re-encoded and the file rewritten, so other top-level keys in
            // the old record are kept.
            jsonObjectOld.put("array", jsonArrayOld);
            String fileContent = encodeBase64(jsonObjectOld.toString());
            //创建文件
            FileStore.writeFile(fileContent, storageDir, fileName);
        } catch (JSONException e) {
            Log.e("QGSaveOrderUtils", "Exception " + e.getMessage());
            FileStore.deleteFile(storageDir + "/" + fileName);

        }
    }

    /**
     * new String here and getBytes in encodeBase64 both use the platform default charset, so the
     * two stay symmetric only on the same device.
     */
    public final String decodeBase64(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT));
    }

    public final String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    /**
     * Returns at once; on the new thread, every entry whose extraParam matches is removed, not
     * just the first.
     */
    public synchronized void removeOrder(final String extraParam) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oldContent = readRecord();
                    Log.d("QGSaveOrderUtils", "oldContent " + oldContent);
                    if (!TextUtils.isEmpty(oldContent)) {
                        JSONObject jsonObjectOld = new JSONObject(oldContent);
                        JSONArray jsonArrayOld = jsonObjectOld.getJSONArray("array");
                        boolean found = false;
                        // Walks backwards so that a removal does not skip the next entry.
                        for (int i = jsonArrayOld.length() - 1; i >= 0; i--) {
                            JSONObject object = jsonArrayOld.getJSONObject(i);
                            if (extraParam.equals(object.getString("extraParam"))) {
                                Log.d("QGSaveOrderUtils", "the order is exist ");
                                found = true;
                                jsonArrayOld.remove(i);
                            }
                        }
                        // No match, so the file is left untouched instead of being rewritten.
                        if (!found) return;
                        // A new wrapper object is built, so only the "array" key survives the
                        // rewrite, unlike in saveOrder.
                        JSONObject dataJson = new JSONObject();
                        dataJson.put("array", jsonArrayOld);
                        String result = dataJson.toString();
                        QGLog.d("QGSaveOrderUtils", "rm result " + result);
                        //移除了订单后仍要保存成文件，即有订单或者没有空数据
                        FileStore.writeFile(encodeBase64(result), storageDir, fileName);
                    }
                } catch (JSONException e) {
                    Log.e("QGSaveOrderUtils", "Exception " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The deletion runs on a new thread, so a readRecord that runs immediately after may still see
     * the old content.
     */
    public synchronized void removeAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileStore.deleteFile(storageDir + "/" + fileName);
            }
        }).start();
    }

    /**
     * On a worker thread, passes the first entry whose extraParam matches, parsed by
     * LocalOrderInfo.parserByJson, to the listener. It passes null when the file is empty, no
     * entry matches or the JSON fails to parse.
     */
    public synchronized void queryOrder(final String extraParam, final QueryLocalOrderListener<LocalOrderInfo> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oldContent = readRecord();
                    Log.d("QGSaveOrderUtils", "oldContent " + oldContent);
                    if (!TextUtils.isEmpty(oldContent)) {
                        JSONObject jsonObjectOld = new JSONObject(oldContent);
                        JSONArray jsonArrayOld = jsonObjectOld.getJSONArray("array");
                        boolean found = false;
                        for (int i = 0; i < jsonArrayOld.length(); i++) {
                            JSONObject object = jsonArrayOld.getJSONObject(i);
                            if (extraParam.equals(object.getString("extraParam"))) {
                                Log.d("QGSaveOrderUtils", "queryOrder the order is exist ");
                                found = true;
                                listener.onResult(LocalOrderInfo.parserByJson(object));
                                break;
                            }
                        }
                        if (!found) {
                            listener.onResult(null);
                        }
                    } else {
                        listener.onResult(null);
                    }
                } catch (JSONException e) {
                    Log.e("QGSaveOrderUtils", "Exception " + e.getMessage());
                    listener.onResult(null);
                }
            }
        }).start();
    }

    /**
     * On a worker thread, builds a map keyed by extraParam, where a later entry with the same
     * extraParam replaces an earlier one. A present but empty array gives an empty map, while an
     * empty file or a parse failure gives null.
     */
    public synchronized void queryAllOrders(final QueryLocalOrderListener<Map<String, LocalOrderInfo>> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oldContent = readRecord();
                    Log.d("QGSaveOrderUtils", "oldContent " + oldContent);
                    if (!TextUtils.isEmpty(oldContent)) {
                        JSONObject jsonObjectOld = new JSONObject(oldContent);
                        JSONArray jsonArrayOld = jsonObjectOld.getJSONArray("array");
                        Map<String, LocalOrderInfo> orderMap = new HashMap<>();
                        for (int i = 0; i < jsonArrayOld.length(); i++) {
                            JSONObject object = jsonArrayOld.getJSONObject(i);
                            orderMap.put(object.getString("extraParam"), LocalOrderInfo.parserByJson(object));
                        }
                        listener.onResult(orderMap);
                    } else {
                        listener.onResult(null);
                    }
                } catch (JSONException e) {
                    Log.e("QGSaveOrderUtils", "Exception " + e.getMessage());
                    listener.onResult(null);
                }
            }
        }).start();
    }

}
