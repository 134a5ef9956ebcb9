/*
 * Shows a guide's earnings and lets the guide ask to withdraw them. onCreate loads the cached
 * profile from the JZPreference store, then initUI wires the views and calls getMoney. getMoney
 * sends a request tagged 1, and the shared responseListener fills the five money views from its
 * reply. The withdraw button runs a chain of checks and asks for confirmation before
 * insertWithdraw sends a request tagged 2. That request carries the extractable amount read back
 * from its view, so it depends on an earlier reply of type 1. On a successful submission the
 * listener closes this screen and opens the withdraw list.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.util.StringUtil;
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

/**
 * 我的帐户
 */

public class AccountActivity extends Activity {

    /**
     * Started before each request and stopped in both listener callbacks.
     */
    private CustomProgress mProgress;

    /**
     * Taken from MyApplication rather than created here; replies to both requests are told apart
     * only by their what code.
     */
    private RequestQueue mRequestQueue;

    private TextView mTotalMoneyView;
    private TextView mCurrentMonthMoneyView;
    private TextView mExtractableMoneyView;
    private TextView mExtractedMoneyView;
    private TextView mUnextractableMoneyView;

    /**
     * Read once in onCreate; absent keys give 0 or empty strings, so a missing profile fails the
     * withdraw checks.
     */
    private Long guideId;
    private String idcard;
    private String bankNumber;
    private Integer status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        CustomStatusBar.init(this, R.color.base_color);

        this.mProgress = new CustomProgress(this);

        this.mRequestQueue = MyApplication.getRequestQueue();

        //从缓存中读取用户资料
        SharedPreferences sharedPreferences = getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
        this.guideId = sharedPreferences.getLong("guideId", 0L);
        this.idcard = sharedPreferences.getString("idcard", "");
        this.bankNumber = sharedPreferences.getString("bankNumber", "");
        // Defaults to 0 when absent; only 2 passes the review check in the withdraw handler.
        this.status = sharedPreferences.getInt("status", 0);

