/*
 * Lets the user enter up to five numeric product codes and upload them for one customer, but only
 * after the device has a location fix within 500 of the customer's stored coordinates. onCreate
 * reads the ids from preferences, builds the location client, then wires the views; if a customer
 * id is present, a query request (what 1) fetches the customer's details, task flag and
 * coordinates. Only when that query answers is a one-shot location started, so the distance can be
 * computed against the loaded coordinates. The submit button checks the input and posts the joined
 * codes as request 2, which closes the screen on success.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.priverel.scancode.widget.CustomProgress;
import com.priverel.scancode.widget.CustomStatusBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填报产品码并上传
 */
public class AddBarcodeActivity extends Activity implements AMapLocationListener {
	
	/**
	 * Started before each request and stopped in both response callbacks.
	 */
	private CustomProgress mProgress;
	
	/**
	 * Shared queue; every request here is tagged with this activity so onDestroy can cancel them.
	 */
	private RequestQueue mRequestQueue;
	
	//定位相关
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;

	private EditText mBarcodeText;
	private EditText mBarcodeText2;
	private EditText mBarcodeText3;
	private EditText mBarcodeText4;
	private EditText mBarcodeText5;
	private TextView mLocationView;
	private TextView mCustomerNameView;
	private TextView mCustomerAddressView;
	private TextView mDistanceView;
	private TextView mCustomerTypeView;
	private TextView mTaskValueView;
	private TextView mPushMoneyView;
	
	
	/**
	 * Both ids default to 0 when the preference keys are absent; a customerId of 0 skips the
	 * initial query.
	 */
	private Long guideId;
	private Long customerId;
	private Integer customerType;
	
	/**
	 * Null until a successful fix, and reset to null whenever the user asks to relocate, so
	 * submission is refused until a new fix arrives.
	 */
	private Double latitude;
	private Double longitude;
	
	/**
	 * Filled from the query response; until then no distance can be computed.
	 */
	private Double customerLatitude;
	private Double customerLongitude;
	
	/**
	 * Set from the query response; any value above 0 blocks submission.
	 */
	private Integer unallowed = 0;

