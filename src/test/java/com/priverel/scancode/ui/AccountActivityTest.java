/*
 * Exercises the account screen against the stub ApiServer and the "JZPreference" SharedPreferences
 * file. One test rewrites the four money rows, reaches the account screen from the main screen,
 * checks the derived totals, confirms a withdrawal and follows it into the withdrawal list. The
 * other walks through each refusal the withdraw button gives: missing profile data, too small an
 * amount, nothing extractable and no network. Both tests change the stub data and preferences in
 * place, so the order of steps inside each test matters.
 */
package com.priverel.scancode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.ScreenTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

public class AccountActivityTest extends ScreenTestBase {

    /**
     * Builds a fresh AccountActivity and returns it only once the extractable-money view shows the
     * expected text, so callers read values that came back from the server rather than the
     * layout's initial text.
     */
    private AccountActivity openAccount(String extractable) {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitUntil(() -> text(account, R.id.view_extractable_money).equals(extractable));
        return account;
    }

    /**
     * An Integer value is written with putInt and anything else is cast to String, so passing
     * another type throws ClassCastException; commit writes at once so the screen opened next
     * reads the value.
     */
    private void saved(String key, Object value) {
        SharedPreferences.Editor editor = app.getSharedPreferences("JZPreference", Context.MODE_PRIVATE).edit();
        (value instanceof Integer ? editor.putInt(key, (Integer) value) : editor.putString(key, (String) value)).commit();
    }

    @Test
    public void withdrawalMovesTheMoneyAndShowsInTheList() throws Exception {
        // current, extractable, unextractable, extracted: their plain double sum is 207.04999999999998
        double[] amounts = {20.8, 65.75, 9.9, 110.6};
        // Indexes 0 to 3 of the "money" array take the amounts in the order the comment above
        // lists them.
        for (int i = 0; i < amounts.length; i++) {
            ApiServer.data().getJSONArray("money").getJSONObject(i).put("money", amounts[i]);
        }
        click(loginToMain("13800000001"), R.id.account_layout);
        AccountActivity account = waitForNext(AccountActivity.class);
        waitUntil(() -> text(account, R.id.view_extractable_money).equals("65.75"));
        // The raw double sum would print as 207.04999999999998, so this checks that the screen
        // rounds the total to two places.
        assertEquals("207.05", text(account, R.id.view_total_money));
        assertEquals("20.8", text(account, R.id.view_current_month_money));
        click(account, R.id.search_guide_money);
        waitForStarted(GuideMoneyListActivity.class);

        click(account, R.id.add_withdraw);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("当前可提现金额为65.75元,确定现在提交提现申请?",
                ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("提现申请已提交", waitForToast());
        assertTrue(account.isFinishing());

        WithdrawListActivity withdrawals = waitForNext(WithdrawListActivity.class);
        // The new withdrawal heads the list: row 0 holds the full 65.75 with the pending status.
        waitUntil(() -> text(withdrawals, R.id.view_title).equals("我的提现记录(2)"));
        RecyclerView list = withdrawals.findViewById(R.id.recycler_view);
        assertEquals("65.75", rowText(list, 0, R.id.view_money));
        assertEquals("待支付", rowText(list, 0, R.id.view_status));
        // After the withdrawal nothing is left to extract, and the extracted total becomes 110.6 +
        // 65.75 = 176.35.
        AccountActivity after = openAccount("0.0");
        assertEquals("176.35", text(after, R.id.view_extracted_money));
    }

    @Test
    public void eachWithdrawRefusalIsShown() throws Exception {
        loginToMain("13800000001");
        String[][] cases = {{"status", "您的资料还未审核通过，请耐心等待"}, {"idcard", "身份证号未填写，暂时不能提成"},
                {"bankNumber", "银行卡号未填写，暂时不能提成"}};
        for (String[] refusal : cases) {
            // The "status" case stores the integer 1 and the other two clear a string field; each
            // pass logs in again before the next case writes its own preference.
            saved(refusal[0], "status".equals(refusal[0]) ? (Object) 1 : "");
            click(openAccount("60.5"), R.id.add_withdraw);
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
            loginToMain("13800000001");
        }

        // Row 1 is the extractable row: 30.0 is below the 50 limit the toast names, and marking
        // the row "extracted" then leaves 0.0, which gives the other refusal.
        JSONObject extractable = ApiServer.data().getJSONArray("money").getJSONObject(1);
        extractable.put("money", 30.0);
        click(openAccount("30.0"), R.id.add_withdraw);
        assertEquals("金额不足50元，暂时不可提现，请继续加油", ShadowToast.getTextOfLatestToast());
        extractable.put("state", "extracted");
        AccountActivity account = openAccount("0.0");
        click(account, R.id.add_withdraw);
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());

        // Once offline, the same button reports the network error string instead of a refusal.
        goOffline();
        click(account, R.id.add_withdraw);
        assertEquals(account.getString(R.string.error_net_wrong), ShadowToast.getTextOfLatestToast());
    }
}
