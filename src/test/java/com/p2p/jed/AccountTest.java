/*
 * Robolectric tests that drive the account screens end to end against the server started per test:
 * they type into fields, click, follow started activities and toasts, and then check both the
 * prefs and the server's store. Replies arrive asynchronously, so started and toast poll the main
 * looper through waitFor before reading. gateway carries out the agreement page round trip through
 * WebViewActivity and payPage. Each test reads its results from the same store that the app's
 * requests changed.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.gesture.SetLockActivity;
import com.p2p.jed.model.Message;
import com.p2p.jed.ui.CheckPwdActivity;
import com.p2p.jed.ui.FindPassword1Activity;
import com.p2p.jed.ui.FindPassword2Activity;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.MessageActivity;
import com.p2p.jed.ui.MessageDetailActivity;
import com.p2p.jed.ui.ProtocolWebViewActivity;
import com.p2p.jed.ui.RealNameActivity;
import com.p2p.jed.ui.RegisterOneActivity;
import com.p2p.jed.ui.RegisterTwoActivity;
import com.p2p.jed.ui.UpdateBindMobileActivity;
import com.p2p.jed.ui.UpdateGestureLockActivity;
import com.p2p.jed.ui.UpdateNickNameActivity;
import com.p2p.jed.ui.UserInfoActivity;
import com.p2p.jed.ui.WebViewActivity;
import com.p2p.jed.util.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: login, register, find password, user info, profile screens, rebind mobile, messages. */
public class AccountTest extends AppTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick does not check the enabled state, so this assertion keeps a test from pressing
     * a button the user could not press.
     */
    static void click(Activity a, int id) {
        assertTrue("enabled", a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    /** The next activity the screen starts, waiting for the server's reply. */
    static Intent started(Activity a, Class<?> expected) {
        // Peeking leaves the intent queued, and the get below consumes it, so successive calls see
        // the starts in order.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static String toast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String t = ShadowToast.getTextOfLatestToast();
        // Clearing the shadow's record makes the next toast() wait for a new toast instead of
        // returning this one again.
        ShadowToast.reset();
        return t;
    }

    /**
     * Does not wait for the reply; callers read what the returned screen starts or toasts.
     */
    static LoginActivity login(String name, String pwd) {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.et_username, name);
        type(a, R.id.et_password, pwd);
        click(a, R.id.btn_login);
        return a;
    }

    /** Opens the gateway page the screen sent to WebViewActivity, does op there, returns the result. */
    Intent gateway(Intent toWebView, String op) throws Exception {
        WebViewActivity w = open(WebViewActivity.class, toWebView);
        WebView web = (WebView) w.findViewById(R.id.web_view);
        // The resStr extra holds the JSON reply, and its payUrl must be the page the WebView
        // loaded.
        String payUrl = JsonParser.parseString(toWebView.getStringExtra("resStr")).getAsJsonObject().get("payUrl").getAsString();
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
        // The WebViewClient must claim the return URL that the form post redirects to; doing so
        // finishes the activity with RESULT_OK and the result intent read below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payPage(payUrl, op)));
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        return shadowOf(w).getResultIntent();
    }

    /**
     * This is the live store row, so assertions see whatever the app's requests changed in it.
     */
    JsonObject user(String uid) {
        return server.store.user(uid);
    }

    @Test
    public void loginStoresProfileAndSetsLockThenHome() {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.et_username, "13800000001");
        // With only the user name filled the button is disabled; click below asserts it became
        // enabled once the password was typed.
        assertFalse(a.findViewById(R.id.btn_login).isEnabled());
        type(a, R.id.et_password, "abc123");
        click(a, R.id.btn_login);
        // Read once the lock setup screen has started: the session flag, user id, nickname, masked
        // mobile number and unread count are all already saved.
        Intent setLock = started(a, SetLockActivity.class);
        assertTrue(Const.USER.IS_LOGIN);
        assertEquals("1", Const.USER.ID);
        assertTrue(PrefUtils.getIsLogin());
        assertEquals("zhangsan", PrefUtils.getNickname());
        assertEquals("138****0001", PrefUtils.getMobileNo());
        assertEquals(2, PrefUtils.getUnreadMsgNum());
        // A RESULT_OK from lock setup is what moves login on to the home screen.
        shadowOf(a).receiveResult(setLock, Activity.RESULT_OK, null);
        started(a, HomeActivity.class);
    }

    @Test
    public void loginWithAgreementNotOpenedGoesThroughGateway() throws Exception {
        // User 3's payment agreement is not opened yet, so login detours to the gateway page
        // instead of lock setup.
        LoginActivity a = login("wangwu", "abc123");
        Intent web = started(a, WebViewActivity.class);
        Intent result = gateway(web, "confirm");
        // A confirmed gateway returns ret_code 0000 in resultData, and the server has already
        // marked the agreement opened.
        assertTrue(result.getStringExtra("resultData").contains("\"ret_code\":\"0000\""));
        assertTrue(user("3").get("agreementOpened").getAsBoolean());
        // Login completes and prefs record user 3 only after this result is delivered.
        shadowOf(a).receiveResult(web, Activity.RESULT_OK, result);
        assertTrue(PrefUtils.getIsLogin());
        assertEquals("3", PrefUtils.getUserId());
        started(a, SetLockActivity.class);
        // the same profile as a normal login: ID number, and the login name for next time
        assertEquals("440101********3456", text(open(RealNameActivity.class), R.id.tv_id_card_no));
        // A fresh login screen prefills the name that was used to log in.
        assertEquals("wangwu", text(open(LoginActivity.class), R.id.et_username));
    }

    @Test
    public void registerVerifiesCodeCreatesUserOpensAgreementAndLogsIn() throws Exception {
        RegisterOneActivity one = open(RegisterOneActivity.class);
        click(one, R.id.tv_protocol);
        Intent protocol = started(one, ProtocolWebViewActivity.class);
        ProtocolWebViewActivity p = open(ProtocolWebViewActivity.class, protocol);
        // The protocol is a bundled asset and is not fetched from the server.
        assertEquals("file:///android_asset/register_protocol.html", shadowOf((WebView) p.findViewById(R.id.web_view)).getLastLoadedUrl());

        type(one, R.id.et_mobile_no, "13900000009");
        click(one, R.id.btn_get_code);
        assertEquals("发送验证码成功", toast());
        // The code button turns disabled once a code has been sent.
        assertFalse(one.findViewById(R.id.btn_get_code).isEnabled());
        // lastCode reads the code that the server issued for this number; the second argument
        // differs per flow: 1 here, 2 for the password reset, 4 for rebinding.
        type(one, R.id.et_msg_auth_code, server.lastCode("13900000009", "1"));
        click(one, R.id.btn_next_step);
        Intent next = started(one, RegisterTwoActivity.class);
        assertEquals("13900000009", next.getStringExtra("mobileNo"));

        RegisterTwoActivity two = open(RegisterTwoActivity.class, next);
        type(two, R.id.et_nick_name, "zhaoliu");
        type(two, R.id.et_real_name, "赵六");
        type(two, R.id.et_id_no, "110101199512120012");
        type(two, R.id.et_password, "pass123");
        type(two, R.id.et_re_password, "pass123");
        click(two, R.id.btn_register);
        Intent web = started(two, WebViewActivity.class);
        // The user row already exists when the agreement page opens, before the gateway is
        // confirmed.
        JsonObject created = server.store.find("users", "mobileNo", "13900000009");
        assertEquals("赵六", created.get("realName").getAsString());
        // Confirming the gateway sends registration on to the login screen rather than logging the
        // user in.
        shadowOf(two).receiveResult(web, Activity.RESULT_OK, gateway(web, "confirm"));
        started(two, LoginActivity.class);

        // The new account logs in with its chosen password, and because its agreement was opened
        // during registration it goes straight to lock setup.
        started(login("13900000009", "pass123"), SetLockActivity.class);
    }

    @Test
    public void findPasswordResetsIt() {
        FindPassword1Activity one = open(FindPassword1Activity.class);
        type(one, R.id.et_mobile_no, "13800000002");
        click(one, R.id.btn_verify_code);
        assertEquals("发送验证码成功", toast());
        type(one, R.id.et_verify_code, server.lastCode("13800000002", "2"));
        click(one, R.id.btn_verify);
        FindPassword2Activity two = open(FindPassword2Activity.class, started(one, FindPassword2Activity.class));
        type(two, R.id.et_password, "newpw99");
        type(two, R.id.et_re_password, "newpw99");
        click(two, R.id.btn_confirm);
        assertEquals("密码设置成功，请重新登陆", toast());
        started(two, LoginActivity.class);

        // After the reset the old password is refused, and the new one logs in.
        login("13800000002", "abc123");
        assertEquals("密码错误", toast());
        started(login("13800000002", "newpw99"), SetLockActivity.class);
    }

    @Test
    public void userInfoFromUserTabLeadsToProfileScreensAndLogsOut() {
        started(login("13800000001", "abc123"), SetLockActivity.class);
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.rb_user).performClick();
        // The user tab's profile block may not exist or be visible yet right after the click,
        // hence the wait.
        waitFor(() -> home.findViewById(R.id.ll_user_profile) != null
                && home.findViewById(R.id.ll_user_profile).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.ll_user_profile).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, started(home, UserInfoActivity.class));
        assertEquals("zhangsan", text(info, R.id.tv_nickname));
        assertEquals("138****0001", text(info, R.id.tv_mobile_no));
        assertEquals("已认证", text(info, R.id.tv_real_name));
        click(info, R.id.ll_nickname);
        started(info, UpdateNickNameActivity.class);
        click(info, R.id.ll_real_name);
        started(info, RealNameActivity.class);
        click(info, R.id.ll_mobile_no);
        started(info, CheckPwdActivity.class);
        click(info, R.id.ll_gesture_lock);
        started(info, UpdateGestureLockActivity.class);

        // Logout finishes the info screen and clears both the in-memory flag and the pref; the
        // home screen, still open, then swaps the profile block for the logged-out block.
        click(info, R.id.btn_logout);
        assertTrue(info.isFinishing());
        assertFalse(Const.USER.IS_LOGIN);
        assertFalse(PrefUtils.getIsLogin());
        waitFor(() -> home.findViewById(R.id.ll_unlogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.ll_user_profile).getVisibility());
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShownInUserInfoAndTheUserTab() {
        started(login("zhangsan", "abc123"), SetLockActivity.class);
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.rb_user).performClick();
        // The user tab is made to show the current nickname first, so the update can be checked on
        // this same live view later.
        waitFor(() -> home.findViewById(R.id.tv_username) != null && text(home, R.id.tv_username).equals("zhangsan"));
        UpdateNickNameActivity nick = open(UpdateNickNameActivity.class);
        assertEquals("zhangsan", text(nick, R.id.et_nickname));
        assertEquals("保存", text(nick, R.id.tv_right));
        // An empty nickname is refused with a toast, and the screen stays open.
        type(nick, R.id.et_nickname, "");
        click(nick, R.id.tv_right);
        assertEquals("请输入昵称", toast());
        type(nick, R.id.et_nickname, "zhangsan2");
        click(nick, R.id.tv_right);
        waitFor(nick::isFinishing);
        assertEquals("zhangsan2", user("1").get("nickName").getAsString());
        // The user tab on the still-open home screen shows the new nickname without the test
        // reloading it.
        assertEquals("zhangsan2", text(home, R.id.tv_username));
        assertEquals("zhangsan2", text(open(UserInfoActivity.class), R.id.tv_nickname));
    }

    @Test
    public void realNameShowsStatus() {
        started(login("zhangsan", "abc123"), SetLockActivity.class);
        RealNameActivity real = open(RealNameActivity.class);
        assertEquals("张三", text(real, R.id.tv_real_name));
        assertEquals("110101********1234", text(real, R.id.tv_id_card_no));

        // Changing only the pref changes what a freshly opened screen shows: the status text
        // appears and the name row is hidden.
        PrefUtils.setIsRealName(false);
        real = open(RealNameActivity.class);
        assertEquals("未认证", text(real, R.id.tv_status));
        assertEquals(View.GONE, real.findViewById(R.id.tv_real_name).getVisibility());
    }

    @Test
    public void changeBoundMobileThenLoginWithIt() {
        started(login("13800000001", "abc123"), SetLockActivity.class);
        CheckPwdActivity check = open(CheckPwdActivity.class);
        assertEquals("138****0001", text(check, R.id.tv_mobile_no));
        type(check, R.id.et_password, "wrong1");
        click(check, R.id.btn_check);
        // A wrong password keeps the user here; the right one opens the rebind screen and finishes
        // this one.
        assertEquals("登录密码错误", toast());
        type(check, R.id.et_password, "abc123");
        click(check, R.id.btn_check);
        UpdateBindMobileActivity bind = open(UpdateBindMobileActivity.class, started(check, UpdateBindMobileActivity.class));
        assertTrue(check.isFinishing());

        type(bind, R.id.et_mobile_no, "13800000002");
        click(bind, R.id.btn_get_code);
        // A number already bound to another account is refused before any code is sent.
        assertEquals("该手机号已被绑定", toast());
        type(bind, R.id.et_mobile_no, "13700000001");
        click(bind, R.id.btn_get_code);
        assertEquals("发送验证码成功", toast());
        type(bind, R.id.et_verify_code, server.lastCode("13700000001", "4"));
        click(bind, R.id.btn_update);
        waitFor(bind::isFinishing);
        // After the update the local pref and the server row both hold the new number, and that
        // number then works as a login name.
        assertEquals("13700000001", PrefUtils.getMobileNo());
        assertEquals("13700000001", user("1").get("mobileNo").getAsString());
        started(login("13700000001", "abc123"), SetLockActivity.class);
    }

    @Test
    public void messagesListMarkReadAndDetail() {
        started(login("13800000001", "abc123"), SetLockActivity.class);
        MessageActivity a = open(MessageActivity.class);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.plv_message)).getRefreshableView();
        // Counts data rows only, leaving out the pull-to-refresh header and footer views, and
        // waits for all three of user 1's messages.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        int first = list.getHeaderViewsCount();
        // The first data row sits right after any header views.
        Message newest = (Message) list.getItemAtPosition(first);
        assertEquals("红包到账", newest.getTitle());
        assertEquals("未读", newest.getStatusText());

        shadowOf(list).performItemClick(first);
        // The item's status changes at click time, before the server records anything.
        assertEquals("已读", newest.getStatusText());
        Intent detail = started(a, MessageDetailActivity.class);
        // The server sets the read flag asynchronously; after that one message of user 1 is still
        // unread, i.e. the two counted at login minus this one.
        waitFor(() -> server.store.find("messages", "id", "3").get("read").getAsBoolean());
        assertEquals(1, server.store.findAll("messages", "uid", "1").stream().filter(m -> !m.get("read").getAsBoolean()).count());
        MessageDetailActivity d = open(MessageDetailActivity.class, detail);
        assertEquals("红包到账", text(d, R.id.tv_title));
        assertEquals("2015-07-05 12:00:00", text(d, R.id.tv_date));
        assertEquals("恭喜您获得一个20元投资红包，有效期30天。", text(d, R.id.tv_content));
    }

    // ---- rules and error paths ----

    @Test
    public void loginByNicknameAndWrongCredentials() {
        // A nickname works as a login name: a known name with a wrong password gets the password
        // error, and an unknown name gets the unknown-user toast.
        login("zhangsan", "abc124");
        assertEquals("密码错误", toast());
        login("nobody", "abc123");
        assertEquals("用户名不存在", toast());
        assertFalse(PrefUtils.getIsLogin());
    }

    @Test
    public void registerStepOneRejectsBadMobileTakenMobileAndWrongCode() {
        RegisterOneActivity one = open(RegisterOneActivity.class);
        // Ten digits fail the local format check before any request is made.
        type(one, R.id.et_mobile_no, "1380000000");
        click(one, R.id.btn_get_code);
        assertEquals("输入的手机号有误", toast());
        type(one, R.id.et_mobile_no, "13800000001");
        click(one, R.id.btn_get_code);
        assertEquals("该手机号已注册", toast());
        type(one, R.id.et_mobile_no, "13900000008");
        click(one, R.id.btn_get_code);
        assertEquals("发送验证码成功", toast());
        String code = server.lastCode("13900000008", "1");
        // Chooses a code that is certain to differ from the one issued.
        type(one, R.id.et_msg_auth_code, code.equals("000000") ? "111111" : "000000");
        click(one, R.id.btn_next_step);
        assertEquals("验证码错误或已失效", toast());
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void registerStepTwoChecksNamePasswordAndRepeat() {
        // Step two is opened directly, so this number was never verified in step one, and the last
        // check below depends on that.
        Intent i = new Intent().putExtra("mobileNo", "13900000007").putExtra("referrer", "");
        RegisterTwoActivity two = open(RegisterTwoActivity.class, i);
        type(two, R.id.et_nick_name, "zhou");
        type(two, R.id.et_real_name, "Zhou");
        type(two, R.id.et_id_no, "110101199512120012");
        type(two, R.id.et_password, "123456");
        type(two, R.id.et_re_password, "123456");
        // Each click fixes one field and reaches the next rule, in this order: a Chinese real
        // name, the password rule (123456 fails, abc456 passes), a matching repeat, then the
        // verified-mobile check.
        click(two, R.id.btn_register);
        assertEquals("请输入中文姓名", toast());
        type(two, R.id.et_real_name, "周七");
        click(two, R.id.btn_register);
        assertEquals(two.getString(R.string.toast_password_requirement), toast());
        type(two, R.id.et_password, "abc456");
        click(two, R.id.btn_register);
        assertEquals("两次输入密码不一致", toast());
        type(two, R.id.et_re_password, "abc456");
        click(two, R.id.btn_register);
        assertEquals("请先验证手机号", toast());
        // When any of these checks fails, no user is created.
        assertNull(server.store.find("users", "mobileNo", "13900000007"));
    }

    @Test
    public void backOnAgreementPageGivesUpAndNextLoginAsksAgain() throws Exception {
        LoginActivity a = login("13800000003", "abc123");
        Intent web = started(a, WebViewActivity.class);
        WebViewActivity w = open(WebViewActivity.class, web);
        // Back on the agreement page still finishes with RESULT_OK, but without resultData, and
        // the agreement stays unopened.
        w.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertNull(shadowOf(w).getResultIntent().getStringExtra("resultData"));
        assertFalse(user("3").get("agreementOpened").getAsBoolean());
        // leaving the page without accepting (back, cancelled, cancel on the gateway) logs no one in
        shadowOf(a).receiveResult(web, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        shadowOf(a).receiveResult(web, Activity.RESULT_CANCELED, null);
        shadowOf(a).receiveResult(web, Activity.RESULT_OK, gateway(web, "cancel"));
        assertFalse(Const.USER.IS_LOGIN);
        assertFalse(PrefUtils.getIsLogin());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Because the agreement is still unopened, the next login detours to the gateway again.
        started(login("13800000003", "abc123"), WebViewActivity.class);
    }
}
