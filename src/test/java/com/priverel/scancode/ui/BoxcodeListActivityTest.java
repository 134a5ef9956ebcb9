/*
 * Tests the box-code list: the first tab's row, the valid tab's rows and footer, and paging once
 * rows have been added. It also checks that a page arriving after a tab switch is dropped and that
 * an offline pull-to-refresh stops its spinner. open reaches the screen from the main screen and
 * waits for the first tab's title.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;

public class BoxcodeListActivityTest extends ScreenTestBase {

    private BoxcodeListActivity open() {
        click(loginToMain("13800000001"), R.id.boxcode_list_layout);
        BoxcodeListActivity screen = waitForNext(BoxcodeListActivity.class);
        waitUntil(() -> text(screen, R.id.view_title).equals("箱码记录(1)"));
        return screen;
    }

    @Test
    public void tabsListTheGuidesBoxCodes() {
        BoxcodeListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals("1690200000001", rowText(list, 0, R.id.view_boxcode));
        click(screen, R.id.btn_valid);
        waitUntil(() -> text(screen, R.id.view_title).equals("箱码记录(2)"));
        assertEquals("示例酸奶 200g", rowText(list, 1, R.id.view_product_name));
        // Once every row is loaded, the footer shows no_more_data instead of offering more.
        assertEquals(screen.getString(R.string.no_more_data), footerText(list));
    }

    @Test
    public void aFailedPageIsAskedForAgainALateOneIsDroppedAndAnOfflinePullStopsItsSpinner() throws Exception {
        // The added rows give the valid tab a second page: 11 items (ten rows plus the footer) at
        // first, 13 after the next page.
        copyRow("boxcodes", 1, 10);
        BoxcodeListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        click(screen, R.id.btn_valid);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        nextPageAfterAFailure(screen, "boxcodes");
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        click(screen, R.id.btn_valid);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // Only the invalid tab's row and the footer remain, so the late valid page was dropped.
        tapWhileNextPageLoads(screen, R.id.btn_invalid, "箱码记录(1)");
        assertEquals(2, list.getAdapter().getItemCount());

        // A failed offline refresh must still stop the SwipeRefreshLayout spinner instead of
        // leaving it running.
        goOffline();
        pullToRefresh(screen);
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.refresh_layout)).isRefreshing());
    }
}
