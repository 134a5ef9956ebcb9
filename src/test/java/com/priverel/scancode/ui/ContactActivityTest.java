/*
 * Checks that, after login, the contact screen's remark text comes to include the contact person's
 * phone number and name served by the stub.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactActivityTest extends ScreenTestBase {

    @Test
    public void remarkNamesTheGuidesContactPerson() {
        loginToMain("13800000001");
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        TextView remark = contact.findViewById(R.id.remark);
        waitUntil(() -> remark.getText().toString().contains("13900000009，王经理"));
    }
}
