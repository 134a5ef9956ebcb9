/*
 * Tests login by phone number and SMS code against the stub ApiServer. A fresh LoginActivity is
 * built before each test. askForCode enters a number that needs a code, checks that the code row
 * appears, and asks for a code. The tests then log in with the code the stub recorded and check
 * the saved profile, or walk through the number and code mistakes.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

public class LoginActivityTest extends ScreenTestBase {

    /**
     * Rebuilt by openLogin before every test, so no typed text carries over between tests.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Logging in with this number first shows a toast asking for an SMS code and makes the code
     * row visible; only then is a code requested.
     */
    private void askForCode() {
        type(R.id.et_mobile, "13800000002");
        click(login, R.id.btn_login);
        assertEquals("请获取短信验证码登录", waitForToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.valid_code_layout).getVisibility());
        click(login, R.id.btn_valid_code);
        assertEquals("验证码已发送", waitForToast());
    }

    @Test
    public void firstLoginWithTheSmsCodeSavesTheProfileAndOpensTheMainScreen() {
        askForCode();
        TextView codeButton = login.findViewById(R.id.btn_valid_code);
        // After sending, the button stops taking clicks and shows a countdown that starts at 120s.
        assertFalse(codeButton.isClickable());
        assertEquals("120s", codeButton.getText().toString());

        // Uses element 1 of the first value in ApiServer.sms as the code to type.
        type(R.id.et_valid_code, ApiServer.sms.values().iterator().next()[1]);
        click(login, R.id.btn_login);
        waitForStarted(MainActivity.class);

        // Login saves the guide's and customer's ids, names, the valid flag and the imei into
        // "JZPreference".
        SharedPreferences saved = app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE);
        assertEquals(2L, saved.getLong("guideId", 0));
        assertEquals(102L, saved.getLong("customerId", 0));
        assertEquals("李四", saved.getString("guideName", ""));
        assertEquals("示例便利店西郊店", saved.getString("customerName", ""));
        assertEquals(1, saved.getInt("isValid", 0));
        assertEquals("860000000000001", saved.getString("imei", ""));
    }

    @Test
    public void mistakesInTheNumberOrTheCodeAreShown() {
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.error_mobile_null), ShadowToast.getTextOfLatestToast());
        // A ten-digit number starting with 2 is refused on the device with the invalid-number
        // toast.
        type(R.id.et_mobile, "2380000000");
        click(login, R.id.btn_login);
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());

        askForCode();
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.error_valid_code_null), ShadowToast.getTextOfLatestToast());
        // A wrong code is refused by the server, hence waitForToast rather than reading the latest
        // toast at once.
        type(R.id.et_valid_code, "x");
        click(login, R.id.btn_login);
        assertEquals("验证码错误", waitForToast());
    }
}
