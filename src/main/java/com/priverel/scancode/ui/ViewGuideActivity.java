/*
 * Shows one guide's profile read-only. onCreate reads the guide id from the launching intent and
 * initUI binds the views. When the id is present, initData sends a single GET through the shared
 * request queue. The response listener fills the text views from the returned data object. It
 * reveals the ID card and bank card image rows only when the server supplies a non-empty image
 * name, and loads those images with Glide. The progress indicator started before the request is
 * stopped in both the success and failure callbacks.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.util.StringUtil;
import com.priverel.scancode.widget.CustomProgress;
import com.priverel.scancode.widget.CustomStatusBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONObject;

/**
 * 查看个人信息
 */
public class ViewGuideActivity extends Activity {
	private CustomProgress mProgress;
	private RequestQueue mRequestQueue;
	/**
	 * Read once in onCreate. It is 0 when the intent carries no guideId extra, and it is the only
	 * query parameter sent.
	 */
	private Long guideId;

	private TextView mGuideNameView, mGuideTypeView, mGenderView, mMobileView,
			mIdcardView, mBankNameView, mBankNumberView, mCustomerNameView,
			mUniqueIdView, mStatusView;
	/**
	 * Each image sits inside a LinearLayout parent that is made visible only when a matching image
	 * name arrives; the cast in the listener relies on that parent type.
	 */
	private ImageView mIdcardImage, mBankImage;
	/**
	 * Underlines are shown together with their image rows and otherwise keep the visibility given
	 * by the layout.
	 */
	private View mIdcardUnderlineView, mBankUnderlineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guide);
		CustomStatusBar.init(this, R.color.base_color);
		mProgress = new CustomProgress(this);
		// The queue is shared app-wide, so this screen tags its request with what code 1 to
		// recognise the reply.
		mRequestQueue = MyApplication.getRequestQueue();
		guideId = getIntent().getLongExtra("guideId", 0L);
		initUI();
	}

	private void initUI() {
		TextView titleView = (TextView) findViewById(R.id.view_title);
		titleView.setText("个人信息");

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mGuideNameView = (TextView) findViewById(R.id.view_guide_name);
		mGuideTypeView = (TextView) findViewById(R.id.view_guide_type);
		mGenderView = (TextView) findViewById(R.id.view_gender);
		mMobileView = (TextView) findViewById(R.id.view_mobile);
		mIdcardView = (TextView) findViewById(R.id.view_idcard);
		mIdcardImage = (ImageView) findViewById(R.id.show_idcard_image);
		mIdcardUnderlineView = findViewById(R.id.idcard_underline);
		mBankNameView = (TextView) findViewById(R.id.view_bank_name);
		mBankNumberView = (TextView) findViewById(R.id.view_bank_number);
		mBankImage = (ImageView) findViewById(R.id.show_bank_image);
		mBankUnderlineView = findViewById(R.id.bank_underline);
		mCustomerNameView = (TextView) findViewById(R.id.view_customer_name);
		mUniqueIdView = (TextView) findViewById(R.id.view_unique_id);
		mStatusView = (TextView) findViewById(R.id.view_status);

		// initData runs only when StringUtil.isEmpty reports the id as non-empty; otherwise the
		// views keep their layout contents and no request is made.
		if (!StringUtil.isEmpty(guideId)) {
			initData();
		}
	}

	private void initData() {
		// When offline no request is sent and the progress indicator is never started, so there is
		// nothing to stop.
		if (NetworkUtil.checkNetWorkStatus()) {
			mProgress.start();
			String url = "http://203.0.113.10:8082/api/guide/queryGuideById";
			Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.GET);
			request.add("guideId", guideId.longValue());
			mRequestQueue.add(1, request, responseListener);
		} else {
			Toast.makeText(this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
		@Override
		public void onSucceed(int what, Response<JSONObject> response) {
			// Stopped first so the indicator disappears even when the code is not 200, success is
			// false or parsing throws.
			mProgress.stop();
			if (1 == what) {
				int responseCode = response.responseCode();
				try {
					// Any other HTTP code is ignored silently, with no toast and no view changes.
					if (200 == responseCode) {
						boolean success = response.get().getBoolean("success");
						if (!success) {
							Toast.makeText(ViewGuideActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							// name, type_name, gender, mobile, customer_name and status are read
							// without has() checks. A missing key throws into the catch below, and
							// every field after it stays unset.
							JSONObject data = response.get().getJSONObject("data");
							mGuideNameView.setText(data.getString("name"));
							mGuideTypeView.setText(data.getString("type_name"));
							mGenderView.setText(data.getString("gender"));
							mMobileView.setText(data.getString("mobile"));

							// Optional fields are guarded by has() and left untouched when absent.
							if (data.has("idcard")) {
								mIdcardView.setText(data.getString("idcard"));
							}
							// The image name is appended to a fixed base path to form the Glide
							// URL; the placeholder shows while loading and the error image if the
							// load fails.
							if (data.has("idcard_image")
									&& !StringUtil.isEmpty(data.getString("idcard_image"))) {
								((LinearLayout)mIdcardImage.getParent()).setVisibility(View.VISIBLE);
								mIdcardUnderlineView.setVisibility(View.VISIBLE);
								Glide.with(ViewGuideActivity.this)
										.load("http://files.example:8088/guide_images/"
												+ data.getString("idcard_image"))
										.placeholder(R.mipmap.picture_loading)
										.error(R.mipmap.no_picture)
										.into(mIdcardImage);
							}

							if (data.has("bank_name")) {
								mBankNameView.setText(data.getString("bank_name"));
							}
							if (data.has("bank_number")) {
								mBankNumberView.setText(data.getString("bank_number"));
							}
							if (data.has("bank_image")
									&& !StringUtil.isEmpty(data.getString("bank_image"))) {
								((LinearLayout)mBankImage.getParent()).setVisibility(View.VISIBLE);
								mBankUnderlineView.setVisibility(View.VISIBLE);
								Glide.with(ViewGuideActivity.this)
										.load("http://files.example:8088/guide_images/"
												+ data.getString("bank_image"))
										.placeholder(R.mipmap.picture_loading)
										.error(R.mipmap.no_picture)
										.into(mBankImage);
							}
							mCustomerNameView.setText(data.getString("customer_name"));
							if (data.has("unique_id")) {
								mUniqueIdView.setText(data.getString("unique_id"));
							}
							// Status 2 gives the approved label, 3 the rejected label, and any
							// other value, for example 1, the pending label.
							mStatusView.setText((2 == data.getInt("status")) ? "已通过"
									: ((3 == data.getInt("status")) ? "未通过" : "待审核"));
						}
					}
				} catch (Exception e) {
					// Any exception, including a JSONException or a failed parent cast, is only
					// logged, so the screen can be left partly filled.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed(int what, Response<JSONObject> response) {
			// The failure path also stops the indicator; NetworkUtil turns the request's exception
			// into a toast.
			mProgress.stop();
			NetworkUtil.toastException(ViewGuideActivity.this,
					response.getException());
		}
	};

}
