/*
 * Screen where a guide scans up to five product barcodes at a customer's site and uploads them
 * with the current location. On creation it reads the guide and customer ids from shared
 * preferences, sets up a one-shot location client and wires the UI. When a customer id is present
 * it fetches that customer's task data, fills the info views and only then starts locating, so the
 * customer coordinates are known when the fix arrives and the distance can be shown. The submit
 * button checks the task flag, the location, the distance and each barcode slot, then posts the
 * joined codes. Both requests share one response listener and are told apart by their request
 * code.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location listener itself, so every fix from the client started in initLocation
 * arrives in onLocationChanged on this instance.
 */
public class ScanBarcodeActivity extends Activity implements AMapLocationListener{

    /**
     * Read from preferences with a default of 0 and sent as-is in the upload body.
     */
    private Long guideId;
    /**
     * A value of 0 (the preference default) makes initUI skip the customer query, so no customer
     * data, coordinates or automatic location start follow.
     */
    private Long customerId;
    /**
     * Stays null until a successful customer query fills it from the response's "type" field;
     * insertBarcode sends whatever it holds.
     */
    private Integer customerType;
    /**
     * Starts at 0 and is replaced by the server's "unallowed" value; any value above 0 blocks
     * submission in the submit handler.
     */
    private Integer unallowed = 0;

    private TextView mLocationView;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView mCustomerNameView;
    private TextView mCustomerAddressView;
    private TextView mDistanceView;
    private TextView mCustomerTypeView;
    private TextView mTaskValueView;
    private TextView mPushMoneyView;
    private TextView mBarcodeView;
    private TextView mBarcodeView2;
    private TextView mBarcodeView3;
    private TextView mBarcodeView4;
    private TextView mBarcodeView5;

    /**
     * Device coordinates from the latest successful fix; null means no fix yet, or the location
     * view was tapped and a new fix is pending, and submission is refused.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Filled only from the customer query; until both are set, a fix updates the address but not
     * the distance view.
     */
    private Double customerLongitude;
    private Double customerLatitude;

    private CustomProgress mProgress;
    /**
     * Shared queue from the application; requests added here are tagged with this activity as
     * cancel sign so onDestroy can drop them.
     */
    private RequestQueue mRequestQueue;

