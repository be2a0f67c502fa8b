/*
 * Tests of the gesture-lock screens, each run as real activities under Robolectric, checking which
 * screen is started next, the tips shown, and what LockUtil and PrefUtils hold afterwards.
 * savedLogin seeds the login state and, optionally, a stored pattern for the screens to read. draw
 * turns cell indices into touch events on the CustomLockView. next and start wait for the activity
 * a screen launches. The open, text and waitFor helpers come from AppTestBase.
 */
package com.p2p.jed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.p2p.jed.gesture.OpenLockActivity;
import com.p2p.jed.gesture.SetLockActivity;
import com.p2p.jed.gesture.util.LockUtil;
import com.p2p.jed.gesture.widget.CustomLockView;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.ui.LoadingActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.UpdateGestureLockActivity;
import com.p2p.jed.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Gesture lock: set, open at start, lockout, forget, on/off and reset. */
public class GestureLockTest extends AppTestBase {
    /**
     * Cells are numbered 0 to 8 row by row, as draw's column cell % 3 and row cell / 3 show. Four
     * cells is the smallest pattern the set screen accepts, since a three-cell drawing is rejected
     * in setRejectsShortAndMismatchedPatterns.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};

    /** A saved login of seed user 1, as JedApp restores it at start. */
    private static void savedLogin(boolean withPattern) {
        PrefUtils.setIsLogin(true);
        PrefUtils.setUserId("1");
        // The in-memory Const.USER flags are set by hand here, because these screens are built
        // directly. HomeTest's savedLogin instead reruns JedApp.onCreate to copy the prefs across.
        Const.USER.IS_LOGIN = true;
        Const.USER.ID = "1";
        if (withPattern) {
            // A stored pattern alone is not enough: the flags below say a lock is set and switched
            // on. With both true, start() leads to OpenLockActivity. In HomeTest, a set lock with
            // the status off goes straight to home.
            LockUtil.setPwd(JedApp.getInstance(), PATTERN);
            PrefUtils.setSetedLock(true);
            PrefUtils.setGestureLockStatus(true);
        }
    }

