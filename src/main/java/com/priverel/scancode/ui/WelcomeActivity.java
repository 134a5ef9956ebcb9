/*
 * Splash screen that decides, after about one second, whether to open the login screen or sign the
 * user in automatically. onCreate loads the stored mobile, imei and isValid values from the
 * JZPreference store. When the network is up it starts a one-shot high-accuracy AMap location
 * request, and it always posts a delayed message 1 to the handler. The handler either opens
 * LoginActivity or posts the stored credentials, device details, app version and any address found
 * so far to the login endpoint. A successful reply writes the guide profile back into the same
 * preferences and starts MainActivity. A false success flag, a non-200 code or a request failure
 * falls back to the login screen.
 */
package com.priverel.scancode.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.priverel.scancode.util.StringUtil;
import com.priverel.scancode.widget.CustomStatusBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity implements AMapLocationListener {
	private RequestQueue mRequestQueue;
	private AMapLocationClient mLocationClient;
	/**
	 * Starts empty and is replaced only by an error-free location fix. If no fix has arrived by
	 * the time login() runs, the empty string is sent.
	 */
	private String location = "";

	private String mobile, imei;
	/**
	 * getInt defaults to 0 when nothing is stored, which routes the user to the login screen.
	 */
	private Integer isValid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		CustomStatusBar.init(this, R.color.white);
		mRequestQueue = MyApplication.getRequestQueue();
		SharedPreferences preferences = getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
		mobile = preferences.getString("mobile", "");
		imei = preferences.getString("imei", "");
		isValid = preferences.getInt("isValid", 0);
		// When offline no location client is created and mLocationClient stays null, which
		// onDestroy checks before releasing it.
		if (NetworkUtil.checkNetWorkStatus()) {
			initLocation();
		}
		TextView copyrightView = (TextView) findViewById(R.id.view_copyright);
		copyrightView.setText(MyApplication.getCopyright());

		// The one-second delay is the only window the location request gets to supply an address
		// before login() reads it.
		mHandler.sendEmptyMessageDelayed(1,	1000L);
	}

	/**
	 * Creates the client, registers this activity as its listener and starts a single location
	 * request. The client is kept in a field so onDestroy can release it.
	 */
	private void initLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(this);
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		// 初始化AMapLocationClientOption对象
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否只定位一次,默认为false
		mLocationOption.setOnceLocation(Boolean.TRUE);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A non-zero error code leaves location unchanged, so the login request still goes out,
		// with the empty address.
		if (aMapLocation.getErrorCode() == 0) {
			location = aMapLocation.getAddress();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Goes to the login screen when no mobile is stored, isValid is 0, or the network
				// is down at this moment. Only otherwise is automatic login attempted.
				if (StringUtil.isEmpty(mobile) || 0 == isValid
						|| !NetworkUtil.checkNetWorkStatus()) {
					toLogin();
				} else {
					login();
				}
				break;
			default:
				break;
			}
		}

	};

	private void toLogin() {
		// Finishing before starting the next screen keeps the splash off the back stack. The slide
		// animation applies to this switch.
		WelcomeActivity.this.finish();
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LoginActivity.class);
		WelcomeActivity.this.startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private void login() {
		try {
			String url = "http://203.0.113.10:8082/api/guide/login";
			Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
			JSONObject params = new JSONObject();
			params.put("mobile", mobile);
			params.put("imei", imei);
			// The device model and OS release are sent, the release prefixed with "android", for
			// example "android9".
			params.put("phoneType", Build.MODEL);
			params.put("phoneVersion", "android" + Build.VERSION.RELEASE);
			params.put("appVersionCode", MyApplication.getVersionCode());
			params.put("appVersionName", MyApplication.getVersionName());
			params.put("location", location);
			// Parameters go as a JSON request body rather than as form or query parameters.
			request.setDefineRequestBodyForJson(params);
			// what code 1 is the only value onSucceed acts on.
			mRequestQueue.add(1, request,  responseListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
		@Override
		public void onSucceed(int what, Response<JSONObject> response) {
			if (1 == what) {
				int responseCode = response.responseCode();
				if (200 == responseCode) {
					try {
						boolean success = response.get().getBoolean("success");
						if (!success) {
							// The application context is used because this activity finishes right
							// after the toast is shown.
							Toast.makeText(getApplicationContext(),
									response.get().getString("message"),
									Toast.LENGTH_SHORT).show();
							toLogin();
						} else {
							JSONObject data = response.get().getJSONObject("data");
							// image_path, idcard and bank_number are optional and default to "".
							// Any other missing key throws before commit, so nothing is saved and
							// the screen stays on the splash.
							SharedPreferences preferences = getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong("guideId", data.getLong("guide_id"));
							editor.putString("guideName", data.getString("name"));
                            editor.putLong("customerId", data.getLong("customer_id"));
							editor.putString("customerName", data.getString("customer_name"));
							editor.putInt("customerType", data.getInt("customer_type"));
							editor.putString("customerImage",
									data.has("image_path") ? data.getString("image_path") : "");
							editor.putString("guideType",
									data.getString("guide_type"));
							editor.putString("idcard",
									data.has("idcard") ? data.getString("idcard") : "");
							editor.putString("mobile", data.getString("mobile"));
							editor.putString("bankNumber",
									data.has("bank_number") ? data.getString("bank_number") : "");
                            editor.putLong("belongerId", data.getLong("belonger_id"));
							editor.putInt("status", data.getInt("status"));
							// commit writes synchronously, so the profile is stored before
							// MainActivity starts and reads it.
							editor.commit();

							WelcomeActivity.this.finish();
							Intent intent = new Intent();
							intent.setClass(WelcomeActivity.this, MainActivity.class);
							WelcomeActivity.this.startActivity(intent);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					toLogin();
				}
			}
		}

		@Override
		public void onFailed(int what, Response<JSONObject> response) {
			// Every request failure shows the exception as a toast and then falls back to manual
			// login.
			NetworkUtil.toastException(WelcomeActivity.this, response.getException());
			toLogin();
		}
	};


	@Override
	protected void onDestroy() {
		// Removing the pending message stops the handler from opening another screen after this
		// activity is gone.
		mHandler.removeMessages(1);
		if (DataUtil.NULL != mLocationClient) {
			mLocationClient.onDestroy();
		}
		super.onDestroy();
	}

}
