package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;

public class BoxcodeListActivityTest extends ScreenTestBase {

    @Test
    public void tabsListTheGuidesBoxCodes() {
        click(loginToMain("13800000001"), R.id.boxcode_list_layout);
        BoxcodeListActivity screen = waitForNext(BoxcodeListActivity.class);
        waitUntil(() -> text(screen, R.id.view_title).equals("箱码记录(1)"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals("1690200000001", rowText(list, 0, R.id.view_boxcode));
        click(screen, R.id.btn_valid);
        waitUntil(() -> text(screen, R.id.view_title).equals("箱码记录(2)"));
        assertEquals("示例酸奶 200g", rowText(list, 1, R.id.view_product_name));
        assertEquals(screen.getString(R.string.no_more_data), footerText(list));
    }
}
