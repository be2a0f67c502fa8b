/*
 * Robolectric tests that drive the investing screens against a stub server's in-memory store,
 * checking both what each screen shows and how the store's rows change. Each test first sets the
 * static logged-in user, then opens activities through intents, types and clicks by view id, and
 * waits for asynchronous loads before asserting. Activity starts are read back through the
 * shadow's for-result queue. A local broadcast receiver registered before paying signals that a
 * bid or purchase completed. Several tests reroute server endpoints to failures to show that
 * screens without loaded data ignore taps or fall back to paying in full.
 */
package com.p2p.jed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.adapter.ProjectAdapter;
import com.p2p.jed.model.Investing;
import com.p2p.jed.model.Project;
import com.p2p.jed.ui.AssignmentDetailActivity;
import com.p2p.jed.ui.BidActivity;
import com.p2p.jed.ui.BuyAssignmentActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.MyInvestActivity;
import com.p2p.jed.ui.MyInvestDetailActivity;
import com.p2p.jed.ui.MyRedPacketActivity;
import com.p2p.jed.ui.ProjectDetailActivity;
import com.p2p.jed.ui.ProtocolWebViewActivity;
import com.p2p.jed.ui.ViewPictureActivity;
import com.p2p.jed.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Investing: project and assignment detail, bid, buy, my investments and selling, supports, red packets. */
public class InvestTest extends AppTestBase {

    /**
     * Sets the static user fields the screens read; an empty uid means logged out. Because these
     * fields are static, each test sets them itself instead of relying on what an earlier test
     * left behind.
     */
    private static void login(String uid) {
        Const.USER.IS_LOGIN = !uid.isEmpty();
        Const.USER.ID = uid;
    }

