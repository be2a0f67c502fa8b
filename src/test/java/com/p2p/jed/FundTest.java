/*
 * Robolectric tests for crowdfunding support and the two application forms, driven through the
 * real screens and checked against the server's store rows. Login here is only in memory:
 * Const.USER fields and the real-name pref are set directly, and the @After logout resets them.
 * Helpers open screens, pick the first region from the two-level popup, reach the borrow form
 * inside the finance tab's child fragments, and end a pull-up refresh by calling the list's own
 * listener. Requests are made to fail by pointing the https proxy port at 1, and pointing it back
 * at the server restores them.
 */
package com.p2p.jed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.model.Region;
import com.p2p.jed.ui.ApplyResultActivity;
import com.p2p.jed.ui.BorrowConditionActivity;
import com.p2p.jed.ui.FundApplyActivity;
import com.p2p.jed.ui.FundConfirmActivity;
import com.p2p.jed.ui.FundDetailActivity;
import com.p2p.jed.ui.FundDetailMoreActivity;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.MyApplyActivity;
import com.p2p.jed.ui.MyBorrowApplyDetailActivity;
import com.p2p.jed.ui.MyFundApplyDetailActivity;
import com.p2p.jed.ui.MyInvestActivity;
import com.p2p.jed.ui.ProtocolWebViewActivity;
import com.p2p.jed.ui.fragment.BorrowFragment;
import com.p2p.jed.ui.fragment.FinanceFragment;
import com.p2p.jed.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import stubserver.Store;

/** Crowdfunding detail and support, crowdfunding and borrow applications, my applications. */
public class FundTest extends AppTestBase {

    /**
     * Const.USER is static, so a session set by one test would otherwise carry over into the next.
     */
    @After
    public void logout() {
        Const.USER.logout();
    }

    /**
     * Marks a session without any login request; the real name is what the forms prefill as the
     * receiver or applicant name.
     */
    private static void login(String uid, String realName) {
        Const.USER.IS_LOGIN = true;
        Const.USER.ID = uid;
        PrefUtils.setRealName(realName);
    }

    /**
     * Unlike AccountTest's started, this does not wait, so it suits starts that happen on the
     * click itself or after the caller has already waited.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Returns the live store row, so a test can change it before a screen loads or read it after
     * the app's requests.
     */
    private JsonObject cf(String id) {
        return server.store.find("crowdfundings", "id", id);
    }

    private FundDetailActivity detail(String id) {
        FundDetailActivity a = open(FundDetailActivity.class,
                new Intent().putExtra("crowdFundingId", id));
        ListView lv = (ListView) a.findViewById(R.id.lv_support);
        // A count above 1 means that tier rows have arrived after the header row.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        return a;
    }

    /** The support button of the tier row at position (1 = first tier, after the header). */
    private static Button tierButton(FundDetailActivity a, int position) {
        ListView lv = (ListView) a.findViewById(R.id.lv_support);
        // Builds the row view fresh from the adapter instead of finding it on screen, so it works
        // even for a row that is not laid out.
        return (Button) lv.getAdapter().getView(position, null, lv).findViewById(R.id.btn_support);
    }