    /** Draws the cells in order on the screen's lock view with one finger. */
    private static void draw(Activity a, int... cells) {
        // Idling the main looper lets layout run, so the view has a size; without it side is 0 and
        // the assert below fails.
        shadowOf(Looper.getMainLooper()).idle();
        CustomLockView v = (CustomLockView) a.findViewById(R.id.cl);
        // The grid is taken as the largest square inside the padding. With an inner area of 600 by
        // 800, side is 600.
        float side = Math.min(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(),
                v.getHeight() - v.getPaddingTop() - v.getPaddingBottom());
        assertTrue(side > 0);
        // These centre the square in the padded area. In the 600 by 800 example, left is
        // paddingLeft + 0 and top is paddingTop + 100.
        float left = v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() - side) / 2;
        float top = v.getPaddingTop() + (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom() - side) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // A cell's centre sits at an odd sixth of the side. Cell 5 is column 2, row 1, so x =
            // left + 5/6 side and y = top + 3/6 side.
            float x = left + side * (2 * (cells[i] % 3) + 1) / 6;
            float y = top + side * (2 * (cells[i] / 3) + 1) / 6;
            // The first cell gets DOWN and later cells get MOVE, then UP at the last cell's point
            // ends the gesture. A one-cell drawing gets DOWN then UP. All events share the
            // timestamp t.
            touch(v, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) touch(v, t, MotionEvent.ACTION_UP, x, y);
        }
    }

    private static void touch(CustomLockView v, long t, int action, float x, float y) {
        // Dispatch runs synchronously, so the event can be recycled as soon as dispatchTouchEvent
        // returns.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Waits for the next activity the screen starts and returns its intent. */
    private static Intent next(Activity a) {
        // peek waits without consuming the intent; getNextStartedActivity then takes it off the
        // queue, so a later call sees the following start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** LoadingActivity after its fade-in, with getUserInfo answered: the screen it goes to. */
    private Intent start() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Two seconds of main-looper time covers the fade-in. next() keeps waiting after that,
        // since the start can depend on a network reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(loading);
    }

    @Test
    public void setFromLoginThenHome() {
        // These are seed user 1's credentials; that user has no stored pattern yet, so login leads
        // to SetLockActivity rather than home.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Intent setIntent = next(login);
        assertEquals(SetLockActivity.class.getName(), setIntent.getComponent().getClassName());

        Activity set = open(SetLockActivity.class, setIntent);
        // Marking the screen as started for a result by LoginActivity makes it finish with a
        // result instead of starting home itself, unlike setAtStartOpensHome.
        shadowOf(set).setCallingActivity(new ComponentName(login, LoginActivity.class));
        // The first drawing is only held for confirmation; the tip asserted next asks for the
        // second one, and only the matching second drawing saves.
        draw(set, PATTERN);
        assertEquals("请再次绘制解锁图案", text(set, R.id.tv_tip));
        draw(set, PATTERN);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertArrayEquals(PATTERN, LockUtil.getPwd(set));
        assertTrue(PrefUtils.getSetedLock() && PrefUtils.getGestureLockStatus());

        // The result is handed back to LoginActivity by hand, because these activities were built
        // separately. Only on RESULT_OK does login go on to HomeActivity.
        shadowOf(login).receiveResult(setIntent, Activity.RESULT_OK, null);
        Intent home = next(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void setAtStartOpensHome() {
        // With login saved but no pattern, start() sends the user to set one.
        savedLogin(false);
        Intent setIntent = start();
        assertEquals(SetLockActivity.class.getName(), setIntent.getComponent().getClassName());
        Activity set = open(SetLockActivity.class, setIntent);
        // A five-cell L shape down the left column and along the bottom row.
        draw(set, 0, 3, 6, 7, 8);
        draw(set, 0, 3, 6, 7, 8);
        // With no calling activity, the set screen starts home itself once the pattern is
        // confirmed.
        assertEquals(HomeActivity.class.getName(), next(set).getComponent().getClassName());
        assertArrayEquals(new int[]{0, 3, 6, 7, 8}, LockUtil.getPwd(set));
    }

    @Test
    public void openAtStartWithRightPattern() {
        savedLogin(true);
        Intent lockIntent = start();
        assertEquals(OpenLockActivity.class.getName(), lockIntent.getComponent().getClassName());
        Activity lock = open(OpenLockActivity.class, lockIntent);
        draw(lock, PATTERN);
        assertEquals(HomeActivity.class.getName(), next(lock).getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void threeWrongPatternsLockOut() {
        savedLogin(true);
        // The controller is kept so the test can end the activity's lifecycle at the close, after
        // the lockout countdown has begun.
        ActivityController<OpenLockActivity> c = Robolectric.buildActivity(OpenLockActivity.class).setup();
        Activity lock = c.get();
        // A three-cell drawing still counts as a wrong attempt, so the warning counts down from
        // two.
        draw(lock, 0, 1, 2);
        assertEquals("密码错误，还可以再输入2次", text(lock, R.id.tvWarn));
        draw(lock, 8, 7, 6, 3);
        assertEquals("密码错误，还可以再输入1次", text(lock, R.id.tvWarn));
        draw(lock, 2, 1, 0);
        // After the third failure the warning turns into a countdown text. waitFor is needed
        // because that text can be posted, not set at once.
        waitFor(() -> text(lock, R.id.tvWarn).startsWith("请"));
        // Both 30 and 29 are accepted, because a second of the countdown may already have ticked
        // by the time the text is read.
        assertTrue(text(lock, R.id.tvWarn).matches("请(30|29)秒后，重试..."));
        // while locked out even the right pattern does not open
        draw(lock, PATTERN);
        // Idling first means any start the drawing triggered would already be queued; none is, and
        // the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(lock).peekNextStartedActivity());
        assertFalse(lock.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void forgetLogsOut() {
        savedLogin(true);
        // An empty intent: the forget link needs no extras.
        Activity lock = open(OpenLockActivity.class, new Intent());
        lock.findViewById(R.id.tv_forget).performClick();
        Intent login = next(lock);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly, so login must clear the task and carry no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(lock.isFinishing());
        // Forgetting clears login in memory and in prefs, along with the lock flag. The stored
        // pattern then reads back as an empty array, not null.
        assertFalse(Const.USER.IS_LOGIN || PrefUtils.getIsLogin() || PrefUtils.getSetedLock());
        assertEquals(0, LockUtil.getPwd(lock).length);
    }

    @Test
    public void switchAndResetFromSettings() {
        savedLogin(true);
        Activity update = open(UpdateGestureLockActivity.class, new Intent());
        ToggleButton tb = (ToggleButton) update.findViewById(R.id.tb_gesture);
        // The toggle's first state comes from GestureLockStatus, which savedLogin set to true.
        // Each click flips the pref.
        assertTrue(tb.isChecked());
        tb.performClick();
        assertFalse(PrefUtils.getGestureLockStatus());
        tb.performClick();
        assertTrue(PrefUtils.getGestureLockStatus());

        // Resetting first asks for the current pattern on OpenLockActivity, then goes to
        // SetLockActivity with the reset extra.
        update.findViewById(R.id.ll_reset_gesture).performClick();
        Intent lockIntent = next(update);
        Activity lock = open(OpenLockActivity.class, lockIntent);
        draw(lock, PATTERN);
        Intent setIntent = next(lock);
        assertTrue(lock.isFinishing());
        assertTrue(setIntent.getBooleanExtra("reset", false));
        // FORWARD_RESULT makes SetLockActivity's result go to the settings screen, which started
        // the lock screen for a result, instead of to the finished lock screen.
        assertTrue((setIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity set = open(SetLockActivity.class, setIntent);
        draw(set, 6, 4, 2, 5);
        draw(set, 6, 4, 2, 5);
        assertTrue(set.isFinishing());
        // the forwarded result reaches the settings screen
        shadowOf(update).receiveResult(lockIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // The settings screen shows this toast when it gets a result without the giveUp extra; the
        // new pattern is already stored.
        assertEquals("手势密码修改成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{6, 4, 2, 5}, LockUtil.getPwd(set));
    }

    @Test
    public void setRejectsShortAndMismatchedPatterns() {
        Activity set = open(SetLockActivity.class, new Intent());
        // A short drawing is rejected and does not count as the first of the pair.
        draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(set, R.id.tv_tip));
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);
        // After a mismatch nothing is saved, and the first drawing is dropped.
        assertEquals("两次绘制不一致，请重新绘制", text(set, R.id.tv_tip));
        assertFalse(PrefUtils.getSetedLock());
        // the mismatch started over: the next drawing is a new first one
        draw(set, 0, 1, 2, 4);
        // Getting the confirmation tip again proves the previous drawing was taken as a new first
        // one.
        assertEquals("请再次绘制解锁图案", text(set, R.id.tv_tip));
        assertFalse(set.isFinishing());
    }

    @Test
    public void leavingResetGivesUp() {
        savedLogin(true);
        // Reset mode, as the lock screen would start it, with seed user 1's four-cell pattern
        // still stored.
        Intent i = new Intent().putExtra("reset", true);
        Activity set = open(SetLockActivity.class, i);
        // Back is pressed after a first drawing only, before it is confirmed.
        draw(set, 3, 4, 5, 8);
        set.onBackPressed();
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // In reset mode, backing out finishes with RESULT_OK plus giveUp, and the old pattern is
        // kept.
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("giveUp", false));
        assertArrayEquals(PATTERN, LockUtil.getPwd(set));
    }
}
