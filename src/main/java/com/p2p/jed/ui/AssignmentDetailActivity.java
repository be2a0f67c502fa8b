/*
 * Shows the detail screen of one assignment, identified by the "assignNo" intent extra. onCreate
 * binds every view, builds the reward-note popup and then posts a detail request. A successful
 * response is parsed with Gson and spread over the screen by setAssignData. That method keeps the
 * assignment, project, borrower and record lists in fields, which onClick later reads to expand or
 * collapse sections and to open the purchase screen. Investment and transfer records start cut to
 * their first three entries and switch to the full list when a new adapter is built.
 * Authentication pictures are loaded into a horizontal row, scaled to a fixed height, and open a
 * picture viewer when tapped.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.adapter.AuthInfoAdapter;
import com.p2p.jed.model.Assignment;
import com.p2p.jed.model.BorrowAuthRecord;
import com.p2p.jed.model.BorrowProfile;
import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.ProjectInvested;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.AssignDetailRes;
import com.p2p.jed.util.DateUtils;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.util.ToolUtils;
import com.p2p.jed.widget.ListViewForScrollView;
import com.p2p.jed.widget.NumberProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标的详情
 */
public class AssignmentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when the raw detail response is logged in getAssignDetail.
     */
    private static final String TAG = AssignmentDetailActivity.class.getSimpleName();

    /**
     * Assignment number read from the launching intent. It is the only value sent in the detail
     * request, and it is null if the extra is absent.
     */
    private String assignNo;
    /**
     * Built once in initPopupWindow and shown under the reward icon each time that icon is tapped.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_detail);

        assignNo = getIntent().getStringExtra("assignNo");
        // Order matters: initView must bind the view fields before getAssignDetail, because the
        // response handler writes into them. initPopupWindow must also run before any tap on the
        // reward icon reaches onClick.
        initTopBar();
        initView();
        initPopupWindow();
        getAssignDetail();
    }

    /**
     * Inflates the reward-note layout into a wrap-content popup. The popup is only created here
     * and is shown from onClick.
     */
    private void initPopupWindow() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_window_reward_note, null);

        mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // Being focusable and having a non-null background lets the popup close on an outside
        // touch or the back key. On older Android versions a PopupWindow without a background does
        // not close on an outside touch.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 获取标的详情
     */
    private void getAssignDetail() {

        Map<String, String> params = new HashMap<String, String>();
        // The request sends the key "assignmentNo", whose value is the assignNo extra read in
        // onCreate.
        params.put("assignmentNo", assignNo);

        // Only the response listener is supplied. The final argument is passed as null.
        VolleyUtils.post(this, Const.URL.GET_ASSIGN_DETAIL, params,
                new VolleyUtils.ProgressListener() {

            @Override
            public void process(String resStr) {
                Log.d(TAG, "getAssignDetail = " + resStr);

                // The whole body is parsed into AssignDetailRes. On success every part of the
                // screen is filled by setAssignData. Otherwise only the server's tip text is
                // shown, as a short toast that uses the application context, and the screen is
                // left unchanged.
                AssignDetailRes res = new Gson().fromJson(resStr, AssignDetailRes.class);
                if (res.isSuccess()) {
                    setAssignData(res);

                } else {
                    Toast.makeText(JedApp.getInstance(), res.getTip(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);

    }

    /**
     * Spreads one detail response over the screen and keeps the model objects in fields for
     * onClick. The response must carry an assignment, a project and a profile, because these are
     * read directly. The record lists, the borrower objects and the auth records may be null, and
     * their sections are then skipped.
     */
    private void setAssignData(AssignDetailRes res) {

        assignment = res.getAssignment();
        // Kept in a local because it fills both the assignment-amount field here and the
        // borrow-amount field further down.
        String assignmentAmt = assignment.getAssignmentAmt();
        assignAmtTV.setText(assignmentAmt);
        fairValueTV.setText(assignment.getTotalValue());
        nextRepayTimeTV.setText(res.getNextRepayTime());

        // 投资记录与转让记录，默认最多显示3条
        investedList = res.getInvestings();
        assignmentList = res.getAssignmentList();
        if (investedList != null) {
            // investEnd is the smaller of the list size and 3. For example, 5 records give 3 and 2
            // records give 2, while an empty list gives 0 and an empty sublist. The value is
            // stored so the collapse case in onClick can rebuild the same cut list.
            investEnd = investedList.size() < 3 ? investedList.size() : 3;
            investAdapter = new ProjectDetailActivity.InvestAdapter(this, investedList.subList(0, investEnd));
            investLV.setAdapter(investAdapter);
        }

        if (assignmentList != null) {
            // The transfer records get the same cap of 3, stored in assignmentEnd for the transfer
            // collapse case.
            assignmentEnd = assignmentList.size() < 3 ? assignmentList.size() : 3;
            transferAdapter = new ProjectDetailActivity.TransferAdapter(this, assignmentList.subList(0, assignmentEnd));
            transferLV.setAdapter(transferAdapter);
        }

        // 项目信息
        project = res.getProject();
        // project is kept in a field because onClick uses its borrower type to decide which
        // borrower rows to show or hide.
        projNameTV.setText(project.getProjectName());
        projNoTV.setText(project.getProjectNo());
        // 借款人类型
        Enums.BorrowerType borrowerType = project.getBorrowerType();
        // 企业用户
        if (borrowerType == Enums.BorrowerType.COMPANY) {
            // For company borrowers, the company icon is shown even when no company data came
            // back. The company block is only made visible and filled when getComUser returned an
            // object.
            companyIV.setVisibility(View.VISIBLE);

            companyBorrower = res.getComUser();
            if (companyBorrower != null) {
                companyLL.setVisibility(View.VISIBLE);
                legalPersonAgeTV.setText(companyBorrower.getAge());
                companyCityTV.setText(companyBorrower.getLiveCity());
                companyIndustryTV.setText(companyBorrower.getCompanyCategory());
                companyProductTV.setText(companyBorrower.getBussinessScope());
                companyTimeTV.setText(companyBorrower.getBussinessTime());
                enterpriseScaleTV.setText(companyBorrower.getCompanySize());
                // A hasOtherLoan value of 1 shows "有" (has), and any other value shows "无" (none).
                // The personal house and car flags below follow the same rule.
                if (companyBorrower.getHasOtherLoan() == 1) {
                    otherLoanTV.setText("有");
                } else {
                    otherLoanTV.setText("无");
                }
            }

            // 个人用户
        } else if (borrowerType == Enums.BorrowerType.PERSONAL) {
            // For personal borrowers, the personal block is made visible before the null check. It
            // therefore appears even when getPerUser returned nothing, with its fields left as the
            // layout defines them.
            personalIV.setVisibility(View.VISIBLE);

            personalBorrower = res.getPerUser();
            personalLL.setVisibility(View.VISIBLE);
            if (personalBorrower != null) {
                // Gender 1 shows 男 and gender 2 shows 女. Any other value leaves the text
                // unchanged.
                if (personalBorrower.getGender() == 1) {
                    genderTV.setText("男");
                } else if (personalBorrower.getGender() == 2) {
                    genderTV.setText("女");
                }
                ageTV.setText(personalBorrower.getAge());
                educationTV.setText(personalBorrower.getEducationalBackground());
                // The marital status is an object whose description is shown, so it must be
                // non-null whenever a personal borrower is present.
                marriageTV.setText(personalBorrower.getMaritalStatus().getDesc());
                industryTV.setText(personalBorrower.getCompanyCategory());
                occupationTV.setText(personalBorrower.getPosition());
                cityTV.setText(personalBorrower.getLiveCity());
                // The working years are shown with the unit 年 appended, so for example 5 becomes
                // "5年".
                workExperienceTV.setText(personalBorrower.getWorkingYears() + "年");
                yearIncomeTV.setText(personalBorrower.getYearIncome());
                if (personalBorrower.getHasHouse() == 1) {
                    housePurchaseTV.setText("有");
                } else {
                    housePurchaseTV.setText("无");
                }
                if (personalBorrower.getHasHouseLoan() == 1) {
                    houseLoanTV.setText("有");
                } else {
                    houseLoanTV.setText("无");
                }
                if (personalBorrower.getHasCar() == 1) {
                    carPurchaseTV.setText("有");
                } else {
                    carPurchaseTV.setText("无");
                }
                if (personalBorrower.getHasCarloan() == 1) {
                    carLoanTV.setText("有");
                } else {
                    carLoanTV.setText("无");
                }
            }
        }

        // Exactly one of four type icons becomes visible: credit, guarantee, mortgage, or the
        // "other" icon for any remaining value, including null.
        Enums.ProjectType projectType = project.getProjectType();
        if (projectType == Enums.ProjectType.CREDIT) {
            creditIV.setVisibility(View.VISIBLE);
        } else if (projectType == Enums.ProjectType.GUARANTEE) {
            guaranteeIV.setVisibility(View.VISIBLE);
        } else if (projectType == Enums.ProjectType.MORTGAGE) {
            mortgageIV.setVisibility(View.VISIBLE);
        } else {
            otherIV.setVisibility(View.VISIBLE);
        }
        // The reward icon only appears when isAward is 1. Otherwise it keeps the visibility set in
        // the layout.
        if (project.getIsAward() == 1) {
            rewardIV.setVisibility(View.VISIBLE);
        }
        // The borrow-amount field shows the assignment amount saved above, not an amount taken
        // from the project.
        borrowAmtTV.setText(assignmentAmt);
        yearRateTV.setText(project.getYearRate());

        // String.valueOf turns whatever getDueTime returns into text. A bare int passed to setText
        // would instead be treated as a string resource id.
        dueTimeTV.setText(String.valueOf(project.getDueTime()));

        // The bar and the label show the same progress value, and the label adds a percent sign,
        // so 40 becomes "40%". The award rate below is labelled the same way.
        progressNPB.setProgress(assignment.getProgress());
        progressTV.setText(assignment.getProgress() + "%");

        investRewardTV.setText(project.getIawardRate() + "%");

        // The remaining amount is the assignment amount minus the amount already assigned, both
        // parsed from strings. For example, "10000" and "2500" give 7500.0 before
        // StringUtils.getMoneyWithoutDot formats it. A null or non-numeric string makes
        // parseDouble throw.
        double leftAmt = Double.parseDouble(assignment.getAssignmentAmt()) -
                Double.parseDouble(assignment.getAssignedAmt());
        leftAmtTV.setText(StringUtils.getMoneyWithoutDot(leftAmt));
        // The assignment's raw left-time value is turned into display text by
        // DateUtils.getLeftTime.
        leftTimeTV.setText(DateUtils.getLeftTime(assignment.getAssignmentLeftTime()));
        repayTypeTV.setText(project.getRepaymentTypeDesc());

        // 借款人档案
        BorrowProfile borrowProfile = res.getProfile();
        // The credit grade and the borrow description come from the project, while the counts and
        // amounts come from the borrower profile.
        creditLevelTV.setText(project.getCreditGrade());
        borrowedCntTV.setText(borrowProfile.getBorrowCnt());
        payOffCntTV.setText(borrowProfile.getPayOffCnt());
        borrowedAmtTV.setText(borrowProfile.getBorrowAmt());
        overDueAmtTV.setText(borrowProfile.getOverDueAmt());
        unpaiedAmtTV.setText(borrowProfile.getUnpaidAmt());
        overDueCntTV.setText(borrowProfile.getOverDueCnt());
        borrowDescTV.setText(project.getBorrowDesc());
        List<BorrowAuthRecord> authRecords = res.getAuthRecords();
        if (authRecords != null) {
            // The records are appended to the list that authInfoAdapter was built over in
            // initView, and the adapter is then told to redraw. Calling this method a second time
            // would append the records again.
            authRecordList.addAll(authRecords);
            authInfoAdapter.notifyDataSetChanged();

            // The URLs are collected in the same order as authRecords, so each picture's loop
            // index is also its index in urlList when the viewer opens.
            final ArrayList<String> urlList = new ArrayList<String>();
            for (BorrowAuthRecord record : authRecords) {
                urlList.add(record.getAuthInfoAddr());
            }

            // Horizontal margin for each picture, the pixel value dp2px returns for 7, applied on
            // both its left and right sides.
            final int margin = (int) ToolUtils.dp2px(7f);
            for (int i = 0; i < authRecords.size(); i++) {
                final int position = i;
                BorrowAuthRecord record = authRecords.get(position);
                // Each ImageView is added to the row at once, and its size and bitmap are only set
                // when its load completes. A failed or cancelled load leaves an empty view with
                // default layout parameters in the row.
                final ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                // loadImage fetches the bitmap without binding it to a view, so the completion
                // callback sizes and fills the captured ImageView itself.
                ImageLoader.getInstance().loadImage(record.getAuthInfoAddr(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        float originHeight = loadedImage.getHeight();
                        float originWidth = loadedImage.getWidth();

                        // 按100dp高度等比缩放
                        float h = ToolUtils.dp2px(100f);
                        // The width keeps the aspect ratio at the fixed height. For example, if h
                        // is 200, a bitmap 400 wide and 300 high gets w = 400 / 300 * 200 ≈ 266.7,
                        // which is truncated to 266 in the layout parameters.
                        float w = originWidth / originHeight * h;

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) w, (int) h);
                        lp.setMargins(margin, 0, margin, 0);
                        imageView.setLayoutParams(lp);

                        Matrix matrix = new Matrix();
                        // The same factor is applied to both axes, for example 200 / 300 ≈ 0.67,
                        // so the bitmap itself is shrunk to the target height. The view then holds
                        // this smaller copy, and the final true turns on filtering.
                        float scale = h / originHeight;
                        matrix.setScale(scale, scale);
                        Bitmap resizeBitmap = Bitmap.createBitmap(loadedImage, 0, 0,
                                loadedImage.getWidth(), loadedImage.getHeight(), matrix,
                                true);
                        imageView.setImageBitmap(resizeBitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                // A tap opens the picture viewer at this picture's position, passing the full URL
                // list so the viewer can page through all the auth pictures.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AssignmentDetailActivity.this,
                                ViewPictureActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("urlList", urlList);
                        startActivity(intent);
                    }
                });
                authPicLL.addView(imageView);
            }
        }
        windControlTV.setText(project.getRiskControlDesc());

        // Only the ASSIGNMENT_ING status keeps the bid button enabled. Any other status disables
        // the button and replaces its label with that status's description.
        Enums.AssignmentStatus status = assignment.getAssignmentStatus();
        if (status == Enums.AssignmentStatus.ASSIGNMENT_ING) {
            bidBtn.setEnabled(true);
        } else {
            bidBtn.setEnabled(false);
            bidBtn.setText(status.getDesc());
        }
    }

    /**
     * Sets the back label and the title of the top bar. Tapping back returns RESULT_OK to the
     * caller and then finishes.
     */
    private void initTopBar() {
        // 标题
        TextView leftTV = (TextView) findViewById(R.id.tv_left);
        TextView centerTV = (TextView) findViewById(R.id.tv_center);
        leftTV.setText("返回");
        centerTV.setText("标的详情");

        leftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Binds every view field and registers this activity as the click handler for the reward icon,
     * the bid button and each expand or collapse label, so all of these clicks reach onClick. The
     * auth-info adapter is created over authRecordList while it is still empty, and setAssignData
     * fills it later.
     */
    private void initView() {
        // 认证信息列表
        authInfoLVS = (ListViewForScrollView) findViewById(R.id.lvs_auth_info);
        authInfoAdapter = new AuthInfoAdapter(this, authRecordList);
        authInfoLVS.setAdapter(authInfoAdapter);

        projNameTV = (TextView) findViewById(R.id.tv_project_name);
        projNoTV = (TextView) findViewById(R.id.tv_project_no);
        personalIV = (ImageView) findViewById(R.id.iv_personal);
        companyIV = (ImageView) findViewById(R.id.iv_company);
        creditIV = (ImageView) findViewById(R.id.iv_credit);
        guaranteeIV = (ImageView) findViewById(R.id.iv_guarantee);
        mortgageIV = (ImageView) findViewById(R.id.iv_mortgage);
        otherIV = (ImageView) findViewById(R.id.iv_other);
        rewardIV = (ImageView) findViewById(R.id.iv_reward);
        borrowAmtTV = (TextView) findViewById(R.id.tv_borrow_amt);
        yearRateTV = (TextView) findViewById(R.id.tv_year_rate);
        dueTimeTV = (TextView) findViewById(R.id.tv_due_time);
        progressNPB = (NumberProgressBar) findViewById(R.id.npb_progress);
        progressTV = (TextView) findViewById(R.id.tv_progress);
        investRewardTV = (TextView) findViewById(R.id.tv_invest_reward);
        investRewardIV = (ImageView) findViewById(R.id.iv_invest_reward);
        leftAmtTV = (TextView) findViewById(R.id.tv_left_amt);
        leftTimeTV = (TextView) findViewById(R.id.tv_left_time);
        repayTypeTV = (TextView) findViewById(R.id.tv_repay_type);
        personalLL = (LinearLayout) findViewById(R.id.ll_personal);
        genderTV = (TextView) findViewById(R.id.tv_gender);
        ageTV = (TextView) findViewById(R.id.tv_age);
        educationTV = (TextView) findViewById(R.id.tv_education);
        marriageTV = (TextView) findViewById(R.id.tv_marriage);
        industryLL = (LinearLayout) findViewById(R.id.ll_industry);
        industryTV = (TextView) findViewById(R.id.tv_industry);
        occupationLL = (LinearLayout) findViewById(R.id.ll_occupation);
        occupationTV = (TextView) findViewById(R.id.tv_occupation);
        cityLL = (LinearLayout) findViewById(R.id.ll_city);
        cityTV = (TextView) findViewById(R.id.tv_city);
        workExperienceLL = (LinearLayout) findViewById(R.id.ll_work_experience);
        workExperienceTV = (TextView) findViewById(R.id.tv_work_experience);
        yearIncomeLL = (LinearLayout) findViewById(R.id.ll_year_income);
        yearIncomeTV = (TextView) findViewById(R.id.tv_year_income);

        housePurchaseLL = (LinearLayout) findViewById(R.id.ll_house_purchase);
        housePurchaseTV = (TextView) findViewById(R.id.tv_house_purchase);
        houseLoanLL = (LinearLayout) findViewById(R.id.ll_house_loan);
        houseLoanTV = (TextView) findViewById(R.id.tv_house_loan);
        carPurchaseLL = (LinearLayout) findViewById(R.id.ll_car_purchase);
        carPurchaseTV = (TextView) findViewById(R.id.tv_car_purchase);
        carLoanLL = (LinearLayout) findViewById(R.id.ll_car_loan);
        carLoanTV = (TextView) findViewById(R.id.tv_car_loan);

        companyLL = (LinearLayout) findViewById(R.id.ll_company);
        legalPersonAgeTV = (TextView) findViewById(R.id.tv_legal_person_age);
        companyCityTV = (TextView) findViewById(R.id.tv_company_city);
        companyIndustryTV = (TextView) findViewById(R.id.tv_company_industry);
        companyProductTV = (TextView) findViewById(R.id.tv_company_product);
        companyTimeLL = (LinearLayout) findViewById(R.id.ll_company_time);
        companyTimeTV = (TextView) findViewById(R.id.tv_company_time);
        enterpriseScaleLL = (LinearLayout) findViewById(R.id.ll_enterprise_scale);
        enterpriseScaleTV = (TextView) findViewById(R.id.tv_enterprise_scale);
        otherLoanLL = (LinearLayout) findViewById(R.id.ll_other_loan);
        otherLoanTV = (TextView) findViewById(R.id.tv_other_loan);
        authInfoLL = (LinearLayout) findViewById(R.id.ll_auth_info);

        creditLevelTV = (TextView) findViewById(R.id.tv_credit_level);
        borrowedCntTV = (TextView) findViewById(R.id.tv_borrowed_cnt);
        payOffCntTV = (TextView) findViewById(R.id.tv_pay_off_cnt);
        borrowedAmtTV = (TextView) findViewById(R.id.tv_borrowed_amt);
        overDueAmtTV = (TextView) findViewById(R.id.tv_over_due_amt);
        unpaiedAmtTV = (TextView) findViewById(R.id.tv_unpaied_amt);
        overDueCntTV = (TextView) findViewById(R.id.tv_over_due_cnt);
        borrowDescTV = (TextView) findViewById(R.id.tv_borrow_desc);
        authPicHSV = (HorizontalScrollView) findViewById(R.id.hsv_auth_pic);
        authPicLL = (LinearLayout) findViewById(R.id.ll_auth_pic);
        windControlTV = (TextView) findViewById(R.id.tv_wind_control);
        investLV = (ListViewForScrollView) findViewById(R.id.lv_invest);
        transferLV = (ListViewForScrollView) findViewById(R.id.lv_transfer);
        bidBtn = (Button) findViewById(R.id.btn_bid);
        bidBtn.setOnClickListener(this);
        assignAmtTV = (TextView) findViewById(R.id.tv_assign_amt);
        fairValueTV = (TextView) findViewById(R.id.tv_fair_value);
        nextRepayTimeTV = (TextView) findViewById(R.id.tv_next_repay_time);

        investRewardIV.setOnClickListener(this);

        findViewById(R.id.tv_invest_record_down).setOnClickListener(this);
        findViewById(R.id.tv_invest_record_up).setOnClickListener(this);
        findViewById(R.id.tv_transfer_record_down).setOnClickListener(this);
        findViewById(R.id.tv_transfer_record_up).setOnClickListener(this);
        findViewById(R.id.tv_wind_control_down).setOnClickListener(this);
        findViewById(R.id.tv_wind_control_up).setOnClickListener(this);
        findViewById(R.id.tv_borrow_desc_down).setOnClickListener(this);
        findViewById(R.id.tv_borrow_desc_up).setOnClickListener(this);
        findViewById(R.id.tv_person_all_down).setOnClickListener(this);
        findViewById(R.id.tv_person_all_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_invest_reward:
                // Shows the reward-note popup directly under the reward icon, with no offset.
                mPopupWindow.showAsDropDown(investRewardIV, 0, 0);
                break;

            case R.id.tv_person_all_down:
                // Before the response has set project there is nothing to expand, so the tap is
                // ignored.
                if (project == null) {
                    return;
                }
                findViewById(R.id.tv_person_all_down).setVisibility(View.GONE);
                findViewById(R.id.tv_person_all_up).setVisibility(View.VISIBLE);
                // Expanding shows every extra row for the borrower's kind, plus the auth-info
                // block. A borrower type that is neither personal nor company only swaps the
                // labels.
                if (project.getBorrowerType() == Enums.BorrowerType.PERSONAL) {
                    industryLL.setVisibility(View.VISIBLE);
                    occupationLL.setVisibility(View.VISIBLE);
                    cityLL.setVisibility(View.VISIBLE);
                    workExperienceLL.setVisibility(View.VISIBLE);
                    yearIncomeLL.setVisibility(View.VISIBLE);

                    housePurchaseLL.setVisibility(View.VISIBLE);
                    houseLoanLL.setVisibility(View.VISIBLE);
                    carPurchaseLL.setVisibility(View.VISIBLE);
                    carLoanLL.setVisibility(View.VISIBLE);

                    personalLL.setVisibility(View.VISIBLE);
                    companyLL.setVisibility(View.GONE);

                    authInfoLL.setVisibility(View.VISIBLE);
                } else if (project.getBorrowerType() == Enums.BorrowerType.COMPANY) {
                    companyTimeLL.setVisibility(View.VISIBLE);
                    enterpriseScaleLL.setVisibility(View.VISIBLE);
                    otherLoanLL.setVisibility(View.VISIBLE);

                    personalLL.setVisibility(View.GONE);
                    companyLL.setVisibility(View.VISIBLE);

                    authInfoLL.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_person_all_up:
                findViewById(R.id.tv_person_all_down).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_person_all_up).setVisibility(View.GONE);
                // Collapsing hides, for each borrower type, the extra rows and the auth-info block
                // that expanding showed.
                if (project.getBorrowerType() == Enums.BorrowerType.PERSONAL) {
                    industryLL.setVisibility(View.GONE);
                    occupationLL.setVisibility(View.GONE);
                    cityLL.setVisibility(View.GONE);
                    workExperienceLL.setVisibility(View.GONE);
                    yearIncomeLL.setVisibility(View.GONE);

                    housePurchaseLL.setVisibility(View.GONE);
                    houseLoanLL.setVisibility(View.GONE);
                    carPurchaseLL.setVisibility(View.GONE);
                    carLoanLL.setVisibility(View.GONE);

                    companyLL.setVisibility(View.GONE);

                    authInfoLL.setVisibility(View.GONE);
                } else if (project.getBorrowerType() == Enums.BorrowerType.COMPANY) {
                    companyTimeLL.setVisibility(View.GONE);
                    enterpriseScaleLL.setVisibility(View.GONE);
                    otherLoanLL.setVisibility(View.GONE);

                    personalLL.setVisibility(View.GONE);

                    authInfoLL.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_borrow_desc_down:
                findViewById(R.id.tv_borrow_desc_down).setVisibility(View.GONE);
                findViewById(R.id.tv_borrow_desc_up).setVisibility(View.VISIBLE);
                // A limit of 100 lines lets the full description show, and the collapse case
                // restores the 3-line limit. The risk-control text below is toggled the same way.
                borrowDescTV.setMaxLines(100);
                break;

            case R.id.tv_borrow_desc_up:
                findViewById(R.id.tv_borrow_desc_down).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_borrow_desc_up).setVisibility(View.GONE);
                borrowDescTV.setMaxLines(3);
                break;

            case R.id.tv_wind_control_down:
                findViewById(R.id.tv_wind_control_down).setVisibility(View.GONE);
                findViewById(R.id.tv_wind_control_up).setVisibility(View.VISIBLE);
                windControlTV.setMaxLines(100);
                break;

            case R.id.tv_wind_control_up:
                findViewById(R.id.tv_wind_control_down).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_wind_control_up).setVisibility(View.GONE);
                windControlTV.setMaxLines(3);
                break;

            case R.id.tv_invest_record_down:
                findViewById(R.id.tv_invest_record_down).setVisibility(View.GONE);
                findViewById(R.id.tv_invest_record_up).setVisibility(View.VISIBLE);
                if (investedList != null) {
                    // Expanding builds a new adapter over the whole investment list. The collapse
                    // case builds one over the first investEnd entries again.
                    investAdapter = new ProjectDetailActivity.InvestAdapter(this, investedList);
                    investLV.setAdapter(investAdapter);
                }
                break;

            case R.id.tv_invest_record_up:
                findViewById(R.id.tv_invest_record_down).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_invest_record_up).setVisibility(View.GONE);
                if (investedList != null) {
                    investAdapter = new ProjectDetailActivity.InvestAdapter(this, investedList.subList(0, investEnd));
                    investLV.setAdapter(investAdapter);
                }
                break;

            case R.id.tv_transfer_record_down:
                findViewById(R.id.tv_transfer_record_down).setVisibility(View.GONE);
                findViewById(R.id.tv_transfer_record_up).setVisibility(View.VISIBLE);
                if (assignmentList != null) {
                    // The transfer records toggle the same way, between the whole list and its
                    // first assignmentEnd entries.
                    transferAdapter = new ProjectDetailActivity.TransferAdapter(this, assignmentList);
                    transferLV.setAdapter(transferAdapter);
                }
                break;

            case R.id.tv_transfer_record_up:
                findViewById(R.id.tv_transfer_record_down).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_transfer_record_up).setVisibility(View.GONE);
                if (assignmentList != null) {
                    transferAdapter = new ProjectDetailActivity.TransferAdapter(this,
                            assignmentList.subList(0, assignmentEnd));
                    transferLV.setAdapter(transferAdapter);
                }
                break;

            case R.id.btn_bid:
                // A user who is not logged in is sent to the login screen instead, and the
                // purchase screen is not opened.
                if (!Const.USER.IS_LOGIN) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Before the response arrives there is no assignment number to pass, so the tap
                // does nothing.
                if (assignment == null) {
                    return;
                }
                Intent intent = new Intent(this, BuyAssignmentActivity.class);
                // The purchase screen gets the number from the loaded assignment rather than the
                // assignNo extra.
                intent.putExtra("assignmentNo", assignment.getAssignmentNo());
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    private AuthInfoAdapter authInfoAdapter;
    /**
     * Backing list shared with authInfoAdapter. It starts empty so the adapter can be created in
     * initView before any data exists.
     */
    private List<BorrowAuthRecord> authRecordList = new ArrayList<BorrowAuthRecord>();
    private ListViewForScrollView authInfoLVS;
    private TextView projNameTV;
    private TextView projNoTV;
    private ImageView personalIV;
    private ImageView companyIV;
    private ImageView creditIV;
    private ImageView guaranteeIV;
    private ImageView mortgageIV;
    private ImageView otherIV;
    private ImageView rewardIV;
    private TextView borrowAmtTV;
    private TextView yearRateTV;
    private TextView dueTimeTV;
    private NumberProgressBar progressNPB;
    private TextView progressTV;
    private TextView investRewardTV;
    private ImageView investRewardIV;
    private TextView leftAmtTV;
    private TextView leftTimeTV;
    private TextView repayTypeTV;
    private LinearLayout personalLL;
    private TextView genderTV;
    private TextView ageTV;
    private TextView educationTV;
    private TextView marriageTV;
    private LinearLayout industryLL;
    private TextView industryTV;
    private LinearLayout occupationLL;
    private TextView occupationTV;
    private LinearLayout cityLL;
    private TextView cityTV;
    private LinearLayout workExperienceLL;
    private TextView workExperienceTV;
    private LinearLayout yearIncomeLL;
    private TextView yearIncomeTV;
    private LinearLayout housePurchaseLL;
    private TextView housePurchaseTV;
    private LinearLayout houseLoanLL;
    private TextView houseLoanTV;
    private LinearLayout carPurchaseLL;
    private TextView carPurchaseTV;
    private LinearLayout carLoanLL;
    private TextView carLoanTV;
    private LinearLayout companyLL;
    private TextView legalPersonAgeTV;
    private TextView companyCityTV;
    private TextView companyIndustryTV;
    private TextView companyProductTV;
    private LinearLayout companyTimeLL;
    private TextView companyTimeTV;
    private LinearLayout enterpriseScaleLL;
    private TextView enterpriseScaleTV;
    private LinearLayout otherLoanLL;
    private TextView otherLoanTV;
    private LinearLayout authInfoLL;
    private TextView creditLevelTV;
    private TextView borrowedCntTV;
    private TextView payOffCntTV;
    private TextView borrowedAmtTV;
    private TextView overDueAmtTV;
    private TextView unpaiedAmtTV;
    private TextView overDueCntTV;
    private TextView borrowDescTV;
    private HorizontalScrollView authPicHSV;
    private LinearLayout authPicLL;
    private TextView windControlTV;
    private ListViewForScrollView investLV;
    private ListViewForScrollView transferLV;
    private Button bidBtn;

    /**
     * Model objects from the last response. They stay null until setAssignData runs, which is why
     * onClick checks project and assignment before using them.
     */
    private Project project;
    private CompanyBorrower companyBorrower;
    private PersonalBorrower personalBorrower;
    private Assignment assignment;

    private TextView assignAmtTV;
    private TextView fairValueTV;
    private TextView nextRepayTimeTV;

    // 投资记录数据
    private ProjectDetailActivity.InvestAdapter investAdapter;
    /**
     * The full investment list from the response. The adapter may show only its first investEnd
     * entries.
     */
    List<ProjectInvested> investedList;

    // 转让记录数据
    private ProjectDetailActivity.TransferAdapter transferAdapter;
    /**
     * The full transfer record list, each record a map of strings. The adapter may show only its
     * first assignmentEnd entries.
     */
    List<Map<String, String>> assignmentList;

    /**
     * Ends of the collapsed sublists. They start at 3 and are replaced by the capped list sizes
     * once data arrives.
     */
    private int investEnd = 3;
    private int assignmentEnd = 3;
}
