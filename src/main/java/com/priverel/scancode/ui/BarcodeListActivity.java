/*
 * Shows a paged list of barcode records for one guide, filtered by one of three status values, and
 * loads them ten rows at a time from a JSON POST endpoint. Tab buttons, pull-to-refresh, scrolling
 * to the end and the first launch all lead into getData, which builds each request from the shared
 * fields status and curPage. The response listener appends rows to dataList, sets isLast and the
 * adapter's footer state, then hands the whole list to the adapter. Tabs and refresh clear
 * dataList and reset curPage to 1 before fetching, while scroll loads run only when isLoading and
 * isLast are both false.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeListActivity extends Activity {
    private TextView mTitleView;
	private ImageView mCheckImage;
	private ImageView mValidImage;
	private ImageView mInvalidImage;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private MoreRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RequestQueue mRequestQueue;
    /**
     * Read from the launching intent, and 0 when the extra is absent; sent unchanged with every
     * request.
     */
    private Long guideId;
    /**
     * Status filter sent to the server; set to 1, 2 or 3 by the three tab buttons, and
     * pull-to-refresh keeps whichever is current.
     */
    private int status;
    /**
     * Every row loaded so far across pages; the adapter always receives this whole list, not just
     * the newest page.
     */
    private ArrayList<Map<String,String>> dataList;
    /**
     * One-based page number sent as currentPage; reset to 1 by tabs and refresh, and recomputed
     * from the list size by scroll loads.
     */
    private int curPage = 1;
    private int totalRows = 0;
    /**
     * True once a page comes back short or the list is empty, which stops further scroll loads.
     */
    private boolean isLast = false;
    /**
     * Set only by scroll loads and cleared in both response callbacks, so a second scroll cannot
     * start another page while one is in flight.
     */
    private boolean isLoading = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_list);
        CustomStatusBar.init(this, R.color.base_color);

        mRequestQueue = MyApplication.getRequestQueue();
        guideId = getIntent().getLongExtra("guideId", 0);
        dataList = new ArrayList<>();
        status = 1;
        initUI();
    }

    private void initUI() {
        mTitleView = (TextView) this.findViewById(R.id.view_title);
        mTitleView.setText("本月盒码记录");
        Button backBtn = (Button) this.findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
		// These underline images mark the active tab; each tab handler shows its own and hides the
		// other two.
		mCheckImage = (ImageView) this.findViewById(R.id.check_underline);
		mValidImage = (ImageView) this.findViewById(R.id.valid_underline);
		mInvalidImage = (ImageView) this.findViewById(R.id.invalid_underline);
        Button checkBtn = (Button) this.findViewById(R.id.btn_check);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network only the footer changes; the status, the list and the
                // underlines are left as they were.
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRefreshLayout.setRefreshing(true);
					mCheckImage.setVisibility(View.VISIBLE);
					mValidImage.setVisibility(View.GONE);
					mInvalidImage.setVisibility(View.GONE);
                    // All three resets must come before getData, because it reads status and
                    // curPage and the listener appends to dataList.
                    status = 1;
                    curPage = 1;
                    dataList.clear();
                    getData();
                }
            }
        });
		Button validBtn = (Button) this.findViewById(R.id.btn_valid);
		validBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.checkNetWorkStatus()) {
					mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
					mAdapter.notifyDataSetChanged();
				} else {
					mRefreshLayout.setRefreshing(true);
					mCheckImage.setVisibility(View.GONE);
					mValidImage.setVisibility(View.VISIBLE);
					mInvalidImage.setVisibility(View.GONE);
					status = 2;
					curPage = 1;
					dataList.clear();
					getData();
				}
			}
		});
		Button invalidBtn = (Button) this.findViewById(R.id.btn_invalid);
		invalidBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.checkNetWorkStatus()) {
					mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
					mAdapter.notifyDataSetChanged();
				} else {
					mRefreshLayout.setRefreshing(true);
					mCheckImage.setVisibility(View.GONE);
					mValidImage.setVisibility(View.GONE);
					mInvalidImage.setVisibility(View.VISIBLE);
					status = 3;
					curPage = 1;
					dataList.clear();
					getData();
				}
			}
		});

        // Assigned after the tab listeners that use it; this works because those handlers can only
        // run after initUI has returned.
        mRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
        // 为刷新按钮设置颜色
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.base_color));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtil.checkNetWorkStatus()) {
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Reloads the active tab from page one, since status is left unchanged here.
                    dataList.clear();
                    curPage = 1;
                    getData();
                }
            }
        });
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MoreRecyclerAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Skips the request while one is running or after the last page, so repeated
                // scroll callbacks at the bottom do not fetch twice.
                if (!isLoading && !isLast) {
                    if (!NetworkUtil.checkNetWorkStatus()) {
                        mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.setRefreshing(true);
                        mAdapter.changeMoreStatus(MoreRecyclerAdapter.LOADING_MORE);
                        mAdapter.notifyDataSetChanged();
                        isLoading = true;
                        // The page follows from rows already held at ten per page, e.g. 20 rows
                        // gives 20 / 10 + 1 = 3.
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

        // First load with the default status and page 1.
        if (!NetworkUtil.checkNetWorkStatus()) {
            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
            mAdapter.notifyDataSetChanged();
        } else {
            mRefreshLayout.setRefreshing(true);
            getData();
        }
    }

    /**
     * Builds a POST with a JSON body and queues it; the reply arrives in responseListener, which
     * reads its what value.
     */
    private void getData() {
        try {
            String url = "http://203.0.113.10:8082/api/guideWithdraw/queryBarcodeByPaging";
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            JSONObject object = new JSONObject();
            object.put("guideId", guideId);
            object.put("status", status);
            object.put("currentPage", curPage);
            // Page size 10 must agree with the 10s used to compute the next page and to decide
            // whether more pages exist.
            object.put("pageRow", 10);
            object.put("orderField", "sale_id desc");
            request.setDefineRequestBodyForJson(object);
            // Cancels this screen's unanswered request, so rows of an earlier tab or query never mix in.
            request.setCancelSign(this);
            mRequestQueue.cancelBySign(this);
            // The what value 1 is what onSucceed checks before it handles the reply.
            mRequestQueue.add(1, request, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for each queued request and owns all list, footer and title updates made after a fetch.
     */
    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // Cleared before any checks, so the spinner stops and paging unlocks even on a non-200
            // code, success false or a parse error.
            mRefreshLayout.setRefreshing(false);
            isLoading = false;
            if (1 == what) {
                if (200 == response.responseCode()) {
                    try {
                        boolean success = response.get().getBoolean("success");
                        if (success) {
                            JSONObject data = response.get().getJSONObject("data");
                            totalRows = data.getInt("totalRows");
                            // The title shows the server's total count, which can be larger than
                            // the number of rows loaded.
                            mTitleView.setText("本月盒码记录("+totalRows+")");
                            JSONArray resultList = data.getJSONArray("resultList");
                            if (resultList.length() > 0) {
                                for (int i=0; i<resultList.length(); i++) {
                                    JSONObject result = resultList.getJSONObject(i);
                                    Map<String,String> map = new HashMap<>();
                                    map.put("viewType", String.valueOf(2));
                                    map.put("saleId", result.getString("sale_id"));
                                    map.put("barcode", result.getString("barcode"));
                                    // Box code, product name and batch number are optional and
                                    // default to an empty string; the other keys are read with
                                    // getString, which throws JSONException when a key is missing.
                                    map.put("boxcode", (result.has("box_barcode") ? result.getString("box_barcode") : ""));
                                    map.put("productName", (result.has("product_name") ? result.getString("product_name") : ""));
                                    map.put("batchNumber", (result.has("batch_number") ? result.getString("batch_number") : ""));
                                    // Joins the address with the location value into one display
                                    // string.
                                    map.put("address", (result.getString("address")+ "(偏离："+result.getString("location")+"米)"));
                                    map.put("createTime", result.getString("create_time"));
                                    map.put("status", result.getString("status"));
                                    dataList.add(map);
                                }
                            }
                            // Example: a first page of 10 rows gives 10 and 10, so pull-up stays
                            // on; a later page of 5 making 25 rows fails the second test and ends
                            // paging.
                            if (dataList.size() == 0) {
                                isLast = true;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_DATA);
                            } else if (10<=dataList.size() && 10<=resultList.length()) {
                                isLast = false;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.PULL_UP_LOAD_MORE);
                            } else {
                                isLast = true;
                                mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_MORE_DATA);
                            }
                            // Rows are only appended before this call, so the adapter gets the
                            // full accumulated list every time.
                            mAdapter.replaceAll(dataList);
                        } else {
                            // When success is false, the server's message is shown and the list
                            // and footer stay unchanged.
                            Toast.makeText(BarcodeListActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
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
            // A failed request changes neither the list nor the footer; the exception is only
            // passed to the toast helper.
            NetworkUtil.toastException(BarcodeListActivity.this, response.getException());
        }
    };
}