    /**
     * initLocation runs before initUI because initUI may start the query whose response starts the
     * location client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_barcode);
        CustomStatusBar.init(this,R.color.base_color);
        
        mProgress = new CustomProgress(this);
        mRequestQueue = MyApplication.getRequestQueue();
        
        SharedPreferences preferences = this.getSharedPreferences("JZPreference", Activity.MODE_PRIVATE);
        guideId = preferences.getLong("guideId", 0);
        customerId = preferences.getLong("customerId", 0);

		initLocation();
        initUI();
    }
    
    private void initUI(){
    	TextView titleView = (TextView) findViewById(R.id.view_title);
		titleView.setText("填报上传");
		Button backBtn = (Button) this.findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mLocationView = (TextView) findViewById(R.id.view_location);
		mLocationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the address re-runs a single fix; clearing the old coordinates first
				// stops a stale fix from being uploaded while the new one is pending.
				if(!NetworkUtil.checkNetWorkStatus()){
			    	Toast.makeText(AddBarcodeActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
			    }else{
			    	mLocationView.setText(R.string.current_distance);
			    	latitude = null;
		    		longitude = null;
		    		mLocationClient.startLocation();
			    }
			}
		});
		mCustomerNameView = (TextView) findViewById(R.id.view_customer_name);
		mCustomerAddressView = (TextView) findViewById(R.id.view_customer_address);
		mDistanceView = (TextView) findViewById(R.id.view_distance);
		mCustomerTypeView = (TextView) findViewById(R.id.view_customer_type);
		mTaskValueView = (TextView) findViewById(R.id.view_task_value);
		mPushMoneyView = (TextView) findViewById(R.id.view_push_money);
		
		mBarcodeText = (EditText) findViewById(R.id.et_barcode);
		mBarcodeText2 = (EditText) findViewById(R.id.et_barcode2);
		mBarcodeText3 = (EditText) findViewById(R.id.et_barcode3);
		mBarcodeText4 = (EditText) findViewById(R.id.et_barcode4);
		mBarcodeText5 = (EditText) findViewById(R.id.et_barcode5);
		Button submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtil.isEmpty(guideId)){
					if(!NetworkUtil.checkNetWorkStatus()){
				    	Toast.makeText(AddBarcodeActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
				    }else{
				    	// Checks run in order: task flag, then location, then distance, then the
				    	// codes themselves, and each failure shows a toast and stops.
				    	if(unallowed > 0){
				    		Toast.makeText(AddBarcodeActivity.this, "还未设置终端任务或提成金额，暂不能扫码", Toast.LENGTH_SHORT).show();
				    	}else if(StringUtil.isEmpty(latitude) || StringUtil.isEmpty(longitude)){
				    		Toast.makeText(AddBarcodeActivity.this, "扫码需要定位，请把您的网络和GPS打开", Toast.LENGTH_SHORT).show();
				    	}else{
				    		String distance = mDistanceView.getText().toString();
				    		// The distance text is whatever onLocationChanged last wrote; if it is
				    		// empty (no customer coordinates or no fix yet) or reads above 500,
				    		// submission is refused.
				    		if(StringUtil.isEmpty(distance) || 500 < Double.valueOf(distance)){
				    			Toast.makeText(AddBarcodeActivity.this, "您的位置与客户位置超出500米范围，暂不能扫码", Toast.LENGTH_SHORT).show();
				    		}else{
				    			// The buffer collects the comma-joined upload string, and the map
				    			// records each accepted code under its field number so later
				    			// fields can report which earlier field they duplicate.
				    			StringBuffer barcodeBuffer = new StringBuffer();
				    			HashMap<String,String> barcodeMap = new HashMap<String,String>();
				    			
				    			String barcode = mBarcodeText.getText().toString().trim();
				    			// Empty fields are skipped; the first field needs no duplicate
				    			// check because the map is still empty.
				    			if(!"".equals(barcode)){
				    				if(!StringUtil.isNumeric(barcode)){
				    					Toast.makeText(AddBarcodeActivity.this, "第1个码不是有效的码", Toast.LENGTH_SHORT).show();
				    					return;
				    				}else{
				    					barcodeBuffer.append(barcode);
				    					barcodeMap.put("1", barcode);
				    				}
				    			}
				    			String barcode2 = mBarcodeText2.getText().toString().trim();
				    			if(!"".equals(barcode2)){
				    				if(!StringUtil.isNumeric(barcode2)){
				    					Toast.makeText(AddBarcodeActivity.this, "第2个码不是有效的码", Toast.LENGTH_SHORT).show();
				    					return;
				    				}else{
				    					// For example, if field 1 holds 123 and field 2 holds 123,
				    					// isExist returns "1" and the toast names field 1.
				    					String barcodeKey = isExist(barcode2, barcodeMap);
				    					if(!"".equals(barcodeKey)){
				    						Toast.makeText(AddBarcodeActivity.this, "第2个码与第"+barcodeKey+"个码相同", Toast.LENGTH_SHORT).show();
			    							return;
				    					}else{
				    						barcodeBuffer.append(",").append(barcode2);
				    						barcodeMap.put("2", barcode2);
				    					}
				    				}
				    			}
				    			String barcode3 = mBarcodeText3.getText().toString().trim();
				    			if(!"".equals(barcode3)){
				    				if(!StringUtil.isNumeric(barcode3)){
				    					Toast.makeText(AddBarcodeActivity.this, "第3个码不是有效的码", Toast.LENGTH_SHORT).show();
				    					return;
				    				}else{
				    					String barcodeKey = isExist(barcode3, barcodeMap);
				    					if(!"".equals(barcodeKey)){
				    						Toast.makeText(AddBarcodeActivity.this, "第3个码与第"+barcodeKey+"个码相同", Toast.LENGTH_SHORT).show();
			    							return;
				    					}else{
				    						barcodeBuffer.append(",").append(barcode3);
				    						barcodeMap.put("3", barcode3);
				    					}
				    				}
				    			}
				    			String barcode4 = mBarcodeText4.getText().toString().trim();
				    			if(!"".equals(barcode4)){
				    				if(!StringUtil.isNumeric(barcode4)){
				    					Toast.makeText(AddBarcodeActivity.this, "第4个码不是有效的码", Toast.LENGTH_SHORT).show();
				    					return;
				    				}else{
				    					String barcodeKey = isExist(barcode4, barcodeMap);
				    					if(!"".equals(barcodeKey)){
				    						Toast.makeText(AddBarcodeActivity.this, "第4个码与第"+barcodeKey+"个码相同", Toast.LENGTH_SHORT).show();
			    							return;
				    					}else{
				    						barcodeBuffer.append(",").append(barcode4);
				    						barcodeMap.put("4", barcode4);
				    					}
				    				}
				    			}
				    			String barcode5 = mBarcodeText5.getText().toString().trim();
				    			if(!"".equals(barcode5)){
				    				if(!StringUtil.isNumeric(barcode5)){
				    					Toast.makeText(AddBarcodeActivity.this, "第5个码不是有效的码", Toast.LENGTH_SHORT).show();
				    					return;
				    				}else{
				    					String barcodeKey = isExist(barcode5, barcodeMap);
				    					if(!"".equals(barcodeKey)){
				    						Toast.makeText(AddBarcodeActivity.this, "第5个码与第"+barcodeKey+"个码相同", Toast.LENGTH_SHORT).show();
			    							return;
				    					}else{
				    						barcodeBuffer.append(",").append(barcode5);
				    						barcodeMap.put("5", barcode5);
				    					}
				    				}
				    			}

				    			// All five fields may be empty; in that case nothing is sent. With
				    			// fields 123, blank, 456 the upload string is 123,456.
				    			if(barcodeBuffer.length() == 0){
				    				Toast.makeText(AddBarcodeActivity.this, "请先输入产品码再点提交上传", Toast.LENGTH_SHORT).show();
				    			}else{
				    				insertBarcode(barcodeBuffer.toString());
				    			}
				    		}
				    	}
				    }
				}
			}
    	});
		if(0 < customerId){
			initData();
		}
	}
    
    /**
     * 初始化定位
     */
    private void initLocation(){
		//初始化定位
		mLocationClient = new AMapLocationClient(this);
		//设置定位监听
		mLocationClient.setLocationListener(this);
		//设置定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否只定位一次,默认为false
		mLocationOption.setOnceLocation(true);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
    }
    
