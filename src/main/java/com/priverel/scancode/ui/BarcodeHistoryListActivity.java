/*
 * Shows a paged list of past barcode records for the guide id passed in the launching intent,
 * filtered by a begin date, an end date and a status chosen with two tab buttons. The query
 * button, the tab buttons, swipe-to-refresh, scrolling to the list end and the first load in
 * initUI all set curPage and then call getData. getData posts one JSON request tagged with this
 * activity. responseListener appends the returned rows to dataList, shows the total in the title,
 * sets the footer status and isLast, and hands the whole list to the adapter. isLoading and isLast
 * stop scroll-triggered loads from overlapping or running past the end.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeHistoryListActivity extends Activity
{

    private RequestQueue mRequestQueue;
    /**
     * Read from the "guideId" intent extra, which is 0 when the extra is missing. It is sent
     * unchanged with every request.
     */
    private Long guideId;
    private TextView mTitleView;
    private TextView mBeginDateView;
    private TextView mEndDateView;
    private DatePickerDialog mBeginDatePickerDialog;
    private DatePickerDialog mEndDatePickerDialog;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MoreRecyclerAdapter mAdapter;
    /**
     * Holds every row loaded so far across pages. Each new query, tab switch or refresh clears it
     * before page 1 is requested, and the adapter always receives the whole list.
     */
    private ArrayList<Map<String, String>> dataList;
    private ImageView mValidImage;
    private ImageView mInvalidImage;
    /**
     * Sent as the request's "status" field: 2 is set by the valid button and on create, 3 by the
     * invalid button.
     */
    private int status;
    /**
     * One-based page index sent as "currentPage". It is reset to 1 by every restart and recomputed
     * from dataList.size() for scroll loads.
     */
    private int curPage = 1;
    private int totalRows = 0;
    /**
     * Set by each successful page. While true, onLoadNextPage returns without requesting.
     */
    private boolean isLast = Boolean.FALSE;
    /**
     * True only while a scroll-triggered page is in flight. Both callbacks clear it, so a failed
     * load can be retried by scrolling again.
     */
    private boolean isLoading = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_history_list);
        CustomStatusBar.init(this, R.color.base_color);
        mRequestQueue = MyApplication.getRequestQueue();
        guideId = getIntent().getLongExtra("guideId", 0L);
        dataList = new ArrayList<Map<String, String>>();
        status = 2;
        initUI();
    }

    /**
     * Setup order matters for the last step. The first load and the no-network branch use mAdapter
     * and mRefreshLayout, so they run only after both are assigned. The click listeners reference
     * these fields too, but only run once the user taps, after initUI has finished.
     */
    private void initUI()
    {
        mTitleView = (TextView) findViewById(R.id.view_title);
        mTitleView.setText("历月盒码记录");

        Button backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        TextView okBtn = (TextView) findViewById(R.id.btn_ok);
        okBtn.setText("查询");
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!NetworkUtil.checkNetWorkStatus())
                {
                    // NO_NET is what every handler here sets on the adapter whenever the network
                    // check fails.
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    // Restarts at page 1 with whatever dates are currently shown and the current
                    // status. Unlike the tab buttons, it does not start the refresh spinner.
                    curPage = 1;
                    dataList.clear();
                    getData();
                }
            }
        });

        mBeginDateView = (TextView) findViewById(R.id.view_begin_date);
        mBeginDateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBeginDatePickerDialog.show();
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Moves back by today's day-of-month plus 7. For example, on day 20 of a month it adds
        // -27, which lands seven days before the last day of the previous month.
        calendar.add(Calendar.DATE, -calendar.get(Calendar.DATE) - 7);
        mBeginDatePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // monthOfYear is zero-based, so a value below 9 means the shown month (monthOfYear
                // + 1) is a single digit and needs a leading zero. For example, monthOfYear 2 and
                // dayOfMonth 5 give the year followed by "-03-05".
                mBeginDateView.setText(year+(monthOfYear<9?"-0":"-")+(1+monthOfYear)+(dayOfMonth<10?"-0":"-")+dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // Uses the same formatting as the picker callback, so the initial text and picked dates
        // look alike. getData sends this text as-is.
        mBeginDateView.setText(year+(month<9?"-0":"-")+(1+month)+(day<10?"-0":"-")+day);

        mEndDateView = (TextView) findViewById(R.id.view_end_date);
        mEndDateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mEndDatePickerDialog.show();
            }
        });
        // Adding the 7 days back lands on the last day of the previous month, which becomes the
        // default end date.
        calendar.add(Calendar.DATE, 7);
        mEndDatePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
            {
                mEndDateView.setText(year+(monthOfYear<9?"-0":"-")+(1+monthOfYear)+(dayOfMonth<10?"-0":"-")+dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        mEndDateView.setText(year+(month<9?"-0":"-")+(1+month)+(day<10?"-0":"-")+day);

        mValidImage = (ImageView) findViewById(R.id.valid_underline);
        mInvalidImage = (ImageView) findViewById(R.id.invalid_underline);
        Button validBtn = (Button) findViewById(R.id.btn_valid);
        validBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!NetworkUtil.checkNetWorkStatus())
                {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    mRefreshLayout.setRefreshing(Boolean.TRUE);
                    // The two underline images mark which status tab is active; exactly one is
                    // made visible.
                    mValidImage.setVisibility(View.VISIBLE);
                    mInvalidImage.setVisibility(View.GONE);
                    status = 2;
                    curPage = 1;
                    dataList.clear();
                    getData();
                }
            }
        });
        Button invalidBtn = (Button) findViewById(R.id.btn_invalid);
        invalidBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!NetworkUtil.checkNetWorkStatus())
                {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    mRefreshLayout.setRefreshing(Boolean.TRUE);
                    mValidImage.setVisibility(View.GONE);
                    mInvalidImage.setVisibility(View.VISIBLE);
                    status = 3;
                    curPage = 1;
                    dataList.clear();
                    getData();
                }
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.base_color));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (!NetworkUtil.checkNetWorkStatus())
                {
                    mRefreshLayout.setRefreshing(Boolean.FALSE);
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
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
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener()
        {
            @Override
            public void onLoadNextPage(View view)
            {
                super.onLoadNextPage(view);
                // Scroll callbacks can fire repeatedly while the list sits at its end. Without
                // this guard, duplicate page requests would be sent, or requests would continue
                // past the last page.
                if (isLoading || isLast)
                {
                    return;
                }
                if (!NetworkUtil.checkNetWorkStatus())
                {
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    mRefreshLayout.setRefreshing(Boolean.TRUE);
                    // LOADING_MORE is set while a further page is being requested.
                    mAdapter.changeMoreStatus(MoreRecyclerAdapter.LOADING_MORE);
                    mAdapter.notifyDataSetChanged();
                    isLoading = Boolean.TRUE;
                    // The page after the rows already loaded, so a page that failed is asked for
                    // again.
                    curPage = dataList.size() / 10 + 1;
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first page loads only if the network is up. Otherwise the adapter shows NO_NET
        // until the user queries or refreshes.
        if (NetworkUtil.checkNetWorkStatus())
        {
            mRefreshLayout.setRefreshing(Boolean.TRUE);
            getData();
        }
        else
        {
            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_NET);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request body from the current field values and the text of the date views.
     * Whatever dates are displayed at call time are sent, so callers must set status and curPage
     * first.
     */
    private void getData()
    {
        String url = "http://203.0.113.10:8082/api/guideWithdraw/queryHistoryBarcodeByPaging";
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
        JSONObject params = new JSONObject();
        try
        {
            params.put("guideId", guideId);
            params.put("status", status);
            params.put("beginDate", mBeginDateView.getText().toString());
            params.put("endDate", mEndDateView.getText().toString());
            params.put("currentPage", curPage);
            // Must stay equal to the 10 used in the last-page test in responseListener and in
            // onLoadNextPage.
            params.put("pageRow", 10);
            params.put("orderField", "sale_id desc");
            request.setDefineRequestBodyForJson(params);
            // Cancels this screen's unanswered request, so rows of an earlier tab or query never mix in.
            request.setCancelSign(this);
            mRequestQueue.cancelBySign(this);
            // The request is added after the cancel, so the new request is not cancelled along
            // with the old ones. The id 1 is what onSucceed checks as what.
            mRequestQueue.add(1, request, responseListener);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>()
    {
        @Override
        public void onSucceed(int what, Response<JSONObject> response)
        {
            // Both callbacks clear the spinner and isLoading first, so they reset even when the
            // response is ignored below.
            mRefreshLayout.setRefreshing(Boolean.FALSE);
            isLoading = Boolean.FALSE;
            // A response with another id or a non-200 code only stops the spinner and leaves the
            // list and footer unchanged.
            if (1 == what && 200 == response.responseCode())
            {
                try
                {
                    boolean success = response.get().getBoolean("success");
                    if (success == true)
                    {
                        JSONObject data = response.get().getJSONObject("data");
                        // totalRows comes from the server and is used only for the title. The
                        // end-of-list test relies on row counts instead.
                        totalRows = data.getInt("totalRows");
                        mTitleView.setText("历月盒码记录("+totalRows+")");
                        JSONArray resultList = data.getJSONArray("resultList");
                        if (resultList.length() > 0)
                        {
                            for (int i = 0; i < resultList.length(); i++)
                            {
                                JSONObject result = resultList.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("viewType", String.valueOf(2));
                                // getString throws JSONException when a key is absent. A row
                                // missing sale_id, barcode, address, location, create_time or
                                // status ends the loop in the catch below. Rows appended before it
                                // stay in dataList, but replaceAll is not reached for this
                                // response. The three optional keys fall back to an empty string.
                                map.put("saleId", result.getString("sale_id"));
                                map.put("barcode", result.getString("barcode"));
                                map.put("boxcode", result.has("box_barcode")?result.getString("box_barcode"):"");
                                map.put("productName", result.has("product_name")?result.getString("product_name"):"");
                                map.put("batchNumber", result.has("batch_number")?result.getString("batch_number"):"");
                                // The address and location values are joined into one display
                                // string, with the location shown in parentheses.
                                map.put("address", result.getString("address") + "(偏离：" + result.getString("location") + "米)");
                                map.put("createTime", result.getString("create_time"));
                                map.put("status", result.getString("status"));
                                dataList.add(map);
                            }
                        }
                        // An empty dataList after a successful reply means the query matched
                        // nothing. The footer then shows NO_DATA instead of NO_MORE_DATA.
                        if (dataList.size() == 0)
                        {
                            isLast = Boolean.TRUE;
                            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_DATA);
                        }
                        else if (10 <= dataList.size() && 10 <= resultList.length())
                        {
                            isLast = Boolean.FALSE;
                            mAdapter.changeMoreStatus(MoreRecyclerAdapter.PULL_UP_LOAD_MORE);
                        }
                        else
                        {
                            isLast = Boolean.TRUE;
                            mAdapter.changeMoreStatus(MoreRecyclerAdapter.NO_MORE_DATA);
                        }
                        // The whole accumulated list is passed every time, not just the new page,
                        // so the adapter's rows always mirror dataList.
                        mAdapter.replaceAll(dataList);
                    }
                    else
                    {
                        // When the server reports failure, its message is shown. dataList, isLast
                        // and the footer status are left as they were.
                        Toast.makeText(BarcodeHistoryListActivity.this, response.get().getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response)
        {
            mRefreshLayout.setRefreshing(Boolean.FALSE);
            isLoading = Boolean.FALSE;
            // dataList and the footer are untouched on failure. A later scroll recomputes curPage
            // from dataList.size(), so the same page is requested again.
            NetworkUtil.toastException(BarcodeHistoryListActivity.this, response.getException());
        }
    };
}
