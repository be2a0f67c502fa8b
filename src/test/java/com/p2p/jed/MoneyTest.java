/*
 * Robolectric tests drive the app's money screens against a stub server whose store holds users,
 * balances, transaction records, bank cards, loans, investments and repayment schedules. Each test
 * sets a seed user's login state, opens screens, clicks their views, and then checks both what the
 * screens show and what the store holds afterwards. Screens started for result are popped from the
 * caller's shadow queue and opened by hand, and their result is fed back to the caller, so a flow
 * across several screens runs in one test. Reflection reaches private fields to fire a list's
 * refresh listener and to cancel the withdraw confirm screen's timer.
 */
package com.p2p.jed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.ui.BankSelectActivity;
import com.p2p.jed.ui.BindBankCardActivity;
import com.p2p.jed.ui.MyFundActivity;
import com.p2p.jed.ui.P2pRepaymentActivity;
import com.p2p.jed.ui.P2pRepaymentDetailActivity;
import com.p2p.jed.ui.ProtocolWebViewActivity;
import com.p2p.jed.ui.RechargeActivity;
import com.p2p.jed.ui.TransRecordActivity;
import com.p2p.jed.ui.WithdrawActivity;
import com.p2p.jed.ui.WithdrawConfirmActivity;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;
import stubserver.StubServer;

/** Money: my fund, recharge, withdraw, bind bank card, transaction records, repayments. */
public class MoneyTest extends AppTestBase {

    /** The state a login leaves for seed user 1 (investor, card bound) or 2 (borrower, no card). */
    private static void loginAs(String uid) {
        // These are static fields, so every test calls this before opening any screen rather than
        // going through a login screen.
        Const.USER.IS_LOGIN = true;
        Const.USER.ID = uid;
        PrefUtils.setRealName(uid.equals("1") ? "张三" : "李四");
        // For uid "1" this gives "13800000001", the number the withdraw test later looks up its
        // SMS code under.
        PrefUtils.setMobileNo("1380000000" + uid);
    }

