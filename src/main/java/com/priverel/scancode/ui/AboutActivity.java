package com.priverel.scancode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.update.UpdateManager;
import com.priverel.scancode.widget.CustomStatusBar;

/**
 * 关于我们
 */

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI runs, since every findViewById there looks up views
        // inside it.
        setContentView(R.layout.about);

        //设置通知栏的颜色
        CustomStatusBar.init(AboutActivity.this, R.color.base_color);

        initUI();
    }

    private void initUI() {
        TextView titleView = (TextView) findViewById(R.id.view_title);
        titleView.setText("关于我们");

        Button backBtn = (Button)findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.onBackPressed();
            }
        });

        TextView versionView = (TextView)findViewById(R.id.about_version);
        // Example: a version name of 1.2 is displayed as v1.2.
        versionView.setText("v"+ MyApplication.getVersionName());

        TextView copyrightView = (TextView)findViewById(R.id.view_copyright);
        copyrightView.setText(MyApplication.getCopyright());

        Button updateBtn = (Button)findViewById(R.id.about_update);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UpdateManager is built for every tap and given this activity.
                new UpdateManager(AboutActivity.this).checkUpdate(true);
            }
        });
    }

}
