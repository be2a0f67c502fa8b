/*
 * First step of password recovery. It checks the typed mobile number, asks the server to send a
 * verification code, then asks the server to check the code the user typed; on success it opens
 * FindPassword2Activity with the number and code. After a successful send, countDown starts a
 * Timer whose background task posts the remaining seconds to mHandler, which updates the resend
 * button on the main thread. leftSecond is shared by the two and is reset to 60 when the count
 * reaches zero. A shared TextWatcher enables the verify button only while both fields hold text.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 */
public class FindPassword1Activity extends BaseActivity implements OnClickListener {

    /**
     * Length in seconds of the resend lockout; also the value leftSecond is reset to after each
     * countdown.
     */
    private static final int DEFAULT_LEFT_SECOND = 60;
    private EditText mobileNoET;
    private EditText verifyCodeET;
    private Button verifyCodeBtn;
    private Button verifyBtn;

    /**
     * Decremented by the timer thread and reset by mHandler on the main thread when a countdown
     * ends.
     */
    private int leftSecond = DEFAULT_LEFT_SECOND;

    /**
     * A new Timer is made on each successful send; it is cancelled when the count reaches zero, or
     * in onDestroy.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_1);
        initTopBar("返回", "忘记密码");
        mobileNoET = (EditText) findViewById(R.id.et_mobile_no);
        verifyCodeET = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeBtn = (Button) findViewById(R.id.btn_verify_code);
        verifyBtn = (Button) findViewById(R.id.btn_verify);

        // Both fields share one watcher, so an edit in either one re-evaluates whether the verify
        // button is enabled.
        mobileNoET.addTextChangedListener(mTextWatcher);
        verifyCodeET.addTextChangedListener(mTextWatcher);

        verifyCodeBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_code:
                sendVerifyCode();
                break;
            case R.id.btn_verify:
                checkVerifyCode();
                break;
        }
    }

    /**
     * The number is validated locally before any request, so empty or malformed input only shows a
     * toast.
     */
    private void sendVerifyCode() {
        String mobileNo = mobileNoET.getText().toString();

        if (TextUtils.isEmpty(mobileNo)) {
            Toast.makeText(JedApp.getInstance(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isMobileNo(mobileNo)) {
            Toast.makeText(JedApp.getInstance(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileNo", mobileNo);
        // The same type value is sent by checkVerifyCode; the two requests must stay consistent.
        params.put("type", "2");
        VolleyUtils.post(this, Const.URL.SEND_VERIFY_CODE, params,
                new ProgressListener() {

                    @Override
                    public void process(String resStr) {
                        BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
                        if (baseRes.isSuccess()) {
                            Toast.makeText(FindPassword1Activity.this, "发送验证码成功", Toast.LENGTH_SHORT)
                                    .show();
                            // The countdown starts only on server success, so a failed send leaves
                            // the button enabled for another try.
                            countDown();
                        } else {
                            Toast.makeText(FindPassword1Activity.this, baseRes.getTip(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    /**
     * The button is disabled, the first tick comes after 100 ms, then one each second. Starting
     * from 60, the ticks post 60, 59, ..., 1, 0, which is 61 messages over about 60 seconds. At 0
     * the task cancels the timer and the handler re-enables the button.
     */
    private void countDown() {
        verifyCodeBtn.setEnabled(false);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                // Post-decrement: the message carries the value before the decrement, so the first
                // tick shows 60.
                msg.arg1 = leftSecond--;
                msg.what = 1;
                // The timer is cancelled before the zero message is sent, but the message still
                // goes out, so the handler always sees the final 0.
                if (msg.arg1 <= 0) {
                    mTimer.cancel();
                }
                // TimerTask runs on a background thread and views may only be touched on the main
                // thread, so the value goes through the handler.
                mHandler.sendMessage(msg);
            }
        }, 100, 1000);
    }

    @Override
    protected void onDestroy() {
        // mTimer stays null if no code was ever sent successfully.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // This local shadows the field; the field is reached explicitly through the outer
                // instance below.
                int leftSecond = msg.arg1;
                if (leftSecond <= 0) {
                    verifyCodeBtn.setEnabled(true);
                    verifyCodeBtn.setText("重新发送");
                    // Restores the counter so the next successful send counts down from 60 again.
                    FindPassword1Activity.this.leftSecond = DEFAULT_LEFT_SECOND;
                } else {
                    verifyCodeBtn.setText(leftSecond + "s后重发");
                }
            }
        }
    };

    /**
     * No local format check here; the button is only enabled when both fields are non-empty, and
     * any server rejection is shown through its tip.
     */
    private void checkVerifyCode() {
        String mobileNo = mobileNoET.getText().toString();
        String verifyCode = verifyCodeET.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobileNo", mobileNo);
        params.put("type", "2");
        params.put("verifyCode", verifyCode);
        VolleyUtils.post(this, Const.URL.CHECK_VERIFY_CODE, params,
                new ProgressListener() {

                    @Override
                    public void process(String resStr) {
                        BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
                        if (baseRes.isSuccess()) {
                            next();
                        } else {
                            Toast.makeText(FindPassword1Activity.this, baseRes.getTip(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked; the number's format is checked only when sending a code.
            if (mobileNoET.getText().length() > 0 && verifyCodeET.getText().length() > 0) {
                verifyBtn.setEnabled(true);
            } else {
                verifyBtn.setEnabled(false);
            }
        }
    };

    /**
     * The verified number and code are handed to the second step, which sends them again with the
     * new password.
     */
    private void next() {
        String mobileNo = mobileNoET.getText().toString();
        String verifyCode = verifyCodeET.getText().toString();

        Intent intent = new Intent(this, FindPassword2Activity.class);
        intent.putExtra("mobileNo", mobileNo);
        intent.putExtra("verifyCode", verifyCode);
        startActivity(intent);
    }
}