        // Runs after the fields are loaded, because initUI ends by calling getMoney, which sends
        // guideId.
        initUI();
    }

    private void initUI() {
        TextView titleView = (TextView)findViewById(R.id.view_title);
        titleView.setText("我的帐户");

        Button backBtn = (Button)findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountActivity.this.onBackPressed();
            }
        });

        // Kept as fields because the listener fills them later and the withdraw handler reads the
        // extractable amount back.
        mTotalMoneyView = (TextView)findViewById(R.id.view_total_money);
        mCurrentMonthMoneyView = (TextView)findViewById(R.id.view_current_month_money);
        mExtractableMoneyView = (TextView)findViewById(R.id.view_extractable_money);
        mExtractedMoneyView = (TextView)findViewById(R.id.view_extracted_money);
        mUnextractableMoneyView = (TextView)findViewById(R.id.view_unextractable_money);

        TextView withdrawBtn = (TextView)findViewById(R.id.add_withdraw);
        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order (network, review status, ID card, bank card,
                // amount), and each stops at its first failure with its own toast.
                if (!NetworkUtil.checkNetWorkStatus()) {
                    Toast.makeText(AccountActivity.this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (2 != status) {
                    Toast.makeText(AccountActivity.this, "您的资料还未审核通过，请耐心等待", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isEmpty(idcard)) {
                    Toast.makeText(AccountActivity.this, "身份证号未填写，暂时不能提成", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(bankNumber)) {
                    Toast.makeText(AccountActivity.this, "银行卡号未填写，暂时不能提成", Toast.LENGTH_SHORT).show();
                    return;
                }

                String extractableMoneyText = mExtractableMoneyView.getText().toString();
                // Only the exact text "0.0" is caught here; text such as "0" passes and is stopped
                // by the 50 check instead.
                if (StringUtil.isEmpty(extractableMoneyText) || "0.0".equals(extractableMoneyText)) {
                    Toast.makeText(AccountActivity.this, "可提现金额不足", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The amount is parsed from the displayed text: for example "49.5" is blocked,
                // while "50" is not below 50 and goes on to the dialog.
                if (50 > Double.valueOf(extractableMoneyText)) {
                    // 小于50元提示
                    Toast.makeText(AccountActivity.this, "金额不足50元，暂时不可提现，请继续加油", Toast.LENGTH_SHORT).show();
                    return;
                }

                CustomDialog.Builder builder = new CustomDialog.Builder(AccountActivity.this);
                builder.setMessage("当前可提现金额为" + extractableMoneyText + "元,确定现在提交提现申请?");
                builder.setTitle("温馨提示");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reached only after the user confirms; insertWithdraw does no network
                        // check of its own and relies on the one at the top of this handler.
                        insertWithdraw();
                    }
                });

                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        TextView searchGuideMoneyView = (TextView)findViewById(R.id.search_guide_money);
        searchGuideMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AccountActivity.this, GuideMoneyListActivity.class);
                // Both list screens receive the cached guideId under the key "guideId".
                intent.putExtra("guideId", guideId);
                startActivity(intent);
            }
        });

        TextView searchWithdrawView = (TextView)findViewById(R.id.search_withdraw);
        searchWithdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent();
               intent.setClass(AccountActivity.this, WithdrawListActivity.class);
               intent.putExtra("guideId", guideId);
               startActivity(intent);
           }
        });

        getMoney();
    }

    private void getMoney() {
        // Without a network only a toast is shown, and the money views keep whatever text the
        // layout gives them.
        if (NetworkUtil.checkNetWorkStatus()) {
            mProgress.start();
            String apiUrl = "http://203.0.113.151:8082/api/guideWithdraw/countMoneyByGuideId";
            Request<JSONObject> jsonRequest = NoHttp.createJsonObjectRequest(apiUrl, RequestMethod.GET);
            jsonRequest.add("guideId", guideId.longValue());
            // What code 1 routes the reply to the money branch of responseListener.
            mRequestQueue.add(1, jsonRequest, responseListener);
        } else {
            Toast.makeText(this, R.string.error_net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void insertWithdraw() {
        mProgress.start("正在提交提现申请，请稍后...");
        String apiUrl = "http://203.0.113.151:8082/api/guideWithdraw/addGuideWithdraw";
        Request<JSONObject> jsonRequest = NoHttp.createJsonObjectRequest(apiUrl, RequestMethod.GET);
        jsonRequest.add("guideId", guideId.longValue());
        // Sends the text now on screen, which is the value the last reply of type 1 wrote there.
        jsonRequest.add("extractableMoney", mExtractableMoneyView.getText().toString());
        // What code 2 routes the reply to the submission branch of responseListener.
        mRequestQueue.add(2, jsonRequest, responseListener);
    }

    /**
     * 请求结果接收
     */
    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // Stopped before any branch, so the indicator closes for both codes and for non-200
            // replies, which otherwise show nothing.
            mProgress.stop(); // 关闭进度条

            if (1 == what) {
                if (200 == response.responseCode()) {
                    // 请求成功
                    try {
                        // 响应体中可以获得服务器端数据
                        boolean isSuccess = response.get().getBoolean("success");
                        if (isSuccess) {
                            JSONObject jsonObject = response.get().getJSONObject("data");
                            // The total is the sum of the four parts rounded to two decimals.
                            // Example: 1.1 + 2.2 + 0 + 0 gives 3.3000000000000003; times 100 that
                            // is 330.00000000000006, Math.round gives 330, and dividing by 100.0
                            // gives 3.3.
                            Double totalMoney = Math.round((jsonObject.getDouble("current_month_money")
                                    + jsonObject.getDouble("extractable_money")
                                    + jsonObject.getDouble("extracted_money")
                                    + jsonObject.getDouble("unextractable_money")) * 100) / 100.0;
                            mTotalMoneyView.setText(totalMoney.toString());
                            // The four parts are shown as the server's own strings; only the total
                            // is rounded here.
                            mCurrentMonthMoneyView.setText(jsonObject.getString("current_month_money"));
                            mExtractableMoneyView.setText(jsonObject.getString("extractable_money"));
                            mExtractedMoneyView.setText(jsonObject.getString("extracted_money"));
                            mUnextractableMoneyView.setText(jsonObject.getString("unextractable_money"));
                        } else {
                            // 请求数据失败
                            String message = response.get().getString("message");
                            Toast.makeText(AccountActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, and the views keep their previous text.
                        e.printStackTrace();
                    }
                }
            } else if (2 == what) {
                if (200 == response.responseCode()) {
                    try {
                        // 响应体中可以获得服务器端数据
                        String message = response.get().getString("message");
                        // The server message is toasted before success is read, so it appears for
                        // both outcomes.
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_SHORT).show();
                        boolean isSuccess = response.get().getBoolean("success");
                        if (isSuccess) {
                            // finish() does not end this method, so the list screen still starts,
                            // and this screen is not left beneath it.
                            AccountActivity.this.finish();
                            Intent intent = new Intent();
                            intent.setClass(AccountActivity.this, WithdrawListActivity.class);
                            intent.putExtra("guideId", guideId);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mProgress.stop(); // 关闭进度条

            // 当发生错误的时候
            Exception exception = response.getException();
            // Covers failures of both request codes alike.
            NetworkUtil.toastException(AccountActivity.this, exception);
        }
    };
}
