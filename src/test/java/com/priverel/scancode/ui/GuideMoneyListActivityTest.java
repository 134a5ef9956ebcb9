/*
 * Tests the guide's income list, which is opened directly with guideId 1 in the Intent. One test
 * checks that the newest row is the current month, with its amount and status. The other adds
 * money rows so a second page is needed, retries a failed page, and checks that an offline pull
 * stops the spinner and shows the network error in the footer.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class GuideMoneyListActivityTest extends ScreenTestBase {

    @Test
    public void incomeListShowsTheGuidesMonthsNewestFirst() {
        // The screen takes the guide from the guideId extra, so no login is needed here.
        Intent intent = new Intent(app, GuideMoneyListActivity.class).putExtra("guideId", 1L);
        GuideMoneyListActivity screen = Robolectric.buildActivity(GuideMoneyListActivity.class, intent).setup().get();
        waitUntil(() -> text(screen, R.id.view_title).equals("我的收入明细(4)"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        LocalDate now = LocalDate.now();
        // Row 0 is the current month, written as year 年 month 月 with the month unpadded.
        assertEquals(now.getYear() + "年" + now.getMonthValue() + "月", rowText(list, 0, R.id.view_date));
        assertEquals("18.0", rowText(list, 0, R.id.view_money));
        assertEquals("本月", rowText(list, 0, R.id.view_status));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnOfflinePullStopsItsSpinner() throws Exception {
        // The seven added rows bring the title count to 11; the first page shows ten rows plus the
        // footer and the second page brings the count to 12.
        copyRow("money", 0, 7);
        Intent intent = new Intent(app, GuideMoneyListActivity.class).putExtra("guideId", 1L);
        GuideMoneyListActivity screen = Robolectric.buildActivity(GuideMoneyListActivity.class, intent).setup().get();
        waitUntil(() -> text(screen, R.id.view_title).equals("我的收入明细(11)"));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        nextPageAfterAFailure(screen, "money");
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        // The failed offline refresh stops the spinner and leaves the network error in the footer.
        goOffline();
        pullToRefresh(screen);
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals(screen.getString(R.string.error_net_wrong), footerText(list));
    }
}