    /** Picks the first province and its first city in the region popup that the row opens. */
    private static void pickRegion(Activity a, int rowId) {
        a.findViewById(rowId).performClick();
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_area_select);
        // Level 1 rows are the provinces; clicking the first loads its cities, which is detected
        // when the first row's level is no longer 1, and the second click picks the first city.
        waitFor(() -> lv.getCount() > 0 && "1".equals(((Region) lv.getItemAtPosition(0)).getCurrentLevel()));
        lv.performItemClick(null, 0, 0);
        waitFor(() -> !"1".equals(((Region) lv.getItemAtPosition(0)).getCurrentLevel()));
        lv.performItemClick(null, 0, 0);
    }

    // ---- jobs ----

    @Test
    public void detailShowsProjectTiersAndMore() {
        FundDetailActivity a = detail("1");
        JsonObject cf = cf("1");
        assertEquals(Store.str(cf, "crowdfundingName"), text(a, R.id.tv_fund_name));
        assertEquals(Store.str(cf, "progress") + "%", text(a, R.id.tv_progress));
        assertEquals(Store.str(cf, "supportAmt"), text(a, R.id.tv_funded_amt));
        ListView lv = (ListView) a.findViewById(R.id.lv_support);
        // header + 3 tiers (+ no-reward footer where the project allows it)
        assertEquals(4 + Store.num(cf, "nopaymentSupport").intValue(), lv.getAdapter().getCount());
        assertTrue(tierButton(a, 1).isEnabled());
        assertFalse("tier 3 is full (10 of 10)", tierButton(a, 3).isEnabled());

        // logged out, a support button opens the login screen
        tierButton(a, 1).performClick();
        // next consumes the login intent, so the start made by the more button is the next one
        // read.
        next(a, LoginActivity.class);

        a.findViewById(R.id.btn_more).performClick();
        FundDetailMoreActivity more = open(FundDetailMoreActivity.class, next(a, FundDetailMoreActivity.class));
        LinearLayout ll = (LinearLayout) more.findViewById(R.id.ll_more);
        // Project 1's extra details fill four rows, and the empty note stays hidden.
        waitFor(() -> ll.getChildCount() == 4);
        assertEquals(View.GONE, more.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void supportATierPaysThroughTheGateway() throws Exception {
        login("1", "张三");
        JsonObject user = server.store.user("1");
        JsonObject cf = cf("1");
        JsonObject tier = server.store.find("supportAmts", "id", "2");
        // Values are snapshotted before paying; the rows themselves are live, so the same objects
        // are read again afterwards.
        BigDecimal balance = Store.num(user, "balance");
        BigDecimal raised = Store.num(cf, "supportAmt");
        int supporters = cf.get("supportNum").getAsInt();
        int tierNum = tier.get("supportedNum").getAsInt();
        // A one-element array lets the anonymous receiver count broadcasts from inside its body.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(Const.ACTION.SUPPORT));

        FundDetailActivity d = detail("1");
        tierButton(d, 2).performClick();
        FundConfirmActivity c = open(FundConfirmActivity.class, next(d, FundConfirmActivity.class));
        // Tier 2 costs 200.00, and because the amount is fixed by the tier the amount field is
        // disabled.
        assertEquals("200.00", text(c, R.id.tv_pay_amt));
        assertFalse(c.findViewById(R.id.et_support_amt).isEnabled());
        assertEquals("张三", text(c, R.id.et_receiver));
        type(c, R.id.et_contact, "13800000001");
        pickRegion(c, R.id.ll_prov_city);
        type(c, R.id.et_addr_detail, "长安街1号");
        c.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        // Confirming on the gateway makes the screen broadcast the support action once and finish.
        pay(c, "confirm");
        waitFor(() -> broadcasts[0] == 1);
        assertTrue(c.isFinishing());

        // The raised amount, the supporter count, the tier count and the user's balance each move
        // by exactly one support of 200.
        assertEquals(Store.money(raised.add(new BigDecimal("200"))), Store.str(cf, "supportAmt"));
        assertEquals(supporters + 1, cf.get("supportNum").getAsInt());
        assertEquals(tierNum + 1, tier.get("supportedNum").getAsInt());
        assertEquals(Store.money(balance.subtract(new BigDecimal("200"))), Store.str(user, "balance"));
        List<JsonObject> mine = server.store.findAll("supports", "uid", "1");
        JsonObject support = mine.get(mine.size() - 1);
        assertEquals("2", Store.str(support, "supportAmtId"));
        // The stored address joins the picked province and city names with the typed detail.
        assertEquals("北京北京市长安街1号", Store.str(support, "receiveAddr"));
    }

    @Test
    public void applyForCrowdfunding() {
        login("2", "李四");
        FundApplyActivity a = open(FundApplyActivity.class, new Intent());
        assertEquals("李四", text(a, R.id.et_apply_username));
        fillFundApply(a, "13800000002");
        Button apply = (Button) a.findViewById(R.id.btn_apply);
        assertFalse("the protocol is not accepted yet", apply.isEnabled());

        a.findViewById(R.id.tv_protocol).performClick();
        assertEquals("file:///android_asset/fund_protocol.html",
                next(a, ProtocolWebViewActivity.class).getStringExtra("url"));
        a.findViewById(R.id.cb_protocol).performClick();
        assertTrue(apply.isEnabled());
        apply.performClick();
        // The form finishes itself and starts the result screen once the server accepts the
        // application.
        waitFor(a::isFinishing);
        next(a, ApplyResultActivity.class);

        List<JsonObject> mine = server.store.findAll("fundApplies", "uid", "2");
        JsonObject row = mine.get(mine.size() - 1);
        assertEquals("原创绘本", Store.str(row, "crowdfundingName"));
        assertEquals("APPLYING", Store.str(row, "status"));
        // The radio choices are stored as codes: the art type and the second not-done option.
        assertEquals("ART", Store.str(row, "crowdfundingType"));
        assertEquals("REFUND_INVESTOR", Store.str(row, "notDoneTodo"));
        // The province stored is the name of the first level-1 region, which is the one pickRegion
        // chose.
        assertEquals(Store.str(server.store.find("regions", "currentLevel", "1"), "name"),
                Store.str(row, "crowdfundingProvince"));
    }

    @Test
    public void borrowApplyFromTheFinanceTab() {
        login("2", "李四");
        HomeActivity home = open(HomeActivity.class, new Intent());
        // borrowTab switches to the finance tab and waits until its pager has built the borrow
        // page.
        View v = borrowTab(home);
        EditText amt = (EditText) v.findViewById(R.id.et_borrow_amt);
        // The hint appears once the amount limits load, and choosing guarantee changes it to that
        // type's range.
        waitFor(() -> amt.getHint() != null);
        v.findViewById(R.id.rb_borrow_type_guarantee).performClick();
        waitFor(() -> amt.getHint() != null && amt.getHint().toString().equals("限额 5000.00 - 200000.00"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_guarantee).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_collateral).getVisibility());
        assertEquals("1. 身份证正反面照片\n2. 担保机构出具的担保函\n",
                ((TextView) v.findViewById(R.id.tv_borrow_limit)).getText().toString());

        v.findViewById(R.id.ll_borrow_condition).performClick();
        BorrowConditionActivity cond = open(BorrowConditionActivity.class, next(home, BorrowConditionActivity.class));
        assertEquals(View.VISIBLE, cond.findViewById(R.id.sv_guarantee_loan).getVisibility());
        assertEquals(View.GONE, cond.findViewById(R.id.sv_credit_loan).getVisibility());

        v.findViewById(R.id.ll_borrow_period).performClick();
        // Item 1 picks the second period; item 0, the first, is the one the reset restores below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("6个月", ((TextView) v.findViewById(R.id.tv_borrow_period)).getText().toString());
        // An amount of only a dot is caught locally with a toast before any request.
        fillBorrow(v, ".");
        v.findViewById(R.id.btn_apply).performClick();
        assertEquals("请输入借款金额", ShadowToast.getTextOfLatestToast());
        fillBorrow(v, "8000");
        ((EditText) v.findViewById(R.id.et_guarantee)).setText("某担保公司");
        v.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent result = next(home, ApplyResultActivity.class);
        JsonObject row = lastBorrow("2");
        assertEquals("8000.00", Store.str(row, "borrowAmt"));
        // The stored period is the number of months picked, 6.
        assertEquals(6, row.get("borrowPeriod").getAsInt());
        assertEquals("某担保公司", Store.str(row, "guarantee"));
        assertEquals("APPLY_ING", Store.str(row, "applyStatus"));

        // "完成" on the result screen gives RESULT_OK: the form is reset to the first period
        ApplyResultActivity r = open(ApplyResultActivity.class, result);
        r.findViewById(R.id.tv_left).performClick();
        shadowOf(home).receiveResult(result, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertEquals("", amt.getText().toString());
        assertEquals("3个月", ((TextView) v.findViewById(R.id.tv_borrow_period)).getText().toString());
        // and the next application is sent with the period shown
        fillBorrow(v, "6000");
        ((EditText) v.findViewById(R.id.et_guarantee)).setText("某担保公司");
        v.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> lastBorrow("2").get("borrowAmt").getAsString().equals("6000.00"));
        // The second application carries the reset period, 3, not the 6 sent before.
        assertEquals(3, lastBorrow("2").get("borrowPeriod").getAsInt());
    }

    @Test
    public void myApplicationsListBothKindsAndOpenDetails() {
        login("2", "李四");
        MyApplyActivity a = open(MyApplyActivity.class, new Intent());
        // Both lists must be in the view tree before they are read.
        waitFor(() -> a.findViewById(R.id.plv_fund_apply) != null);
        ListView borrows = ((PullToRefreshListView) a.findViewById(R.id.plv_borrow_apply)).getRefreshableView();
        ListView funds = ((PullToRefreshListView) a.findViewById(R.id.plv_fund_apply)).getRefreshableView();
        // Each list shows the single application of its kind that user 2 has in the store.
        waitFor(() -> rows(borrows) == 1 && rows(funds) == 1);

        // The position just after the header views is the first data row.
        borrows.performItemClick(null, borrows.getHeaderViewsCount(), 0);
        MyBorrowApplyDetailActivity bd = open(MyBorrowApplyDetailActivity.class, next(a, MyBorrowApplyDetailActivity.class));
        assertEquals("审核中", text(bd, R.id.tv_status));
        assertEquals("信用贷", text(bd, R.id.tv_type));
        assertEquals("6个月", text(bd, R.id.tv_due_time));

        funds.performItemClick(null, funds.getHeaderViewsCount(), 0);
        MyFundApplyDetailActivity fd = open(MyFundApplyDetailActivity.class, next(a, MyFundApplyDetailActivity.class));
        assertEquals("审核中", text(fd, R.id.tv_status));
        assertEquals("生活", text(fd, R.id.tv_apply_type));
        assertEquals("45天", text(fd, R.id.tv_fund_day));
    }

    // ---- rules, branches, errors ----

    @Test
    public void noRewardSupportChecksTheAmountAndACancelledPaymentChangesNothing() throws Exception {
        login("1", "张三");
        JsonObject cf = null;
        // Picks the first project that allows no-reward support and whose status text marks it as
        // still in progress.
        for (JsonObject row : server.store.table("crowdfundings"))
            if (cf == null && Store.num(row, "nopaymentSupport").intValue() == 1 && "众筹中".equals(Store.str(row, "statusDesc")))
                cf = row;
        String raised = Store.str(cf, "supportAmt");
        FundDetailActivity d = detail(Store.str(cf, "id"));
        ListView lv = (ListView) d.findViewById(R.id.lv_support);
        // The no-reward button sits in the last adapter row.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.btn_nopay_support).performClick();
        FundConfirmActivity c = open(FundConfirmActivity.class, next(d, FundConfirmActivity.class));
        assertEquals("无回报", text(c, R.id.tv_repay_desc));
        // With no reward chosen, the region row is hidden.
        assertEquals(View.GONE, c.findViewById(R.id.ll_prov_city).getVisibility());

        type(c, R.id.et_support_amt, ".");
        // A bare dot shows 0.00, and 12.5 below shows 12.50: the amount is always shown with two
        // decimals.
        assertEquals("0.00", text(c, R.id.tv_pay_amt));
        type(c, R.id.et_support_amt, "0");
        c.findViewById(R.id.btn_pay).performClick();
        // Zero passes the field but is refused when pay is pressed.
        waitFor(() -> "请输入正确的支持金额".equals(ShadowToast.getTextOfLatestToast()));

        type(c, R.id.et_support_amt, "12.5");
        assertEquals("12.50", text(c, R.id.tv_pay_amt));
        c.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        pay(c, "cancel");
        // Cancelling at the gateway leaves the screen open with a retry toast.
        assertEquals("用户取消, 请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        // Neither the project's raised total nor the user's balance has moved.
        assertEquals(raised, Store.str(cf, "supportAmt"));
        assertEquals("50000.00", Store.str(server.store.user("1"), "balance"));
    }

    @Test
    public void anEndedProjectTakesNoSupport() {
        JsonObject cf = cf("1");
        // Editing the live row before the screen opens ends the project: zero days left and
        // support buttons disabled.
        cf.addProperty("crowdfundingEndTime", "2015-01-01 00:00:00");
        FundDetailActivity d = detail("1");
        assertEquals("0", text(d, R.id.tv_left_day));
        assertFalse(tierButton(d, 1).isEnabled());
    }

    @Test
    public void fundApplyNeedsLoginAndAMobileNumber() {
        FundApplyActivity a = open(FundApplyActivity.class, new Intent());
        type(a, R.id.et_apply_username, "李四");
        fillFundApply(a, "12345");
        a.findViewById(R.id.cb_protocol).performClick();
        // While logged out, a complete form goes to the login screen instead of the server.
        a.findViewById(R.id.btn_apply).performClick();
        next(a, LoginActivity.class);

        login("2", "李四");
        a.findViewById(R.id.btn_apply).performClick();
        // Once logged in, the short contact number fails the format check, and the store still
        // holds only the one application user 2 already had.
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.findAll("fundApplies", "uid", "2").size());
    }

    private static void fillFundApply(FundApplyActivity a, String contact) {
        type(a, R.id.et_contact, contact);
        type(a, R.id.et_product_name, "原创绘本");
        type(a, R.id.et_amt, "50000");
        type(a, R.id.et_day, "30");
        type(a, R.id.et_desc, "出版一本原创儿童绘本");
        // These radio picks and the region are the values that applyForCrowdfunding checks in the
        // stored row: the art type, the second not-done option, and the first province and city.
        a.findViewById(R.id.rb_type_art).performClick();
        a.findViewById(R.id.rb_undone_type_2).performClick();
        pickRegion(a, R.id.ll_address);
    }

    @Test
    public void borrowAmountMustBeWithinTheLimits() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        View v = borrowTab(home);
        EditText amt = (EditText) v.findViewById(R.id.et_borrow_amt);
        waitFor(() -> amt.getHint() != null);
        // 999 is below the lowest limit, but while logged out the login screen comes first.
        fillBorrow(v, "999");
        v.findViewById(R.id.btn_apply).performClick();
        next(home, LoginActivity.class);

        login("2", "李四");
        v.findViewById(R.id.btn_apply).performClick();
        assertEquals("借款金额不能小于最低限额", ShadowToast.getTextOfLatestToast());
        // 50000.01 is just over the upper limit of the type selected by default.
        amt.setText("50000.01");
        v.findViewById(R.id.btn_apply).performClick();
        assertEquals("借款金额不能大于最高限额", ShadowToast.getTextOfLatestToast());
        // Neither rejected amount reached the server; user 2 still has only the one application.
        assertEquals(1, server.store.findAll("borrowApplies", "uid", "2").size());
    }

    @Test
    public void borrowApplyBeforeTheLimitsHaveLoadedSendsNothing() {
        // With proxy port 1 every request fails, so the limits never load and the apply click must
        // send nothing.
        System.setProperty("https.proxyPort", "1");
        login("2", "李四");
        HomeActivity home = open(HomeActivity.class, new Intent());
        View v = borrowTab(home);
        fillBorrow(v, "8000");
        v.findViewById(R.id.btn_apply).performClick();
        assertEquals(1, server.store.findAll("borrowApplies", "uid", "2").size());
    }

    @Test
    public void aPullUpThatFailsEndsTheRefreshAndTheNextLoadsThatPage() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        // the project lists of the home and finance tabs
        pullUpFailsThenLoads((PullToRefreshListView) home.findViewById(R.id.plv_finance), 20, 26);
        home.findViewById(R.id.rb_finance).performClick();
        waitFor(() -> home.findViewById(R.id.plv_project) != null);
        pullUpFailsThenLoads((PullToRefreshListView) home.findViewById(R.id.plv_project), 20, 26);
        home.findViewById(R.id.rb_crowdfunding).performClick();
        waitFor(() -> home.findViewById(R.id.plv_crowdfunding) != null);
        pullUpFailsThenLoads((PullToRefreshListView) home.findViewById(R.id.plv_crowdfunding), 20, 24);
        home.findViewById(R.id.rb_home).performClick();
        home.findViewById(R.id.rb_home_crowdfunding).performClick();
        View homeTab = home.findViewById(R.id.fl_content);
        waitFor(() -> homeTab.findViewById(R.id.plv_crowdfunding) != null);
        pullUpFailsThenLoads((PullToRefreshListView) homeTab.findViewById(R.id.plv_crowdfunding), 20, 24);

        // my applications, both tabs, with 21 of each
        login("2", "李四");
        // Twenty copies of user 2's row give 21 of each kind, one more than a page.
        for (String table : new String[] {"fundApplies", "borrowApplies"})
            for (int i = 0; i < 20; i++) server.store.table(table).add(server.store.find(table, "uid", "2").deepCopy());
        MyApplyActivity a = open(MyApplyActivity.class, new Intent());
        waitFor(() -> a.findViewById(R.id.plv_fund_apply) != null);
        pullUpFailsThenLoads((PullToRefreshListView) a.findViewById(R.id.plv_fund_apply), 20, 21);
        pullUpFailsThenLoads((PullToRefreshListView) a.findViewById(R.id.plv_borrow_apply), 20, 21);

        // my investments and my supports, with 21 of each
        login("1", "张三");
        // Copies of one of user 1's rows are added until each table holds 21 for that user,
        // however many it started with.
        for (String table : new String[] {"investments", "supports"})
            while (server.store.findAll(table, "uid", "1").size() < 21)
                server.store.table(table).add(server.store.find(table, "uid", "1").deepCopy());
        MyInvestActivity mi = open(MyInvestActivity.class, new Intent());
        waitFor(() -> mi.findViewById(R.id.plv_my_support) != null);
        pullUpFailsThenLoads((PullToRefreshListView) mi.findViewById(R.id.plv_my_bided), 20, 21);
        pullUpFailsThenLoads((PullToRefreshListView) mi.findViewById(R.id.plv_my_support), 20, 21);
    }

    /** With the network down a pull-up ends its refresh; back up, the next pull-up loads the same page. */
    private void pullUpFailsThenLoads(PullToRefreshListView plv, int before, int after) {
        ListView lv = plv.getRefreshableView();
        waitFor(() -> rows(lv) == before);
        // From here on, requests through the proxy fail.
        System.setProperty("https.proxyPort", "1");
        pullUp(plv);
        // The refresh must end even though its request failed; otherwise the list would stay stuck
        // in the refreshing state.
        waitFor(() -> !plv.isRefreshing());
        // With the port restored, the same pull-up fetches the page that failed, so the count goes
        // straight from before to after.
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        pullUp(plv);
        waitFor(() -> rows(lv) == after);
    }

    /** The end of a pull-up gesture: the list shows it refreshing and tells its listener. */
    private static void pullUp(PullToRefreshListView plv) {
        // Puts the list into its refreshing state without the scroll animation; the listener, read
        // from its private field, is then called as the end of the gesture would call it.
        plv.setRefreshing(false);
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(plv, "mOnRefreshListener2");
        l.onPullUpToRefresh(plv);
    }

    // ---- borrow tab helpers ----

    /** The view of BorrowFragment, the second tab of the finance tab. */
    private static View borrowTab(HomeActivity home) {
        home.findViewById(R.id.rb_finance).performClick();
        // the pager makes its pages on the next frame: let the clock run to it
        waitFor(() -> {
            // idleFor advances the paused clock, which plain idle does not, so work timed for the
            // next frame gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return home.findViewById(R.id.et_borrow_amt) != null;
        });
        // BorrowFragment is a child of FinanceFragment, so it has to be found through the child
        // fragment manager.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof FinanceFragment)
                for (Fragment child : f.getChildFragmentManager().getFragments())
                    if (child instanceof BorrowFragment) return child.getView();
        throw new AssertionError("no borrow tab");
    }

    private static void fillBorrow(View v, String amt) {
        ((EditText) v.findViewById(R.id.et_borrow_title)).setText("周转借款");
        ((EditText) v.findViewById(R.id.et_borrow_amt)).setText(amt);
        ((EditText) v.findViewById(R.id.et_borrow_use)).setText("店铺进货");
        ((EditText) v.findViewById(R.id.et_borrow_address)).setText("北京市海淀区");
        ((EditText) v.findViewById(R.id.et_borrow_desc)).setText("季节性备货");
    }

    private JsonObject lastBorrow(String uid) {
        // Rows come back in table order, so the last is the one added most recently.
        List<JsonObject> rows = server.store.findAll("borrowApplies", "uid", uid);
        return rows.get(rows.size() - 1);
    }

    private static int rows(ListView lv) {
        // Counts data rows only: header and footer views, such as the pull-to-refresh loading
        // views, are left out.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }
}