    /**
     * 监听定位回调
     */
    @Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// With setOnceLocation(true), each startLocation call produces one callback here. On an
		// error code the coordinates keep whatever value they had, which is null after a relocate
		// tap.
		if (aMapLocation.getErrorCode() == 0) {
			mLocationView.setText(aMapLocation.getAddress());
			latitude = aMapLocation.getLatitude();
        	longitude = aMapLocation.getLongitude();
        	// The distance is only recomputed once the customer's coordinates have been loaded.
        	if(!StringUtil.isEmpty(customerLongitude) && !StringUtil.isEmpty(customerLatitude)){
				String distance = StringUtil.calculateJWD(customerLongitude, customerLatitude, longitude, latitude);
				mDistanceView.setText(distance);
        	}
		} else {
			//显示错误信息ErrCode是错误码，errInfo是错误信息
        	Toast.makeText(this, "错误码:" + aMapLocation.getErrorCode() + "，错误信息:" + aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Linear scan over the map's entries, returning the field number whose code equals key, or ""
     * when none matches. Because duplicates are rejected before insertion, at most one entry can
     * match.
     */
    private String isExist(String key, Map<String,String> data){
		String result = "";
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			if (key.equals(entry.getValue())) {
				result = entry.getKey();
				break;
			}
		}
		return result;
	}
    
    /**
     * 获取终端任务等信息
     */
    private void initData(){
    	// With no network the query is not sent, so the location is never started automatically
    	// and the user must tap the address to get a fix.
    	if(!NetworkUtil.checkNetWorkStatus()){
	    	Toast.makeText(AddBarcodeActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
	    }else{
	    	//显示进度条
			mProgress.start();
	    	String url = "http://203.0.113.1:8082/api/guideWithdraw/queryTerminalTaskByTerminalId";
	    	Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
			request.add("terminalId",customerId.longValue());
			request.setCancelSign(this);
			// The what value 1 routes the response to the customer-data branch in
			// responseListener.
			mRequestQueue.add(1, request, responseListener);
	    }
    }
    
    /**
     * 录入产品码后提交
     */
    private void insertBarcode(String barcodes){
    	// Reached only after all checks in the submit handler have passed, so latitude and
    	// longitude are non-null here.
    	try {
    		mProgress.start("正在提交信息，请稍后...");
        	String url = "http://203.0.113.1:8082/api/guideWithdraw/addBarcode";
        	Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("guideId", guideId);
    		jsonObject.put("customerId", customerId);
    		jsonObject.put("customerType", customerType);
    		jsonObject.put("barcodes", barcodes);
    		// The address sent is the text currently shown in the location view, which is the last
    		// fix's address.
    		jsonObject.put("address", mLocationView.getText().toString());
    		jsonObject.put("latitude", latitude);
    		jsonObject.put("longitude", longitude);

    		request.setDefineRequestBodyForJson(jsonObject);
	        request.setCancelSign(this);
	        // The what value 2 routes the response to the upload branch in responseListener.
	        mRequestQueue.add(2, request, responseListener);
	    } catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 请求回调
     */
    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {

        // Both requests share this listener; the what value passed to add() tells them apart.
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
        	//关闭进度条
			mProgress.stop();
        	// For the query, the location is started after the response is handled whatever the
        	// HTTP code or JSON outcome, so the first fix can be compared with the coordinates
        	// just stored. A failed query goes to onFailed instead and starts no location.
        	if(1 == what){
        		if(200 == response.responseCode()){
    	    		try{
    	    			boolean flag = response.get().getBoolean("success");
    	    			if(flag){
    	    				JSONObject object = response.get().getJSONObject("data");
    	    				mCustomerNameView.setText(object.getString("name"));
		    				mCustomerAddressView.setText(object.getString("address"));
		    				mCustomerTypeView.setText(object.getString("customer_type"));
		    				mTaskValueView.setText(object.getString("month_task"));
		    				mPushMoneyView.setText(object.getString("money"));
		    				// customerType is stored here and sent back in the upload body.
		    				customerType = object.getInt("type");
		    				customerLongitude = object.getDouble("longitude");
		    				customerLatitude = object.getDouble("latitude");
		    				// This server value is what later gates the submit button.
		    				unallowed = object.getInt("unallowed");
    	    			}else{
    	    				String message = response.get().getString("message");
    		    			Toast.makeText(AddBarcodeActivity.this, message, Toast.LENGTH_SHORT).show();
    	    			}
    	    		}catch (JSONException e) {
    					e.printStackTrace();
    				}
    	    	}
        		//定位
        		mLocationClient.startLocation();
        	}else if(2 == what){
	    		if(200 == response.responseCode()){
		    		try{
		    			// The server message is shown whether the upload succeeded or not; only a
		    			// true success flag closes the screen.
		    			String message = response.get().getString("message");
		    			Toast.makeText(AddBarcodeActivity.this, message, Toast.LENGTH_SHORT).show();
		    			boolean flag = response.get().getBoolean("success");
		    			if(flag){
		    				finish();
		    			}
		    		}catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
        	}
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
        	//关闭进度条
			mProgress.stop();
            //提示错误信息
			Exception e = response.getException();
		    // Covers both requests; the error is shown but nothing is retried.
		    NetworkUtil.toastException(AddBarcodeActivity.this, e);
        }
    };
    
    /**
     * 销毁定位资源
     */
    @Override
    protected void onDestroy() {
        // The location client is released before the activity goes away.
        if(DataUtil.NULL != mLocationClient){
			mLocationClient.onDestroy();
		}
		// Cancels any request still queued under this activity's sign, so no callback writes to
		// views of a destroyed screen.
		mRequestQueue.cancelBySign(this);
        super.onDestroy();
    }
}
