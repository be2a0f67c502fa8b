/*
 * Tests LoadingActivity's choice of first screen and the browsing paths of HomeActivity's four
 * tabs, comparing what the lists show with the rows in server.store. Lists load asynchronously, so
 * each check waits with waitFor until the adapter reaches the expected count or content. Pull
 * gestures are simulated by calling the list's refresh listener, read by reflection. Started
 * screens are read from the application's shadow; next() takes them off that queue one at a time,
 * so every expected start must be consumed in order. Login state lives in PrefUtils and
 * Const.USER, and LOGIN, LOGOUT, BID and SUPPORT local broadcasts tell the screens it changed.
 */
package com.p2p.jed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.ui.AssignmentDetailActivity;
import com.p2p.jed.ui.BidActivity;
import com.p2p.jed.ui.BuyAssignmentActivity;
import com.p2p.jed.ui.FundApplyActivity;
import com.p2p.jed.ui.FundDetailActivity;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.ui.LoadingActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.MessageActivity;
import com.p2p.jed.ui.MyApplyActivity;
import com.p2p.jed.ui.MyFundActivity;
import com.p2p.jed.ui.MyInvestActivity;
import com.p2p.jed.ui.MyRedPacketActivity;
import com.p2p.jed.ui.P2pRepaymentActivity;
import com.p2p.jed.ui.ProjectDetailActivity;
import com.p2p.jed.ui.RecommendWebViewActivity;
import com.p2p.jed.ui.SettingActivity;
import com.p2p.jed.ui.UserInfoActivity;
import com.p2p.jed.ui.fragment.CrowdfundingFragment2;
import com.p2p.jed.ui.fragment.FinanceFragment;
import com.p2p.jed.ui.fragment.HomeFragment;
import com.p2p.jed.ui.fragment.UserFragment;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.widget.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

/** Start, and the browsing jobs of HomeActivity's four tabs, against the stand-in server. */
public class HomeTest extends AppTestBase {

    // ---- helpers ----

