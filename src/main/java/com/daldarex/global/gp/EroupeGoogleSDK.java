/*
 * Bridges the game to the OverSeaPlatform SDK. The game registers an SDKResult callback and calls
 * init, then drives login, logout, payment, role reports, translation and product queries through
 * the public methods. Each method parses a JSON string from the game, reshapes it and forwards it
 * to the OverSeaPlatform singleton. Asynchronous answers come back through listeners, which report
 * to sdkResult as an integer code plus a JSON payload. User_Id, Role_id, Server_id and mArea are
 * shared state: login, enter-game and IP lookups fill them, and later calls read them.
 * setResultCallback and then init must run before anything else, since listeners use sdkResult,
 * activity and handler.
 */
package com.daldarex.global.gp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.GetQuestionStateListener;
import com.rallevia.sdk.listener.QuerySkuListener;
import com.rallevia.sdk.listener.SDKIPListener;
import com.rallevia.sdk.listener.SDKInitListener;
import com.rallevia.sdk.listener.SDKLoginListener;
import com.rallevia.sdk.listener.SDKLogoutListener;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.listener.SDKTranslateListener;
import com.rallevia.share.ShareSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the Application subclass and as the object the game calls. onCreate() registers
 * with the platform at process start. The Activity-style methods further down are not Application
 * callbacks, so the host activity has to forward to them itself.
 */
public class EroupeGoogleSDK extends Application implements SDKInterface{
	public static final String TAG = "【SDK_LOG】";
	private Context mContext;
	private Activity activity;
	private Application mApplication;
	/**
	 * Receives every asynchronous outcome and is used in the listeners without a null check, so
	 * setResultCallback must come before init.
	 */
	private SDKResult sdkResult;
	/**
	 * Created in init with the no-argument constructor, so it posts to the looper of the thread
	 * that called init; it serves the init retry and the AI service call.
	 */
	private Handler handler;
	private Toast toast;
	public String ipInfo;
	/**
	 * Empty until the first successful login. Login compares the new uid against it, and the role,
	 * IP and translation calls send it as is.
	 */
	private String User_Id = "";// userid换成对应渠道sdk登录获得的userid
	private String Role_id;
	private String Server_id;
	public static final String TAG_AD="JJGames_Ad";


	@Override
	public void onCreate() {
		super.onCreate();
		// Application-level platform setup runs here, before any activity can call init.
		OverSeaPlatform.getInstance().sdkApplicationInit(this);
	}

	public void setResultCallback(SDKResult callback){
		sdkResult = callback;
	}

	/**
	 * 0 means the area is not known yet. It is set by the first IP answer, by SetSDKGetAreaCode,
	 * and by SendEnterGameMsg from the role's areaId.
	 */
	public int mArea = 0;

	/**
	 * Set once the platform reports a successful init.
	 */
	private boolean isInitSuccess = false;


