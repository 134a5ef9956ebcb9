/*
 * Tests the main screen after login: the guide header, the pie chart in a WebView, the customer
 * picture loaded through Glide, the menu rows and the leave dialog. One test opens the screen
 * offline with customerType 2 to check the hidden account row and the network error. The pie test
 * calls onPageFinished by hand and reads the javascript: url the screen then loads.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends ScreenTestBase {

    @Test
    public void mainScreenShowsTheGuideAndDrawsThePieWithTheServersCounts() {
        MainActivity main = loginToMain("13800000001");
        assertEquals("示例超市人民路店", text(main, R.id.view_cusotmer_name));
        assertEquals("张三(专职导购)", text(main, R.id.view_gudie_name));
        assertEquals("13800000001", text(main, R.id.view_mobile));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_vip).getVisibility());

        // The chart page is a local asset; the counts are drawn into it later through a
        // javascript: url.
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.web_view));
        assertEquals("file:///android_asset/echart/pie.html", web.getLastLoadedUrl());
        waitUntil(() -> web.getWebViewClient() != null);
        // the page may have finished before the counts came: it is loaded again to draw them
        assertEquals(1, web.getReloadInvocations());
        // Calling onPageFinished by hand makes the screen's WebViewClient push the counts into the
        // page.
        web.getWebViewClient().onPageFinished(main.findViewById(R.id.web_view), web.getLastLoadedUrl());
        // Counts arrive as doubles, and the series follows the legend order of valid box codes,
        // invalid box codes, box codes to be confirmed and valid case codes.
        assertEquals("javascript:createPie('扫码情况',['有效盒码','无效盒码','待确认箱码','有效箱码'],"
                + "[{name:'有效盒码',value:12.0},{name:'无效盒码',value:1.0},{name:'待确认箱码',value:1.0},"
                + "{name:'有效箱码',value:1.0}]);", web.getLastLoadedUrl());
    }

    @Test
    public void customerPictureLoadsThroughGlide() {
        MainActivity main = loginToMain("13800000001");
        ImageView head = main.findViewById(R.id.iv_head_image);
        // Success means the ImageView now holds a GlideDrawable rather than the layout's own
        // drawable.
        waitUntil(() -> head.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        MainActivity main = loginToMain("13800000001");
        click(main, R.id.scan_barcode_layout);
        waitForStarted(ScanBarcodeActivity.class);
        click(main, R.id.barcode_list_layout);
        assertEquals(1L, waitForStarted(BarcodeListActivity.class).getLongExtra("guideId", 0));
        click(main, R.id.barcode_history_list_layout);
        assertEquals(1L, waitForStarted(BarcodeHistoryListActivity.class).getLongExtra("guideId", 0));
        click(main, R.id.boxcode_list_layout);
        assertEquals(1L, waitForStarted(BoxcodeListActivity.class).getLongExtra("guideId", 0));
        click(main, R.id.account_layout);
        waitForStarted(AccountActivity.class);
        click(main, R.id.setting_layout);
        waitForStarted(SettingActivity.class);
        click(main, R.id.guide_info_layout);
        assertEquals(1L, waitForStarted(ViewGuideActivity.class).getLongExtra("guideId", 0));
    }

    @Test
    public void offlineCustomerOfType2SeesNoAccountRowAndTheNetworkError() {
        // customerType 2 hides both the account row and its underline; with no network the startup
        // request ends in the network error toast.
        app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE).edit().putInt("customerType", 2).commit();
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.account_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.account_underline).getVisibility());
        assertEquals(main.getString(R.string.error_net_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = loginToMain("13800000001");
        // Back raises a confirm dialog instead of finishing, and cancel closes the dialog while
        // the main screen stays open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定现在退出吗?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!dialog.isShowing() && !main.isFinishing());
    }
}