    /** The next activity started (the started-for-result queue records every start). */
    private static Intent nextStarted(Activity a) {
        // The start can come after an asynchronous reply, so this waits first; the get call then
        // removes the entry, so repeated calls return the starts one by one in click order.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * The balance stays a string from the store, so assertions compare exact text with its scale,
     * such as "50100.50" rather than "50100.5".
     */
    private String balance(String uid) {
        return Store.str(server.store.user(uid), "balance");
    }

    /** Picks row position of the BankSelectActivity that caller opened, and returns its result. */
    private void selectBank(Activity caller, String bankType, int rows, int position) {
        // Removes the start made by the caller's click. The bankType extra sets the picker's list:
        // B2BBANK with 18 rows for company recharge, BINDBANK with 13 for binding, and
        // B2CDEBITBANK with 13 for the default recharge.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(bankType, started.intent.getStringExtra("bankType"));
        BankSelectActivity select = open(BankSelectActivity.class, started.intent);
        ListView lv = (ListView) select.findViewById(R.id.lv_bank);
        // The click needs the list filled, or the position might not exist yet.
        waitFor(() -> lv.getAdapter().getCount() == rows);
        lv.performItemClick(null, position, position);
        // Results do not travel between activities by themselves under Robolectric, so the
        // picker's code and intent are handed to the caller here.
        shadowOf(caller).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Rows of a list without its header and footer views. */
    private static int rows(ListView lv) {
        // Example: an adapter count of 22 with one header and one footer gives 20 data rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A pull released past the threshold: the indicator shows, then the listener runs. */
    private static void pull(PullToRefreshListView v, boolean up) throws Exception {
        // Puts the view into its refreshing state first, so the later wait for isRefreshing to
        // turn false sees the screen end the refresh.
        v.setRefreshing(false);
        // The listener field is private in the library. Reading it lets a test pick pull up or
        // pull down directly, and the cast requires the screen to have registered the two-way
        // listener.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
        // Pull up asks for the next page; in the transaction test it takes the list from 20 rows
        // to 23.
        if (up) l.onPullUpToRefresh(v);
        else l.onPullDownToRefresh(v);
    }

    /**
     * The confirm screen's 60 s countdown Timer (a non-daemon thread) runs until the screen is
     * destroyed, which these tests never do; it would keep the test JVM from exiting.
     */
    private static void stopCountdown(WithdrawConfirmActivity c) throws Exception {
        // mTimer is private, so it is read by reflection; cancelling it ends the timer's thread.
        Field f = WithdrawConfirmActivity.class.getDeclaredField("mTimer");
        f.setAccessible(true);
        ((Timer) f.get(c)).cancel();
    }

    /** Opens b's area popup and picks 广东省 - 深圳市; returns the popup's list. */
    private static ListView pickShenzhen(Activity b) {
        // The popup first lists 6 provinces. Picking position 2 reloads the same list with 3
        // cities, and position 1 among them is the city.
        b.findViewById(R.id.ll_address).performClick();
        ListView areas = (ListView) popupView(R.id.lv_area_select);
        waitFor(() -> areas.getAdapter().getCount() == 6);
        // Runs after the province count is reached and before the first click.
        settle();
        areas.performItemClick(null, 2, 2); // 广东省
        waitFor(() -> areas.getAdapter().getCount() == 3);
        areas.performItemClick(null, 1, 1); // 深圳市
        // The list is returned so a caller can watch it fall back to the 6 provinces when the
        // popup closes.
        return areas;
    }

    /** A popup's view with the given id (the screens keep their popups to themselves). */
    private static View popupView(int id) {
        // Reads the most recently shown popup, so the popup must have been opened just before this
        // call.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    // ---- one test per job ----

    @Test
    public void myFundShowsIncomeAndBalanceAndOpensItsEntries() {
        loginAs("1");
        // The balance check below counts both records: 50000 + 12.50 + 100 = 50112.50.
        server.store.record(server.store.user("1"), "INTEREST_RETURN", "IN", new BigDecimal("12.50"), "回收利息");
        server.store.record(server.store.user("1"), "CHARGE", "IN", new BigDecimal("100"), "充值");
        MyFundActivity fund = open(MyFundActivity.class, null);
        waitFor(() -> text(fund, R.id.tv_balance).equals(StringUtils.getMoneyStrWithDot("50112.50")));
        // Only the interest record counts as income, so total and yesterday income are both 12.50
        // and leave out the 100 charge.
        assertEquals(StringUtils.getMoneyStrWithDot("12.50"), text(fund, R.id.tv_total_income));
        assertEquals(StringUtils.getMoneyStrWithDot("12.50"), text(fund, R.id.tv_yesterday_income));

        // Each click's start is taken in turn, so the three asserts match the three clicks in
        // order.
        fund.findViewById(R.id.tv_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted(fund).getComponent().getClassName());
        fund.findViewById(R.id.tv_withdraw).performClick();
        assertEquals(WithdrawActivity.class.getName(), nextStarted(fund).getComponent().getClassName());
        fund.findViewById(R.id.ll_trans_record).performClick();
        assertEquals(TransRecordActivity.class.getName(), nextStarted(fund).getComponent().getClassName());
    }

    @Test
    public void rechargeByCompanyBankRaisesTheBalanceAndRefreshesMyFund() throws Exception {
        loginAs("1");
        MyFundActivity fund = open(MyFundActivity.class, null);
        // Seed user 1 starts with a balance of 50000.
        waitFor(() -> text(fund, R.id.tv_balance).equals(StringUtils.getMoneyStrWithDot("50000")));
        fund.findViewById(R.id.tv_recharge).performClick();
        RechargeActivity r = open(RechargeActivity.class, nextStarted(fund));

        r.findViewById(R.id.tv_protocol).performClick();
        Intent protocol = nextStarted(r);
        assertEquals(ProtocolWebViewActivity.class.getName(), protocol.getComponent().getClassName());
        // The protocol link opens a web view on a bundled asset page.
        assertEquals("file:///android_asset/protocol_service_and_charge.html", protocol.getStringExtra("url"));

        // Choosing the company option makes the picker ask for B2BBANK. Its row 2 is 中国工商银行.
        r.findViewById(R.id.rb_company).performClick();
        r.findViewById(R.id.ll_bank_select).performClick();
        selectBank(r, "B2BBANK", 18, 2);
        assertEquals("中国工商银行", text(r, R.id.tv_bank_name));
        ((EditText) r.findViewById(R.id.et_recharge_amt)).setText("100.5");
        // An amount alone leaves the button disabled; it enables only once the protocol box is
        // ticked.
        assertFalse(r.findViewById(R.id.btn_recharge).isEnabled());
        r.findViewById(R.id.cb_protocol).performClick();
        assertTrue(r.findViewById(R.id.btn_recharge).isEnabled());

        r.findViewById(R.id.btn_recharge).performClick();
        // Recharge starts a payment screen for result, and pay then answers it with confirm.
        waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
        pay(r, "confirm");
        assertTrue(r.isFinishing());
        // 50000 + 100.5 = 50100.50, stored with two decimals.
        assertEquals("50100.50", balance("1"));
        // The fund screen opened earlier shows the new balance without being reopened.
        waitFor(() -> text(fund, R.id.tv_balance).equals(StringUtils.getMoneyStrWithDot("50100.50")));
        // Entry 0 of the user's records is taken as the recharge and checked for type and
        // direction.
        JsonObject rec = server.store.findAll("transRecords", "uid", "1").get(0);
        assertEquals("CHARGE", Store.str(rec, "operType"));
        assertEquals("IN", Store.str(rec, "way"));
    }

    @Test
    public void withdrawWithTheSmsCodeLowersTheBalanceAndReturnsToMyFund() throws Exception {
        loginAs("1");
        MyFundActivity fund = open(MyFundActivity.class, null);
        waitFor(() -> text(fund, R.id.tv_balance).equals(StringUtils.getMoneyStrWithDot("50000")));
        WithdrawActivity w = open(WithdrawActivity.class, null);
        waitFor(() -> w.findViewById(R.id.ll_bind_bank_card).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, w.findViewById(R.id.ll_add_bank_card).getVisibility());
        assertEquals("尾号3445", text(w, R.id.tv_last_num));
        // 50000 minus the 2.00 fee gives 49998.00 available.
        assertEquals(StringUtils.getMoneyStrWithDot("49998.00"), text(w, R.id.tv_avaliable_amt)); // 2.00 fee on top
        EditText amt = (EditText) w.findViewById(R.id.et_withdraw_amt);
        // The amount field keeps at most two decimals, so "12.345" is cut to "12.34", and a
        // leading dot gains a zero, so ".5" becomes "0.5".
        amt.setText("12.345");
        assertEquals("12.34", amt.getText().toString());
        amt.setText(".5");
        assertEquals("0.5", amt.getText().toString());
        amt.setText("");
        w.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 50000 is above the 49998.00 available once the fee is counted, so it is refused even
        // though it equals the balance.
        amt.setText("50000");
        w.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
        amt.setText("100");
        w.findViewById(R.id.btn_withdraw).performClick();

        WithdrawConfirmActivity c = open(WithdrawConfirmActivity.class, nextStarted(w));
        assertEquals("（尾号3445）", text(c, R.id.tv_last_num));
        // Opening the confirm screen sends a code of type "3" to user 1's mobile; the test waits
        // until the server has recorded it.
        waitFor(() -> server.lastCode("13800000001", "3") != null);
        String code = server.lastCode("13800000001", "3");
        ((EditText) c.findViewById(R.id.et_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        c.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) c.findViewById(R.id.et_verify_code)).setText(code);
        c.findViewById(R.id.btn_confirm).performClick();
        // A cancelled payment keeps the confirm screen open and shows a retry toast.
        pay(c, "cancel");
        assertEquals("用户取消, 请重试", ShadowToast.getTextOfLatestToast());
        // the code is used up only by a confirmed order, so the same code tries again
        c.findViewById(R.id.btn_confirm).performClick();
        pay(c, "confirm");

        // The timer is stopped before the return start is checked, so its thread does not outlive
        // the test.
        stopCountdown(c);
        Intent back = nextStarted(c);
        assertEquals(MyFundActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the fund screen already on the stack instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // 50000 - 100 - 2.00 fee = 49898.00.
        assertEquals("49898.00", balance("1"));
        waitFor(() -> text(fund, R.id.tv_balance).equals(StringUtils.getMoneyStrWithDot("49898.00")));
        List<String> types = new ArrayList<>();
        for (JsonObject r : server.store.findAll("transRecords", "uid", "1")) types.add(Store.str(r, "operType") + "/" + Store.str(r, "amt"));
        // One withdrawal leaves two records, the amount and then the fee, in that order.
        assertEquals(List.of("DEPOSIT/100.00", "FEE/2.00"), types);
    }

    @Test
    public void bindBankCardThroughBankAndRegionShowsTheCardOnWithdraw() throws Exception {
        // Seed user 2 has no bound card, so once the available amount loads the add-card row
        // shows.
        loginAs("2");
        WithdrawActivity w = open(WithdrawActivity.class, null);
        waitFor(() -> !text(w, R.id.tv_avaliable_amt).isEmpty());
        assertEquals(View.VISIBLE, w.findViewById(R.id.ll_add_bank_card).getVisibility());
        w.findViewById(R.id.ll_add_bank_card).performClick();
        BindBankCardActivity b = open(BindBankCardActivity.class, nextStarted(w));
        // The account name is the real name loginAs stored for uid "2".
        assertEquals("李四", text(b, R.id.tv_account_name));

        b.findViewById(R.id.ll_bank).performClick();
        // In the BINDBANK list of 13 banks, row 5 is 招商银行.
        selectBank(b, "BINDBANK", 13, 5);
        assertEquals("招商银行", text(b, R.id.tv_bank));

        pickShenzhen(b);
        assertEquals("广东省 - 深圳市", text(b, R.id.tv_address));

        ((EditText) b.findViewById(R.id.et_bank_account)).setText("6225880011112222333");
        // Binding also goes through the payment screen and finishes only after confirm.
        b.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> shadowOf(b).peekNextStartedActivityForResult() != null);
        pay(b, "confirm");
        assertTrue(b.isFinishing());
        waitFor(() -> w.findViewById(R.id.ll_bind_bank_card).getVisibility() == View.VISIBLE);
        // The last four digits of 6225880011112222333 give "2333".
        assertEquals("尾号2333", text(w, R.id.tv_last_num));
        assertEquals("招商银行", text(w, R.id.tv_bank_name));
        // The screen joins province and city with " - ", but the stored locality joins them with a
        // single space.
        assertEquals("广东省 深圳市", Store.str(server.store.find("bankCards", "uid", "2"), "bankLocality"));
    }

    @Test
    public void transRecordsPageAndFilterByDateAndType() throws Exception {
        loginAs("1");
        JsonObject user = server.store.user("1");
        // This adds 21 charges of 1 to 21, one withdrawal and one interest record, 23 in all, so
        // two pages are needed when a page holds 20.
        for (int k = 1; k <= 21; k++) server.store.record(user, "CHARGE", "IN", new BigDecimal(k), "充值");
        server.store.record(user, "DEPOSIT", "OUT", new BigDecimal("5"), "提现");
        server.store.record(user, "INTEREST_RETURN", "IN", new BigDecimal("3"), "回收利息")
                .addProperty("transDate", "2020-01-01 10:00:00");
        TransRecordActivity t = open(TransRecordActivity.class, null);
        PullToRefreshListView plv = (PullToRefreshListView) t.findViewById(R.id.plv_trans);
        ListView lv = plv.getRefreshableView();
        waitFor(() -> rows(lv) == 20);
        View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        // The top row is the withdrawal, shown signed and in red because its direction is OUT.
        assertEquals("-5.00", ((TextView) first.findViewById(R.id.tv_amt)).getText().toString());
        assertEquals("提现", ((TextView) first.findViewById(R.id.tv_trans_type)).getText().toString());
        assertEquals(t.getResources().getColor(R.color.red_d43e20), ((TextView) first.findViewById(R.id.tv_amt)).getCurrentTextColor());
        pull(plv, true);
        waitFor(() -> rows(lv) == 23);

        t.findViewById(R.id.mcb_type).performClick();
        popupView(R.id.rb_type_interest).performClick();
        // Picking only interest leaves the single backdated record.
        waitFor(() -> rows(lv) == 1);
        assertEquals("回收利息", text(t, R.id.mcb_type));
        t.findViewById(R.id.mcb_date).performClick();
        popupView(R.id.rb_date_one_year).performClick(); // the interest record is from 2020
        // The filters combine: interest and within a year together match nothing.
        waitFor(() -> rows(lv) == 0);
        assertEquals("一年", text(t, R.id.mcb_date));
        t.findViewById(R.id.mcb_type).performClick();
        popupView(R.id.rb_type_recharge).performClick();
        // Recharge within a year matches the 21 charges, and the first page holds 20 of them.
        waitFor(() -> rows(lv) == 20);
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        // The newest charge, 21, heads the list with a plus sign and in green.
        assertEquals("+21.00", ((TextView) row.findViewById(R.id.tv_amt)).getText().toString());
        assertEquals(t.getResources().getColor(R.color.green_54b008), ((TextView) row.findViewById(R.id.tv_amt)).getCurrentTextColor());
    }

    @Test
    public void repayTheNextInstalmentCreditsTheInvestors() throws Exception {
        loginAs("2");
        P2pRepaymentActivity list = open(P2pRepaymentActivity.class, null);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.plv_repayment)).getRefreshableView();
        int h = lv.getHeaderViewsCount();
        waitFor(() -> rows(lv) > 0);
        // The first loan's project number ties together its schedule, its investments and the list
        // row.
        JsonObject loan = server.store.table("loans").get(0);
        String projNo = Store.str(loan, "projectNo");
        JsonObject next = null;
        for (JsonObject r : server.store.findAll("projectReturns", "projectNo", projNo))
            if (next == null && Store.str(r, "status").equals("READY_RETURN")) next = r;
        View row = lv.getAdapter().getView(h, null, lv);
        assertEquals("请于" + Store.str(next, "toTransDate") + "前还款", ((TextView) row.findViewById(R.id.tv_repay_date)).getText().toString());
        // Position h is the first data row after the headers.
        lv.performItemClick(null, h, 0);
        Intent toDetail = nextStarted(list);
        assertEquals(projNo, toDetail.getStringExtra("projNo"));

        P2pRepaymentDetailActivity d = open(P2pRepaymentDetailActivity.class, toDetail);
        waitFor(() -> !text(d, R.id.tv_repayment_amt).isEmpty());
        String amount = Store.str(next, "amount");
        assertEquals(amount, text(d, R.id.tv_repayment_amt));
        // interest monthly on the whole loan: 20000 * 10 / 1200
        assertEquals("20000.00 166.67", text(d, R.id.tv_borrow_amt) + " " + amount);
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_ready_return).getVisibility());
        assertTrue(d.findViewById(R.id.btn_repay).isEnabled());
        BigDecimal borrowerBefore = new BigDecimal(balance("2"));
        // A set keeps each investor once, so a user with several investments in the project is
        // summed once.
        Set<String> investors = new HashSet<>();
        for (JsonObject inv : server.store.findAll("investments", "projectNo", projNo)) investors.add(Store.str(inv, "uid"));
        BigDecimal investorsBefore = BigDecimal.ZERO;
        for (String uid : investors) investorsBefore = investorsBefore.add(new BigDecimal(balance(uid)));

        d.findViewById(R.id.btn_repay).performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        pay(d, "confirm");
        assertTrue(d.isFinishing());
        // next refers to the store's own object, so the status change shows up here without a
        // fresh lookup.
        assertEquals("RETURNED", Store.str(next, "status"));
        // BigDecimal equality also compares scale, so the balances must keep two decimals to
        // match.
        assertEquals(borrowerBefore.subtract(new BigDecimal(amount)), new BigDecimal(balance("2")));
        BigDecimal investorsAfter = BigDecimal.ZERO;
        for (String uid : investors) investorsAfter = investorsAfter.add(new BigDecimal(balance(uid)));
        assertFalse(investors.isEmpty());
        // The investors together gain exactly what the borrower paid.
        assertEquals(investorsBefore.add(new BigDecimal(amount)), investorsAfter);
    }

