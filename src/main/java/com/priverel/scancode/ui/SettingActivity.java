/*
 * Settings screen: shows a titled header with a back button, opens the about and contact screens
 * from their rows, and asks for confirmation in a CustomDialog before logging out from the exit
 * button. Logging out clears the saved preferences, closes the main screen through its static
 * instance when one is set, closes this screen and opens the login screen.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.util.DataUtil;
import com.priverel.scancode.widget.CustomDialog;
import com.priverel.scancode.widget.CustomStatusBar;

/**
 * 设置
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initUI, since every findViewById there looks in it.
        setContentView(R.layout.setting);
        CustomStatusBar.init(this, R.color.base_color);
        initUI();
    }

    private void initUI() {
        TextView titleView = (TextView) findViewById(R.id.view_title);
        titleView.setText(R.string.settings);

        Button backBtn = (Button) findViewById(R.id.btn_back);
        // The header's back button is shown here, and pressing it closes the screen the same way
        // as the system back key.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        findViewById(R.id.contact_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ContactActivity.class));
            }
        });

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.dialog_title);
                builder.setMessage("确定退出当前帐号吗?");
                // Only the confirm button logs out, and it dismisses the dialog first, because
                // CustomDialog leaves dismissal to its listeners.
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    // 清除登录信息，回到登录页
    private void exit() {
        // commit writes synchronously, so the whole JZPreference file, stored login data included,
        // is already empty when the login screen starts and reads it.
        getSharedPreferences("JZPreference", Context.MODE_PRIVATE).edit().clear().commit();
        // MainActivity.instance may be null when the main screen is not open; finishing both
        // screens means back from the login screen does not return to them.
        if (DataUtil.NULL != MainActivity.instance) {
            MainActivity.instance.finish();
        }
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
