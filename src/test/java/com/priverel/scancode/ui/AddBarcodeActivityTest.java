/*
 * Tests the screen where barcodes are typed in and uploaded. Location is enabled before each test,
 * and every screen is used only after its distance view has text. The submit helper fills the five
 * code fields and presses submit. The toasts and the stub server's stored barcode rows then show
 * whether the codes were refused on the device, refused by the server or stored. uploadedStatus is
 * static so ScanBarcodeActivityTest reuses it to check camera uploads.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stub.ApiServer;

public class AddBarcodeActivityTest extends ScreenTestBase {

    @Before
    public void setUpLocation() {
        enableLocation();
    }

    /**
     * Returns the screen only after the distance view has text, because the checks after it assume
     * the distance to the shop is known.
     */
    private AddBarcodeActivity openLocated(AddBarcodeActivity screen) throws InterruptedException {
        TextView distance = screen.findViewById(R.id.view_distance);
        locateUntil(() -> distance.getText().length() > 0);
        return screen;
    }

    /**
     * Codes fill the fields in order and every field beyond codes.length is cleared, so a previous
     * call's codes never remain; submit(screen) with no codes leaves all five fields empty.
     */
    private static void submit(AddBarcodeActivity screen, String... codes) {
        int[] fields = {R.id.et_barcode, R.id.et_barcode2, R.id.et_barcode3, R.id.et_barcode4, R.id.et_barcode5};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(i < codes.length ? codes[i] : "");
        }
        click(screen, R.id.btn_submit);
    }

    /** The status of each stored row of this month that holds one of these codes. */
    static String uploadedStatus(String... codes) throws Exception {
        StringBuilder statuses = new StringBuilder();
        JSONArray rows = ApiServer.data().getJSONArray("barcodes");
        // The first seven characters of the ISO date are the year and month, so rows created in
        // other months are skipped.
        String month = LocalDate.now().toString().substring(0, 7);
        for (String code : codes) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (code.equals(row.getString("barcode")) && row.getString("create_time").startsWith(month)) {
                    // One status digit is appended per matching row, in argument order: three
                    // stored rows with status 1 give "111", and no match gives "".
                    statuses.append(row.getInt("status"));
                }
            }
        }
        return statuses.toString();
    }

    @Test
    public void typedCodesAreUploadedAtTheShop() throws Exception {
        click(loginToMain("13800000001"), R.id.scan_barcode_layout);
        click(waitForNext(ScanBarcodeActivity.class), R.id.btn_ok);
        AddBarcodeActivity screen = openLocated(waitForNext(AddBarcodeActivity.class));
        assertEquals("示例超市人民路店", ((TextView) screen.findViewById(R.id.view_customer_name)).getText().toString());
        // The parsed distance must be under 500, the same limit that the refusal in the far-guide
        // test names.
        assertTrue(Double.valueOf(((TextView) screen.findViewById(R.id.view_distance)).getText().toString()) < 500);

        submit(screen, "6901000000103", "6901000000104", "6901000000105");
        assertEquals("上传成功", waitForToast());
        assertTrue(screen.isFinishing());
        assertEquals("111", uploadedStatus("6901000000103", "6901000000104", "6901000000105"));
    }

    @Test
    public void badCodesAreRefusedBeforeAndByTheServer() throws Exception {
        loginToMain("13800000001");
        AddBarcodeActivity screen = openLocated(Robolectric.buildActivity(AddBarcodeActivity.class).setup().get());
        // The first three refusals are read straight from ShadowToast because the screen raises
        // them itself: a code with a letter, a repeated code, and no code at all.
        submit(screen, "69010000001x");
        assertEquals("第1个码不是有效的码", ShadowToast.getTextOfLatestToast());
        submit(screen, "6901000000106", "6901000000106");
        assertEquals("第2个码与第1个码相同", ShadowToast.getTextOfLatestToast());
        submit(screen);
        assertEquals("请先输入产品码再点提交上传", ShadowToast.getTextOfLatestToast());
        // This refusal comes back from the server, hence waitForToast; the empty uploadedStatus
        // afterwards shows that the valid first code was not stored either.
        submit(screen, "6901000000106", "6909999999999");
        assertEquals("第2个码6909999999999不是有效的产品码", waitForToast());
        assertEquals("", uploadedStatus("6901000000106"));
    }

    @Test
    public void guideFarFromTheShopIsRefused() throws Exception {
        // Writes guide 2 and customer 102 without logging in; the location fix is then expected to
        // be more than 500 m from that customer.
        app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE).edit()
                .putLong("guideId", 2).putLong("customerId", 102).commit();
        AddBarcodeActivity screen = openLocated(Robolectric.buildActivity(AddBarcodeActivity.class).setup().get());
        submit(screen, "6901000000107");
        assertEquals("您的位置与客户位置超出500米范围，暂不能扫码", ShadowToast.getTextOfLatestToast());
    }
}
