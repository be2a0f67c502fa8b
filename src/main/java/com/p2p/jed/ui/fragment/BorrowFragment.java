/*
 * Drives a loan application form. On start and on every borrow-type change it posts the type to
 * the apply-pre endpoint, and the reply fills in the product limits, the period options and the
 * numbered requirement text. Radio listeners keep borrowType, borrowerType and repaymentType in
 * step with the UI. A shared TextWatcher enables the apply button only when the fields needed for
 * the chosen borrow type are non-empty. apply() checks login and the amount range against the
 * loaded product before posting the form, and a result screen that returns RESULT_OK resets the
 * form.
 */
package com.p2p.jed.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.model.AuthInfo;
import com.p2p.jed.model.BorrowProduct;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.PeriodRate;
import com.p2p.jed.model.Required;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.BorrowApplyPreRes;
import com.p2p.jed.ui.ApplyResultActivity;
import com.p2p.jed.ui.BorrowConditionActivity;
import com.p2p.jed.ui.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnClickListener lets a single onClick handle the condition row, the period row and
 * the apply button, switching on view id.
 */
public class BorrowFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = BorrowFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult for the result screen; onActivityResult resets
     * the form only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_RESULT = 1;

    private RadioGroup borrowTypeGroup;
    private LinearLayout borrowConditionLinear;

    private RadioGroup borrowerTypeGroup;
    private RadioGroup repaymentTypeRG;

    private EditText borrowTitleET;
    private EditText borrowAmtEdit;

    private LinearLayout borrowPeriodLinear;
    private TextView borrowPeriodText;
    private EditText borrowUseEdit;
    private EditText borrowAddressEdit;

    private LinearLayout collateralLinear;
    private EditText collateralEdit;

    private EditText borrowDescEdit;

    private LinearLayout guaranteeLL;
    private EditText guaranteeET;

    private TextView borrowLimitTV;

    private Button applyBtn;

    /**
     * Sent as borrowType to both endpoints and replaced by the borrow-type radio listener.
     */
    private String borrowType = BORROW_TYPE_CREDIT; // 初始选中信用借款
    /**
     * onActivityResult re-checks the personal radio after a successful application, so this ends
     * up back at personal.
     */
    private String borrowerType = BORROWER_TYPE_PERSONAL;
    private String repaymentType = REPAYMENT_TYPE_EQUAL_CAPTICAL_INTEREST; // 初始选中等额本息

    /**
     * Period options from the latest apply-pre reply; while null, tapping the period row does
     * nothing.
     */
    private List<PeriodRate> periodRateList;
    /**
     * Index preselected in the period dialog; it is set back to 0 on each reply and on form reset
     * so it matches the first-period default.
     */
    private int borrowPeriodCheckedItem = 0;

    private List<AuthInfo> authInfoList;

    /**
     * Null until the first successful apply-pre reply; apply() reads its min and max amounts.
     */
    private BorrowProduct product;
    private List<Required> requiredList;
    /**
     * Month count sent as borrowApply.borrowPeriod, kept as a string; set to the first period on
     * each reply and replaced by the dialog choice.
     */
    private String borrowPeriod;

    private static final String BORROW_TYPE_MORTGAGE = "MORTGAGE";
    private static final String BORROW_TYPE_CREDIT = "CREDIT";
    private static final String BORROW_TYPE_GUARANTEE = "GUARANTEE";

    private static final String BORROWER_TYPE_PERSONAL = "PERSONAL";
    private static final String BORROWER_TYPE_COMPANY = "COMPANY";

    private static final String REPAYMENT_TYPE_EQUAL_CAPTICAL_INTEREST = "EQUAL_CAPTICAL_INTEREST";
    private static final String REPAYMENT_TYPE_FIRST_INTEREST_LAST_CAPITAL = "FIRST_INTEREST_LAST_CAPITAL";

    /**
     * Radio id last reported by borrowTypeGroup; it stays 0 until that listener first fires, so
     * until then the TextWatcher applies the credit rule and the condition screen receives 0.
     */
    private int borrowTypeCheckedId;

    /**
     * Numbered texts built by borrowLimit() for personal (p) and company (c) borrowers; only
     * pAuthInfoStr is put on screen.
     */
    private String pAuthInfoStr;
    private String cAuthInfoStr;
    private String cReqStr;
    private String pReqStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_borrow, null);

        borrowTypeGroup = (RadioGroup) view.findViewById(R.id.rg_borrow_type);
        borrowConditionLinear = (LinearLayout) view
                .findViewById(R.id.ll_borrow_condition);

        borrowerTypeGroup = (RadioGroup) view.findViewById(R.id.rg_borrower_type);
        repaymentTypeRG = (RadioGroup) view.findViewById(R.id.rg_repayment_type);

        borrowTitleET = (EditText) view.findViewById(R.id.et_borrow_title);
        borrowAmtEdit = (EditText) view.findViewById(R.id.et_borrow_amt);
        borrowPeriodLinear = (LinearLayout) view
                .findViewById(R.id.ll_borrow_period);
        borrowPeriodText = (TextView) view.findViewById(R.id.tv_borrow_period);
        borrowUseEdit = (EditText) view.findViewById(R.id.et_borrow_use);
        borrowAddressEdit = (EditText) view.findViewById(R.id.et_borrow_address);

        collateralLinear = (LinearLayout) view.findViewById(R.id.ll_collateral);
        collateralEdit = (EditText) view.findViewById(R.id.et_borrow_collateral);

        borrowDescEdit = (EditText) view.findViewById(R.id.et_borrow_desc);

        guaranteeLL = (LinearLayout) view.findViewById(R.id.ll_guarantee);
        guaranteeET = (EditText) view.findViewById(R.id.et_guarantee);

        borrowLimitTV = (TextView) view.findViewById(R.id.tv_borrow_limit);

        applyBtn = (Button) view.findViewById(R.id.btn_apply);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each type switch shows only the matching extra section (collateral for mortgage,
        // guarantee for guarantee, neither for credit) and refetches apply-pre, because limits,
        // periods and requirements are requested per borrowType.
        borrowTypeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        borrowTypeCheckedId = checkedId;
                        if (borrowTypeCheckedId == R.id.rb_borrow_type_mortgage) {
                            collateralLinear.setVisibility(View.VISIBLE);
                            guaranteeLL.setVisibility(View.GONE);
                            borrowType = BORROW_TYPE_MORTGAGE;
                        } else if (borrowTypeCheckedId == R.id.rb_borrow_type_credit) {
                            collateralLinear.setVisibility(View.GONE);
                            guaranteeLL.setVisibility(View.GONE);
                            borrowType = BORROW_TYPE_CREDIT;
                        } else if (borrowTypeCheckedId == R.id.rb_borrow_type_guarantee) {
                            collateralLinear.setVisibility(View.GONE);
                            guaranteeLL.setVisibility(View.VISIBLE);
                            borrowType = BORROW_TYPE_GUARANTEE;
                        }
                        // Runs even when the id matches no branch; borrowType then keeps its last
                        // value and the same type is fetched again.
                        getApplyPre();
                    }
                });

        borrowConditionLinear.setOnClickListener(this);

        borrowerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_borrower_type_personal) {
                    borrowerType = BORROWER_TYPE_PERSONAL;
                } else if (checkedId == R.id.rb_borrower_type_company) {
                    borrowerType = BORROWER_TYPE_COMPANY;
                }
            }
        });

        repaymentTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the first radio, including -1 when the group is cleared,
                // selects first-interest-last-capital.
                if (checkedId == R.id.rb_repayment_type_1) {
                    repaymentType = REPAYMENT_TYPE_EQUAL_CAPTICAL_INTEREST;
                } else {
                    repaymentType = REPAYMENT_TYPE_FIRST_INTEREST_LAST_CAPITAL;
                }
            }
        });

        // One shared watcher re-evaluates all fields on any edit, so the button state does not
        // depend on which field changed.
        borrowTitleET.addTextChangedListener(mTextWatcher);
        borrowAmtEdit.addTextChangedListener(mTextWatcher);
        // The period is chosen from a dialog rather than typed, so it takes no part in the enable
        // check.
        borrowPeriodLinear.setOnClickListener(this);
        borrowUseEdit.addTextChangedListener(mTextWatcher);
        borrowAddressEdit.addTextChangedListener(mTextWatcher);
        collateralEdit.addTextChangedListener(mTextWatcher);
        borrowDescEdit.addTextChangedListener(mTextWatcher);
        guaranteeET.addTextChangedListener(mTextWatcher);

        applyBtn.setOnClickListener(this);

        // Initial fetch with the default CREDIT type so limits and periods appear before any type
        // is picked.
        getApplyPre();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_borrow_condition:
            Intent intent = new Intent(getActivity(),
                    BorrowConditionActivity.class);
            // Passes the raw radio id rather than the borrowType string; the id is 0 before any
            // type change.
            intent.putExtra("borrowType", borrowTypeCheckedId);
            startActivity(intent);
            break;
        case R.id.ll_borrow_period:
            showPeriodRateSelect();
            break;
        case R.id.btn_apply:
            apply();
            break;
        default:
            break;
        }
    }

    private void getApplyPre() {
        Map<String, String> params = new HashMap<String, String>();
        // Only borrowType is sent; the reply carries the product, requirements, auth info and
        // period rates for that type.
        params.put("borrowType", borrowType);
        VolleyUtils.post(getActivity(), Const.URL.GET_BORROW_APPLY_PRE,
                params, new VolleyUtils.ProgressListener() {

                    @Override
                    public void process(String resStr) {
                        Log.d(TAG, "getApplyPre() resStr = " + resStr);
                        // Gson maps the whole reply into BorrowApplyPreRes; isSuccess decides
                        // whether any of it is used.
                        BorrowApplyPreRes res = new Gson().fromJson(resStr,
                                BorrowApplyPreRes.class);
                        // On failure nothing is updated, so the screen keeps the data loaded for
                        // the previous type.
                        if (res.isSuccess()) {
                            product = res.getProduct();
                            requiredList = res.getRequireds();
                            authInfoList = res.getAuthInfos();
                            // Reset because the new list may be shorter than the old one, and the
                            // dialog index must point into the current list.
                            borrowPeriodCheckedItem = 0;
                            periodRateList = res.getPeriodRates();
                            // With a null or empty list, borrowPeriod and its label keep their
                            // earlier values.
                            if (periodRateList != null && !periodRateList.isEmpty()) {
                                PeriodRate periodRate = periodRateList.get(0);
                                borrowPeriod = String.valueOf(periodRate.getBorrowPeriod());
                                borrowPeriodText.setText(borrowPeriod
                                        + "个月");
                            }
                            // The hint shows the same min and max strings that apply() parses for
                            // its range check.
                            borrowAmtEdit.setHint("限额 "
                                    + product.getBorrowAmtMin() + " - "
                                    + product.getBorrowAmtMax());
                            borrowLimit();
                        }
                    }
                }, null);
    }

    /**
     * Splits authInfoList and requiredList by borrower type, numbers each group from 1 and ends
     * each entry with a newline; anything that is not COMPANY counts as personal. Example: auth
     * entries personal A, company B, personal C give p = "1. A\n2. C\n" and c = "1. B\n".
     */
    private void borrowLimit() {
        StringBuilder pAuthInfoSB = new StringBuilder();
        StringBuilder cAuthInfoSB = new StringBuilder();
        int pAuthInfoCnt = 1;
        int cAuthInfoCnt = 1;
        for (AuthInfo authInfo : authInfoList) {
            if (authInfo.getBorrowUserType() == Enums.BorrowerType.COMPANY) {
                cAuthInfoSB.append(cAuthInfoCnt+ ". " + authInfo.getAuthInfoDesc()
                        + "\n");
                cAuthInfoCnt++;
            } else {
                pAuthInfoSB.append(pAuthInfoCnt + ". " + authInfo.getAuthInfoDesc()
                        + "\n");
                pAuthInfoCnt++;
            }
        }

        StringBuilder pReqSB = new StringBuilder();
        StringBuilder cReqSB = new StringBuilder();
        int pReqCnt = 1;
        int cReqCnt = 1;
        for (Required required : requiredList) {
            if (required.getBorrowUserType() == Enums.BorrowerType.COMPANY) {
                cReqSB.append(cReqCnt + ". "  + required.getApplyRequired()
                        + "\n");
                cReqCnt++;
            } else {
                pReqSB.append(pReqCnt + ". " + required.getApplyRequired()
                        + "\n");
                pReqCnt++;
            }
        }

        pAuthInfoStr = pAuthInfoSB.toString();
        cAuthInfoStr = cAuthInfoSB.toString();
        pReqStr = pReqSB.toString();
        cReqStr = cReqSB.toString();

        Log.d(TAG, "pAuthInfoStr = " + pAuthInfoStr);
        Log.d(TAG, "cAuthInfoStr = " + cAuthInfoStr);
        Log.d(TAG, "pReqStr = " + pReqStr);
        Log.d(TAG, "cReqStr = " + cReqStr);
        // Only the personal auth text is displayed, whichever borrower type is selected.
        borrowLimitTV.setText(pAuthInfoStr);
    }

    /**
     * Builds labels as the month number plus the months suffix and preselects
     * borrowPeriodCheckedItem. On a tap it closes the dialog and stores both the index and the
     * period value.
     */
    private void showPeriodRateSelect() {
        if (periodRateList != null) {
            final int size = periodRateList.size();
            final String[] items = new String[size];
            for (int i=0;i<size;i++) {
                items[i] = periodRateList.get(i).getBorrowPeriod() + "个月";
            }
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle("选择借款期限")
            .setSingleChoiceItems(items, borrowPeriodCheckedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        borrowPeriodCheckedItem = which;
                        // items was built from periodRateList just before, so the tapped index
                        // addresses the same entry in both.
                        borrowPeriod = periodRateList.get(which)
                                .getBorrowPeriod() + "";
                        borrowPeriodText.setText(items[which]);
                    }
                }).create();
            dialog.show();
        }
    }

    private void apply() {
        // A user who is not logged in is sent to the login screen, and nothing is validated or
        // posted.
        if (!Const.USER.IS_LOGIN) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            String borrowAmt = borrowAmtEdit.getText().toString();
            // A lone dot is rejected along with the empty case because Double.parseDouble cannot
            // parse it.
            if (TextUtils.isEmpty(borrowAmt) || ".".equals(borrowAmt)) {
                Toast.makeText(JedApp.getInstance(), "请输入借款金额", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Parsing comes before the product check, so a number is required even when no product
            // has loaded.
            double borrowAmtD = Double.parseDouble(borrowAmt);
            // product is null until getApplyPre() has loaded it; nothing is checked or sent before.
            if (product == null) {
                return;
            }
            // The limits arrive as strings on the product and are parsed for each check. Example:
            // with min 1000 and max 50000, 500 stops here, 60000 stops at the next check and 20000
            // passes; a value equal to either bound passes.
            if (borrowAmtD < Double.parseDouble(product.getBorrowAmtMin())) {
                Toast.makeText(JedApp.getInstance(), "借款金额不能小于最低限额",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (borrowAmtD > Double.parseDouble(product.getBorrowAmtMax())) {
                Toast.makeText(JedApp.getInstance(), "借款金额不能大于最高限额",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String borrowTitle = borrowTitleET.getText().toString();
            String borrowUse = borrowUseEdit.getText().toString();
            String borrowDesc = borrowDescEdit.getText().toString();
            String mortgageName = collateralEdit.getText().toString();
            String borrowAddr = borrowAddressEdit.getText().toString();
            String guarantee = guaranteeET.getText().toString();

            // Every field is sent, including collateral and guarantee text for types that hide
            // those sections; a hidden field keeps whatever was typed into it.
            Map<String, String> params = new HashMap<String, String>();
            // uid comes from the logged-in user held in Const.USER.
            params.put("uid", Const.USER.ID);
            params.put("borrowType", borrowType);
            params.put("borrowApply.borrowUserType", borrowerType);
            params.put("borrowApply.borrowAmt", borrowAmt);
            params.put("borrowApply.borrowPeriod", borrowPeriod);
            params.put("borrowApply.borrowUse", borrowUse);
            params.put("borrowApply.borrowDesc", borrowDesc);
            params.put("borrowApply.mortgageName", mortgageName);
            params.put("borrowApply.borrowAddr", borrowAddr);
            params.put("borrowApply.repaymentType", repaymentType);
            params.put("borrowApply.borrowTitle", borrowTitle);
            params.put("borrowApply.guarantee", guarantee);
            VolleyUtils.post(getActivity(), Const.URL.BORROW_APPLY, params,
                    new VolleyUtils.ProgressListener() {

                        @Override
                        public void process(String resStr) {
                            Log.d(TAG, "apply resStr = " + resStr);
                            BaseRes baseRes = new Gson().fromJson(resStr,
                                    BaseRes.class);
                            // On success the result screen is opened for a result so the form can
                            // be cleared when it returns OK; on failure the server tip is shown
                            // and the form is left as it is.
                            if (baseRes.isSuccess()) {
                                Intent intent = new Intent(getActivity(),
                                        ApplyResultActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_RESULT);
                            } else {
                                Toast.makeText(getActivity(),
                                        baseRes.getTip(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, null);
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks exist because the interface
     * requires them.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mortgage requires title, amount, use, address, collateral and description; guarantee
            // replaces collateral with the guarantee text; every other id, including 0, requires
            // only the five common fields. Only emptiness is checked here, and the amount range is
            // checked in apply().
            if (borrowTypeCheckedId == R.id.rb_borrow_type_mortgage) {
                if (!TextUtils.isEmpty(borrowTitleET.getText().toString())
                        && !TextUtils.isEmpty(borrowAmtEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowUseEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowAddressEdit.getText().toString())
                        && !TextUtils.isEmpty(collateralEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowDescEdit.getText().toString())) {
                    applyBtn.setEnabled(true);
                } else {
                    applyBtn.setEnabled(false);
                }
            } else if (borrowTypeCheckedId == R.id.rb_borrow_type_guarantee) {
                if (!TextUtils.isEmpty(borrowTitleET.getText().toString())
                        && !TextUtils.isEmpty(borrowAmtEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowUseEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowAddressEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowDescEdit.getText().toString())
                        && !TextUtils.isEmpty(guaranteeET.getText().toString())) {
                    applyBtn.setEnabled(true);
                } else {
                    applyBtn.setEnabled(false);
                }
            } else {
                if (!TextUtils.isEmpty(borrowTitleET.getText().toString())
                        && !TextUtils.isEmpty(borrowAmtEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowUseEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowAddressEdit.getText().toString())
                        && !TextUtils.isEmpty(borrowDescEdit.getText().toString())) {
                    applyBtn.setEnabled(true);
                } else {
                    applyBtn.setEnabled(false);
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_RESULT:
            // Re-checking the radios leaves borrowerType and repaymentType at personal and
            // equal-capital-interest through their listeners. Clearing each EditText fires the
            // TextWatcher, which disables the apply button. The borrow type and its loaded data
            // stay unchanged.
            if (resultCode == Activity.RESULT_OK) {
                ((RadioButton)borrowerTypeGroup.findViewById(R.id.rb_borrower_type_personal))
                        .setChecked(true);
                ((RadioButton)repaymentTypeRG.findViewById(R.id.rb_repayment_type_1))
                        .setChecked(true);
                borrowTitleET.getText().clear();
                borrowAmtEdit.getText().clear();
                // Restores the first period, matching what getApplyPre sets after a reply.
                if (periodRateList != null && !periodRateList.isEmpty()) {
                    borrowPeriodCheckedItem = 0;
                    borrowPeriod = String.valueOf(periodRateList.get(0).getBorrowPeriod());
                    borrowPeriodText.setText(periodRateList.get(0).getBorrowPeriod()
                            + "个月");
                }
                borrowUseEdit.getText().clear();
                borrowAddressEdit.getText().clear();
                collateralEdit.getText().clear();
                borrowDescEdit.getText().clear();
                guaranteeET.getText().clear();
            }
            break;

        default:
            break;
        }
    }

}
