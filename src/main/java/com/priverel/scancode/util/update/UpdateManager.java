/*
 * Checks a version endpoint for a newer build, then downloads and installs it. checkUpdate queues
 * a JSON request, and responseListener compares the served version_code with the app's, keeps
 * download_url and offers the update in a CustomDialog. Accepting shows a non-cancelable progress
 * dialog and starts a worker thread that streams the file into the app's external downloads
 * folder. The worker only posts messages to mHandler, which updates the progress views, dismisses
 * the dialog and launches the installer on the handler's thread; downloadUrl and apkFile carry the
 * state from one step to the next.
 */
package com.priverel.scancode.util.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.util.NetworkUtil;
import com.priverel.scancode.widget.CustomDialog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新
 */
public class UpdateManager {
    // 下载中
    private static final int DOWNLOAD = 1;
    // 下载结束
    private static final int DOWNLOAD_FINISH = 2;
    // 下载失败
    private static final int DOWNLOAD_FAILED = 3;

    private Context mContext;
    // 没有新版本时是否提示
    private boolean showNoUpdate;
    private String downloadUrl;
    private File apkFile;

    private Dialog mDownloadDialog;
    private ProgressBar mProgress;
    private TextView mProgressTip;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdate(boolean showNoUpdate) {
        // Kept in a field because the answer arrives later in responseListener; it silences both
        // the no-update toast and the failure toast, but never the update offer.
        this.showNoUpdate = showNoUpdate;
        String url = "http://203.0.113.10:8082/api/appVersion/queryNewestVersion";
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
        MyApplication.getRequestQueue().add(1, request, responseListener);
    }

    private SimpleResponseListener<JSONObject> responseListener = new SimpleResponseListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            try {
                // Anything but HTTP 200 with success true is dropped without a message, and a
                // missing key throws JSONException, which is only logged.
                if (200 == response.responseCode() && response.get().getBoolean("success")) {
                    JSONObject data = response.get().getJSONObject("data");
                    // Only a strictly higher version_code counts as an update; equal codes take
                    // the no-update branch.
                    if (data.getInt("version_code") > MyApplication.getVersionCode()) {
                        downloadUrl = data.getString("download_url");
                        showNoticeDialog();
                    } else if (showNoUpdate) {
                        Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            if (showNoUpdate) {
                NetworkUtil.toastException(mContext, response.getException());
            }
        }
    };

    private void showNoticeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(mContext.getString(R.string.soft_update_info));
        builder.setPositiveButton(R.string.soft_update_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showDownloadDialog() {
        mDownloadDialog = new Dialog(mContext, R.style.dialog_theme);
        mDownloadDialog.setContentView(R.layout.dialog_soft_update_progress);
        // Not cancelable, so the user cannot close it while the worker is still posting progress
        // to it.
        mDownloadDialog.setCancelable(false);
        mProgress = (ProgressBar) mDownloadDialog.findViewById(R.id.update_progress);
        mProgressTip = (TextView) mDownloadDialog.findViewById(R.id.update_progress_tip);
        mDownloadDialog.show();
        // The download runs on its own thread because it blocks on network and file I/O. mProgress
        // and mProgressTip are assigned before it starts, so the handler can use them from the
        // first message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    // 下载安装包
    private void downloadApk() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            int length = conn.getContentLength();
            File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // The file is named after the URL's last path segment, e.g. .../files/app.apk gives
            // app.apk, inside the app-specific downloads folder.
            apkFile = new File(dir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apkFile);
            byte[] buf = new byte[4096];
            int count = 0;
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
                count += read;
                // The percentage uses long math so count * 100 cannot overflow on large files:
                // 2048 of 8192 bytes gives 25, and an unknown length (-1) keeps it at 0.
                mHandler.obtainMessage(DOWNLOAD, length > 0 ? (int) (count * 100L / length) : 0, 0).sendToTarget();
            }
            out.close();
            in.close();
            // Finish is posted only after both streams are closed, so the installer gets the whole
            // file.
            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
        } catch (IOException e) {
            // Any IOException from connecting, reading or writing goes to the handler with the
            // exception as obj, for the toast.
            mHandler.obtainMessage(DOWNLOAD_FAILED, e).sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(msg.arg1);
                    mProgressTip.setText(msg.arg1 + "%");
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAILED:
                    mDownloadDialog.dismiss();
                    NetworkUtil.toastException(mContext, (Exception) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    // 安装
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the install screen start from mContext even when that context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
