/*
 * Feeds a RecyclerView from a list of string maps, plus one footer row that always sits after the
 * data. getItemViewType reads each map's "viewType" value, and onCreateViewHolder turns that
 * number into a layout and holder. onBindViewHolder either styles the footer from loadMoreStatus
 * or lets the row's holder fill itself from dataList through setData. Callers swap data with
 * replaceAll, which notifies the view, and report paging progress with changeMoreStatus, which
 * only stores the value for the footer's next bind.
 */
package com.priverel.scancode.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Used to inflate every row layout and to build the blank fallback view.
     */
    private Context mContext;

    /**
     * Rows the adapter owns; replaceAll copies the caller's map references into it, so later adds
     * or removes on the caller's list are not seen here.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();

    /**
     * Footer states for changeMoreStatus: the first three draw a 100-pixel strip with text only,
     * while NO_DATA and NO_NET fill the height and show the footer image.
     */
    public static final int PULL_UP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE_DATA = 2;
    public static final int NO_DATA = 3;
    public static final int NO_NET = 4;

    /**
     * Starts at NO_DATA so an empty adapter, which holds only the footer, shows the no-data view.
     */
    private int loadMoreStatus = NO_DATA;

    public MoreRecyclerAdapter(Context context){
        mContext = context;
    }

    /**
     * 替换列表数据
     * @param vlist
     */
    public void replaceAll(List<Map<String, String>> vlist){
        // Clears before copying so the result is exactly vlist; when StringUtil.isEmpty reports
        // vlist empty, the list stays cleared and only the footer remains.
        dataList.clear();
        if (!StringUtil.isEmpty(vlist)){
            dataList.addAll(vlist);
        }
        // A full refresh is used because both the row count and the view types may change.
        notifyDataSetChanged();
    }

    /**
     * 根据数据加载列表布局
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The last position is always the footer: with 3 rows getItemCount is 4, so position 3
        // gives 3+1 == 4 and type 0; with no rows, position 0 is the footer.
        if (position+1 == getItemCount()){
            viewType = 0;
        }else {
            String viewTypeStr = dataList.get(position).get("viewType");
            if (StringUtil.isEmpty(viewTypeStr)){
                // 99 matches no branch in onCreateViewHolder, so such a row is drawn as an empty
                // view.
                viewType = 99;
            }else {
                // The value must be a decimal integer or Integer.valueOf throws
                // NumberFormatException; 1 to 4 select the boxcode, barcode, guide money and
                // withdraw layouts, and 0 is the footer's code.
                viewType = Integer.valueOf(viewTypeStr);
            }
        }
        return viewType;
    }

    /**
     * 加载列表子项布局
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false, so the row gets layout params from the
        // parent while RecyclerView itself adds it to the list.
        BaseViewHolder holder = null;

        if (viewType == 0){
            View view = LayoutInflater.from(mContext).inflate(R.layout.footer_recycler_layout, parent, false);
            holder = new FooterHolder(view);
        }else if (viewType == 1){
            View view = LayoutInflater.from(mContext).inflate(R.layout.boxcode_list_item, parent, false);
            holder = new BoxcodeViewHolder(view);
        }else if (viewType == 2){
            View view = LayoutInflater.from(mContext).inflate(R.layout.barcode_list_item, parent, false);
            holder = new BarcodeViewHolder(view);
        }else if (viewType == 3){
            View view = LayoutInflater.from(mContext).inflate(R.layout.guide_money_list_item, parent, false);
            holder = new GuideMoneyViewHolder(view);
        }else if (viewType == 4){
            View view = LayoutInflater.from(mContext).inflate(R.layout.withdraw_list_item, parent, false);
            holder = new WithdrawViewHolder(view);
        }else {
            // Any other type, such as the 99 of a row without a viewType, gets an empty row.
            holder = new BaseViewHolder(new View(mContext));
        }

        return holder;
    }

    /**
     * 加载流程中已存在列表子项数据
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The footer is recognised by its holder class, not by position, so any holder that type 0
        // created is styled here.
        if (holder instanceof FooterHolder){
            FooterHolder footerHolder = (FooterHolder) holder;
            switch (loadMoreStatus){
                case PULL_UP_LOAD_MORE:
                    // The in-progress states use a fixed height of 100 pixels, hide the image and
                    // show only the status text.
                    footerHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            100));
                    footerHolder.imageView.setVisibility(View.GONE);
                    footerHolder.textView.setText(R.string.pull_up_load_more);
                    break;
                case LOADING_MORE:
                    footerHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            100));
                    footerHolder.imageView.setVisibility(View.GONE);
                    footerHolder.textView.setText(R.string.loading_more);
                    break;
                case NO_MORE_DATA:
                    footerHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            100));
                    footerHolder.imageView.setVisibility(View.GONE);
                    footerHolder.textView.setText(R.string.no_more_data);
                    break;
                case NO_NET:
                    // NO_NET fills the parent height and shows the footer image with the network
                    // error text.
                    footerHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    footerHolder.imageView.setVisibility(View.VISIBLE);
                    footerHolder.textView.setText(R.string.error_net_wrong);
                    break;
                // Any status outside the five constants falls through to the no-data appearance.
                case NO_DATA:
                default:
                    footerHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    footerHolder.imageView.setVisibility(View.VISIBLE);
                    footerHolder.textView.setText(R.string.no_data);
                    break;
            }
        }else {
            // Data rows read dataList.get(position) in setData; position is below dataList.size()
            // here because only the last position is the footer.
            holder.setData(position);
        }
    }

    /**
     * 返回列表子项数
     * @return
     */
    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is never below 1.
        return dataList.size()+1;
    }

    /**
     * 改变列表加载更多的状态
     * @param loadMoreStatus
     */
    public void changeMoreStatus(int loadMoreStatus) {
        // Only stores the state; the footer changes on screen when it is next bound, for example
        // after replaceAll or a notify call on the last position.
        this.loadMoreStatus=loadMoreStatus;
    }

    /**
     * 箱码列表子项
     */
    private class BoxcodeViewHolder extends BaseViewHolder {
        private TextView boxcodeView;
        private TextView addressView;
        private TextView createTimeView;
        private TextView productNameView;
        private TextView batchNumberView;
        private TextView statusView;

        /**
         * Looks each text view up once, when the holder is created, so rebinding only sets text.
         */
        public BoxcodeViewHolder(View view){
            super(view);
            boxcodeView = (TextView) view.findViewById(R.id.view_boxcode);
            addressView = (TextView) view.findViewById(R.id.view_address);
            createTimeView = (TextView) view.findViewById(R.id.view_create_time);
            productNameView = (TextView) view.findViewById(R.id.view_product_name);
            batchNumberView = (TextView) view.findViewById(R.id.view_batch_number);
            statusView = (TextView) view.findViewById(R.id.view_status);
        }

        @Override
        public void setData(int position) {
            // Inner holders are non-static, so they read the adapter's dataList directly; a
            // missing key yields null, which TextView shows as empty text, and a map that
            // StringUtil.isEmpty reports empty leaves the views as they were.
            Map<String, String> map = dataList.get(position);
            if (!StringUtil.isEmpty(map)){
                boxcodeView.setText(map.get("boxcode"));
                addressView.setText(map.get("address"));
                createTimeView.setText(map.get("createTime"));
                productNameView.setText(map.get("productName"));
                batchNumberView.setText(map.get("batchNumber"));
                statusView.setText(map.get("status"));
            }
        }
    }

    /**
     * 条形码列表子项
     */
    private class BarcodeViewHolder extends BaseViewHolder {
        private TextView barcodeView;
        private TextView boxcodeView;
        private TextView addressView;
        private TextView createTimeView;
        private TextView productNameView;
        private TextView batchNumberView;
        private TextView statusView;

        public BarcodeViewHolder(View view){
            super(view);
            barcodeView = (TextView) view.findViewById(R.id.view_barcode);
            boxcodeView = (TextView) view.findViewById(R.id.view_boxcode);
            addressView = (TextView) view.findViewById(R.id.view_address);
            createTimeView = (TextView) view.findViewById(R.id.view_create_time);
            productNameView = (TextView) view.findViewById(R.id.view_product_name);
            batchNumberView = (TextView) view.findViewById(R.id.view_batch_number);
            statusView = (TextView) view.findViewById(R.id.view_status);
        }

        @Override
        public void setData(int position) {
            // Same mapping and empty-map rule as the boxcode row, plus the "barcode" key for the
            // extra view.
            Map<String, String> map = dataList.get(position);
            if (!StringUtil.isEmpty(map)){
                barcodeView.setText(map.get("barcode"));
                boxcodeView.setText(map.get("boxcode"));
                addressView.setText(map.get("address"));
                createTimeView.setText(map.get("createTime"));
                productNameView.setText(map.get("productName"));
                batchNumberView.setText(map.get("batchNumber"));
                statusView.setText(map.get("status"));
            }
        }
    }

    /**
     * 导购收入列表子项
     */
    private class GuideMoneyViewHolder extends BaseViewHolder {
        private TextView dateView;
        private TextView productNameView;
        private TextView productSpecView;
        private TextView taskQtyView;
        private TextView moneyView;
        private TextView statusView;

        public GuideMoneyViewHolder(View view){
            super(view);
            dateView = (TextView) view.findViewById(R.id.view_date);
            productNameView = (TextView) view.findViewById(R.id.view_product_name);
            productSpecView = (TextView) view.findViewById(R.id.view_product_spec);
            taskQtyView = (TextView) view.findViewById(R.id.view_task_qty);
            moneyView = (TextView) view.findViewById(R.id.view_money);
            statusView = (TextView) view.findViewById(R.id.view_status);
        }

        @Override
        public void setData(int position) {
            // The same null-key and empty-map rules apply; each of the six keys feeds the view of
            // the same role.
            Map<String, String> map = dataList.get(position);
            if (!StringUtil.isEmpty(map)){
                dateView.setText(map.get("date"));
                productNameView.setText(map.get("productName"));
                productSpecView.setText(map.get("productSpec"));
                taskQtyView.setText(map.get("taskQty"));
                moneyView.setText(map.get("money"));
                statusView.setText(map.get("status"));
            }
        }
    }

    /**
     * 提现记录列表子项
     */
    private class WithdrawViewHolder extends BaseViewHolder {
        private TextView guideNameView;
        private TextView createTimeView;
        private TextView bankNameView;
        private TextView bankNumberView;
        private TextView payDateView;
        private TextView repayTimesView;
        private TextView quantityView;
        private TextView moneyView;
        private TextView statusView;

        public WithdrawViewHolder(View view){
            super(view);
            guideNameView = (TextView) view.findViewById(R.id.view_gudie_name);
            createTimeView = (TextView) view.findViewById(R.id.view_create_time);
            bankNameView = (TextView) view.findViewById(R.id.view_bank_name);
            bankNumberView = (TextView) view.findViewById(R.id.view_bank_number);
            payDateView = (TextView) view.findViewById(R.id.view_pay_date);
            repayTimesView = (TextView) view.findViewById(R.id.view_repay_times);
            quantityView = (TextView) view.findViewById(R.id.view_quantity);
            moneyView = (TextView) view.findViewById(R.id.view_money);
            statusView = (TextView) view.findViewById(R.id.view_status);
        }

        @Override
        public void setData(int position) {
            // Each of the nine keys feeds one view; a map reported empty leaves the previous texts
            // in place.
            Map<String, String> map = dataList.get(position);
            if (!StringUtil.isEmpty(map)){
                guideNameView.setText(map.get("guideName"));
                createTimeView.setText(map.get("createTime"));
                bankNameView.setText(map.get("bankName"));
                bankNumberView.setText(map.get("bankNumber"));
                payDateView.setText(map.get("payDate"));
                repayTimesView.setText(map.get("repayTimes"));
                quantityView.setText(map.get("quantity"));
                moneyView.setText(map.get("money"));
                statusView.setText(map.get("status"));
            }
        }
    }

    /**
     * 表尾加载更多子项
     */
    public class FooterHolder extends BaseViewHolder {
        /**
         * Package-visible so onBindViewHolder can restyle them; footer_layout must be a
         * LinearLayout, or the cast in the constructor throws ClassCastException.
         */
        ImageView imageView;
        TextView textView;
        LinearLayout layout;

        public FooterHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.footer_layout);
            imageView = (ImageView) itemView.findViewById(R.id.footer_image);
            textView = (TextView) itemView.findViewById(R.id.footer_view);
        }
    }
}
