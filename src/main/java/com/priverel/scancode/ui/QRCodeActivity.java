/*
 * Runs a camera scanner and returns the decoded text to the activity that started it. The
 * scanner's delegate handles each result: non-empty text vibrates the device and is returned under
 * the "barcode" extra with result code 1001, while empty text only shows a toast, and either way
 * the activity closes. The camera and scanning start in onStart and stop in onStop, so they run
 * only while the screen is visible, and onDestroy releases the view. Two buttons turn the
 * flashlight on and off.
 */
package com.priverel.scancode.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.priverel.scancode.R;
import com.priverel.scancode.util.StringUtil;
import com.priverel.scancode.widget.CustomStatusBar;

public class QRCodeActivity extends Activity {

	private ZXingView mQRCodeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		CustomStatusBar.init(this, R.color.base_color);
		((TextView) findViewById(R.id.view_title)).setText("扫码");
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mQRCodeView = (ZXingView) findViewById(R.id.zxing_view);

		// 设置代理，处理扫描成功的结果
		mQRCodeView.setDelegate(new QRCodeView.Delegate() {
			@Override
			public void onScanQRCodeSuccess(String result) {
				// The activity finishes on empty results too, so the caller then receives no 1001
				// result and no barcode.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(QRCodeActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
				} else {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(200);
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("barcode", result);
					resultIntent.putExtras(bundle);
					QRCodeActivity.this.setResult(1001, resultIntent);
				}
				QRCodeActivity.this.finish();
			}

			@Override
			public void onScanQRCodeOpenCameraError() {
                // A camera error only shows a toast; the activity stays open.
                Toast.makeText(QRCodeActivity.this, "打开相机出错", Toast.LENGTH_SHORT).show();
			}
		});

		Button openFlashLightBtn = (Button) findViewById(R.id.btn_open_flashlight);
		openFlashLightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQRCodeView.openFlashlight();
			}
		});

		Button closeFlashLightBtn = (Button) findViewById(R.id.btn_close_flashlight);
		closeFlashLightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQRCodeView.closeFlashlight();
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Scanning starts after the camera, and both restart each time the screen returns to the
		// foreground.
		mQRCodeView.startCamera();
		mQRCodeView.startSpot();
	}

	@Override
	protected void onStop() {
		// The camera is released before super.onStop, so it is not held while the screen is
		// hidden.
		mQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mQRCodeView.onDestroy();
		super.onDestroy();
	}
}