    /**
     * Order matters: the preference ids must be read and the location client built before initUI,
     * because initUI may call initData, whose response starts the location client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_barcode);
        CustomStatusBar.init(this, R.color.base_color);
        mProgress = new CustomProgress(this);
        mRequestQueue = MyApplication.getRequestQueue();
        SharedPreferences preferences = getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
        guideId = preferences.getLong("guideId", 0L);
        customerId = preferences.getLong("customerId", 0L);
        initLocation();
        initUI();
    }

    /**
     * Sets up the title bar, the location refresh, the five scan slots and the submit checks, and
     * starts the customer query last so that every view the response writes to already exists.
     */
    private void initUI() {
        TextView titleView = (TextView) findViewById(R.id.view_title);
        titleView.setText("扫码上传");
        Button backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button okBtn = (Button) findViewById(R.id.btn_ok);
        okBtn.setText("填报上传");
        okBtn.setVisibility(View.VISIBLE);
        // Opens the manual entry screen; nothing is passed to it and no result is awaited.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBarcodeActivity.this, AddBarcodeActivity.class);
                startActivity(intent);
            }

        });

        mLocationView = (TextView) findViewById(R.id.view_location);
        mLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh needs the network, so it is refused up front rather than starting a
                // location request.
                if (!NetworkUtil.checkNetWorkStatus()) {
                    Toast.makeText(ScanBarcodeActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing the coordinates before starting keeps submit blocked until the new
                // one-shot fix sets them again.
                mLocationView.setText(R.string.current_distance);
                latitude = null;
                longitude = null;
                mLocationClient.startLocation();
            }
        });
        mCustomerNameView = (TextView) findViewById(R.id.view_customer_name);
        mCustomerAddressView = (TextView) findViewById(R.id.view_customer_address);
        mDistanceView = (TextView) findViewById(R.id.view_distance);
        mCustomerTypeView = (TextView) findViewById(R.id.view_customer_type);
        mTaskValueView = (TextView) findViewById(R.id.view_task_value);
        mPushMoneyView = (TextView) findViewById(R.id.view_push_money);

        mBarcodeView = (TextView) findViewById(R.id.scan_barcode);
        // Each slot opens the scanner with its own request code, 1 to 5, which onActivityResult
        // uses to pick the slot that receives the result.
        mBarcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBarcodeActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        mBarcodeView2 = (TextView) findViewById(R.id.scan_barcode2);
        mBarcodeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBarcodeActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        mBarcodeView3 = (TextView) findViewById(R.id.scan_barcode3);
        mBarcodeView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBarcodeActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        mBarcodeView4 = (TextView) findViewById(R.id.scan_barcode4);
        mBarcodeView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBarcodeActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, 4);
            }
        });
        mBarcodeView5 = (TextView) findViewById(R.id.scan_barcode5);
        mBarcodeView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ScanBarcodeActivity.this, QRCodeActivity.class);
                startActivityForResult(intent, 5);
            }
        });

        // Validation runs in a fixed order and stops at the first failure: guide id, network, task
        // flag, location, distance, then each barcode slot from 1 to 5, and finally the check for
        // at least one code.
        Button submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(guideId)) {
                    return;
                }
                if (!NetworkUtil.checkNetWorkStatus()) {
                    Toast.makeText(ScanBarcodeActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server sets a positive value when the customer has no terminal task or
                // commission configured.
                if (0 < unallowed) {
                    Toast.makeText(ScanBarcodeActivity.this, "还未设置终端任务或提成金额，暂不能扫码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both coordinates come from onLocationChanged; a failed or pending fix leaves
                // them null and stops here.
                if (StringUtil.isEmpty(latitude) || StringUtil.isEmpty(longitude)) {
                    Toast.makeText(ScanBarcodeActivity.this, "扫码需要定位，请把您的网络和GPS打开", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The distance is read back from the view text written by onLocationChanged, so it
                // is only present after a fix that arrived once the customer coordinates were
                // known.
                String distance = mDistanceView.getText().toString();
                // The text is parsed as a double and must not exceed 500: 499.9 and 500.0 pass,
                // 500.1 is rejected, and empty text is rejected as out of range.
                if (StringUtil.isEmpty(distance) || (500.0 < Double.valueOf(distance))) {
                    Toast.makeText(ScanBarcodeActivity.this, "您的位置与客户位置超出500米范围，暂不能扫码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // barcodes collects the comma-joined string for upload, while barcodeMap maps slot
                // number to code so later slots can be checked for duplicates; for example, slots
                // 1 = "111" and 3 = "222" give "111,222".
                final StringBuffer barcodes = new StringBuffer();
                Map<String, String> barcodeMap = new HashMap<>();
                String barcode = mBarcodeView.getText().toString();
                // A slot that is empty or still shows the scan hint is skipped, so unused or
                // cancelled slots do not count as codes.
                if (!("".equals(barcode) || getResources().getString(R.string.hint_scan_barcode).equals(barcode))) {
                    if (!StringUtil.isNumeric(barcode)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第1个码不是有效的码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    barcodes.append(barcode);
                    barcodeMap.put("1", barcode);
                }
                String barcode2 = mBarcodeView2.getText().toString();
                if (!("".equals(barcode2) || getResources().getString(R.string.hint_scan_barcode).equals(barcode2))) {
                    if (!StringUtil.isNumeric(barcode2)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第2个码不是有效的码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each slot from 2 on is compared only with earlier accepted slots; if slot 4
                    // repeats slot 2, isExist returns "2" and the toast names both positions.
                    String position = isExist(barcode2, barcodeMap);
                    if (!"".equals(position)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第2个码与第" + position + "个码相同", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    barcodes.append(",").append(barcode2);
                    barcodeMap.put("2", barcode2);
                }
                String barcode3 = mBarcodeView3.getText().toString();
                if (!("".equals(barcode3) || getResources().getString(R.string.hint_scan_barcode).equals(barcode3))) {
                    if (!StringUtil.isNumeric(barcode3)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第3个码不是有效的码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String position = isExist(barcode3, barcodeMap);
                    if (!"".equals(position)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第3个码与第" + position + "个码相同", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    barcodes.append(",").append(barcode3);
                    barcodeMap.put("3", barcode3);
                }
                String barcode4 = mBarcodeView4.getText().toString();
                if (!("".equals(barcode4) || getResources().getString(R.string.hint_scan_barcode).equals(barcode4))) {
                    if (!StringUtil.isNumeric(barcode4)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第4个码不是有效的码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String position = isExist(barcode4, barcodeMap);
                    if (!"".equals(position)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第4个码与第" + position + "个码相同", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    barcodes.append(",").append(barcode4);
                    barcodeMap.put("4", barcode4);
                }
                String barcode5 = mBarcodeView5.getText().toString();
                if (!("".equals(barcode5) || getResources().getString(R.string.hint_scan_barcode).equals(barcode5))) {
                    if (!StringUtil.isNumeric(barcode5)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第5个码不是有效的码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String position = isExist(barcode5, barcodeMap);
                    if (!"".equals(position)) {
                        Toast.makeText(ScanBarcodeActivity.this, "第5个码与第" + position + "个码相同", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    barcodes.append(",").append(barcode5);
                    barcodeMap.put("5", barcode5);
                }
                // Reached only when every slot was skipped, since any invalid or duplicate code
                // has already returned.
                if (0 == barcodes.length()) {
                    Toast.makeText(ScanBarcodeActivity.this, "请先扫描产品码再点提交上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                insertBarcode(barcodes.toString());
            }
        });

        // With no customer id the customer query is never sent, so the automatic location start in
        // its response never runs either.
        if (0 < customerId) {
            initData();
        }
    }

    /**
     * The client is configured for a single high-accuracy fix, so each startLocation call yields
     * one callback and then stops; a new fix needs another startLocation.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(Boolean.TRUE);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * On error code 0 the address view and device coordinates are updated; any other code shows
     * the code and message and leaves the coordinates as they were, which are null after a tap on
     * the location view.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation.getErrorCode() == 0) {
            mLocationView.setText(aMapLocation.getAddress());
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            // Without customer coordinates there is nothing to measure against, so the distance
            // view keeps its old text.
            if (StringUtil.isEmpty(customerLongitude) || StringUtil.isEmpty(customerLatitude)) {
                return;
            }
            // The distance is computed from the customer's longitude and latitude and the
            // device's, and stored as text that the submit check parses back.
            mDistanceView.setText(StringUtil.calculateJWD(customerLongitude, customerLatitude, longitude, latitude));
        } else {
            Toast.makeText(ScanBarcodeActivity.this, "错误码:" + aMapLocation.getErrorCode() + "，错误信息:"
                    + aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan over the slot-to-code map; returns the slot key of the first matching code, or
     * "" when none match. For example, with {"1":"123","2":"456"}, "456" yields "2" and "789"
     * yields "".
     */
    private String isExist(String barcode, Map<String, String> barcodeMap) {
        for (Map.Entry<String, String> entry : barcodeMap.entrySet()) {
            String position = entry.getKey();
            String temp = entry.getValue();
            if (barcode.equals(temp)) {
                return position;
            }
        }
        return "";
    }

    /**
     * Queries the customer's terminal task by id with request code 1; the progress dialog is
     * started here and stopped by the shared listener on success or failure.
     */
    private void initData() {
        if (NetworkUtil.checkNetWorkStatus()) {
            mProgress.start();
            String url = "http://203.0.113.1:8082/api/guideWithdraw/queryTerminalTaskByTerminalId";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
            request.add("terminalId", customerId.longValue());
            // Tagging with this activity lets onDestroy cancel the request if the screen closes
            // before the response.
            request.setCancelSign(this);
            mRequestQueue.add(1, request, responseListener);
        } else {
            Toast.makeText(this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the upload as a JSON body with request code 2; the shared listener shows the server
     * message and closes the screen on success. A JSONException while building the body is only
     * printed, and the progress dialog already started is not stopped in that case.
     */
    private void insertBarcode(String barcodes) {
        try {
            mProgress.start("正在提交信息，请稍后...");
            String url = "http://203.0.113.1:8082/api/guideWithdraw/addBarcode";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            JSONObject params = new JSONObject();
            params.put("guideId", guideId);
            params.put("customerId", customerId);
            params.put("customerType", customerType);
            params.put("barcodes", barcodes);
            // The address sent is whatever the location view shows, which is the last fix's
            // address or the text set when a refresh started.
            params.put("address", mLocationView.getText().toString());
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            request.setDefineRequestBodyForJson(params);
            request.setCancelSign(this);
            mRequestQueue.add(2, request, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes 1 to 5 select the matching barcode view. Result 1001 carries the code in the
     * "barcode" extra and fills the slot, or shows a toast if it is empty. Any other result puts
     * the hint text back, which the submit handler treats as an empty slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            TextView viewName = mBarcodeView;
            if (resultCode == 1001) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("barcode");
                if (StringUtil.isEmpty(result)) {
                    Toast.makeText(ScanBarcodeActivity.this, "无法识别", Toast.LENGTH_SHORT).show();
                } else {
                    viewName.setText(result);
                }
            } else {
                viewName.setText(R.string.hint_scan_barcode);
            }
        } else if (requestCode == 2) {
            TextView viewName = mBarcodeView2;
            if (resultCode == 1001) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("barcode");
                if (StringUtil.isEmpty(result)) {
                    Toast.makeText(ScanBarcodeActivity.this, "无法识别", Toast.LENGTH_SHORT).show();
                } else {
                    viewName.setText(result);
                }
            } else {
                viewName.setText(R.string.hint_scan_barcode);
            }
        } else if (requestCode == 3) {
            TextView viewName = mBarcodeView3;
            if (resultCode == 1001) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("barcode");
                if (StringUtil.isEmpty(result)) {
                    Toast.makeText(ScanBarcodeActivity.this, "无法识别", Toast.LENGTH_SHORT).show();
                } else {
                    viewName.setText(result);
                }
            } else {
                viewName.setText(R.string.hint_scan_barcode);
            }
        } else if (requestCode == 4) {
            TextView viewName = mBarcodeView4;
            if (resultCode == 1001) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("barcode");
                if (StringUtil.isEmpty(result)) {
                    Toast.makeText(ScanBarcodeActivity.this, "无法识别", Toast.LENGTH_SHORT).show();
                } else {
                    viewName.setText(result);
                }
            } else {
                viewName.setText(R.string.hint_scan_barcode);
            }
        } else if (requestCode == 5) {
            TextView viewName = mBarcodeView5;
            if (resultCode == 1001) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("barcode");
                if (StringUtil.isEmpty(result)) {
                    Toast.makeText(ScanBarcodeActivity.this, "无法识别", Toast.LENGTH_SHORT).show();
                } else {
                    viewName.setText(result);
                }
            } else {
                viewName.setText(R.string.hint_scan_barcode);
            }
        }
    }

    /**
     * One listener for both requests: what 1 is the customer query and what 2 is the barcode
     * upload. Every callback stops the progress dialog first.
     */
    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            mProgress.stop();
            // For the customer query the location client is started after the response is handled,
            // whatever the HTTP code or success flag, so a fix is requested even when the customer
            // data could not be loaded.
            if (1 == what) {
                if (200 == response.responseCode()) {
                    try {
                        boolean success = response.get().getBoolean("success");
                        if (success) {
                            JSONObject data = response.get().getJSONObject("data");
                            mCustomerNameView.setText(data.getString("name"));
                            mCustomerAddressView.setText(data.getString("address"));
                            mCustomerTypeView.setText(data.getString("customer_type"));
                            mTaskValueView.setText(data.getString("month_task"));
                            mPushMoneyView.setText(data.getString("money"));
                            // Coordinates and the task flag are stored here before the location
                            // start below, so the first fix can compute the distance.
                            customerType = data.getInt("type");
                            customerLongitude = data.getDouble("longitude");
                            customerLatitude = data.getDouble("latitude");
                            unallowed = data.getInt("unallowed");
                        } else {
                            Toast.makeText(ScanBarcodeActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //开始定位
                mLocationClient.startLocation();
            } else if (2 == what) {
                // For the upload the server message is shown first; the screen closes only when
                // the success flag is true, so a failed upload leaves the scanned codes in place.
                if (200 == response.responseCode()) {
                    try {
                        Toast.makeText(ScanBarcodeActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                        boolean success = response.get().getBoolean("success");
                        if(success){
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A transport failure for either request only shows the exception; for the customer query
        // this means the location client is not started automatically.
        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mProgress.stop();
            NetworkUtil.toastException(ScanBarcodeActivity.this, response.getException());
        }
    };

    /**
     * Releases the location client and cancels any request still queued with this activity's sign,
     * so no callback touches the views after destruction.
     */
    @Override
    protected void onDestroy() {
        //释放定位客户端
        if (DataUtil.NULL != mLocationClient) {
            mLocationClient.onDestroy();
        }
        mRequestQueue.cancelBySign(this);
        super.onDestroy();
    }
}
