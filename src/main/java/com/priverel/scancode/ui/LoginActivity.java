/*
 * Handles promoter login, backed by a device IMEI, an optional SMS code and a one-shot AMap
 * location, with all server calls going through a NoHttp queue to a single listener. A number
 * already stored as valid in the "JZPreference" preferences logs in directly. Any other number is
 * first checked by the server, which may reveal the SMS code field, and the send-code button then
 * fetches an smsId and starts a 120-second lockout timer. The listener tells the three requests
 * apart by id: 1 for login, 2 for the number check and 3 for the SMS. A successful login stores
 * the promoter profile in preferences and replaces this screen with MainActivity. The back key
 * asks before killing the process.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.DataUtil;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.util.PhoneInfo;
import com.priverel.scancode.util.StringUtil;
import com.priverel.scancode.util.update.UpdateManager;
import com.priverel.scancode.widget.CustomDialog;
import com.priverel.scancode.widget.CustomProgress;
import com.priverel.scancode.widget.CustomStatusBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements AMapLocationListener {
    // 验证码
    private RelativeLayout mValidCodeLayout;
    // 手机号
    private EditText mMobileText;
    // 验证码
    private EditText mValidCodeText;
    // 短信验证码
    private TextView mValidCodeBtn;
    // 手机号
    private String mobile;
    // 设备IMEI码
    private String imei;
    // 验证码倒计时
    private MyCountDownTimer myCountDownTimer;
    // 进度条
    private CustomProgress mProgress;
    // 队列
    private RequestQueue mRequestQueue;

    // 验证码标识
    private String smsId;
    // 是否有效手机号
    private Integer isValid;
    // 位置
    private String location = "";
    // 推广员ID
    private Long guideId;

    // 高德定位
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        // 悬浮状态栏
        CustomStatusBar.init(this, R.color.base_color);
        // 加载中进度条
        mProgress = new CustomProgress(this);
        // 请求
        mRequestQueue = MyApplication.getRequestQueue();
        //120秒
        myCountDownTimer = new MyCountDownTimer(120000L, 1000L);
        // 定位
        initLocation();

        // Both buttons refuse to do anything while the IMEI is empty, so a device that returns no
        // IMEI cannot log in.
        PhoneInfo phoneInfo = new PhoneInfo(this);
        imei = phoneInfo.getIMEI();

        // mobile and isValid are read from values written by an earlier successful login,
        // defaulting to "" and 0 on a first run.
        SharedPreferences msp = getSharedPreferences("JZPreference", Activity.MODE_PRIVATE);
        mobile = msp.getString("mobile", "");
        isValid = msp.getInt("isValid", 0);

        mMobileText = (EditText) findViewById(R.id.et_mobile);
        // Once a mobile number is stored, the field is locked, so later logins always use that
        // number.
        if (!StringUtil.isEmpty(mobile)) {
            mMobileText.setText(mobile);
            mMobileText.setEnabled(false);
            mMobileText.setFocusable(false);
        }
        mValidCodeLayout = (RelativeLayout) findViewById(R.id.valid_code_layout);
        mValidCodeText = (EditText) findViewById(R.id.et_valid_code);
        mValidCodeBtn = (TextView) findViewById(R.id.btn_valid_code);
        // The send-code button checks for an IMEI, a non-empty number and StringUtil.isMobile
        // before sending. It does not check the network, unlike the login button.
        mValidCodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StringUtil.isEmpty(imei)) {
                    Toast.makeText(LoginActivity.this, "未获取到设备IMEI编码，不能进行登陆操作，请检查手机是否禁用获取IMEI权限", Toast.LENGTH_SHORT).show();
                } else {
                    String mobile = mMobileText.getText().toString().trim();
                    if ("".equals(mobile)) {
                        Toast.makeText(LoginActivity.this, R.string.error_mobile_null, Toast.LENGTH_SHORT).show();
                    } else if (!StringUtil.isMobile(mobile)) {
                        Toast.makeText(LoginActivity.this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        sendSms();
                    }
                }
            }
        });

        // 显示当前版本
        TextView versionTV = (TextView) findViewById(R.id.tv_version);
        versionTV.setText("当前版本：v" + MyApplication.getVersionName());

        TextView copyrightView = (TextView) findViewById(R.id.view_copyright);
        copyrightView.setText(MyApplication.getCopyright());

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        // The login button checks, in order, the IMEI, the network, an empty number and the
        // number's validity, and only then picks a login path.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StringUtil.isEmpty(imei)) {
                    Toast.makeText(LoginActivity.this, "未获取到设备IMEI编码，不能进行登陆操作，请检查手机是否禁用获取IMEI权限", Toast.LENGTH_SHORT).show();
                } else {
                    if (!NetworkUtil.checkNetWorkStatus()) {
                        Toast.makeText(LoginActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
                    } else {
                        String mobile = mMobileText.getText().toString().trim();
                        if ("".equals(mobile)) {
                            Toast.makeText(LoginActivity.this, R.string.error_mobile_null, Toast.LENGTH_SHORT).show();
                        } else if (!StringUtil.isMobile(mobile)) {
                            Toast.makeText(LoginActivity.this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
                        } else {
                            // A number already confirmed by an earlier login skips both the SMS
                            // code and the server check.
                            if (1 == isValid) {
                                login();
                            } else {
                                // 短信验证码显示
                                if (mValidCodeLayout.getVisibility() == View.VISIBLE) {
                                    // Once the code field is showing, a code must be entered
                                    // before login is called. The code itself is checked only by
                                    // the server.
                                    String code = mValidCodeText.getText().toString().trim();
                                    if ("".equals(code)) {
                                        Toast.makeText(LoginActivity.this, R.string.error_valid_code_null, Toast.LENGTH_SHORT).show();
                                    } else {
                                        login();
                                    }
                                } else {
                                    // The first attempt for an unconfirmed number asks the server
                                    // about it as request 2. The response either logs in or
                                    // reveals the code field.
                                    mProgress.start("正在检测手机号码...");
                                    String url = "http://203.0.113.10:8082/api/guide/isMobileValid";
                                    Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
                                    request.add("mobile", mMobileText.getText().toString().trim());
                                    mRequestQueue.add(2, request, responseListener);
                                }
                            }
                        }
                    }
                }
            }
        });

        // 检测更新
        UpdateManager updateManager = new UpdateManager(this);
        // The false argument is passed to UpdateManager's own check on every launch of this
        // screen.
        updateManager.checkUpdate(false);
    }

    /**
     * The location client is set to a single high-accuracy fix and is started only when a network
     * is available. Otherwise location stays "" and is sent empty at login.
     */
    private void initLocation() {
        // 定位
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //仅获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        if (NetworkUtil.checkNetWorkStatus()) {
            // 启动定位
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 replaces the address. A failed fix leaves the previous
        // value, which starts as "".
        if (aMapLocation.getErrorCode() == 0) {
            location = aMapLocation.getAddress();
        }
    }

    /**
     * The login body always carries validCode and smsId, even on the direct path, where the code
     * field may be empty and smsId may never have been set. It also sends device model, OS
     * release, app version and the last known address.
     */
    private void login() {
        try {
            mProgress.start("正在登陆中...");
            String url = "http://203.0.113.10:8082/api/guide/login";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mMobileText.getText().toString().trim());
            jsonObject.put("validCode", mValidCodeText.getText().toString().trim());
            jsonObject.put("smsId", smsId);
            jsonObject.put("imei", imei);
            jsonObject.put("phoneType", android.os.Build.MODEL);
            jsonObject.put("phoneVersion", "android" + android.os.Build.VERSION.RELEASE);
            jsonObject.put("appVersionCode", MyApplication.getVersionCode());
            jsonObject.put("appVersionName", MyApplication.getVersionName());
            jsonObject.put("location", location);

            request.setDefineRequestBodyForJson(jsonObject);
            // Request id 1 sends the listener into the profile-saving and navigation branch.
            mRequestQueue.add(1, request, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The countdown starts before the request is queued, so the send-code button stays locked for
     * 120 seconds whether or not the SMS request succeeds. The request is a GET with the number as
     * a parameter, id 3.
     */
    private void sendSms() {
        myCountDownTimer.start();
        String url = "http://203.0.113.10:8082/api/guide/sendValidCode";
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.GET);
        request.add("mobile", mMobileText.getText().toString().trim());
        mRequestQueue.add(3, request, responseListener);
    }

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // The progress dialog is stopped for every response, including request 3, which never
            // starts it. The login call made from the request 2 branch starts it again.
            mProgress.stop();
            if (1 == what) {
                if (200 == response.responseCode()) {
                    try {
                        boolean success = response.get().getBoolean("success");
                        if (!success) {
                            Toast.makeText(LoginActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // isValid is set to 1 and written below, so the next launch takes the
                            // direct login path.
                            isValid = 1;
                            JSONObject jsonObject = response.get().getJSONObject("data");
                            SharedPreferences msp = getSharedPreferences("JZPreference", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor mEdit = msp.edit();
                            //将推广员相关信息放入SharedPre
                            guideId = jsonObject.getLong("guide_id");
                            mEdit.putLong("guideId", guideId);
                            mEdit.putString("guideName", jsonObject.getString("name"));
                            mEdit.putLong("customerId", jsonObject.getLong("customer_id"));
                            mEdit.putString("customerName", jsonObject.getString("customer_name"));
                            mEdit.putInt("customerType", jsonObject.getInt("customer_type"));
                            // Optional keys (image_path, idcard, bank_number) default to "". A
                            // missing required key throws JSONException before commit, so nothing
                            // is saved and the screen stays open.
                            String customerImage = jsonObject.has("image_path") ? jsonObject.getString("image_path") : "";
                            mEdit.putString("customerImage", customerImage);
                            mEdit.putString("guideType", jsonObject.getString("guide_type"));
                            mEdit.putString("idcard", jsonObject.has("idcard") ? jsonObject.getString("idcard") : "");
                            mEdit.putString("mobile", jsonObject.getString("mobile"));
                            mEdit.putString("bankNumber", jsonObject.has("bank_number") ? jsonObject.getString("bank_number") : "");
                            mEdit.putLong("belongerId", jsonObject.getLong("belonger_id"));
                            mEdit.putInt("status", jsonObject.getInt("status"));
                            mEdit.putString("imei", imei);
                            mEdit.putInt("isValid", isValid);
                            // commit writes synchronously, so the profile is stored before
                            // MainActivity is started.
                            mEdit.commit();

                            // finish is called before the new screen starts, so back from
                            // MainActivity does not return here.
                            LoginActivity.this.finish();
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (2 == what) {
                // 验证接口
                if (200 == response.responseCode()) {
                    try {
                        boolean success = response.get().getBoolean("success");
                        // A number the server accepts goes straight to login without an SMS code.
                        // isValid becomes 1 in memory here, but it is persisted only after the
                        // login succeeds.
                        if (success) {
                            isValid = 1;
                            login();
                        } else {
                            Toast.makeText(LoginActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                            // 是否记录过
                            if (1 == response.get().getInt("data")) {
                                mValidCodeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (3 == what) {
                // 短信
                if (200 == response.responseCode()) {
                    try {
                        // The server's message is shown for both success and failure. smsId is
                        // only replaced on success.
                        Toast.makeText(LoginActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                        boolean success = response.get().getBoolean("success");
                        if (success) {
                            // 验证码唯一标识
                            smsId = response.get().getString("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mProgress.stop();
            NetworkUtil.toastException(LoginActivity.this, response.getException());
        }
    };


    /**
     * Drives the send-code button: it stays disabled and grey with a seconds countdown, then is
     * enabled again when the timer ends.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left by integer division, for example 45300 ms gives
            // "45s".
            mValidCodeBtn.setClickable(false);
            mValidCodeBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.underline));
            mValidCodeBtn.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores clickability and the base colour, and offers to send the code again.
            mValidCodeBtn.setClickable(true);
            mValidCodeBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.base_color));
            mValidCodeBtn.setText("重新获取验证码");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of the back key is intercepted, so one press opens one confirmation
        // dialog and other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 弹出确认框
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setMessage("确定现在退出吗?");
            customBuilder.setTitle(R.string.dialog_title);
            customBuilder.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming ends the whole app process, not just this screen.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

            customBuilder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            customBuilder.create().show();
            // Returning true consumes the key, so the activity is not finished by the default back
            // handling.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (DataUtil.NULL != mLocationClient) {
            mLocationClient.onDestroy();
        }
        // Cancelling the timer stops onTick and onFinish from touching the button after the screen
        // is gone.
        myCountDownTimer.cancel();
        super.onDestroy();
    }
}
