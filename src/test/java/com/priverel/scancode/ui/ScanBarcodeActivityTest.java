/*
 * Tests camera scanning end to end. Location and a back-facing camera are set up before the test.
 * scanInto taps a scan row, starts the QRCodeActivity the tap asked for, feeds its camera one
 * preview frame drawn from a zxing QR code, and hands the scanner's result back to the scan
 * screen. Two codes are scanned, submitted and then found in the stub server's rows through
 * AddBarcodeActivityTest.uploadedStatus.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ScanBarcodeActivityTest extends ScreenTestBase {

    @Before
    public void setUpDevice() {
        enableLocation();
        // Registers a back-facing camera at index 0 so the scanner view has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A camera preview frame (NV21) that shows this code as a QR code made by zxing's writer. */
    private static byte[] frame(Camera camera, String code) throws Exception {
        // NV21 holds width*height luma bytes followed by width*height/2 chroma bytes; for a
        // 640x480 preview that makes 460800 bytes. Filling with 128 makes the chroma neutral
        // before the luma is written.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The QR code is square with the shorter side and drawn at the top-left; pixels outside it
        // stay white (255).
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean black = x < side && y < side && matrix.get(x, y);
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * Reads the private mCamera field of QRCodeView by reflection, so this depends on that field's
     * name and type.
     */
    private static Camera camera(QRCodeActivity scanner) throws Exception {
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(scanner.findViewById(R.id.zxing_view));
    }

    private void scanInto(ScanBarcodeActivity scan, int row, String code) throws Exception {
        click(scan, row);
        // The request carries the Intent the scanner is built with; the application's next started
        // activity is taken off its queue as well.
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, request.intent).setup().get();
        // Advances the main looper by 1.5 s so work the scanner posted during setup runs before
        // the frame is fed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(camera(scanner)).invokePreviewCallback(frame(camera(scanner), code));
        waitUntil(scanner::isFinishing);
        // The scanner must finish with result code 1001; that code and its Intent are passed back
        // to the scan screen, whose row then shows the code.
        assertEquals(1001, shadowOf(scanner).getResultCode());
        shadowOf(scan).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, ((TextView) scan.findViewById(row)).getText().toString());
    }

    @Test
    public void twoCodesScannedWithTheCameraAreUploaded() throws Exception {
        click(loginToMain("13800000001"), R.id.scan_barcode_layout);
        ScanBarcodeActivity scan = waitForNext(ScanBarcodeActivity.class);
        TextView distance = scan.findViewById(R.id.view_distance);
        locateUntil(() -> distance.getText().length() > 0);

        scanInto(scan, R.id.scan_barcode, "6901000000101");
        scanInto(scan, R.id.scan_barcode2, "6901000000102");
        click(scan, R.id.btn_submit);
        assertEquals("上传成功", waitForToast());
        assertTrue(scan.isFinishing());
        // Each of the two codes has one stored row with status 1 this month, giving "11".
        assertEquals("11", AddBarcodeActivityTest.uploadedStatus("6901000000101", "6901000000102"));
    }
}
