/*
 * Tests the current month's barcode list with its valid and invalid tabs. The screen is always
 * reached from the main screen through open, which waits for the first tab's empty title. The
 * tests page through twelve valid codes ten at a time while watching the footer text change, and
 * check the network error when a tab is chosen offline. They also retry a failed page and drop a
 * page that arrives after a tab switch.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;

public class BarcodeListActivityTest extends ScreenTestBase {

    /**
     * The first tab shows no rows for this guide, so the title count is 0 and the footer shows
     * no_data.
     */
    private BarcodeListActivity open() {
        click(loginToMain("13800000001"), R.id.barcode_list_layout);
        BarcodeListActivity screen = waitForNext(BarcodeListActivity.class);
        waitUntil(() -> text(screen, R.id.view_title).equals("本月盒码记录(0)"));
        return screen;
    }

    @Test
    public void validTabPagesTwelveCodesTenAtATime() {
        BarcodeListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(screen.getString(R.string.no_data), footerText(list));

        click(screen, R.id.btn_valid);
        waitUntil(() -> text(screen, R.id.view_title).equals("本月盒码记录(12)"));
        // Ten rows plus the footer make 11 items; with twelve codes a second page of two brings
        // the count to 13.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.pull_up_load_more), footerText(list));
        assertEquals("6902000000012", rowText(list, 0, R.id.view_barcode));
        assertEquals("人民路1号(偏离：35米)", rowText(list, 0, R.id.view_address));

        // Scrolling far past the end asks for the next page: the footer shows loading_more while
        // it loads and no_more_data once all twelve rows are in.
        list.scrollBy(0, 100000);
        assertEquals(screen.getString(R.string.loading_more), footerText(list));
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(screen.getString(R.string.no_more_data), footerText(list));
    }

    @Test
    public void tabWithoutNetworkShowsTheNetworkError() {
        BarcodeListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Choosing a tab while offline puts the network error into the footer rather than into a
        // toast.
        goOffline();
        click(screen, R.id.btn_invalid);
        assertEquals(screen.getString(R.string.error_net_wrong), footerText(list));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndALateOneIsDroppedOnATabSwitch() throws Exception {
        BarcodeListActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        click(screen, R.id.btn_valid);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        nextPageAfterAFailure(screen, "barcodes");
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        click(screen, R.id.btn_valid);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // 2 items are the invalid tab's one row and the footer; row 0 being the invalid code shows
        // that the late valid page was not appended.
        tapWhileNextPageLoads(screen, R.id.btn_invalid, "本月盒码记录(1)");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("6902000000013", rowText(list, 0, R.id.view_barcode));
    }
}
