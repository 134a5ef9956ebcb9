/*
 * Robolectric tests of the about screen's version line and its update check, run against ApiServer
 * data that a test may change before clicking.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.ApiServer;

public class AboutActivityTest extends ScreenTestBase {

    private AboutActivity about;

    @Before
    public void openAbout() {
        // JUnit runs the base class's @Before first, so the server is already up when the screen
        // is built.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndFindsNoUpdate() {
        assertEquals("v1.0.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        click(about, R.id.about_update);
        assertEquals(about.getString(R.string.soft_update_no), waitForToast());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Raising the served version_code to 2 puts it above the app's own, so the check offers an
        // update instead of the no-update toast.
        ApiServer.data().getJSONObject("version").put("version_code", 2);
        click(about, R.id.about_update);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.soft_update_info),
                ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        // showDownloadDialog shows the progress dialog before the download thread starts, so it is
        // already the latest dialog right after the click.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.update_progress) != null);

        // waitForIntent keeps running the main looper, which delivers the worker's progress and
        // finish messages until installApk starts the installer.
        Intent install = waitForIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.update_progress_tip)).getText().toString());
        byte[] served = ApiServer.class.getResourceAsStream("scancode.apk").readAllBytes();
        // The installer's file URI points at the written file, which must match the served APK
        // byte for byte.
        assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
