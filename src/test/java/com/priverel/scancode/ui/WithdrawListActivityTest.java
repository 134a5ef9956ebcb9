/*
 * Opens guide 1's withdraw list after copyRow changes the stub server's withdraw rows, waits for
 * the first page, then has the next page's request fail once and expects the retry to add one more
 * item.
 */
package com.priverel.scancode.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WithdrawListActivityTest extends ScreenTestBase {

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        copyRow("withdraws", 0, 10);
        Intent intent = new Intent(app, WithdrawListActivity.class).putExtra("guideId", 1L);
        WithdrawListActivity screen = Robolectric.buildActivity(WithdrawListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        nextPageAfterAFailure(screen, "withdraws");
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }
}
