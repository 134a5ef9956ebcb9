/*
 * Runs the welcome screen under Robolectric against the stub API server: without a saved login it
 * hands over to the login screen after a delay, and with one it logs in by itself, going to the
 * main screen on success and to the login screen otherwise.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;

import stub.ApiServer;

public class WelcomeActivityTest extends ScreenTestBase {

    @Test
    public void withoutSavedLoginWelcomeOpensLoginAfterItsDelay() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(((TextView) welcome.findViewById(R.id.view_copyright)).getText().toString()
                .contains("2014-" + Calendar.getInstance().get(Calendar.YEAR)));
        // The main looper runs delayed messages only when its clock is moved, so idling 1000 ms
        // lets the welcome screen's hand-over run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        LoginActivity login = waitForNext(LoginActivity.class);
        assertTrue(welcome.isFinishing());
        assertEquals("当前版本：v" + MyApplication.getVersionName(),
                ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void savedVerifiedLoginLogsInByItselfAndOpensTheMainScreen() {
        saveLogin("13800000001");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(MainActivity.class);
        // The name comes from the login answer, which the stub server builds from the row of the
        // guide's customer.
        assertEquals("示例超市人民路店", app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE)
                .getString("customerName", ""));
    }

    @Test
    public void refusedAutoLoginOpensTheLoginScreenWithTheServersMessage() {
        saveLogin("13800000009");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(LoginActivity.class);
        assertEquals("该手机号码未登记", waitForToast());
    }

    @Test
    public void autoLoginAnsweredWithAnErrorCodeOpensTheLoginScreen() {
        saveLogin("13800000001");
        // Without a guides table the server's lookups throw, and its handler then answers 404, an
        // error code for the auto-login.
        ApiServer.data().remove("guides");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStarted(LoginActivity.class);
    }
}