    // ---- rules, branches, errors ----

    @Test
    public void leavingBankOrAreaPickerUnpickedShowsNoChoice() {
        loginAs("2");
        BindBankCardActivity b = open(BindBankCardActivity.class, null);
        b.findViewById(R.id.ll_bank).performClick();
        IntentForResult started = shadowOf(b).getNextStartedActivityForResult();
        BankSelectActivity select = open(BankSelectActivity.class, started.intent);
        // The back control closes the picker without a pick. The result is still handed over, and
        // the bind screen stays open with no bank shown.
        select.findViewById(R.id.tv_left).performClick();
        shadowOf(b).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertFalse(b.isFinishing());
        assertEquals("", text(b, R.id.tv_bank));

        ListView areas = pickShenzhen(b);
        // Reopening the area popup and dismissing it resets the list to the 6 provinces and clears
        // the chosen address.
        b.findViewById(R.id.ll_address).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        waitFor(() -> areas.getAdapter().getCount() == 6);
        assertEquals("", text(b, R.id.tv_address)); // the choice the bind would send is gone too
    }

    @Test
    public void aFailedPullStopsTheIndicatorAndTheNextPullUpAsksTheSamePage() throws Exception {
        loginAs("2");
        List<String> pages = new CopyOnWriteArrayList<>();
        // Odd-numbered calls throw and even-numbered ones return a failure answer, so each list
        // meets both kinds of error.
        StubServer.Api down = req -> { // an error page (HTTP 500) and a failure answer by turns
            pages.add(req.get("page.currentPage"));
            if (pages.size() % 2 == 1) throw new IllegalStateException("down");
            return Store.fail("系统繁忙");
        };
        // Both list endpoints share one handler and one page log, so the log records every request
        // from the two screens in order.
        server.route("getRepayments", down);
        server.route("queryTransRecords", down);
        PullToRefreshListView[] lists = {
                (PullToRefreshListView) open(P2pRepaymentActivity.class).findViewById(R.id.plv_repayment),
                (PullToRefreshListView) open(TransRecordActivity.class).findViewById(R.id.plv_trans)};
        // The two first loads each ask for page 1: the first throws and the second fails.
        waitFor(() -> pages.size() == 2);
        settle();
        for (PullToRefreshListView plv : lists) {
            // Three pull-ups per list, six in all, each record page "2". A failed load does not
            // advance the page, so every retry asks for the same page.
            for (int k = 0; k < 3; k++) {
                pull(plv, true);
                // Each pull must end its refreshing state after a failure before the next pull
                // starts.
                waitFor(() -> !plv.isRefreshing());
            }
        }
        assertEquals(List.of("1", "1", "2", "2", "2", "2", "2", "2"), pages);
    }

