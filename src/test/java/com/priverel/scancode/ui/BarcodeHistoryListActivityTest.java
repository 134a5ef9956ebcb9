/*
 * Tests the history list of earlier months' barcodes. One test checks the default date range,
 * which ends on the last day of the previous month, switches between the valid and invalid tabs,
 * and queries a range picked in the date dialog. The other adds rows so a second page is needed,
 * retries a failed page and drops a page that arrives after a tab switch. Titles carry the row
 * count and the adapter count includes a footer row.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class BarcodeHistoryListActivityTest extends ScreenTestBase {

    @Test
    public void historyListsLastMonthsCodesAndQueriesPickedDates() {
        click(loginToMain("13800000001"), R.id.barcode_history_list_layout);
        BarcodeHistoryListActivity screen = waitForNext(BarcodeHistoryListActivity.class);
        // Taking the first of this month and going back one day gives the last day of the previous
        // month; the default range begins seven days before it.
        LocalDate lastMonthEnd = LocalDate.now().withDayOfMonth(1).minusDays(1);
        assertEquals(lastMonthEnd.minusDays(7).toString(), text(screen, R.id.view_begin_date));
        assertEquals(lastMonthEnd.toString(), text(screen, R.id.view_end_date));
        waitUntil(() -> text(screen, R.id.view_title).equals("历月盒码记录(2)"));
        click(screen, R.id.btn_invalid);
        waitUntil(() -> text(screen, R.id.view_title).equals("历月盒码记录(1)"));

        // Begin is the first day of the month two months back; DatePickerDialog months are
        // zero-based, hence getMonthValue() - 1 below.
        LocalDate begin = LocalDate.now().withDayOfMonth(1).minusMonths(2);
        click(screen, R.id.view_begin_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(begin.getYear(), begin.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback before the begin-date view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(begin.toString(), text(screen, R.id.view_begin_date));
        click(screen, R.id.btn_valid);
        waitUntil(() -> text(screen, R.id.view_title).equals("历月盒码记录(3)"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndALateOneIsDroppedOnATabSwitch() throws Exception {
        // The extra rows make the valid tab hold more than one page, so the first load shows 11
        // items (ten rows plus the footer) and the second shows 13.
        copyRow("barcodes", 13, 10);
        click(loginToMain("13800000001"), R.id.barcode_history_list_layout);
        BarcodeHistoryListActivity screen = waitForNext(BarcodeHistoryListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        nextPageAfterAFailure(screen, "barcodes");
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        click(screen, R.id.btn_valid);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // The invalid tab's single row plus the footer gives 2 items, so the page that was loading
        // for the valid tab was not appended.
        tapWhileNextPageLoads(screen, R.id.btn_invalid, "历月盒码记录(1)");
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
