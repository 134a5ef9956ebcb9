/*
 * Tests the guide detail screen opened with a guideId extra. It waits for the status text as a
 * sign the guide has loaded, then checks the fields of an approved guide whose picture rows are
 * shown. For a guide waiting for approval it checks that the picture rows stay hidden. pictureRow
 * reads the visibility of the row holding each picture.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewGuideActivityTest extends ScreenTestBase {

    private ViewGuideActivity open(long guideId) {
        Intent intent = new Intent(app, ViewGuideActivity.class).putExtra("guideId", guideId);
        ViewGuideActivity activity = Robolectric.buildActivity(ViewGuideActivity.class, intent).setup().get();
        // The status view is empty until the guide's data arrives, so any text there means the
        // fields are filled.
        waitUntil(() -> text(activity, R.id.view_status).length() > 0);
        return activity;
    }

    /**
     * Returns the visibility of the picture view's parent, the whole row, which is what the screen
     * shows or hides.
     */
    private static int pictureRow(ViewGuideActivity activity, int id) {
        return ((View) activity.findViewById(id).getParent()).getVisibility();
    }

    @Test
    public void approvedGuideShowsEveryFieldAndBothPictures() {
        ViewGuideActivity activity = open(1);
        assertEquals("张三", text(activity, R.id.view_guide_name));
        assertEquals("专职导购", text(activity, R.id.view_guide_type));
        assertEquals("310101199001010011", text(activity, R.id.view_idcard));
        assertEquals("6222000000000001", text(activity, R.id.view_bank_number));
        assertEquals("示例超市人民路店", text(activity, R.id.view_customer_name));
        assertEquals("G0001", text(activity, R.id.view_unique_id));
        assertEquals("已通过", text(activity, R.id.view_status));
        assertEquals(View.VISIBLE, pictureRow(activity, R.id.show_idcard_image));
        assertEquals(View.VISIBLE, pictureRow(activity, R.id.show_bank_image));
        // The bank row's underline is shown along with the bank picture row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bank_underline).getVisibility());
    }

    @Test
    public void guideWithoutPicturesKeepsTheirRowsHidden() {
        ViewGuideActivity activity = open(2);
        assertEquals("李四", text(activity, R.id.view_guide_name));
        assertEquals("待审核", text(activity, R.id.view_status));
        assertEquals(View.GONE, pictureRow(activity, R.id.show_idcard_image));
        // Guide 2 has no pictures, so both rows stay GONE.
        assertEquals(View.GONE, pictureRow(activity, R.id.show_bank_image));
    }
}