    @Test
    public void cancelledRechargeLeavesTheBalanceAndShowsWhy() throws Exception {
        loginAs("1");
        // The screen is opened straight from an intent, not from the fund screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
        RechargeActivity r = open(RechargeActivity.class, i);
        r.findViewById(R.id.ll_bank_select).performClick();
        // Without the company option the picker asks for B2CDEBITBANK; row 0 is taken.
        selectBank(r, "B2CDEBITBANK", 13, 0);
        ((EditText) r.findViewById(R.id.et_recharge_amt)).setText("300");
        r.findViewById(R.id.cb_protocol).performClick();
        r.findViewById(R.id.btn_recharge).performClick();
        waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
        pay(r, "cancel");
        assertFalse(r.isFinishing());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        // The balance stays at the seed 50000.00.
        assertEquals("50000.00", balance("1"));
    }

    @Test
    public void repayNeedsEnoughBalance() throws Exception {
        loginAs("2");
        String projNo = Store.str(server.store.table("loans").get(0), "projectNo");
        // The schedule's second entry is opened directly through extras, without the repayment
        // list.
        JsonObject next = server.store.findAll("projectReturns", "projectNo", projNo).get(1);

        // A zero balance cannot cover any instalment.
        server.store.user("2").addProperty("balance", "0.00");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), P2pRepaymentDetailActivity.class)
                .putExtra("projNo", projNo).putExtra("repayId", Store.str(next, "id"));
        P2pRepaymentDetailActivity d = open(P2pRepaymentDetailActivity.class, i);
        waitFor(() -> text(d, R.id.tv_avaliable_amt).equals("0.00"));
        // The button is disabled, but performClick still runs its listener, so the toast and the
        // missing payment start show the click is refused as well.
        assertFalse(d.findViewById(R.id.btn_repay).isEnabled());
        d.findViewById(R.id.btn_repay).performClick();
        waitFor(() -> "账户余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(d).peekNextStartedActivityForResult());
    }
}
