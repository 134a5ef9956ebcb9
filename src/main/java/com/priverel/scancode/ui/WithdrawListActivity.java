/*
 * Lists a guide's withdrawal records ten rows per page, with the highest withdraw_id first. Rows
 * accumulate in dataList as string maps, and after each response the whole list is handed to
 * MoreRecyclerAdapter. The adapter also receives a footer status: loading, no network, no data,
 * more available or no more data. A swipe-down refresh clears the list and reloads page 1, and
 * scrolling to the end loads the next page. The isLoading and isLast flags stop the scroll path
 * from sending overlapping or pointless requests. Both paths go through getData and one response
 * listener, which also writes the server's total row count into the title.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.widget.CustomStatusBar;
import com.priverel.scancode.widget.EndlessRecyclerOnScrollListener;
import com.priverel.scancode.widget.MoreRecyclerAdapter;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史提现记录
 */
public class WithdrawListActivity extends Activity {
    private Long guideId;
    private TextView mTitleView;

    /**
     * curPage is the 1-based page sent to the server; totalRows is used only for the title.
     */
    private int curPage = 1, totalRows = 0;
    /**
     * isLast is recomputed from every successful response. isLoading is set only by the scroll
     * path and cleared by both callbacks.
     */
    private boolean isLast = Boolean.FALSE, isLoading = Boolean.FALSE;
    private RequestQueue mRequestQueue;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private MoreRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Owned by this activity and passed whole to the adapter through replaceAll after each
     * successful page.
     */
    private ArrayList<Map<String, String>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_list);
        CustomStatusBar.init(this, R.color.base_color);
        mRequestQueue = MyApplication.getRequestQueue();
        guideId = getIntent().getLongExtra("guideId", 0L);
        dataList = new ArrayList<Map<String, String>>();

        initUI();
    }

    private void initUI() {
        mTitleView = (TextView) findViewById(R.id.view_title);
        mTitleView.setText("我的提现记录");

        Button backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.base_color));
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh stops the spinner and shows the no-network footer while
                // keeping the rows already loaded.
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mRefreshLayout.setRefreshing(Boolean.FALSE);
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Cleared before the request so the reply rebuilds the list from page 1. The
                    // adapter keeps showing the old rows until replaceAll runs.
                    dataList.clear();
                    curPage = 1;
                    getData();
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(Boolean.TRUE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MoreRecyclerAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Skips the request while one is in flight or once the last page has been reached.
                if (!isLoading && !isLast) {
                    if (!NetworkUtil.checkNetWorkStatus()) {
                        mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The refresh spinner is reused as the load-more indicator; both callbacks
                        // stop it.
                        mRefreshLayout.setRefreshing(Boolean.TRUE);
                        mAdapter.changeMoreStatus(MoreRecyclerAdapter.LOADING_MORE);
                        mAdapter.notifyDataSetChanged();
                        isLoading = Boolean.TRUE;
                        // The next page comes from the rows already held, using integer division:
                        // 20 rows gives 20 / 10 + 1 = 3.
                        curPage = dataList.size() / 10 + 1;

                        getData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first page is loaded on entry. Offline, only the no-network footer is shown and
        // nothing retries until the user refreshes or scrolls.
        if (NetworkUtil.checkNetWorkStatus()) {
            mRefreshLayout.setRefreshing(Boolean.TRUE);
            getData();
        } else {
            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        try {
            String url = "http://203.0.113.10:8082/api/guideWithdraw/queryWithdrawByPaging";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            JSONObject params = new JSONObject();
            // guideId is 0 when the intent carried none. pageRow 10 must match the 10 used for
            // curPage and in the last-page test.
            params.put("guideId", guideId);
            params.put("currentPage", curPage);
            params.put("pageRow", 10);
            params.put("orderField", "withdraw_id desc");
            request.setDefineRequestBodyForJson(params);
            mRequestQueue.add(1, request, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // Cleared first so every outcome of a handled reply releases the spinner and the load
            // lock.
            mRefreshLayout.setRefreshing(Boolean.FALSE);
            isLoading = Boolean.FALSE;
            if (1 == what) {
                int responseCode = response.responseCode();
                try {
                    if (200 == responseCode) {
                        boolean success = response.get().getBoolean("success");
                        if (success) {
                            JSONObject data = response.get().getJSONObject("data");
                            totalRows = data.getInt("totalRows");
                            mTitleView.setText("我的提现记录(" + totalRows + ")");
                            JSONArray resultList = data.getJSONArray("resultList");
                            for (int i = 0; i < resultList.length(); i++) {
                                JSONObject result = resultList.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Every row gets the same viewType value of 4.
                                map.put("viewType", String.valueOf(4));
                                map.put("withdrawId", result.getString("withdraw_id"));
                                map.put("guideName", result.getString("guide_name"));
                                map.put("bankName", result.getString("bank_name"));
                                map.put("bankNumber", result.getString("bank_number"));
                                // pay_date is optional and becomes "". A missing required key
                                // throws mid-loop, leaving earlier rows in dataList while the
                                // adapter is not updated.
                                map.put("payDate", result.has("pay_date") ? result.getString("pay_date") : "");
                                map.put("repayTimes", result.getString("repay_times"));
                                map.put("quantity", result.getString("quantity"));
                                map.put("money", result.getString("money"));
                                map.put("createTime", result.getString("create_time"));
                                map.put("status", result.getString("status"));
                                dataList.add(map);
                            }

                            // The footer is chosen from what is held and what just arrived. With
                            // an empty total, NO_DATA. With at least 10 rows held and a full page
                            // of 10, more may follow. Otherwise, as when page 2 returns 4 rows for
                            // 14 in total, NO_MORE_DATA is set. A first page of exactly 10 allows
                            // one more request, and if that comes back empty it ends with
                            // NO_MORE_DATA.
                            if (0 == dataList.size()) {
                                isLast = Boolean.TRUE;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_DATA);
                            } else if ((10 <= dataList.size())
                                    && (10 <= resultList.length())) {
                                isLast = Boolean.FALSE;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.PULL_UP_LOAD_MORE);
                            } else {
                                isLast = Boolean.TRUE;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_MORE_DATA);
                            }

                            // The adapter receives the full accumulated list each time, not just
                            // the new page.
                            mAdapter.replaceAll(dataList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // On a false success flag only the server message is shown; the footer
                            // and adapter contents stay as they were.
                            Toast.makeText(WithdrawListActivity.this,
                                    response.get().getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // Clearing isLoading here lets a later scroll retry the same page.
            mRefreshLayout.setRefreshing(Boolean.FALSE);
            isLoading = Boolean.FALSE;
            NetworkUtil.toastException(WithdrawListActivity.this, response.getException());
        }
    };
}
