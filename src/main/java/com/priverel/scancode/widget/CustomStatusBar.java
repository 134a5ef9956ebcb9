/*
 * Tints an activity's status bar with a color resource; the system-bar-backgrounds flag is
 * required for setStatusBarColor to take effect.
 */
package com.priverel.scancode.widget;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class CustomStatusBar {

    public static void init(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
