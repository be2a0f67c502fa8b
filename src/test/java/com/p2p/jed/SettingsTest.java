package com.p2p.jed;

import static com.p2p.jed.AccountTest.click;
import static com.p2p.jed.AccountTest.open;
import static com.p2p.jed.AccountTest.text;
import static com.p2p.jed.AccountTest.toast;
import static com.p2p.jed.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.p2p.jed.ui.AboutUsActivity;
import com.p2p.jed.ui.FeedBackActivity;
import com.p2p.jed.ui.SettingActivity;
import com.p2p.jed.util.ToolUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Settings jobs: cache, version and update check, about, feedback, share. */
public class SettingsTest extends AppTestBase {

    static PopupWindow popup() {
        return shadowOf(JedApp.getInstance()).getLatestPopupWindow();
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        File dir = new File(JedApp.getInstance().getCacheDir(), "uil-images");
        dir.mkdirs();
        // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which is 1.5 units of 1024 × 1024, so the label
        // is expected to read 1.50MB with two decimals.
        Files.write(new File(dir, "a.png").toPath(), new byte[3 * 1024 * 1024 / 2]);
        SettingActivity a = open(SettingActivity.class);
        assertEquals("1.50MB", text(a, R.id.tv_cache_size));
        click(a, R.id.ll_clear_cache);
        // The label is waited for rather than asserted at once, so the test still holds if
        // clearing finishes after the click returns.
        waitFor(() -> text(a, R.id.tv_cache_size).equals("0B"));
        assertFalse(new File(dir, "a.png").exists());
    }

    @Test
    public void versionShownAndUpdateCheckOffersNewerOrSaysUpToDate() {
        SettingActivity a = open(SettingActivity.class);
        assertEquals("1.0.0", text(a, R.id.tv_version_name));
        click(a, R.id.ll_update);
        // ProgressDialog is itself an AlertDialog, so waiting for the title prefix skips the
        // loading dialog and any earlier one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("发现新版本"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本V1.1.0", shadowOf(d).getTitle().toString());
        assertEquals("1. 新增债权转让\n2. 优化投资流程", shadowOf(d).getMessage().toString());

        List<JsonObject> versions = server.store.table("appVersions");
        // The list is the server's own table, so removing 1.1.0 makes checkVersion return the
        // highest remaining entry, which the app reports as already up to date.
        versions.removeIf(v -> v.get("versionName").getAsString().equals("1.1.0"));
        click(a, R.id.ll_update);
        assertEquals("当前已是最新版本", toast());
    }

    @Test
    public void loadingDialogCancelledWithBackShowsAgainOnTheNextCheck() {
        SettingActivity a = open(SettingActivity.class);
        click(a, R.id.ll_update);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ProgressDialog && first.isShowing());
        // cancel() is what the back key does on a cancelable dialog; the second check must then
        // build and show a new ProgressDialog, not reuse the cancelled one.
        first.cancel();
        settle();
        click(a, R.id.ll_update);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second instanceof ProgressDialog && second.isShowing());
    }

    @Test
    public void ipIsTheInterfaceAddressWhenWifiIsOnButNotConnected() {
        assertNotEquals("0.0.0.0", ToolUtils.getIp(JedApp.getInstance()));
    }

    @Test
    public void aboutShowsVersion() {
        assertEquals("V1.0.0", text(open(AboutUsActivity.class), R.id.tv_app_version));
    }

    @Test
    public void feedbackNeedsContentAndIsStored() {
        FeedBackActivity a = open(FeedBackActivity.class);
        assertFalse(a.findViewById(R.id.btn_feed).isEnabled());
        type(a, R.id.et_content, "希望增加更多项目");
        type(a, R.id.et_contact, "13800000009");
        click(a, R.id.btn_feed);
        // This toast is the app's own text; the server's reply tip is 感谢您的反馈.
        assertEquals("反馈成功", toast());
        assertTrue(a.isFinishing());
        JsonObject f = server.store.table("feedbacks").get(0);
        assertEquals("希望增加更多项目", f.get("message").getAsString());
        assertEquals("13800000009", f.get("contact").getAsString());
        // No user is logged in here, and the stored uid is empty: the feedback route accepts an
        // empty uid without any user lookup.
        assertEquals("", f.get("uid").getAsString());
    }

    @Test
    public void shareClosesPopupAndSameTargetSharesAgain() {
        SettingActivity a = open(SettingActivity.class);
        // Two rounds prove that the popup closes after a pick and that picking the same target
        // again shares again.
        for (int i = 0; i < 2; i++) {
            click(a, R.id.ll_recommend);
            PopupWindow popup = popup();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.rb_share_qq).performClick();
            assertFalse(popup.isShowing());
        }
        assertEquals(2, ShadowLog.getLogsForTag("QQSdkStandIn").size());

        click(a, R.id.ll_recommend);
        popup().getContentView()
                .findViewById(R.id.rb_share_friends).performClick();
        assertTrue(ShadowLog.getLogsForTag("WeChatSdkStandIn").stream().anyMatch(l -> l.msg.startsWith("share to scene 1")));
        click(a, R.id.ll_recommend);
        popup().getContentView()
                .findViewById(R.id.rb_share_weibo).performClick();
        assertTrue(ShadowLog.getLogsForTag("WeiboSdkStandIn").stream().anyMatch(l -> l.msg.startsWith("share request")));
    }
}
