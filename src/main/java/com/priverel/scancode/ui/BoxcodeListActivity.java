/*
 * Shows a paged list of box-code records for the guide id passed in the launching intent. The list
 * is filtered by one of three statuses, chosen with tab buttons. Every load goes through getData,
 * which posts the guide id, status and curPage to the server. responseListener then appends the
 * returned rows to dataList, updates the title count and footer state, and hands the whole list to
 * the adapter. Tab clicks and swipe refresh reset curPage to 1 and clear dataList first, while
 * scrolling to the end asks for the next page; isLoading and isLast, shared by the scroll listener
 * and the callbacks, gate those scroll loads.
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
import android.widget.ImageView;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxcodeListActivity extends Activity {

    private TextView mTitleView;
    private ImageView mCheckImage;
    private ImageView mValidImage;
    private ImageView mInvalidImage;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MoreRecyclerAdapter mAdapter;

    /**
     * Every row loaded so far for the current status, across pages; it is appended to on each
     * success and cleared only by a tab click or swipe refresh, so its size also decides the next
     * page number.
     */
    private ArrayList<Map<String, String>> dataList;
    /**
     * 1-based page sent as currentPage; set to 1 on every reset and recomputed from the dataList
     * size before each scroll load.
     */
    private int curPage = 1;
    /**
     * Total count reported by the last successful reply; it is only shown in the title.
     */
    private int totalRows = 0;

    /**
     * Set once a reply ends the list (no rows at all, or a short page), which blocks further
     * scroll loads until a later reply with a full page clears it.
     */
    private boolean isLast = Boolean.FALSE;
    /**
     * Set only when a scroll load starts and cleared by either callback, so a second scroll load
     * cannot start while the first is pending.
     */
    private boolean isLoading = Boolean.FALSE;

    /**
     * Filter sent with each request: 1, 2 or 3 as set by the check, valid and invalid buttons; it
     * starts at 1.
     */
    private int status;
    private RequestQueue mRequestQueue;
    /**
     * Taken from the intent extra "guideId", 0 when the extra is absent, and sent unchanged with
     * every request.
     */
    private Long guideId;

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {

            // Cleared before any check so the spinner stops and scrolling can load again even when
            // the reply is ignored or fails to parse.
            mRefreshLayout.setRefreshing(Boolean.FALSE);
            isLoading = Boolean.FALSE;

            // 1 is the id getData passes to the queue; a reply that is not HTTP 200 leaves the
            // list and footer as they were.
            if (1 == what) {
                if (HttpURLConnection.HTTP_OK == response.responseCode()) {
                    try {
                        boolean isSuccess = response.get().getBoolean("success");
                        if (isSuccess) {
                            JSONObject jsonObj = response.get().getJSONObject("data");
                            totalRows = jsonObj.getInt("totalRows");
                            mTitleView.setText("箱码记录(" + totalRows + ")");
                            JSONArray jsonArray = jsonObj.getJSONArray("resultList");
                            if (jsonArray.length() > 0) {
                                // 转换数据
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject result = jsonArray.getJSONObject(i);
                                    // Each row becomes a flat string map; product_name and
                                    // batch_number fall back to empty strings, while barcode,
                                    // address, location, create_time and status are required, so a
                                    // missing one throws JSONException.
                                    Map<String, String> map = new HashMap<>();
                                    map.put("viewType", String.valueOf(1));
                                    map.put("boxcode", result.getString("barcode"));
                                    map.put("productName", result.has("product_name")? result.getString("product_name") : "");
                                    map.put("batchNumber", result.has("batch_number")? result.getString("batch_number") : "");
                                    // The location value is appended in brackets after the address
                                    // as a single display string.
                                    map.put("address", result.getString("address") + "(偏离：" + result.getString("location") + "米)");
                                    map.put("createTime", result.getString("create_time"));
                                    map.put("status", result.getString("status"));
                                    dataList.add(map);
                                }
                            }

                            // Counts every loaded row, not just this page. Example: page 1 returns
                            // 10 rows, giving 10 and 10, so PULL_UP_LOAD_MORE; page 2 returns 4,
                            // giving 14 and 4, so NO_MORE_DATA. A first page of zero rows gives
                            // NO_DATA.
                            if (0 == dataList.size()) {
                                // 没有更多数据
                                isLast = Boolean.TRUE;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_DATA);
                            } else if (10 <= dataList.size() && 10 <= jsonArray.length()) {
                                // 每页显示10条，查询出的记录大于一页则仍有下一页
                                isLast = Boolean.FALSE;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.PULL_UP_LOAD_MORE);
                            } else {
                                // 已经是最后一页了
                                isLast = Boolean.TRUE;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_MORE_DATA);
                            }
                            // The whole accumulated list, not only this page, is handed to the
                            // adapter each time.
                            mAdapter.replaceAll(dataList);
                        } else {
                            // A reply with success false keeps the current rows and only toasts
                            // the server's message.
                            String message = response.get().getString("message");
                            Toast.makeText(BoxcodeListActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing required field lands here. Rows parsed before it stay in
                        // dataList, but the adapter and footer are not updated.
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // Clearing isLoading lets the next scroll to the end try the same page again.
            mRefreshLayout.setRefreshing(Boolean.FALSE);
            isLoading = Boolean.FALSE;
            NetworkUtil.toastException(BoxcodeListActivity.this, response.getException());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_list);
        CustomStatusBar.init(BoxcodeListActivity.this, R.color.base_color);
        mRequestQueue = MyApplication.getRequestQueue();

        guideId = getIntent().getLongExtra("guideId", 0L);

        dataList = new ArrayList<>();

        status = 1; // 校验状态

        initUI();
    }

    private void initUI() {

        // 标题
        mTitleView = findViewById(R.id.view_title);
        // Placeholder until the first reply adds the total count.
        mTitleView.setText("箱码记录");

        // 返回按钮
        Button backBtn = findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCheckImage = findViewById(R.id.check_underline);
        mValidImage = findViewById(R.id.valid_underline);
        mInvalidImage = findViewById(R.id.invalid_underline);


        // Each tab button resets to page 1 and empties the list before loading, so rows from
        // another status never mix in. When offline, the list keeps its old rows and only the
        // footer shows NO_NET.
        Button checkBtn = findViewById(R.id.btn_check);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!NetworkUtil.checkNetWorkStatus()) {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                mRefreshLayout.setRefreshing(true);
                mCheckImage.setVisibility(View.VISIBLE);
                mValidImage.setVisibility(View.GONE);
                mInvalidImage.setVisibility(View.GONE);

                status = 1;
                curPage = 1;
                dataList.clear();
                getData();
            }
        });

        Button validBtn = findViewById(R.id.btn_valid);
        validBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                mRefreshLayout.setRefreshing(true);
                mCheckImage.setVisibility(View.GONE);
                mValidImage.setVisibility(View.VISIBLE);
                mInvalidImage.setVisibility(View.GONE);

                status = 2;
                curPage = 1;
                dataList.clear();
                getData();
            }
        });

        Button invalidBtn = findViewById(R.id.btn_invalid);
        invalidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                mRefreshLayout.setRefreshing(true);
                mCheckImage.setVisibility(View.GONE);
                mValidImage.setVisibility(View.GONE);
                mInvalidImage.setVisibility(View.VISIBLE);

                status = 3;
                curPage = 1;
                dataList.clear();
                getData();
            }
        });

        // RefreshLayout
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(BoxcodeListActivity.this, R.color.base_color));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout has already shown its spinner for the pull, so it is stopped by hand
                // before returning.
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mRefreshLayout.setRefreshing(Boolean.FALSE);
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                // Unlike the tab buttons, a refresh keeps the current status filter.
                dataList.clear();
                curPage = 1;
                getData();
            }
        });

        // Recycler View
        mRecyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(BoxcodeListActivity.this);
        mLayoutManager.setSmoothScrollbarEnabled(Boolean.TRUE);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MoreRecyclerAdapter(BoxcodeListActivity.this);
        mRecyclerView.setAdapter(mAdapter);

        // Loads the next page when the list is scrolled to its end.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Without this guard, a scroll during a pending load or after the last page would
                // request a duplicate page.
                if (isLoading || isLast) return;

                if (!NetworkUtil.checkNetWorkStatus()) {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                mRefreshLayout.setRefreshing(Boolean.TRUE);
                // 如果完全显示加载项，并且不是正在加载状态 && 有网络，执行上拉加载更多
                mAdapter.changeMoreStatus(MoreRecyclerAdapter.LOADING_MORE);
                mAdapter.notifyDataSetChanged();

                isLoading = Boolean.TRUE;
                // The page after the rows already loaded, so a page that failed is asked for again.
                curPage = dataList.size() / 10 + 1;
                getData();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // First load on opening, for status 1 and page 1; offline, the footer shows NO_NET until a
        // tab or refresh retries.
        if (NetworkUtil.checkNetWorkStatus()) {
            mRefreshLayout.setRefreshing(Boolean.TRUE);
            getData();
        } else {
            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request from the current guideId, status and curPage fields, so callers set those
     * fields first.
     */
    private void getData() {
        try {
            String url = "http://203.0.113.1:8082/api/guideWithdraw/queryBoxcodeByPaging";
            // POST with the JSON object below as the request body.
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            JSONObject params = new JSONObject();
            params.put("guideId", guideId);
            params.put("status", status);
            params.put("currentPage", curPage);
            // Page size. The "more pages" test in onSucceed and onLoadNextPage rely on this same 10.
            params.put("pageRow", 10);
            // Asks the server to order rows by create_time, newest first, so page boundaries stay
            // stable between requests.
            params.put("orderField", "create_time desc");
            request.setDefineRequestBodyForJson(params);
            // Cancels this screen's unanswered request, so rows of an earlier tab or query never mix in.
            request.setCancelSign(this);
            mRequestQueue.cancelBySign(this);
            // The id 1 is what the listener checks; the shared application queue delivers the
            // reply to responseListener.
            mRequestQueue.add(1, request, responseListener);
        } catch (JSONException e) {
            // If building the body fails, nothing is queued and the spinner set by the caller is
            // left running.
            e.printStackTrace();
        }
    }
}
