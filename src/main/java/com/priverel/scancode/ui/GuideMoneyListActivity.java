/*
 * Shows a paged list of a promoter's monthly income records, fetched ten at a time with NoHttp and
 * rendered through MoreRecyclerAdapter. onCreate reads guideId from the intent and builds the
 * views, and initUI then starts the first getData call. Pull-to-refresh restarts from page 1, and
 * reaching the list end requests the next page. Every request goes to one shared listener, which
 * appends rows to dataList, sets isLast and the footer status, and hands the whole accumulated
 * list to the adapter. isLoading and isLast keep the scroll trigger from sending a new page
 * request while one is pending or after the last page.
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

public class GuideMoneyListActivity extends Activity {
    // 标题
    private TextView mTitleView;
    // 下拉刷新
    private SwipeRefreshLayout mRefreshLayout;
    // 收入列表
    private RecyclerView mRecyclerView;
    // Item布局管理器
    private LinearLayoutManager mLayoutManager;
    // 列表适配器
    private MoreRecyclerAdapter mAdapter;
    // 队列
    private RequestQueue mRequestQueue;

    // 推广员ID
    private Long guideId;
    // 当前页数
    private int curPage = 1;
    // 总记录数
    private int totalRows = 0;
    // 是否加载完成
    private boolean isLast = false;
    // 是否加载中
    private boolean isLoading = false;

    // 返回数据
    private ArrayList<Map<String, String>> dataList;

    /**
     * guideId falls back to 0 when the intent carries no extra. dataList must exist before initUI,
     * because initUI can call getData at once and the listener appends to dataList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.guide_money_list);
        // 悬浮状态栏
        CustomStatusBar.init(this, R.color.base_color);
        // 请求
        mRequestQueue = MyApplication.getRequestQueue();
        // 推广员ID
        guideId = getIntent().getLongExtra("guideId", 0);
        // 返回数据
        dataList = new ArrayList<Map<String, String>>();
        // 初始化UI
        initUI();
    }

    private void initUI() {
        // 标题
        mTitleView = (TextView) findViewById(R.id.view_title);
        mTitleView.setText("我的收入明细");

        Button backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Swipe
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.base_color));
        // Without network, the refresh only stops the spinner and shows the no-network footer, so
        // the rows already shown stay. Otherwise it clears the accumulated rows and goes back to
        // page 1, and the response then rebuilds the list from scratch.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                } else {
                    dataList.clear();
                    curPage = 1;
                    getData();
                }
            }
        });

        // 渲染列表
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MoreRecyclerAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        //列表滚动监听
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // A page is requested only when no request is pending and the last response did
                // not mark the end, so repeated scroll callbacks at the bottom do not stack
                // requests.
                if (!isLoading && !isLast) {
                    if (!NetworkUtil.checkNetWorkStatus()) {
                        mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setRefreshing(true);
                        mAdapter.changeMoreStatus(MoreRecyclerAdapter.LOADING_MORE);
                        mAdapter.notifyDataSetChanged();
                        isLoading = true;
                        // The page number comes from the rows already held at 10 per page. For
                        // example, 20 rows give 20/10+1 = 3. This must stay in step with the
                        // pageRow of 10 that getData sends.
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

        // Initial load: with network, the spinner is shown and page 1 is requested. Without
        // network, the no-network footer is shown and nothing is fetched.
        if (!NetworkUtil.checkNetWorkStatus()) {
            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
            mAdapter.notifyDataSetChanged();
        } else {
            mRefreshLayout.setRefreshing(true);
            getData();
        }
    }

    //获取数据
    private void getData() {
        try {
            // The request is a POST with a JSON body carrying guideId, the page number, a page
            // size of 10 and a descending sort on the record id. A JSONException can only come
            // from put; it is printed and no request is queued.
            String url = "http://203.0.113.10:8082/api/guideWithdraw/queryHistoryMoneyByPaging";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("guideId", guideId);
            jsonObject.put("currentPage", curPage);
            jsonObject.put("pageRow", 10);
            jsonObject.put("orderField", "guide_money_id desc");

            request.setDefineRequestBodyForJson(jsonObject);
            // Request id 1 is the only value the listener's onSucceed acts on.
            mRequestQueue.add(1, request, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // The spinner and isLoading are reset before any checks, and onFailed resets them too,
            // so a later scroll can trigger another page whatever the outcome.
            mRefreshLayout.setRefreshing(false);
            isLoading = false;
            if (1 == what) {
                // A non-200 code leaves the rows, title and footer unchanged.
                if (200 == response.responseCode()) {
                    try {
                        boolean success = response.get().getBoolean("success");
                        if (success) {
                            JSONObject data = response.get().getJSONObject("data");
                            totalRows = data.getInt("totalRows");
                            // The title shows the server's total count, not the number of rows
                            // loaded so far.
                            mTitleView.setText("我的收入明细("+totalRows+")");
                            JSONArray resultList = data.getJSONArray("resultList");
                            if (resultList.length() > 0) {
                                for (int i = 0; i < resultList.length(); i++) {
                                    JSONObject result = resultList.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    // Each row is tagged with viewType 3 for the adapter. The date
                                    // string is built from the year and month fields joined with
                                    // the year and month characters.
                                    map.put("viewType", String.valueOf(3));
                                    map.put("date", result.getString("year") + "年" + result.getString("month") + "月");
                                    map.put("productName", result.getString("name"));
                                    map.put("productSpec", result.getString("spec"));
                                    map.put("taskQty", result.getString("task_qty"));
                                    map.put("money", result.getString("money"));
                                    map.put("status", result.getString("status"));
                                    dataList.add(map);
                                }
                            }
                            // The footer status is chosen from the accumulated rows and the size
                            // of this page. With no rows at all, it shows no data. A full page of
                            // 10 keeps loading enabled. A short page, for example 4 rows bringing
                            // the total to 14, ends the list. When the total is an exact multiple
                            // of 10, one extra request returns 0 rows and then ends it.
                            if (0 == dataList.size()) {
                                isLast = true;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_DATA);
                            } else if (10 <= dataList.size() && 10 <= resultList.length()) {
                                isLast = false;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.PULL_UP_LOAD_MORE);
                            } else {
                                isLast = true;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_MORE_DATA);
                            }
                            // The adapter receives the whole accumulated list, not just this page.
                            mAdapter.replaceAll(dataList);
                        } else {
                            // If the server reports failure, its message is shown and the list is
                            // left as it was.
                            Toast.makeText(GuideMoneyListActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mRefreshLayout.setRefreshing(false);
            isLoading = false;
            // Transport failures only toast the exception. curPage is recomputed on the next
            // scroll, so no state needs rolling back.
            NetworkUtil.toastException(GuideMoneyListActivity.this, response.getException());
        }
    };
}
