/*
 * Second step of password recovery. It reads the mobile number and verification code from the
 * launching Intent, then collects a new password twice. On confirm it checks the password rule and
 * that both entries match, replaces the password with its MD5 hex digest, and posts all three
 * values. On success it returns to LoginActivity. The confirm button is enabled only while both
 * password fields are non-empty.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.p2p.jed.util.MD5Utils;
import com.p2p.jed.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回登录密码页
 */
public class FindPassword2Activity extends BaseActivity implements OnClickListener {
    private static final String TAG = FindPassword2Activity.class.getSimpleName();
    /**
     * Comes from the Intent extras; it is sent unchanged with the reset request together with
     * verifyCode.
     */
    private String mobileNo;
    private String verifyCode;
    private EditText passwordET;
    private EditText rePasswordET;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_2);
        // These extra keys must match the ones FindPassword1Activity.next puts.
        mobileNo = getIntent().getStringExtra("mobileNo");
        verifyCode = getIntent().getStringExtra("verifyCode");
        initTopBar("返回", "找回登录密码");
        passwordET = (EditText) findViewById(R.id.et_password);
        rePasswordET = (EditText) findViewById(R.id.et_re_password);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        passwordET.addTextChangedListener(mTextWatcher);
        rePasswordET.addTextChangedListener(mTextWatcher);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String password = passwordET.getText().toString();
                String rePassword = rePasswordET.getText().toString();
                // The rule check runs before the match check. If the first entry fails the rule,
                // that message is shown even when the two entries also differ.
                if (!StringUtils.checkPwd(password)) {
                    Toast.makeText(JedApp.getInstance(), R.string.toast_password_requirement,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password.equals(rePassword)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The digest replaces the typed text, so the request carries the hex digest rather
                // than the plain password.
                password = MD5Utils.digestToHex(password);
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobileNo", mobileNo);
                params.put("verifyCode", verifyCode);
                params.put("password", password);
                VolleyUtils.post(this, Const.URL.RESET_PASSWORD, params,
                        new ProgressListener() {

                            @Override
                            public void process(String resStr) {
                                // Logs the raw response body before parsing.
                                Log.d(TAG, "resStr = " + resStr);
                                BaseRes baseRes = new Gson()
                                        .fromJson(resStr, BaseRes.class);
                                if (baseRes.isSuccess()) {
                                    Toast.makeText(JedApp.getInstance(),
                                            "密码设置成功，请重新登陆", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(
                                            FindPassword2Activity.this, LoginActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                                    // existing LoginActivity in the task, which includes both
                                    // recovery screens. If no LoginActivity exists, a new one is
                                    // started.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(JedApp.getInstance(), baseRes.getTip(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, null);
                break;
        }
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
            // Only non-emptiness is checked here; the password rule and equality are checked on
            // click.
            if (passwordET.getText().length() > 0 && rePasswordET.getText().length() > 0) {
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setEnabled(false);
            }
        }
    };
}