    /**
     * Explicit intent for activity class c, built on the Robolectric application context.
     */
    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * Finds the view by id and casts it to TextView, so the id must name a TextView inside the
     * given view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, so derived amounts such as income or pay amount are
     * already updated when the caller asserts on the next line.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks synchronously on the main looper; any network result the click triggers still has to
     * be waited for.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The next activity a started (every start is recorded in the for-result queue). */
    private static Intent started(Activity a, Class<?> c) {
        // Waits with peek, which leaves the entry queued, then get removes it, so successive calls
        // return successive starts and a stale start is never seen twice.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // Compares the started component's class name with c, failing the test if a different
        // screen was opened.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the packet dialog once the screen has its packets, and picks a row. */
    private static void pickPacket(Activity a, int row) {
        // The tap sits inside the wait so it repeats until the packets have loaded and a dialog
        // with a list view is showing; an early tap may only show the loading dialog or nothing.
        waitFor(() -> {
            click(a, R.id.ll_red_packet);
            // the packet list, not the loading dialog (a ProgressDialog is an AlertDialog too)
            return ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().getListView() != null;
        });
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Builds the row view from the adapter and passes row as both position and id, which is
        // how the dialog's click listener receives the choice.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /**
     * A one-element array lets the anonymous receiver set a flag the test can read. It has to be
     * registered before the click that pays, or the broadcast is missed.
     */
    private static boolean[] bidBroadcast() {
        boolean[] got = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = true;
            }
        }, new IntentFilter(Const.ACTION.BID));
        return got;
    }

    private ProjectDetailActivity openProject(String projNo) {
        // Besides the project number, the screen takes the text and enabled flag for its bid
        // button from the intent.
        ProjectDetailActivity pd = open(ProjectDetailActivity.class, intent(ProjectDetailActivity.class)
                .putExtra("projNo", projNo).putExtra("bidBtnText", "立即投标").putExtra("bidBtnStatus", true));
        // A non-empty project name marks that the detail request has returned and filled the
        // screen.
        waitFor(() -> text(pd, R.id.tv_project_name).length() > 0);
        return pd;
    }

    /** BidActivity as the project detail's bid button opens it. */
    private BidActivity openBid(String projNo) {
        // Goes through the real button so the BidActivity intent carries the Project extra exactly
        // as the detail screen builds it.
        ProjectDetailActivity pd = openProject(projNo);
        click(pd, R.id.btn_bid);
        return open(BidActivity.class, started(pd, BidActivity.class));
    }

    private String balance(String uid) {
        // Balance as the store keeps it, a two-decimal string such as 50000.00.
        return Store.str(server.store.user(uid), "balance");
    }

    private JsonObject row(String table, String field, String value) {
        return server.store.find(table, field, value);
    }

    private List<JsonObject> table(String name) {
        return server.store.table(name);
    }

    /** P003 paid out 45 days ago in 30-day periods, the first returned (seeded loan dates are fixed). */
    private void loanRunning() {
        // Period k runs from paidOut + 30(k-1) to paidOut + 30k days. With paidOut 45 days ago,
        // period 1 spans -45 to -15 and is marked returned, and period 2 spans -15 to +15, so the
        // next repayment is 15 days ahead and 15 days of the current period have passed.
        LocalDate paidOut = LocalDate.now().minusDays(45);
        for (JsonObject r : server.store.findAll("projectReturns", "projectNo", "P003")) {
            int k = r.get("period").getAsInt();
            r.addProperty("fromTransDate", paidOut.plusDays(30L * (k - 1)).toString());
            r.addProperty("toTransDate", paidOut.plusDays(30L * k).toString());
            r.addProperty("status", k == 1 ? "RETURNED" : "READY_RETURN");
        }
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST; the form goes as UTF-8 bytes and the
     * reply is parsed as one JSON object.
     */
    private static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- one test per job ----

    @Test
    public void projectDetailShowsProjectBorrowerAndRecordsOpensPicturesAndBid() {
        // Logged out, so the first bid tap below must lead to login instead of bidding.
        login("");
        ProjectDetailActivity pd = openProject("P007");
        assertEquals("60000.00", text(pd, R.id.tv_left_amt));
        assertEquals("40%", text(pd, R.id.tv_progress));
        assertEquals(View.VISIBLE, pd.findViewById(R.id.iv_company).getVisibility());
        assertEquals("46", text(pd, R.id.tv_legal_person_age));
        assertEquals("1", text(pd, R.id.tv_borrowed_cnt));
        assertEquals("200000.00", text(pd, R.id.tv_borrowed_amt));
        // P002 repays all at the end: 200000 + 200000 * 12 / 1200 * 12
        assertEquals("224000.00", text(pd, R.id.tv_unpaied_amt));
        ListView auth = (ListView) pd.findViewById(R.id.lvs_auth_info);
        assertEquals(2, auth.getAdapter().getCount());
        assertEquals("有效", text(auth.getAdapter().getView(0, null, auth), R.id.tv_auth_status));

        ListView invest = (ListView) pd.findViewById(R.id.lv_invest);
        assertEquals(3, invest.getAdapter().getCount());
        // The down arrow expands the investment records from 3 rows to all 4, and the up arrow
        // collapses them back to 3.
        click(pd, R.id.tv_invest_record_down);
        assertEquals(4, invest.getAdapter().getCount());
        assertEquals("z***", text(invest.getAdapter().getView(0, null, invest), R.id.tv_name));
        click(pd, R.id.tv_invest_record_up);
        assertEquals(3, invest.getAdapter().getCount());

        // auth pictures: 100dp high at their own aspect (64x40 placeholders), a tap opens the viewer there
        ViewGroup pics = (ViewGroup) pd.findViewById(R.id.ll_auth_pic);
        assertEquals(2, pics.getChildCount());
        waitFor(() -> pics.getChildAt(0).getLayoutParams().height > 0);
        // Expected picture height in pixels for the screen's density.
        int h = (int) com.p2p.jed.util.ToolUtils.dp2px(100);
        assertEquals(h, pics.getChildAt(0).getLayoutParams().height);
        // Width follows the 64:40 aspect, for example h = 100 gives 160, with one pixel allowed
        // for rounding.
        assertEquals((int) (64f / 40 * h), pics.getChildAt(0).getLayoutParams().width, 1);
        pics.getChildAt(1).performClick();
        ViewPictureActivity viewer = open(ViewPictureActivity.class, started(pd, ViewPictureActivity.class));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_picture)).getCurrentItem());
        assertEquals("2/2", text(viewer, R.id.tv_center));

        click(pd, R.id.iv_invest_reward);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // While logged out the bid button opens LoginActivity; after login the same button opens
        // BidActivity with the project.
        click(pd, R.id.btn_bid);
        started(pd, LoginActivity.class);
        login("1");
        click(pd, R.id.btn_bid);
        Intent bid = started(pd, BidActivity.class);
        assertEquals("P007", ((Project) bid.getSerializableExtra("project")).getProjectNo());
    }

    @Test
    public void bidWithRedPacketPaysOnTheGatewayPageAndInvests() throws Exception {
        login("1");
        BidActivity bid = openBid("P007");
        type(bid, R.id.et_bid_amt, "1000");
        // 6% + 1% award for 3 months, interest monthly: 1000 * 7 * 3 / 1200
        assertEquals(StringUtils.getMoneyStrWithPrefix(17.5, null), text(bid, R.id.tv_income));
        // The 50.00 packet only covers 2% of 1000, so 20.00 is used and 980.00 is paid.
        pickPacket(bid, 0);
        assertEquals("普通红包 - 50.00", text(bid, R.id.tv_red_packet));
        // the packet may cover 2% of the bid: 20.00 of its 50.00
        waitFor(() -> text(bid, R.id.tv_pay_amt).equals(StringUtils.getMoneyStrWithPrefix("980.00", null)));
        click(bid, R.id.tv_protocol);
        assertEquals("file:///android_asset/loan_protocol.html",
                started(bid, ProtocolWebViewActivity.class).getStringExtra("url"));
        // The bid button stays disabled until the protocol box is ticked.
        assertFalse(bid.findViewById(R.id.btn_bid).isEnabled());
        click(bid, R.id.cb_protocol);
        assertTrue(bid.findViewById(R.id.btn_bid).isEnabled());

        // Registered before paying so the completion broadcast is caught.
        boolean[] broadcast = bidBroadcast();
        click(bid, R.id.btn_bid);
        pay(bid, "confirm");
        waitFor(() -> broadcast[0]);
        assertTrue(bid.isFinishing());
        // 50000 - 980 leaves 49020; the packet keeps 50 - 20 = 30.
        assertEquals("49020.00", balance("1"));
        assertEquals("30.00", Store.str(row("packets", "id", "1"), "currAmount"));
        JsonObject p = row("projects", "projectNo", "P007");
        assertEquals("59000.00", Store.str(p, "balanceAmt"));
        // Left 60000 at 40% means a 100000 total, so 41000 invested is 41%.
        assertEquals("41", Store.str(p, "progress"));
        JsonObject inv = table("investments").get(table("investments").size() - 1);
        assertEquals("1|P007|1000.00", Store.str(inv, "uid") + "|" + Store.str(inv, "projectNo") + "|" + Store.str(inv, "amount"));
        JsonObject rec = table("transRecords").get(table("transRecords").size() - 1);
        // The cash record holds 980, what left the balance, while the investment holds the full
        // 1000.
        assertEquals("INVEST OUT 980.00", Store.str(rec, "operType") + " " + Store.str(rec, "way") + " " + Store.str(rec, "amt"));
    }

    @Test
    public void assignmentDetailShowsAssignmentAndOpensBuying() {
        login("");
        // Needed so the next repayment date is today + 15.
        loanRunning();
        AssignmentDetailActivity ad = open(AssignmentDetailActivity.class,
                intent(AssignmentDetailActivity.class).putExtra("assignNo", "A005"));
        waitFor(() -> text(ad, R.id.tv_assign_amt).length() > 0);
        assertEquals("6000.00", text(ad, R.id.tv_assign_amt));
        assertEquals("6000.00", text(ad, R.id.tv_fair_value));
        assertEquals(StringUtils.getMoneyWithoutDot(5000.0), text(ad, R.id.tv_left_amt));
        // 1000 of 6000 sold is 16.67%, shown as 16%.
        assertEquals("16%", text(ad, R.id.tv_progress));
        assertEquals(LocalDate.now().plusDays(15).toString(), text(ad, R.id.tv_next_repay_time));
        assertEquals(2, ((ListView) ad.findViewById(R.id.lv_transfer)).getAdapter().getCount());
        click(ad, R.id.btn_bid);
        started(ad, LoginActivity.class);
        login("1");
        click(ad, R.id.btn_bid);
        assertEquals("A005", started(ad, BuyAssignmentActivity.class).getStringExtra("assignmentNo"));

        // A003 is fully sold, so its button is disabled and reads as finished.
        AssignmentDetailActivity done = open(AssignmentDetailActivity.class,
                intent(AssignmentDetailActivity.class).putExtra("assignNo", "A003"));
        waitFor(() -> text(done, R.id.tv_assign_amt).length() > 0);
        assertFalse(done.findViewById(R.id.btn_bid).isEnabled());
        assertEquals("转让完成", text(done, R.id.btn_bid));
    }

    @Test
    public void buyAssignmentPaysThePriceShareLessPacketAndMovesThePrincipal() throws Exception {
        login("1");
        // Lowers the price to 5400 for 6000 of principal, a ratio of 0.9.
        row("assignments", "assignmentNo", "A005").addProperty("salePrice", "5400.00");
        String sellerBefore = balance("3");
        BuyAssignmentActivity buy = open(BuyAssignmentActivity.class,
                intent(BuyAssignmentActivity.class).putExtra("assignmentNo", "A005"));
        waitFor(() -> text(buy, R.id.tv_left_amt).equals("5000.00"));
        // An empty amount and one above the 5000 left are both rejected with a toast.
        click(buy, R.id.btn_buy);
        assertEquals("购买金额不能为空", toast());
        type(buy, R.id.et_buy_amt, "5000.01");
        click(buy, R.id.btn_buy);
        assertEquals("购买金额不能大于剩余金额", toast());

        type(buy, R.id.et_buy_amt, "1000");
        // should pay = 1000 * 5400 / 6000; income = interest of the days left + the discount
        double rate = 5400.0 / 6000.0, payD = 1000.0 * rate;
        int leftDays = Integer.parseInt(text(buy, R.id.tv_left_time).replace("天", ""));
        assertEquals(StringUtils.getMoneyStrWithPrefix(900.0, null), text(buy, R.id.tv_shoud_pay_amt));
        assertEquals(StringUtils.getMoneyStrWithPrefix(1000.0 * (11.5 + 0.0) / 100 * leftDays / 365 + 1000.0 - payD, null),
                text(buy, R.id.tv_pre_income));
        pickPacket(buy, 0);
        // The packet covers 2% of 900, so 18 is used and 882 is paid.
        waitFor(() -> text(buy, R.id.tv_pay_amt).equals(StringUtils.getMoneyStrWithPrefix("882.00", null)));
        click(buy, R.id.tv_protocol);
        assertEquals("file:///android_asset/loan_protocol.html",
                started(buy, ProtocolWebViewActivity.class).getStringExtra("url"));
        click(buy, R.id.cb_protocol);

        boolean[] broadcast = bidBroadcast();
        click(buy, R.id.btn_buy);
        pay(buy, "confirm");
        waitFor(() -> broadcast[0]);
        assertTrue(buy.isFinishing());
        // 50000 - 882 = 49118, and the packet keeps 50 - 18 = 32.
        assertEquals("49118.00", balance("1"));
        // The seller receives the full 900 share of the price; the packet reduces only what the
        // buyer pays.
        assertEquals(Store.money(new java.math.BigDecimal(sellerBefore).add(new java.math.BigDecimal("900"))), balance("3"));
        JsonObject a = row("assignments", "assignmentNo", "A005");
        // 1000 sold before plus 1000 now is 2000 of 6000, shown as 33%.
        assertEquals("2000.00 33", Store.str(a, "assignedAmt") + " " + Store.str(a, "progress"));
        assertEquals("4000.00", Store.str(row("investments", "id", "6"), "amount"));
        JsonObject inv = table("investments").get(table("investments").size() - 1);
        assertEquals("1|P003|1000.00", Store.str(inv, "uid") + "|" + Store.str(inv, "projectNo") + "|" + Store.str(inv, "amount"));
        assertEquals("32.00", Store.str(row("packets", "id", "1"), "currAmount"));
    }

    @Test
    public void myInvestmentsListAndSellingPartOfOneListsItForSale() throws Exception {
        login("1");
        loanRunning();
        MyInvestActivity mi = open(MyInvestActivity.class, intent(MyInvestActivity.class));
        ListView lv = ((PullToRefreshListView) mi.findViewById(R.id.plv_my_bided)).getRefreshableView();
        // The pull-to-refresh list adds header and footer views, so they are subtracted to count
        // the 7 investments.
        waitFor(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 7);
        // Positions are shifted by the header views, so the row is found by its transaction id
        // instead of by index.
        int pos = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof Investing && ((Investing) item).getTransId().equals("7")) pos = i;
        }
        assertEquals("正在返息", ((Investing) lv.getItemAtPosition(pos)).getStatus());
        // A null view is enough for the list's item click listener, which opens the detail screen.
        lv.performItemClick(null, pos, pos);
        MyInvestDetailActivity mid = open(MyInvestDetailActivity.class, started(mi, MyInvestDetailActivity.class));
        waitFor(() -> text(mid, R.id.tv_proj_no).equals("P003"));
        assertEquals("锁定期", text(mid, R.id.tv_status));
        assertEquals("20000.00", text(mid, R.id.tv_assign_amt));
        // The toggle reveals the transfer form.
        click(mid, R.id.tb_assign);
        assertEquals(View.VISIBLE, mid.findViewById(R.id.ll_assign).getVisibility());
        type(mid, R.id.et_sale_price, "995");
        click(mid, R.id.cb_protocol);
        // The assign button needs price, protocol and amount all set before it is enabled.
        type(mid, R.id.et_assign_num, "1000");
        assertTrue(mid.findViewById(R.id.btn_assign).isEnabled());
        // equal instalments: 1000 + 1000 * 11.5 / 1200 * 15 / 30, rounded to cents
        assertEquals(StringUtils.getMoneyStr(1004.79), text(mid, R.id.tv_fair_value));
        click(mid, R.id.tv_protocol);
        Intent protocol = started(mid, ProtocolWebViewActivity.class);
        assertEquals("转让协议 file:///android_asset/assign_protocol.html",
                protocol.getStringExtra("title") + " " + protocol.getStringExtra("url"));

        click(mid, R.id.btn_assign);
        waitFor(mid::isFinishing);
        assertEquals("转让成功", toast());
        JsonObject a = table("assignments").get(table("assignments").size() - 1);
        assertEquals("1 1000.00 995.00 1004.79", Store.str(a, "uid") + " " + Store.str(a, "totalAmount") + " "
                + Store.str(a, "salePrice") + " " + Store.str(a, "totalValue"));
        // the finance tab's transfer list shows it first, on sale
        JsonObject first = post(Const.URL.QUERY_ASSIGNS, "investType=2&projectType=&projectPeriod=&projectRate=&creditLevel="
                + "&page.currentPage=1&page.recordsPerPage=20").getAsJsonArray("mapList").get(0).getAsJsonObject();
        // The new assignment comes first in that list, with status 1.
        assertEquals(Store.str(a, "assignmentNo") + " 1", Store.str(first, "assignmentNo") + " " + Store.str(first, "status"));
    }

    @Test
    public void mySupportsListTheUsersCrowdfundingSupports() {
        login("1");
        MyInvestActivity mi = open(MyInvestActivity.class, intent(MyInvestActivity.class));
        ListView lv = ((PullToRefreshListView) mi.findViewById(R.id.plv_my_support)).getRefreshableView();
        // User 1 has exactly one support.
        waitFor(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("智能手环众筹", text(row, R.id.tv_fund_name));
        assertEquals("200.00", text(row, R.id.tv_support_amt));
        assertEquals("无", text(row, R.id.tv_express));
    }

    @Test
    public void myRedPacketsListUsablePacketsOrTheEmptyView() {
        login("1");
        MyRedPacketActivity mine = open(MyRedPacketActivity.class, intent(MyRedPacketActivity.class));
        ListView lv = (ListView) mine.findViewById(R.id.lv_red_packet);
        // User 1 has two usable packets, so the empty view is hidden.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("普通红包 ￥50.00", text(row, R.id.tv_type) + " " + text(row, R.id.tv_amt));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_empty).getVisibility());

        login("2");
        MyRedPacketActivity none = open(MyRedPacketActivity.class, intent(MyRedPacketActivity.class));
        // With no rows to wait for, settle lets the empty reply arrive before the empty view is
        // checked.
        settle();
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_red_packet)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty).getVisibility());
    }

    // ---- rules ----

    @Test
    public void bidIncomeOfEqualInstalmentsIsTheInterestAlone() {
        login("1");
        BidActivity bid = openBid("P009");
        type(bid, R.id.et_bid_amt, "1500");
        // 10% for 9 months: 1500 * i(1+i)^9 / ((1+i)^9 - 1) * 9 - 1500, i = 10 / 1200
        assertEquals("63.19", text(bid, R.id.tv_income));
    }

    @Test
    public void buyAssignmentOrderTakesThePayAmountAsTheAppRoundsIt() throws Exception {
        login("1");
        row("assignments", "assignmentNo", "A005").addProperty("salePrice", "5970.30");
        BuyAssignmentActivity buy = open(BuyAssignmentActivity.class,
                intent(BuyAssignmentActivity.class).putExtra("assignmentNo", "A005"));
        waitFor(() -> text(buy, R.id.tv_left_amt).equals("5000.00"));
        // 100 * (5970.30 / 6000) is 99.505 in doubles, just under: the app sends 99.50
        type(buy, R.id.et_buy_amt, "100");
        assertEquals("99.50", text(buy, R.id.tv_shoud_pay_amt));
        click(buy, R.id.cb_protocol);
        click(buy, R.id.btn_buy);
        pay(buy, "confirm");
        // No packet is picked, so the store charges exactly the 99.50 the app sent: 50000 - 99.50.
        assertEquals("49900.50", balance("1"));
    }

    @Test
    public void bidChecksBothBalancesAndACancelledPaymentChangesNothing() throws Exception {
        login("2");
        BidActivity bid = openBid("P007");
        // User 2 has no packets; waiting for the packet label also waits for the screen's data.
        waitFor(() -> text(bid, R.id.tv_red_packet).equals("无"));
        click(bid, R.id.cb_protocol);
        // 60000.01 is over the project's 60000 left, and 10000.01 is over user 2's 10000 balance;
        // each is refused with its own toast.
        type(bid, R.id.et_bid_amt, "60000.01");
        click(bid, R.id.btn_bid);
        assertEquals("投资金额大于此标的可投金额", toast());
        type(bid, R.id.et_bid_amt, "10000.01");
        click(bid, R.id.btn_bid);
        assertEquals("账户余额不足，请充值", toast());
        type(bid, R.id.et_bid_amt, "100");
        click(bid, R.id.btn_bid);
        // Cancelling on the gateway page keeps the screen open and leaves the balance and project
        // untouched.
        pay(bid, "cancel");
        assertEquals("用户取消，请重试", toast());
        assertFalse(bid.isFinishing());
        assertEquals("10000.00", balance("2"));
        assertEquals("60000.00", Store.str(row("projects", "projectNo", "P007"), "balanceAmt"));
    }

    @Test
    public void aLoneDecimalPointCountsAsNoAmount() {
        login("1");
        BidActivity bid = openBid("P007");
        // A lone point is read as zero: the pay amount shows 0.00 and the bid button stays
        // disabled.
        type(bid, R.id.et_bid_amt, ".");
        assertEquals("￥0.00", text(bid, R.id.tv_pay_amt));
        click(bid, R.id.cb_protocol);
        assertFalse(bid.findViewById(R.id.btn_bid).isEnabled());

        BuyAssignmentActivity buy = open(BuyAssignmentActivity.class,
                intent(BuyAssignmentActivity.class).putExtra("assignmentNo", "A005"));
        waitFor(() -> text(buy, R.id.tv_left_amt).equals("5000.00"));
        // On the purchase screen it counts as empty, so buying is refused with the empty-amount
        // toast.
        type(buy, R.id.et_buy_amt, ".");
        assertEquals("0.00", text(buy, R.id.tv_shoud_pay_amt));
        click(buy, R.id.cb_protocol);
        click(buy, R.id.btn_buy);
        assertEquals("购买金额不能为空", toast());

        MyInvestDetailActivity mid = open(MyInvestDetailActivity.class,
                intent(MyInvestDetailActivity.class).putExtra("transId", "7"));
        waitFor(() -> text(mid, R.id.tv_proj_no).equals("P003"));
        // On the transfer form it gives a fair value of zero.
        type(mid, R.id.et_assign_num, ".");
        assertEquals(StringUtils.getMoneyStr(0.0), text(mid, R.id.tv_fair_value));
    }

    @Test
    public void tapsBeforeTheScreensDataHasLoadedDoNothing() {
        login("1");
        // Every detail endpoint fails, so each screen shows the error toast and keeps no data.
        server.route("getProjectDetail", req -> Store.fail("项目不存在"));
        server.route("getAssignDetail", req -> Store.fail("债权不存在"));
        server.route("getBuyAssignmentPreInfo", req -> Store.fail("债权信息不存在"));
        ProjectDetailActivity pd = open(ProjectDetailActivity.class, intent(ProjectDetailActivity.class)
                .putExtra("projNo", "P007").putExtra("bidBtnText", "立即投标").putExtra("bidBtnStatus", true));
        waitFor(() -> "项目不存在".equals(toast()));
        // Expanding and bidding without data start nothing.
        click(pd, R.id.tv_person_all_down);
        click(pd, R.id.btn_bid);
        assertNull(shadowOf(pd).getNextStartedActivity());

        AssignmentDetailActivity ad = open(AssignmentDetailActivity.class,
                intent(AssignmentDetailActivity.class).putExtra("assignNo", "A005"));
        waitFor(() -> "债权不存在".equals(toast()));
        click(ad, R.id.tv_person_all_down);
        click(ad, R.id.btn_bid);
        assertNull(shadowOf(ad).getNextStartedActivity());

        BuyAssignmentActivity buy = open(BuyAssignmentActivity.class,
                intent(BuyAssignmentActivity.class).putExtra("assignmentNo", "A005"));
        waitFor(() -> "债权信息不存在".equals(toast()));
        type(buy, R.id.et_buy_amt, "100");
        click(buy, R.id.cb_protocol);
        click(buy, R.id.btn_buy);
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void bidWithoutPreInfoDoesNothingAndWithoutPacketParamsPaysInFull() throws Exception {
        login("1");
        // With packet parameters failing, a picked packet discounts nothing: the full 1000 is paid
        // and the packet stays at 50.
        server.route("getPacketParams", req -> Store.fail("红包类型不存在"));
        BidActivity bid = openBid("P007");
        pickPacket(bid, 0);
        settle();
        type(bid, R.id.et_bid_amt, "1000");
        click(bid, R.id.cb_protocol);
        click(bid, R.id.btn_bid);
        pay(bid, "confirm");
        assertEquals("49000.00", balance("1"));
        assertEquals("50.00", Store.str(row("packets", "id", "1"), "currAmount"));

        // The getPacketParams failure stays routed; without pre-investment info the bid button
        // starts no payment.
        server.route("getInvestPre", req -> Store.fail("用户不存在"));
        BidActivity none = openBid("P007");
        waitFor(() -> "用户不存在".equals(toast()));
        type(none, R.id.et_bid_amt, "100");
        click(none, R.id.cb_protocol);
        click(none, R.id.btn_bid);
        assertNull(shadowOf(none).getNextStartedActivityForResult());
    }

    @Test
    public void recycledProjectRowOfAClosedProjectOffersNoBid() {
        Gson gson = new Gson();
        Project open = gson.fromJson(row("projects", "projectNo", "P007"), Project.class);
        // deepCopy keeps the store's P008 row unchanged while its end date is moved to yesterday.
        JsonObject closed = row("projects", "projectNo", "P008").deepCopy();
        closed.addProperty("investEndTime", LocalDate.now().minusDays(1) + " 00:00:00");
        ProjectAdapter adapter = new ProjectAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(open, gson.fromJson(closed, Project.class)), null, 1);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Row 0 is created fresh; then the same view is passed back as the recycled view for the
        // closed project.
        View row = adapter.getView(0, null, parent);
        assertTrue(row.findViewById(R.id.btn_bid).isEnabled());
        row = adapter.getView(1, row, parent);
        // The recycled row has to reset the enabled state and text left over from the open
        // project, so the closed project shows no bid.
        assertFalse(row.findViewById(R.id.btn_bid).isEnabled());
        assertEquals("", text(row, R.id.btn_bid));
    }

}
