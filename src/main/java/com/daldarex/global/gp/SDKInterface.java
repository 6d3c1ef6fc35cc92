/*
 * Defines the contract a platform SDK wrapper offers the game. It covers initialization, login and
 * logout, startup milestones, role and level reports, payment, ads, translation, area code and a
 * free-form extension call, with payloads passed as strings. Implementations also receive the host
 * activity's lifecycle, permission, intent and result callbacks. Outcomes go back through the
 * SDKResult passed to setResultCallback. The numbered comments order the startup milestones from
 * init through update checks, unzipping and server selection to entering the game.
 */
package com.daldarex.global.gp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface SDKInterface {

    //1、初始化
    void init(Application application, Activity activity, Context context);
    //2、登录
    void login();
    //自动登录
    void autoLogin();
    //登出
    void logout();
    //3、检测更新开始
    void CheckUpdateStart();
    //4、检测更新结束
    void CheckUpdateFinish();
    //5、资源解压开始
    void UnzipResStart();
    //6、资源解压结束
    void UnzipResFinish();
    //7、游戏资源加载发生错误
    void GameResLoadingError(String data);
    //8、游戏服务器选择
    void GameServerSelect(String data);
    //9、点击进入游戏按钮
    void ClickEnterGameButton();
    //10、发送角色创建信息
    void SendCreateRoleMsg(String data);
    //11、发送进入游戏信息
    void SendEnterGameMsg(String data);
    //12、发送等级更新信息（角色升级时）
    void SendLevelUpdateMsg(String data);
    //13、展示账号中心
    void showAccountCenter();
    //14、本机支付
    void pay(String data);
    //15、谷歌翻译
    void googleTranslate(String data);
    //16、拆红包
    void OpenRedPack();
    //17、广告
    void PlayAnAdvertise(String data);
    //18、扩展接口
    void extendFunc(String data);
    //19、AI服务(欧洲)
    void AIServiceOfEU();
    //20、查询商品信息
    void RequestQueryProductInfo();
    //自定义事件
    void sdkCustomEvent(String data);

    /**
     * Stores the receiver that the implementation reports results to. The other methods return
     * void, so their outcomes can only come back this way.
     */
    void setResultCallback(SDKResult result);

    //生命周期
    void onStart();

    void onResume();

    void onPause();

    void onDestroy();


    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onStop();

    boolean onBackPressed();

    void onCreate(Bundle savedInstanceState);

    //获取地区码
    int SDKGetAreaCode();

    void SetSDKGetAreaCode(int code);

}
