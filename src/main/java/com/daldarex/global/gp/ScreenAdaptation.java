/*
 * Measures the screen cutout and sends its size to the game as a SCREEN_ADAPATION message through
 * MainActivity.SendMessage. On Android P and later, it sets short-edge cutout layout with
 * fullscreen flags and reads the top safe inset from the platform API. On older versions, it picks
 * a vendor routine from the manufacturer string. Each routine probes a hidden class, system
 * property, package feature flag or framework dimension. Every branch writes height and width into
 * the shared static screenData, which StartScreenAdaptation sends at the end.
 */
package com.daldarex.global.gp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenAdaptation {

    private static String LogTag = "ScreenAdapation";

    /**
     * Static and never cleared. When a call finds no cutout, it sends the height and width left by
     * an earlier call, or an empty object on the first call.
     */
    private static JSONObject screenData = new JSONObject();

    /**
     * 刘海屏显示设置项
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * 是否有凹槽或刘海
     */
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽
    private static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角


    /**
     * 刘海屏适配
     */
    public static void StartScreenAdapation(Activity activity,Context context) {

        String phoneModel = GetModel();
        String phoneManufature = GetManufature();

        // From API 28 the platform cutout API is used instead of the vendor probes. The early
        // return skips the vendor switch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            //让应用主体内容占用物理刘海区域
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            final View decorView = window.getDecorView();
            // OR-ing keeps the existing visibility flags while adding layout-fullscreen,
            // fullscreen and hidden navigation, so content is laid out under the top bar area.
            final int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
            // getRootWindowInsets returns null until the decor view is attached. In that case
            // nothing is measured, but screenData is still sent below.
            final WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    final List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() <= 0) {
                        Log.i(LogTag, phoneManufature+phoneModel + "没有刘海屏");
                    } else {
                        // Only the top safe inset is stored, as a float, and width is set to 0. A
                        // 90 px top inset gives {"height":90.0,"width":0}.
                        float safeTop = displayCutout.getSafeInsetTop();//安全区域距离屏幕顶部的距离
                        try {
                            screenData.put("height", safeTop);
                            screenData.put("width", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.i(LogTag, phoneManufature+phoneModel + "没有刘海屏");
                }
            }
            MainActivity.SendMessage("SCREEN_ADAPATION", screenData);
            return;
        }


        // A manufacturer matching no known vendor maps to NONE. NONE has no case in the switch, so
        // nothing new is measured before sending.
        AndroidPhoneType phoneType = GetAndroidPhoneType(phoneManufature);

        switch (phoneType) {
            case HuaWei:
                huaWeiScreenAdaptation(context);
                break;

            case XiaoMi:
                xiaomiScreenAdaptation(context);
                break;

            case OPPO:
                oppoScreenAdaptation(context);
                break;

            case VIVO:
                vivoScreenAdaptation(context);
                break;
        }

        MainActivity.SendMessage("SCREEN_ADAPATION", screenData);
    }

    /**
     * AndroidPhone Type
     */
    public enum AndroidPhoneType {
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO
    }

    /**
     * 根据手机厂商解析机型类型
     *
     * @param manufacturer 手机厂商String
     */
    private static AndroidPhoneType GetAndroidPhoneType(String manufacturer) {
        AndroidPhoneType phoneType = AndroidPhoneType.NONE;

        // Locale.ROOT keeps the upper-casing independent of the device language. contains also
        // matches a vendor name inside a longer string, and the first match in this order wins.
        String upperManufacturer = manufacturer.toUpperCase(Locale.ROOT);
        Log.i(LogTag, "phoneUpperModel:" + upperManufacturer);
        if (upperManufacturer.contains("HUAWEI")) {
            phoneType = AndroidPhoneType.HuaWei;
        } else if (upperManufacturer.contains("XIAOMI")) {
            phoneType = AndroidPhoneType.XiaoMi;
        } else if (upperManufacturer.contains("OPPO")) {
            phoneType = AndroidPhoneType.OPPO;
        } else if (upperManufacturer.contains("VIVO")) {
            phoneType = AndroidPhoneType.VIVO;
        }

        Log.i(LogTag, "type:" + phoneType);
        return phoneType;
    }

    /**
     * 获取手机型号
     *
     * @return String
     */
    private static String GetModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机厂商 如：HUAWEI
     */
    private static String GetManufature() {
        return android.os.Build.MANUFACTURER;
    }


    /**
     * 华为手机刘海屏适配
     */
    private static void huaWeiScreenAdaptation(Context ctx) {
        // A positive check is followed by a second reflective call for the size. If that call
        // fails, it yields {0,0}, so a zero-size notch can be stored.
        boolean ret = hasNotchInScreen_huawei(ctx);
        if (ret) {

            // 1. 有刘海屏幕, 获取刘海尺寸
            int[] notchSize = getNotchSize_huawei(ctx);
            /**
             * @result[]  int[0]=刘海的宽度；
             * int[1]=刘海的高度。
             */

            // 2. 获取刘海尺寸
            int w = notchSize[0];
            int h = notchSize[1];

            boolean heigh = Settings.Secure.getInt(ctx.getContentResolver(),DISPLAY_NOTCH_STATUS,0) == 1;// 读取刘海屏显示设置

            try {
                screenData.put("width", w);
                screenData.put("height", h);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } else {// 3. 华为其他手机
            Log.i(LogTag, "不是刘海屏幕！");
        }
    }

    /**
     *判断是否是刘海屏
     * @param ctx ctx
     */
    private static boolean hasNotchInScreen_huawei(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // The class is loaded by name, so devices without it reach ClassNotFoundException and
            // report false instead of failing to load this class.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // For a static method, invoke ignores the receiver. The result is compared through its
            // string form, so Boolean.TRUE gives true and anything else gives false.
            Object obj = get.invoke(HwNotchSizeUtil);
            if (obj != null) {
                ret = obj.toString().toUpperCase().equals("TRUE");
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e.getMessage());
        } finally {
            return ret;
        }
    }

    /**
     * 获取刘海的宽和高
     *
     * @param ctx ctx
     * @return int[], int[0]是宽 int[1]是高
     */
    private static int[] getNotchSize_huawei(Context ctx) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The result is expected to be an int array of width then height. If the cast fails,
            // ret is never assigned, so it stays {0,0}.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        } finally {
            return ret;
        }
    }

    /**
     * 小米刘海屏适配
     */
    private static void xiaomiScreenAdaptation(Context context) {
        boolean result = hasNotchInScreen_Xiaomi(context);
        if (result) {

            // 1.屏幕是否有刘海屏幕？
            int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            int notch_width = 0;
            // getIdentifier returns 0 when the framework has no such dimen, so each size stays 0
            // in that case.
            if (resourceId > 0) {
                notch_width = context.getResources().getDimensionPixelSize(resourceId);
            }

            resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            int notch_height = 0;
            if (resourceId > 0) {
                notch_height = context.getResources().getDimensionPixelSize(resourceId);
            }

            // A notch flagged without a usable height falls back to the status bar height, with
            // width 0.
            if(notch_height <= 0){
                 defaultScreenAdaptation(context);
            } else {
                try {
                    screenData.put("height", notch_height);
                    screenData.put("width", notch_width);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // 2.不是刘海屏
            Log.e(LogTag, "没有刘海屏");
        }
    }

    /**
     * 判断小米手机是否有刘海屏
     */
    private static boolean hasNotchInScreen_Xiaomi(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // SystemProperties is not in the public SDK, so it is reached by reflection.
            // getInt(key, 0) returns 0 when the property is unset, so only an explicit 1 counts as
            // a notch.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            int hasNotch = (int) get.invoke(SystemProperties, valueArgs);
            if (hasNotch == 1) ret = true;
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        } finally {
            return ret;
        }
    }

    /**
     * OPPO刘海屏处理
     *
     * @param ctx ctx
     */
    private static void oppoScreenAdaptation(Context ctx) {
        // Detection uses only a package-manager feature flag. When the flag is present, the fixed
        // values 80 and 324 are stored as they are, with no density conversion.
        boolean ret = ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if (ret) {
            Log.i(LogTag, "OPPO手机有刘海屏");
            try {
                screenData.put("height", 80);
                screenData.put("width", 324);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(LogTag, "OPPO手机无刘海屏");
        }
    }

    /**
     * Vivo刘海屏处理
     */
    private static void vivoScreenAdaptation(Context ctx) {

        boolean ret = hasNotchInScreen_Vivo(ctx);
        if (ret) {
            Log.e(LogTag, "VIVO手机有刘海屏");
            try {
                // Fixed dp sizes are converted with dip2px. At density 3.0, height is 27*3+0.5 =
                // 81.5, stored as 81, and width is 100*3+0.5, stored as 300.
                screenData.put("height", dip2px(ctx, 27));
                screenData.put("width", dip2px(ctx, 100));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LogTag, "VIVO手机无刘海屏");
        }
    }


    /**
     * 是否有凹槽
     */
    private static boolean hasNotchInScreen_Vivo(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // NOTCH_IN_SCREEN_VIVO is autoboxed and passed as the feature id. The result is read
            // by string form, as in hasNotchInScreen_huawei.
            Object obj = get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            if (obj != null) {
                ret = obj.toString().toUpperCase().equals("TRUE");
            } else {
                Log.e(LogTag, "obj is null!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 默认屏幕适配 直接处理状态栏高度
     *
     * @param context context
     */
    private static void defaultScreenAdaptation(Context context) {
        // Called only from xiaomiScreenAdaptation as its fallback. A missing status_bar_height
        // resource stores a height of 0.
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        try {
            screenData.put("height", statusBarHeight);
            screenData.put("width", 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * dip 转换成px
     */
    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast truncates rounds positive values to the nearest integer. For
        // example, 27 dp at density 2.625 is 70.875, plus 0.5 is 71.375, which becomes 71.
        return (int) (dipValue * density + 0.5f);
    }
}
