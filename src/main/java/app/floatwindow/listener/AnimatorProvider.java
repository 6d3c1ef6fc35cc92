/*
 * Lets callers supply the animators that show and hide a floating window view. Each method
 * receives the view, its window layout params, the window manager and an AnimationConfig.
 */
package app.floatwindow.listener;

import android.animation.Animator;
import android.view.View;
import android.view.WindowManager;

import app.floatwindow.mode.AnimationConfig;

/**
 * 悬浮窗显示动画提供接口
 */
public interface AnimatorProvider{
    Animator createShowAnimator(View view, WindowManager.LayoutParams windowParams, WindowManager windowManager, AnimationConfig config);
    Animator createHideAnimator(View view, WindowManager.LayoutParams windowParams, WindowManager windowManager, AnimationConfig config);
}