	/**
	 * Stores the references every later call relies on, starts an IP lookup that may raise code
	 * 21, then starts platform init.
	 */
	public void init(Application application, Activity activity, Context context){
		this.activity = activity;
		this.mContext = context;
		this.mApplication = application;

		// Runs before the handler exists and while User_Id is still empty, so this first lookup is
		// not tied to any account.
		initIPInfo(true);

		Log.e(TAG, "init-----");

		handler = new Handler();
		OverSeaPlatform.getInstance().sdkInit(new SDKInitListener() {
			@Override
			public void initSuccess(String data) {
				isInitSuccess = true;
				Log.e(TAG, "初始化成功");
				// Code 1 carries only the platform, partner, package and version fields from
				// addLoginResultParams.
				sdkResult.onResult(1, addLoginResultParams(new JSONObject()));
			}

			@Override
			public void initFail(String msg) {
				Log.e("GameLog", "Error message: " + msg);
				// A failed init is tried again after three seconds, for as long as it fails.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						init(mApplication, activity, context);
					}
				}, 3000);
			}
		}, activity, "");
	}

	/**
	 * Adds the platform id, a fixed partner id, the package name and the app version to the given
	 * object, then returns that same object. If a put throws JSONException, the fields already
	 * added stay.
	 */
	private JSONObject addLoginResultParams(JSONObject jsonObject) {
		try {
			jsonObject.put("platform", getEroupePlatformId());
			jsonObject.put("partner_id", "2000100001");
			jsonObject.put("gamepkg", "com.daldarex.global");
			jsonObject.put("versionCode", MainActivity.getPackageCode(mContext));
			jsonObject.put("versionName", MainActivity.getVersionName_static(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 根据地区码返回平台号：地区2为70，其余为59
	 */
	public String getEroupePlatformId() {
		String platformId = "59";
		// Reads mArea, so the id depends on whether an IP answer or enter-game has set the area;
		// while mArea is 0 neither branch matches and the default is kept.
		int areaCode = SDKGetAreaCode();
		if (areaCode == 1) {
			platformId = "59";
		} else if (areaCode == 2) {
			platformId = "70";
		}
		return platformId;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}


	/**
	 * Only shows a toast when external-storage read access is already granted; it never asks for
	 * the permission.
	 */
	public void onPermission(){
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getApplicationContext(), "READ_EXTERNAL_STORAGE Permission granted", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Installs the platform logout listener again on every call, then starts the login flow; that
	 * listener reports code 7 on success.
	 */
	public void login(){
		// 登出回调
		OverSeaPlatform.getInstance().setSDKLogoutListener(new SDKLogoutListener() {
			@Override
			public void logoutSuccess(String msg) {
				// 登出成功回调
				Log.d(TAG, "logoutSuccess:SDK "+msg);
				sdkResult.onResult(7,new JSONObject());
			}

			public void logoutFail(String msg) {
				// 登出失败回调
				Log.d(TAG, "logoutFail: "+msg);
			}
		});
		OverSeaPlatform.getInstance().sdkLogin(new SDKLoginListener() {
			@Override
			public void loginSuccess(String result) {
				// 登陆成功回调
				Log.d(TAG, "loginSuccess");
				boolean isSameUser = false;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					// Copies uid under the key userid so the game gets both names; token is
					// written back with its own value.
					jsonObject.put("userid", jsonObject.getString("uid"));
					jsonObject.put("token", jsonObject.getString("token"));
					// Checked before User_Id is overwritten. A repeat login with the same uid
					// makes isSameUser true, and the initIPInfo(false) call further down then
					// cannot raise code 21. The first login compares against the empty string, so
					// it counts as a new user.
					isSameUser = User_Id.equals(jsonObject.getString("uid"));
					User_Id = jsonObject.getString("uid");
					// Both custom events are sent after each successful parse of the login result,
					// before code 3 goes out.
					sdkCustomEvent("{\"event\":100006}");
					sdkCustomEvent("{\"event\":100007}");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Code 3 carries the platform's login fields plus userid and the common
				// parameters.
				sdkResult.onResult(3, addLoginResultParams(jsonObject));
				initIPInfo(!isSameUser);
			}

			@Override
			public void loginCancel() {
				// 登录取消回调
				Log.d(TAG, "loginCancel");
			}

			@Override
			public void loginFail(String msg) {
				// 登录失败回调
				Log.d(TAG, "loginFail");
			}
		}, activity, "");

	}


	/**
	 * On success sends code 7 and refreshes the IP info without area-change reporting. User_Id is
	 * not cleared, so a later login with the same account still counts as the same user.
	 */
	public void logout(){
		OverSeaPlatform.getInstance().sdkLogout(new SDKLogoutListener() {
			@Override
			public void logoutSuccess(String msg) {
				Log.d(TAG, "logoutSuccess");
				sdkResult.onResult(7,new JSONObject());
				initIPInfo(false);
			}

			public void logoutFail(String msg) {
				Log.d(TAG, "logoutFail");
			}
		}, activity, "");
	}


	/**
	 * Every key read below is required; a missing key throws JSONException, which is only logged,
	 * so no payment starts.
	 */
	public void pay(String result){
		try{
			JSONObject json = new JSONObject(result);
			String productName = json.getString("productName");
			String productDesc = json.getString("productDesc");
			String serverId = json.getString("serverId");
			String roleId = json.getString("roleId");
			String userId = json.getString("userId");
			String gameOrderId = json.getString("orderId");
			String productId = json.getString("productId");
			String payProductId = json.getString("payProductId");
			// The price passes through float, so String.valueOf yields forms like "4.99", or "5.0"
			// for a whole price.
			float price = (float) json.getDouble("price");
			String extension = json.getString("extension");
			// Example: extension "x", productId "p1" and orderId "o9" give "x_p1_game_o9".
			extension += "_" + productId + "_game_" + gameOrderId;
			// The platform order id joins the game order and the role, e.g. "o9_r5"; the bare game
			// order id travels separately as cp_order_id in the extra JSON.
			String order_id = gameOrderId + "_" + roleId;
			Map<String, String> extraParams = new HashMap<>();
			extraParams.put("cp_order_id", gameOrderId);
			extraParams.put("extension", extension);
			JSONObject extraJson = new JSONObject(extraParams);
			Log.d(TAG, "sdkPay++" + order_id);

			// The outcomes are only logged; no result code reaches the game for success, failure
			// or cancel.
			OverSeaPlatform.getInstance().sdkPay(new SDKPayListener() {
				@Override
				public void paySuccess(String orderId) {
					// 支付成功回调
					Log.d(TAG, "paySuccess");
				}

				public void payFail(String msg) {
					// 支付失败回调
					Log.d(TAG, "payFail");
				}

				@Override
				public void payCancel() {
					Log.d(TAG, "payCancel");
				}

				String gameExtraParam = "gameExtraParam" + new Random().nextLong();
			}, activity, serverId, "219", userId, productId, order_id, String.valueOf(price), "", productDesc, productName, extraJson.toString());

		}catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rebuilds the role data in the platform's shape, adding the logged-in User_Id, vipLevel 0 and
	 * an empty balance and union. roleLevel stays a string here, while the enter-game and level-up
	 * payloads send it as an int.
	 */
	public void SendCreateRoleMsg(String result){  //创建角色成功
		try {
			JSONObject json = new JSONObject(result);
			String roleid = json.getString("roleId");
			String roleName = json.getString("roleName");
			String rolelevel = json.getString("roleLevel");
			String serverId = json.getString("serverId");
			String serverName = json.getString("serverName");

			JSONObject jsonObject  = new JSONObject();
			jsonObject.put("serverId",serverId);
			jsonObject.put("userId",User_Id);
			jsonObject.put("serverName",serverName);
			jsonObject.put("roleLevel",rolelevel);
			jsonObject.put("vipLevel",0);
			jsonObject.put("roleName",roleName);
			jsonObject.put("roleId",roleid);
			jsonObject.put("roleBalance","");
			jsonObject.put("roleUnion","");

			OverSeaPlatform.getInstance().sdkCreateRole(activity, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int SDKGetAreaCode(){
		return mArea;
	}


	/**
	 * Sets the area that getEroupePlatformId reads and that initIPInfo compares new answers
	 * against.
	 */
	public void SetSDKGetAreaCode(int code){
		mArea = code;
	}


	/**
	 * Besides reporting the role, stores Role_id and Server_id for googleTranslate, replaces mArea
	 * from areaId, and asks the platform whether a questionnaire should be shown.
	 */
	public void SendEnterGameMsg(String arg){   //玩家进入游戏成功
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject json  = new JSONObject(arg);
			String roleId = json.getString("roleId");
			String roleName = json.getString("roleName");
			int level = json.getInt("roleLevel");
			String serverId = json.getString("serverId");
			String serverName = json.getString("serverName");
			String areaId = json.getString("areaId");

			jsonObject.put("serverId",serverId);
			jsonObject.put("userId",User_Id);
			jsonObject.put("serverName",serverName);
			jsonObject.put("roleLevel",level);
			jsonObject.put("vipLevel",0);
			jsonObject.put("roleName",roleName);
			jsonObject.put("roleId",roleId);
			jsonObject.put("roleBalance","");
			jsonObject.put("roleUnion","");
			jsonObject.put("areaId",areaId);

			// Runs only after every key has been read, so a missing key leaves mArea as it was. It
			// overwrites any area from the IP lookup, so a later IP answer with a different area
			// counts as a change.
			mArea = Integer.parseInt(areaId);

			Log.d("SendEnterGameMsg","进入场景成功 roleId为："+roleId);

			Log.d(TAG, "enterGame: "+jsonObject);

			// Stored after the payload is built, so a failed parse keeps the previous role and
			// server for translation.
			Role_id = roleId;
			Server_id = serverId;

			OverSeaPlatform.getInstance().sdkEnterGame(activity, jsonObject.toString());

			adInit(activity);

			// Both outcomes send code 20 with the common parameters: isOpen "1" when the
			// questionnaire shows and "0" when it is dismissed.
			OverSeaPlatform.getInstance().isShowQuestionnaire(activity, new GetQuestionStateListener() {
				@Override
				public void questionStateShow() {
					JSONObject state = null;
					try {
						state = new JSONObject();
						state.put("isOpen", "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, "questionStateShow: "+state);
					sdkResult.onResult(20, addLoginResultParams(state));
				}

				@Override
				public void questionStateDismiss() {
					JSONObject state = null;
					try {
						state = new JSONObject();
						state.put("isOpen", "0");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, "questionStateDismiss: "+state);
					sdkResult.onResult(20, addLoginResultParams(state));
					// 问卷调查界面消失
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public void SendLevelUpdateMsg(String arg){  //角色等级升级
		try {
			JSONObject json  = new JSONObject(arg);
			int level = json.getInt("roleLevel");
			String roleId = json.getString("roleId");
			String roleName = json.getString("roleName");
			String serverId = json.getString("serverId");
			String serverName = json.getString("serverName");

			JSONObject jsonObject  = new JSONObject();
			jsonObject.put("serverId",serverId);
			jsonObject.put("userId",User_Id);
			jsonObject.put("serverName",serverName);
			jsonObject.put("roleLevel",level);
			jsonObject.put("vipLevel",0);
			jsonObject.put("roleName",roleName);
			jsonObject.put("roleId",roleId);
			jsonObject.put("roleBalance","");
			jsonObject.put("roleUnion","");

			Log.d(TAG, "updateRoleInfo: "+jsonObject);
			OverSeaPlatform.getInstance().sdkRoleInfoUpdate(activity, jsonObject.toString());

			// Milestones are every tenth level from 10 to 150: 40 qualifies, while 45 and 160 do
			// not.
			if (level >= 10 && level <= 150 && level % 10 == 0) {
				TrackLevelUpEvent(level);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the event key from the level, e.g. 40 gives "roleLevel40", and stores it as the only
	 * map key, with an empty value.
	 */
	private void TrackLevelUpEvent(int level) {

		String eventKey = "roleLevel"+String.valueOf(level);
		HashMap params = new HashMap();
		params.put(eventKey, "");
	}


	/**
	 * Ignores the Bundle and hands the platform the activity stored by init, so init must already
	 * have run.
	 */
	public void onCreate(Bundle savedInstanceState){
		OverSeaPlatform.getInstance().onCreate(activity);
	}


	/**
	 * Passes each activity result to both the platform and ShareSDK, so each can pick out its own
	 * request codes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		OverSeaPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		ShareSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}


	public void onNewIntent(Intent intent) {
	}


	public void onSaveInstanceState(Bundle outState) {
	}


	/**
	 * These lifecycle forwards all pass the activity stored by init, not the caller, so they
	 * assume that activity is the current host.
	 */
	public void onStart(){
		OverSeaPlatform.getInstance().onStart(activity);
	}


	public void onPause(){
		OverSeaPlatform.getInstance().onPause(activity);
	}


	public void onResume(){
		OverSeaPlatform.getInstance().onResume(activity);
	}


	public void onStop(){
		OverSeaPlatform.getInstance().onStop(activity);
	}


	public void onDestroy(){
		OverSeaPlatform.getInstance().onDestroy(activity);
	}


	public void onRestart(){
		OverSeaPlatform.getInstance().onRestart(activity);
	}

	/**
	 * Returns false, leaving the back press to the caller.
	 */
	public boolean onBackPressed(){
		return false;
	}


	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		OverSeaPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void UnzipResStart(){}// 暂时未用

	public void GameResLoadingError(String arg){}

	public void UnzipResFinish(){} // 暂时未用

	public void ClickEnterGameButton(){}

	public void PlayAnAdvertise(String arg){}

	public void GameServerSelect(String arg){  //选中或切换到区服
		try {
			JSONObject json  = new JSONObject(arg);
			String serverID  = json.getString("serverID");
			String serverName  = json.getString("serverName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showAccountCenter(){

	}



	public void OpenRedPack(){   //打开领取红包功能

	}


	/**
	 * The new thread only posts to handler, so aiHelpService actually runs on the thread that
	 * created the handler in init.
	 */
	public void AIServiceOfEU(){ //AI客服

		Log.d(TAG, "打開AI客服");
		new Thread() {
			public void run() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						OverSeaPlatform.getInstance().aiHelpService(activity, 0);
					}
				};
				handler.post(runnable);
			}
		}.start();

	}

	public void CheckUpdateStart(){ //游戏检查更新开始

	}

	public void CheckUpdateFinish(){  //游戏检查更新结束
	}


	public void autoLogin(){// 自动登录


	}


	/**
	 * Expects {"event":...}. Android's JSONObject.getString turns the numeric values that login
	 * sends into strings.
	 */
	public void sdkCustomEvent(String arg){
		Log.d("event",arg);
		try {
			JSONObject jsonEvent = new JSONObject(arg);
			String event = jsonEvent.getString("event");
			OverSeaPlatform.getInstance().sdkCustomEvent(mContext, event, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 主动请求接口获取充值商品信息
	 */
	public void queryProductInfo(Activity activity) {
		Log.d(TAG, "begin queryProductInfo: ");
		OverSeaPlatform.getInstance().queryProductInfo(new QuerySkuListener() {
			@Override
			public void onSuccess(String jsonData) {
				try {
					JSONObject object = new JSONObject(jsonData);
					String products  = object.getString("products");
					JSONArray array = new JSONArray(products);
					MainActivity.SendMessage("GET_COUNTRY_RECHARGE_PRODUCT",array);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail() {
				Log.d(TAG, "onFail jsondata:");
			}
		});
	}


	public void RequestQueryProductInfo(){ //lua通知获取本地化商品信息
		Log.d(TAG, "lua通知获取对应本地化充值语言充值商品信息列表");
		queryProductInfo(activity);

	}


	public void adInit(Activity activity) {

	}

	public void adLoad(Activity activity) {
	}


	public void showToast(String msg) {

	}


	/**
	 * 获取当前用户IP信息，并据此记录或比较地区码
	 */
	public void initIPInfo(Boolean isSdkResult) {
		OverSeaPlatform.getInstance().getIPInfo(activity, User_Id, new SDKIPListener() {
			@Override
			public void onSuccess(String jsondata) {
				Log.d(TAG, "onSuccess ipinfo: " + jsondata);
				try {
					JSONObject jsonObject = new JSONObject(jsondata);
					// Sent before the area check, so the game gets the raw data even when the area
					// key is missing.
					sdkResult.onResult(22, jsonObject);
					if (mArea == 0) {
						mArea = jsonObject.getInt("area");
					} else if(mArea != jsonObject.getInt("area")) {
						Log.d(TAG, "你的地区不一样");
						Log.d(TAG, "old" + mArea);
						Log.d(TAG, "new" + jsonObject.getInt("area"));
						if (isSdkResult) {
							sdkResult.onResult(21, jsonObject);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String errorinfo) {
				Log.d(TAG, "onFail ipinfo: " + errorinfo);
			}
		});
	}

	/**
	 * Requires text, oldLang and newLang, but only text goes to the platform. It is sent with
	 * Server_id, User_Id and Role_id from earlier enter-game and login calls.
	 */
	public void googleTranslate(String json){
		try {
			Log.d("Translate", "translationLanguage args:"+json);
			JSONObject jsonObject = new JSONObject(json);
			String content = jsonObject.getString("text");
			String oldLang = jsonObject.getString("oldLang");
			String newLang = jsonObject.getString("newLang");

			OverSeaPlatform.getInstance().sdkTranslate(
				activity,Server_id,User_Id,Role_id,content,new SDKTranslateListener() {
					@Override
					public void translateSuccess(String msg) {
						Log.d(TAG, "翻译成功，Success："+msg);
						JSONObject json = new JSONObject();
						try {
							JSONObject result = new JSONObject(msg);
							// On success sends code 18 with the data field as str and resultCode
							// 1. On failure sends code 19 with the raw message and resultCode 0.
							String dataStr = result.getString("data");
							json.put("str",dataStr);
							json.put("resultCode",1);
							sdkResult.onResult(18,json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void translateFail(String msg) {
						Log.d(TAG, "翻译失败，Error: "+msg);
						JSONObject json = new JSONObject();
						try {
							json.put("str",msg);
							json.put("resultCode",0);
							sdkResult.onResult(19,json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*=============== 扩展接口 ================*/

	/**
	 * extendFunc 扩展接口
	 * methodName 接口名称
	 */
	public void extendFunc(String args){
		Log.d("extendFunc",args);
		JSONObject argsJSON = null;
		String methodName = "";
		try {
			argsJSON = new JSONObject(args);
			methodName = argsJSON.getString("methodName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The firstPurchase map is built only when the price is not blank.
		if (methodName.equals("firstPurchase")) {
			try {
				String firstPurchasePrice = argsJSON.getString("price");
				if (!isNullOrEmpty(firstPurchasePrice)) {
					String eventKey = "firstPurchase";
					HashMap firstPurchaseParams = new HashMap();
					firstPurchaseParams.put(eventKey, firstPurchasePrice);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (methodName.equals("addToPayment")) {//第一次点击充值事件
			String addToPaymentKey = "addToPayment";
			HashMap addToPaymentParams = new HashMap();
			String addToPaymentValue = "add to payment";
			addToPaymentParams.put(addToPaymentKey, addToPaymentValue);
		} else if (methodName.equals("openCustomerserviceCenter") || methodName.equals("vipLevel") || methodName.equals("tutorialComplete") || methodName.equals("retent2DayPurchase") || methodName.equals("2DayPurchase") || methodName.equals("onlineTime")) {
			/* 打开客服中心 */
			/* vip等级提升 */
			/* 新手指引完成 */
			/* 在线时长 */
		} else if (methodName.equals("joinTheAlliance")) {
			String joinTheAllianceKey = "joinTheAlliance";
			HashMap joinTheAllianceParams = new HashMap();
			String joinTheAllianceValue = "join the alliance";
			joinTheAllianceParams.put(joinTheAllianceKey, joinTheAllianceValue);
		} else if (methodName.startsWith("ExtendedFunctions")) { // 后期扩展接口
			String subMethod = "";
			String subArgs = "";
			try {
				subMethod = argsJSON.getString("subMethod");
				subArgs = argsJSON.getString("subArgs");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A value that is blank after trimming counts as empty, so "  " is treated like null.
	 */
	private static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
