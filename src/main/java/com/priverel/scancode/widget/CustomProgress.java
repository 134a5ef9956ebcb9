/*
 * Shows a centered loading dialog that the user cannot cancel, with an animated indicator and an
 * optional message. The instance the caller creates only holds the context. start builds a second
 * CustomProgress from dialog_progress, keeps it in dialog and shows it. stop dismisses that dialog
 * and drops its references, so the next start builds it again.
 */
package com.priverel.scancode.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.util.DataUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class CustomProgress extends Dialog {
    private Context mContext;
    private CustomProgress dialog;
    private AVLoadingIndicatorView avi;
    private TextView msgView;

    public CustomProgress(Context context) {
        super(context, R.style.dialog_progress_theme);
        mContext = context;
    }

    public void start(){
        if (DataUtil.NULL==dialog){
            dialog = new CustomProgress(mContext);
            dialog.setContentView(R.layout.dialog_progress);
            // Back press and outside taps cannot close it; only stop does.
            dialog.setCancelable(false);

            WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
            attr.gravity = Gravity.CENTER;

            avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi_loading);
            msgView = (TextView) dialog.findViewById(R.id.loading_msg);
        }

        // Skips show when it is already visible, so repeated start calls do not stack.
        if (!dialog.isShowing()){
            avi.show();
            dialog.show();
        }
    }

    public void start(String message){
        if (DataUtil.NULL==dialog){
            dialog = new CustomProgress(mContext);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);

            WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
            attr.gravity = Gravity.CENTER;

            avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi_loading);
            msgView = (TextView) dialog.findViewById(R.id.loading_msg);
            // The message is set only while building; calling start(message) while the dialog
            // exists keeps the earlier text.
            msgView.setText(message);
        }

        if (!dialog.isShowing()){
            avi.show();
            dialog.show();
        }
    }

    public void stop(){
        if (DataUtil.NULL!=dialog){
            dialog.dismiss();
            // Clearing all three lets the next start rebuild the dialog and look up fresh views.
            avi = null;
            msgView = null;
            dialog = null;
        }
    }
}