    /** A login saved by an earlier run: JedApp restores it when the app starts. */
    private static void savedLogin(String uid) {
        PrefUtils.setIsLogin(true);
        PrefUtils.setUserId(uid);
        // For uid "1" this gives 13800000001, seed user 1's login name. Rerunning JedApp.onCreate
        // copies the saved prefs into Const.USER; startWithStaleLoginLogsOutThenHome relies on
        // that, since it finds IS_LOGIN true afterwards.
        PrefUtils.setMobileNo("1380000000" + uid);
        ((JedApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** LoadingActivity after its fade-in: the screen it starts. */
    private static String start() {
        // Unlike GestureLockTest's start, the activity is not kept: starts are read from the
        // application's shadow, which every activity's starts reach.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next().getComponent().getClassName();
    }

    private static Intent next() {
        // Consumes the intent, and returns null when nothing was started, which started() relies
        // on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static ListView list(Object root, int id) {
        // PullToRefreshListView wraps a ListView; getRefreshableView returns that inner list,
        // which holds the adapter.
        return ((PullToRefreshListView) view(root, id)).getRefreshableView();
    }

    private static BaseAdapter adapter(ListView lv) {
        // ListView wraps its adapter in HeaderViewListAdapter once header or footer views are
        // added, so this cast holds only for lists that have them.
        return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** Waits until the list has n rows. */
    private static BaseAdapter rows(ListView lv, int n) {
        // The count must match exactly. After a reload from 26 rows, rows(lv, 20) only passes once
        // page 1 has replaced the list, not while the old rows remain.
        waitFor(() -> adapter(lv).getCount() == n);
        return adapter(lv);
    }

    /** The end of a pull gesture: the list's refresh listener is told which way. */
    private static void pull(Object root, int id, boolean up) {
        PullToRefreshListView plv = (PullToRefreshListView) view(root, id);
        // Calling the private listener directly skips the touch gesture and its animation. Up
        // loads the next page: 20 rows become 26 for projects. Down reloads page 1.
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(plv, "mOnRefreshListener2");
        if (up) l.onPullUpToRefresh(plv);
        else l.onPullDownToRefresh(plv);
    }

    /** The view of that id in an activity's window or under a view. */
    private static View view(Object root, int id) {
        // Activity and View both have findViewById but share no type that declares it, so the root
        // is cast by kind.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static View row(ListView lv, int position) {
        // A fresh row is built with no convertView. It is not attached to the list, but the
        // adapter's click listeners on it still run.
        return adapter(lv).getView(position, null, lv);
    }

    private static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void click(Object root, int id) {
        view(root, id).performClick();
        // Idling runs work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView lv, int position) {
        // ListView positions count header rows, so data row p is list position p plus the header
        // count. With two headers, row 0 is position 2.
        lv.performItemClick(null, position + lv.getHeaderViewsCount(), position);
    }

    private static String started() {
        Intent i = next();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        // Local broadcasts are delivered through the main looper, so idling delivers them before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean redDot(HomeActivity a) {
        // The tab button keeps its dot state in a private field, read here by reflection.
        return ReflectionHelpers.getField(a.findViewById(R.id.rb_user), "redDotVisible");
    }

    /** The class of the tab fragment on show. */
    private static Class<?> shown(HomeActivity home) {
        // At most one tab fragment may be visible, so a second one fails the assert. The result is
        // null when none is visible.
        Class<?> c = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                assertNull(c);
                c = f.getClass();
            }
        }
        return c;
    }

    private JsonObject project(String no) {
        // The seed row of that project number, used both to read expected values and to change
        // server state.
        return server.store.find("projects", "projectNo", no);
    }

    // ---- start (LoadingActivity) ----

    @Test
    public void startWithoutLoginShowsHomeWithServerProjects() {
        // With no saved login, start goes straight to home.
        assertEquals(HomeActivity.class.getName(), start());
        HomeActivity home = home();
        // 20 is the first page; pulling up brings 26 published projects in all.
        BaseAdapter rows = rows(list(home, R.id.plv_finance), 20);
        // newest published project first; P027 is not published
        assertEquals("P026", ((Project) rows.getItem(0)).getProjectNo());
        assertEquals(Store.str(project("P026"), "projectName"),
                text(row(list(home, R.id.plv_finance), 0), R.id.tv_crowd_funding_name));
    }

    @Test
    public void startWithSavedLoginAndLockOffFetchesProfileThenHome() {
        // A set lock that is switched off skips the lock screen. The user-info reply fills the
        // nickname and mobile number, and the first start of the day counts one open.
        savedLogin("1");
        PrefUtils.setSetedLock(true);
        PrefUtils.setGestureLockStatus(false);
        assertEquals(HomeActivity.class.getName(), start());
        assertEquals("zhangsan", PrefUtils.getNickname());
        assertEquals("13800000001", PrefUtils.getMobileNo());
        assertEquals(1, PrefUtils.getTodayOpenCnt());
    }

    @Test
    public void startWithStaleLoginLogsOutThenHome() {
        // uid 999 is not a seed user, so start logs out, in memory and in prefs alike, and still
        // goes to home.
        savedLogin("999");
        assertTrue(Const.USER.IS_LOGIN);
        assertEquals(HomeActivity.class.getName(), start());
        assertFalse(Const.USER.IS_LOGIN);
        assertFalse(PrefUtils.getIsLogin());
    }

    // ---- HomeActivity ----

    @Test
    public void tabsRedDotAndBackTwiceToExit() {
        savedLogin("1");
        // With login saved and two unread messages the dot shows until the user tab is opened.
        PrefUtils.setUnreadMsgNum(2);
        HomeActivity home = home();
        assertTrue(redDot(home));
        click(home, R.id.rb_user);
        assertFalse(redDot(home));
        // The loop starts on finance, so each click switches away from a different tab and ends
        // back on home.
        int[] tabs = {R.id.rb_finance, R.id.rb_crowdfunding, R.id.rb_user, R.id.rb_home};
        Class<?>[] shown = {FinanceFragment.class, CrowdfundingFragment2.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(home, tabs[i]);
            assertEquals(shown[i], shown(home));
        }

        // logged out: no red dot even with unread messages
        Const.USER.logout();
        broadcast(Const.ACTION.LOGOUT);
        assertFalse(redDot(home));

        // The first back press only shows the toast; the second one finishes.
        home.onBackPressed();
        assertEquals("再按一次推出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeShowsOneTabAndOneHomeList() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreating rebuilds the fragments from saved state. The checks make sure the tab and the
        // home list inside it are not added a second time.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(c.get()));
        HomeFragment tab = (HomeFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Null entries in the fragment list are filtered out before counting.
        assertEquals(1, tab.getChildFragmentManager().getFragments().stream().filter(f -> f != null).count());
    }

    @Test
    public void switchingTabClosesCrowdfundingPopup() {
        HomeActivity home = home();
        click(home, R.id.rb_crowdfunding);
        View cf = home.findViewById(R.id.main_content);
        ListView lv = list(cf, R.id.plv_crowdfunding);
        waitFor(() -> adapter(lv).getCount() > 0);
        // The popup's button is in the list's last header, built here through the list adapter.
        View header2 = lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
        header2.findViewById(R.id.iv_more_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Opening another tab must dismiss the crowdfunding tab's popup.
        click(home, R.id.rb_user);
        assertFalse(popup.isShowing());
    }

    // ---- home tab ----

    @Test
    public void homeTabCarouselProjectPagingAndCrowdfundings() throws Exception {
        HomeActivity home = home();
        AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.auto_scroll_view_pager_home);
        // Three carousel items are expected; the pager is filled once the carousel request
        // returns.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.getChildAt(0).performClick();
        Intent web = next();
        assertEquals(RecommendWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Row 0 of the carousels table is what child 0 of the pager shows.
        String url = Store.str(server.store.table("carousels").get(0), "jumpurl");
        assertEquals(url, web.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(RecommendWebViewActivity.class, web).setup().get();
        assertEquals("推荐", text(page, R.id.tv_center));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_recommend)).getLastLoadedUrl());
        // get comes from AppTestBase; the page at the carousel URL carries the carousel's title.
        assertTrue(get(url).contains("<h3>" + Store.str(server.store.table("carousels").get(0), "title") + "</h3>"));

        ListView projects = list(home, R.id.plv_finance);
        rows(projects, 20);
        // Page 2 adds 6 rows, then pulling down reloads page 1 back to 20.
        pull(home, R.id.plv_finance, true);
        rows(projects, 26);
        pull(home, R.id.plv_finance, false);
        rows(projects, 20);

        // row: toggle shows the remaining amount, detail opens the project
        View row = row(projects, 0);
        // Tapping the row body opens its extra panel, which holds the remaining amount.
        row.findViewById(R.id.rl_content).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_more).getVisibility());
        row.findViewById(R.id.btn_detail).performClick();
        Intent detail = next();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is P026, the newest published project.
        assertEquals("P026", detail.getStringExtra("projNo"));
        assertEquals("立即投标", detail.getStringExtra("bidBtnText"));

        // The home tab has a second list for crowdfundings, selected by this button.
        click(home, R.id.rb_home_crowdfunding);
        ListView funds = list(home, R.id.plv_crowdfunding);
        rows(funds, 20);
        // the progress reads as a percentage, as on the crowdfunding tab
        View progress = row(funds, 0).findViewById(R.id.tv_progress);
        // The percent sign is expected in the sibling right after the progress value.
        ViewGroup bar = (ViewGroup) progress.getParent();
        assertEquals("%", ((TextView) bar.getChildAt(bar.indexOfChild(progress) + 1)).getText().toString());
        pull(home, R.id.plv_crowdfunding, true);
        // The second page adds 4 rows.
        rows(funds, 24);
        // the "support" broadcast reloads page 1 instead of appending the current page again
        broadcast(Const.ACTION.SUPPORT);
        // 20 rows, not 28, shows page 1 was reloaded.
        rows(funds, 20);
        clickRow(funds, 0);
        Intent fund = next();
        assertEquals(FundDetailActivity.class.getName(), fund.getComponent().getClassName());
        // The id goes across as a string extra.
        assertEquals(String.valueOf(((CrowdFunding) adapter(funds).getItem(0)).getId()),
                fund.getStringExtra("crowdFundingId"));
    }

    /** ProjectAdapter's bid label for every published seed project, from the server's state. */
    @Test
    public void bidButtonLabelsFollowStatusWindowAndBalance() {
        HomeActivity home = home();
        ListView projects = list(home, R.id.plv_finance);
        rows(projects, 20);
        pull(home, R.id.plv_finance, true);
        rows(projects, 26);
        Map<String, String> labels = new HashMap<>();
        // 26 is every published seed project once both pages are loaded.
        for (int i = 0; i < 26; i++) {
            Button bid = (Button) row(projects, i).findViewById(R.id.btn_bid);
            // The key is the project number. The value is the button text, with + added when the
            // button is enabled, so disabled labels have no +.
            labels.put(((Project) adapter(projects).getItem(i)).getProjectNo(), bid.getText() + (bid.isEnabled() ? "+" : ""));
        }
        assertEquals("立即投标+", labels.get("P006"));   // INIT, in window, balance left
        assertEquals("满标", labels.get("P022"));       // nothing left to invest
        assertEquals("满标", labels.get("P025"));       // window over
        assertEquals("未开始", labels.get("P023"));      // custody state not open
        assertEquals("未开始", labels.get("P024"));      // starts in the future
        assertEquals("满标", labels.get("P005"));       // LOCKED, money being paid out
        assertEquals("还款中", labels.get("P001"));      // LOCKED, paid out
        assertEquals("已完成", labels.get("P004"));      // paid back
        assertNull(labels.get("P027"));                 // unpublished

        // an investment that takes the rest turns the row to 满标 on reload
        project("P026").addProperty("balanceAmt", "0.00");
        // The BID broadcast makes the list reload from the server, which now returns the changed
        // row.
        broadcast(Const.ACTION.BID);
        // P026 is still row 0 after the reload.
        waitFor(() -> "满标".equals(((Button) row(projects, 0).findViewById(R.id.btn_bid)).getText().toString()));
    }

    @Test
    public void bidNeedsLoginThenOpensBidWithBorrower() {
        HomeActivity home = home();
        ListView projects = list(home, R.id.plv_finance);
        rows(projects, 20);
        View row = row(projects, 0);
        // Without login the bid button only opens login.
        row.findViewById(R.id.btn_bid).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        savedLogin("1");
        // The same detached row view is clicked again after login.
        row.findViewById(R.id.btn_bid).performClick();
        // The bid screen starts only after a reply, hence the wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent bid = next();
        assertEquals(BidActivity.class.getName(), bid.getComponent().getClassName());
        assertEquals("P026", ((Project) bid.getSerializableExtra("project")).getProjectNo());
        // P026's borrower is a person, so only the personal-borrower extra is filled.
        assertEquals("chen**", ((PersonalBorrower) bid.getSerializableExtra("personalBorrower")).getNickName());
        assertNull(bid.getSerializableExtra("companyBorrower"));
    }

    // ---- finance tab ----

    @Test
    public void financeTabFiltersProjectsAndAssignments() {
        HomeActivity home = home();
        click(home, R.id.rb_finance);
        View tab = home.findViewById(R.id.main_content);
        // The strip's single tab title.
        assertEquals("理财列表", text(tab.findViewById(R.id.pager_sliding_tab_strip), R.id.tab_title));
        ListView lv = list(tab, R.id.plv_project);
        rows(lv, 20);

        // The list's last header opens the filter popup.
        View header = lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
        header.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filter = popup.getContentView();
        click(filter, R.id.rb_project_type_credit);
        click(filter, R.id.rb_project_period_6);
        click(filter, R.id.btn_filter);
        // Credit projects with a 6-month term: two seed rows.
        BaseAdapter rows = rows(lv, 2);
        for (int i = 0; i < 2; i++) {
            Project p = (Project) rows.getItem(i);
            assertEquals("CREDIT", p.getProjectType().name());
            assertEquals(6, p.getDueTime());
        }

        // tv_back drops an unapplied choice
        header.performClick();
        click(filter, R.id.rb_invest_type_transfer);
        click(filter, R.id.tv_back);
        // The invest-type choice is back on project, so the unapplied transfer choice was dropped.
        assertEquals(R.id.rb_invest_type_project,
                ((android.widget.RadioGroup) filter.findViewById(R.id.frg_invest_type)).getCheckedRadioButtonId());

        // Transfer mode with type and term set to all lists the 5 seed assignments; these rows are
        // maps, not Project.
        click(filter, R.id.rb_invest_type_transfer);
        click(filter, R.id.rb_project_type_all);
        click(filter, R.id.rb_project_period_all);
        click(filter, R.id.btn_filter);
        rows = rows(lv, 5);
        @SuppressWarnings("unchecked")
        Map<String, String> first = (Map<String, String>) rows.getItem(0);
        assertEquals("A005", first.get("assignmentNo"));
        View row = row(lv, 0);
        assertEquals("立即购买", ((Button) row.findViewById(R.id.btn_bid)).getText().toString());
        // The amount is shown with a thousands separator and a unit suffix.
        assertEquals("5,000元", text(row, R.id.tv_balance_amt));
        // Row 2's button shows the label for a finished assignment.
        assertEquals("完成", ((Button) row(lv, 2).findViewById(R.id.btn_bid)).getText().toString());
        row.findViewById(R.id.btn_detail).performClick();
        Intent detail = next();
        assertEquals(AssignmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A005", detail.getStringExtra("assignNo"));
        // Buying needs login, like bidding.
        row.findViewById(R.id.btn_bid).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        savedLogin("1");
        row.findViewById(R.id.btn_bid).performClick();
        // No wait is needed here, unlike the bid button, since the buy screen is started on the
        // click itself.
        Intent buy = next();
        assertEquals(BuyAssignmentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("A005", buy.getStringExtra("assignmentNo"));
    }

    @Test
    public void financeListReloadsPageOneOnBid() {
        HomeActivity home = home();
        click(home, R.id.rb_finance);
        View tab = home.findViewById(R.id.main_content);
        ListView lv = list(tab, R.id.plv_project);
        rows(lv, 20);
        // 20 then 26 rows, as on the home tab.
        pull(tab, R.id.plv_project, true);
        rows(lv, 26);
        // A BID broadcast reloads this list from page 1 as well.
        broadcast(Const.ACTION.BID);
        rows(lv, 20);
    }

    // ---- crowdfunding tab ----

    @Test
    public void crowdfundingTabCategoriesMoreTypesAndApply() {
        HomeActivity home = home();
        click(home, R.id.rb_crowdfunding);
        View tab = home.findViewById(R.id.main_content);
        ListView lv = list(tab, R.id.plv_crowdfunding);
        rows(lv, 20);
        // List position 1 is the carousel header.
        AutoScrollViewPager pager = (AutoScrollViewPager) lv.getAdapter().getView(1, null, lv)
                .findViewById(R.id.asvp_crowdfunding);
        waitFor(() -> pager.getAdapter().getCount() == 3);

        // the category bar in the list's second header
        View header2 = lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
        // The category bar lives in the last header.
        click(header2, R.id.rb_type_tech);
        // Four seed crowdfundings are of type TECH.
        assertEquals(4, onlyType(lv, "TECH"));
        // the floating bar shows the same choice
        assertTrue(((android.widget.RadioButton) tab.findViewById(R.id.ll_select).findViewById(R.id.rb_type_tech))
                .isChecked());

        // More types opens a popup; its content view is fetched once and reused below.
        click(header2, R.id.iv_more_type);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup, R.id.rb_type_art);
        assertEquals(4, onlyType(lv, "ART"));
        clickRow(lv, 0);
        assertEquals(FundDetailActivity.class.getName(), started());

        // The saved popup view is used again, which relies on the screen showing the same
        // PopupWindow each time.
        click(header2, R.id.iv_more_type);
        click(popup, R.id.rb_apply);
        assertEquals(FundApplyActivity.class.getName(), started());
    }

    /** Waits until the crowdfunding list holds only rows of the type; their number. */
    private static int onlyType(ListView lv, String type) {
        // This is false while any row is of another type or the list is empty, so it waits past
        // the old mixed list.
        waitFor(() -> {
            BaseAdapter rows = adapter(lv);
            for (int i = 0; i < rows.getCount(); i++) {
                if (!type.equals(((CrowdFunding) rows.getItem(i)).getCrowdfundingType())) return false;
            }
            return rows.getCount() > 0;
        });
        return adapter(lv).getCount();
    }

    // ---- user tab ----

    @Test
    public void userTabEntriesAndLoginRefresh() {
        HomeActivity home = home();
        click(home, R.id.rb_user);
        View tab = home.findViewById(R.id.main_content);
        // Logged out, the tab shows the login entry.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_unlogin).getVisibility());
        int[] gated = {R.id.rl_message, R.id.ll_my_fund, R.id.ll_my_invest, R.id.ll_my_apply, R.id.ll_p2p_repayment,
                R.id.ll_red_packet};
        // Every entry in gated leads to login while logged out.
        for (int id : gated) {
            click(tab, id);
            assertEquals(LoginActivity.class.getName(), started());
        }
        click(tab, R.id.ll_unlogin);
        assertEquals(LoginActivity.class.getName(), started());

        // what LoginActivity leaves behind, then its broadcast
        PrefUtils.setNickname("zhangsan");
        // These prefs are what the tab reads once LOGIN is received.
        PrefUtils.setIsRealName(true);
        PrefUtils.setUnreadMsgNum(1);
        savedLogin("1");
        broadcast(Const.ACTION.LOGIN);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_unlogin).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_user_profile).getVisibility());
        assertEquals("zhangsan", text(tab, R.id.tv_username));
        // The mobile number is shown with its middle four digits masked.
        assertEquals("138****0001", text(tab, R.id.tv_mobile_no));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_id_card).getVisibility());
        // One unread message makes the tab's own dot visible.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_red_dot).getVisibility());

        Class<?>[] screens = {MessageActivity.class, MyFundActivity.class, MyInvestActivity.class,
                MyApplyActivity.class, P2pRepaymentActivity.class, MyRedPacketActivity.class};
        // After login, each entry in gated opens its screen, in the order of screens.
        for (int i = 0; i < gated.length; i++) {
            click(tab, gated[i]);
            assertEquals(screens[i].getName(), started());
        }
        click(tab, R.id.ll_user_profile);
        assertEquals(UserInfoActivity.class.getName(), started());
        click(tab, R.id.ll_setting);
        assertEquals(SettingActivity.class.getName(), started());

        Const.USER.logout();
        broadcast(Const.ACTION.LOGOUT);
        // LOGOUT puts the login entry back.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_unlogin).getVisibility());
    }
}
