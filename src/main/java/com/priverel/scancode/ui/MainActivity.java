/*
 * Shows the home screen for a logged-in guide. It reads the saved profile from the private
 * "JZPreference" preferences, fills in the customer and guide details, links each menu row to the
 * screen it opens, and requests scan counts to draw a pie chart. The count request goes through
 * the shared NoHttp queue under what-code 1. Its listener builds the inner text of two JavaScript
 * arrays in legendData and seriesData, and once the bundled chart page has loaded it calls
 * createPie with them. The back key asks for confirmation before ending the process, and resume
 * and pause are reported to analytics.
 */
package com.priverel.scancode.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.util.StringUtil;
import com.priverel.scancode.util.update.UpdateManager;
import com.priverel.scancode.widget.CustomDialog;
import com.priverel.scancode.widget.CustomProgress;
import com.priverel.scancode.widget.CustomStatusBar;
import com.priverel.scancode.widget.GlideCircleTransform;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Set to the current activity in onCreate so other code can reach the live home screen; it is
	 * never cleared here, so it keeps pointing at the last created instance.
	 */
	public static MainActivity instance = null;

	private RequestQueue mRequestQueue;

	private CustomProgress mProgress;

	/**
	 * Defaults to 0 when no guide has been saved; passed as an extra to the guide, barcode and
	 * boxcode screens and sent as the request parameter in getQty.
	 */
	private Long guideId;

	private Integer customerType;

	private WebView mWebView;

	/**
	 * Hold the text between the brackets of the chart's legend and series arrays, such as 'A','B'
	 * and {name:'A',value:3},{name:'B',value:5.0}; the response listener appends to them and the
	 * page-finished hook reads them.
	 */
	private StringBuffer legendData;
	private StringBuffer seriesData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CustomStatusBar.init(this, R.color.base_color);
		mProgress = new CustomProgress(this);
		mRequestQueue = MyApplication.getRequestQueue();
		instance = this;

		legendData = new StringBuffer();
		seriesData = new StringBuffer();

		// Must run after the buffers are created, because initUI may start getQty, whose listener
		// appends to them.
		initUI();

		// 友盟统计
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, getResources().getString(R.string.umeng_appkey),
				getResources().getString(R.string.umeng_channel));
		MobclickAgent.startWithConfigure(config);

		// app更新
		UpdateManager updateManager = new UpdateManager(this);
		// An update check runs each time the home screen is created.
		updateManager.checkUpdate(Boolean.FALSE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		// Missing keys fall back to 0 or an empty string, so the screen still renders when nothing
		// has been saved.
		SharedPreferences preferences = getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
		guideId = preferences.getLong("guideId", 0L);
		customerType = preferences.getInt("customerType", 0);

		// 客户名称
		TextView customerNameView = (TextView)findViewById(R.id.view_cusotmer_name);
		customerNameView.setText(preferences.getString("customerName", ""));

		// 客户头像
		ImageView headImageView = (ImageView)findViewById(R.id.iv_head_image);
		String customerImage = preferences.getString("customerImage", "");
		// Without a stored image name the layout's own image stays; a failed load falls back to
		// R.mipmap.head_image.
		if (!StringUtil.isEmpty(customerImage)) {
			Glide.with(this).load("http://images.vendor.example:8088/customer_images/" + customerImage).error(R.mipmap.head_image).transform(new GlideCircleTransform(this)).into(headImageView);
		}
		// 状态 2 为 VIP 客户
		if (2 == preferences.getInt("status", 0)) {
			ImageView vipView = (ImageView)findViewById(R.id.iv_vip);
			vipView.setVisibility(View.VISIBLE);
		}

		// 导购
		TextView guideNameView = (TextView)findViewById(R.id.view_gudie_name);
		// Renders as name(type); with both keys missing the text is just "()".
		guideNameView.setText(preferences.getString("guideName", "") + "(" + preferences.getString("guideType", "") + ")");

		TextView mobileView = (TextView)findViewById(R.id.view_mobile);
		mobileView.setText(preferences.getString("mobile", ""));

		LinearLayout guideInfoLayout = (LinearLayout)findViewById(R.id.guide_info_layout);
		// The guide, barcode and boxcode rows pass the guideId field as it stands at click time;
		// the account and setting rows pass nothing.
		guideInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ViewGuideActivity.class);
				intent.putExtra("guideId", guideId);
				startActivity(intent);
			}
		});

		mWebView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is required because the chart is drawn by calling createPie through a
		// javascript: URL; file access lets the asset page load.
		webSettings.setJavaScriptEnabled(Boolean.TRUE);
		webSettings.setAllowFileAccess(Boolean.TRUE);
		// Loaded at once, before any counts arrive; the listener later reloads it so the drawing
		// call runs after the data is ready.
		mWebView.loadUrl("file:///android_asset/echart/pie.html");

		LinearLayout scanBarcodeLayout = (LinearLayout) findViewById(R.id.scan_barcode_layout);
		scanBarcodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ScanBarcodeActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout barcodeListLayout = (LinearLayout) findViewById(R.id.barcode_list_layout);
		barcodeListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, BarcodeListActivity.class);
				intent.putExtra("guideId", guideId);
				startActivity(intent);
			}
		});

		LinearLayout barcodeHistoryListLayout = (LinearLayout) findViewById(R.id.barcode_history_list_layout);
		barcodeHistoryListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, BarcodeHistoryListActivity.class);
				intent.putExtra("guideId", guideId);
				startActivity(intent);
			}
		});

		LinearLayout boxcodeListLayout = (LinearLayout) findViewById(R.id.boxcode_list_layout);
		boxcodeListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, BoxcodeListActivity.class);
				intent.putExtra("guideId", guideId);
				startActivity(intent);
			}
		});

		LinearLayout accountLayout = (LinearLayout)findViewById(R.id.account_layout);
		accountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AccountActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout settingLayout = (LinearLayout)findViewById(R.id.setting_layout);
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		// 客户类型 2 不显示账户入口
		if (2 == customerType.intValue()) {
			accountLayout.setVisibility(View.GONE);
			findViewById(R.id.account_underline).setVisibility(View.GONE);
		}

		// The progress indicator starts only when a request is actually sent; both listener
		// callbacks stop it.
		if (NetworkUtil.checkNetWorkStatus()) {
			mProgress.start();
			getQty();
		} else {
			Toast.makeText(this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends guideId to the count endpoint under what-code 1, which onSucceed checks before
	 * parsing.
	 */
	private void getQty() {
		String url = "http://203.0.113.10:8082/api/guideWithdraw/countBarcodeByGuideId";
		Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
		request.add("guideId", guideId.longValue());
		mRequestQueue.add(1, request, responseListener);
	}

	private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
		@Override
		public void onSucceed(int what, Response<JSONObject> response) {
			mProgress.stop();
			// Only what-code 1 with HTTP status 200 is parsed; any other response is dropped after
			// the progress stops.
			if (1 == what) {
				if (200 == response.responseCode()) {
					try {
						// A false success flag shows the server's message instead; a missing key
						// raises JSONException, which is printed and leaves the chart unchanged.
						boolean success = response.get().getBoolean("success");
						if (success) {
							JSONObject data = response.get().getJSONObject("data");
							
							// Each of the six counts is added only when positive, so zero
							// categories get no slice. audit_barcode is read as an int and the
							// rest as doubles, so a count of 4 appears as value:4 for the first
							// and value:4.0 for the others.
							if (data.getInt("audit_barcode") > 0) {
								legendData.append("'待确认盒码'");
								seriesData.append("{name:'待确认盒码',value:" + data.getInt("audit_barcode") + "}");
							}
							
							if (0.00 < data.getDouble("valid_barcode")) {
								// A comma goes in only when an entry already precedes it; with
								// only valid_barcode 3 and invalid_boxcode 1 the series is two
								// objects with values 3.0 and 1.0, separated by one comma.
								if (legendData.length() > 0) {
									legendData.append(",");
								}
								if (seriesData.length() > 0) {
									seriesData.append(",");
								}
								legendData.append("'有效盒码'");
								seriesData.append("{name:'有效盒码',value:" + data.getDouble("valid_barcode") + "}");
							}
							
							if (0.00 < data.getDouble("invalid_barcode")) {
								if (legendData.length() > 0) {
									legendData.append(",");
								}
								if (seriesData.length() > 0) {
									seriesData.append(",");
								}
								legendData.append("'无效盒码'");
								seriesData.append("{name:'无效盒码',value:" + data.getDouble("invalid_barcode") + "}");
							}
							
							if (0.00 < data.getDouble("audit_boxcode")) {
								if (legendData.length() > 0) {
									legendData.append(",");
								}
								if (seriesData.length() > 0) {
									seriesData.append(",");
								}
								legendData.append("'待确认箱码'");
								seriesData.append("{name:'待确认箱码',value:" + data.getDouble("audit_boxcode") + "}");
							}
							
							if (0.00 < data.getDouble("valid_boxcode")) {
								if (legendData.length() > 0) {
									legendData.append(",");
								}
								if (seriesData.length() > 0) {
									seriesData.append(",");
								}
								legendData.append("'有效箱码'");
								seriesData.append("{name:'有效箱码',value:" + data.getDouble("valid_boxcode") + "}");
							}
							
							if (0.00 < data.getDouble("invalid_boxcode")) {
								if (legendData.length() > 0) {
									legendData.append(",");
								}
								if (seriesData.length() > 0) {
									seriesData.append(",");
								}
								legendData.append("'无效箱码'");
								seriesData.append("{name:'无效箱码',value:" + data.getDouble("invalid_boxcode") + "}");
							}

							// When every count is zero no chart call is made and the page shows no
							// pie.
							if (seriesData.length() > 0) {
								mWebView.setWebViewClient(new WebViewClient(){
									@Override
									public void onPageFinished(WebView view, String url){
										super.onPageFinished(view, url);
										// Wraps each buffer in square brackets to form the legend
										// and data arrays, passed after the chart title.
										mWebView.loadUrl("javascript:createPie('扫码情况',[" + legendData.toString() + "],[" + seriesData.toString() + "]);");
									}
								});
								// 页面可能已在应答前加载完成，重新加载以绘制饼图
								mWebView.reload();
							}
						} else {
							Toast.makeText(MainActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onFailed(int what, Response<JSONObject> response) {
			// Network and server failures stop the progress and let NetworkUtil turn the exception
			// into a toast.
			mProgress.stop();
			NetworkUtil.toastException(MainActivity.this, response.getException());
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Boolean retFlag = Boolean.FALSE;
		int keyCode = event.getKeyCode();
		// Only a back-key press on key-down is consumed; its key-up and every other key go to the
		// default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage("确定现在退出吗?");
				builder.setTitle("安全退出");
				builder.setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming kills the whole process instead of finishing the activity, so
						// no other screen of the app stays alive.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				retFlag = Boolean.TRUE;
			}
		}
		if (!retFlag) {
			retFlag = super.dispatchKeyEvent(event);
		}

		return retFlag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported in pairs to the analytics agent started in onCreate.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
