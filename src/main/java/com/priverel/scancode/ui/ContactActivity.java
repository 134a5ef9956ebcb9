/*
 * Shows a contact notice built from the name and mobile number the server returns for the user id
 * saved as belongerId in the JZPreference shared preferences. onCreate reads that id, then initUI
 * sets the title and back button and calls getData. getData starts the progress indicator and
 * queues one request, and responseListener stops it in both outcomes. On success it fills the
 * remark text; otherwise it toasts the server's message. Offline, only a toast is shown and the
 * remark text keeps its layout value.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.widget.CustomProgress;
import com.priverel.scancode.widget.CustomStatusBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends Activity {

    private CustomProgress mProgress;
    private RequestQueue mRequestQueue;
    /**
     * Read once in onCreate, 0 when the preference is absent, and sent as the userId parameter.
     */
    private Long belongerId;

    private TextView remarkView;

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {

            // Stopped first so it ends even when the reply is not HTTP 200 or fails to parse.
            mProgress.stop();

            // 1 matches the id getData passes; a reply with any other HTTP code is dropped without
            // a message.
            if (1 == what) {
                if (HttpURLConnection.HTTP_OK == response.responseCode()) {
                    try {
                        boolean isSuccess = response.get().getBoolean("success");
                        if (isSuccess) {
                            JSONObject jsonObj = response.get().getJSONObject("data");
                            // mobile and name are both required: if either is missing, getString
                            // throws and the remark keeps its previous text.
                            String mobileInfomation = "       1、如果在使用中遇到相关问题，您可以联系我们的市场人员：" + jsonObj.getString("mobile")
                                    + "，" + jsonObj.getString("name") + "会真诚的为您服务；" +
                                    "2、如果在使用中遇到软件相关BUG，您也可以9:00-17:00工作段联系我们信息人员。";

                            remarkView.setText(mobileInfomation);
                        } else {
                            String message = response.get().getString("message");
                            Toast.makeText(ContactActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // The network exception is turned into a toast, and the remark keeps its layout text.
            mProgress.stop();
            NetworkUtil.toastException(ContactActivity.this, response.getException());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact);
        CustomStatusBar.init(ContactActivity.this, R.color.base_color);

        // Created before initUI because getData starts it right away.
        mProgress = new CustomProgress(ContactActivity.this);
        mRequestQueue = MyApplication.getRequestQueue();

        SharedPreferences sp = getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
        belongerId = sp.getLong("belongerId", 0L);

        initUI();
    }

    private void initUI() {

        // 标题
        TextView titleView = findViewById(R.id.view_title);
        titleView.setText("联系我们");

        // 返回按钮
        Button backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        remarkView = findViewById(R.id.remark);

        // The only load this class makes; it runs once for each creation of the screen.
        getData();
    }

    private void getData() {
        if (NetworkUtil.checkNetWorkStatus()) {
            mProgress.start();
            String url = "http://203.0.113.1:8082/api/user/queryMobileById";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
            // onCreate always assigns the id, so unboxing it here cannot meet a null.
            request.add("userId", belongerId.longValue());
            mRequestQueue.add(1, request, responseListener);
        } else {
            Toast.makeText(ContactActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
