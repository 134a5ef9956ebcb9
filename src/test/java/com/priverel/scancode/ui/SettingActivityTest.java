/*
 * Tests the settings screen: the about and contact rows open their screens. Exit, once its dialog
 * is confirmed, opens login, finishes both the main and settings screens, and leaves
 * "JZPreference" empty.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingActivityTest extends ScreenTestBase {

    @Test
    public void settingsOpenAboutAndContact() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.about_layout);
        waitForStarted(AboutActivity.class);
        click(settings, R.id.contact_layout);
        waitForStarted(ContactActivity.class);
    }

    @Test
    public void exitClearsTheLoginClosesTheMainScreenAndOpensLogin() {
        MainActivity main = loginToMain("13800000001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.btn_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();

        waitForStarted(LoginActivity.class);
        assertTrue(main.isFinishing() && settings.isFinishing());
        // Every key is removed from "JZPreference", not only the login ids.
        assertEquals(0, app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE).getAll().size());
    }
}
