/*
 * Shows the full detail page for one lending project. The project number and the bid button's
 * initial text and state come from the launching Intent. onCreate builds the views, then posts one
 * detail request, and setData fills every section from the parsed response. Before that response
 * arrives, project is null; the bid and "show all borrower info" handlers check for that. The
 * invest and transfer lists first show at most three rows, and onClick swaps each list between
 * that short sublist and the full list by installing a new InvestAdapter or TransferAdapter. Auth
 * records feed both a list adapter and a row of tappable thumbnails that open a picture viewer.
 */
package com.p2p.jed.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.AuthInfoAdapter;
import com.p2p.jed.model.BorrowAuthRecord;
import com.p2p.jed.model.BorrowProfile;
import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.Enums.BorrowerType;
import com.p2p.jed.model.Enums.ProjectType;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.ProjectInvested;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.ProjectDetailRes;
import com.p2p.jed.util.DateUtils;
import com.p2p.jed.util.ToolUtils;
import com.p2p.jed.widget.ListViewForScrollView;
import com.p2p.jed.widget.NumberProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles every clickable control on the page itself through onClick, which dispatches on the view
 * id; the top bar's back label and the thumbnails use their own listeners.
 */
public class ProjectDetailActivity extends FragmentActivity implements
		OnClickListener {
	private static final String TAG = ProjectDetailActivity.class
			.getSimpleName();

	/**
	 * Key sent in the detail request; null if the launcher did not supply the "projNo" extra.
	 */
	private String projNo;
	/**
	 * Initial bid button text and enabled state, both chosen by the caller; a missing
	 * "bidBtnStatus" extra defaults to false, so the button starts disabled.
	 */
	private String bidBtnText;
	private boolean bidBtnStatus;

	/**
	 * Stays null until a successful response reaches setData; click handlers that need it test for
	 * null first.
	 */
	private Project project;
	/**
	 * Only the borrower matching the project's borrower type is assigned; the other stays null and
	 * is still passed, as null, to BidActivity.
	 */
	private CompanyBorrower companyBorrower;
	private PersonalBorrower personalBorrower;

	/**
	 * Built once in onCreate and shown under the reward icon on each tap.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * The same list instance is handed to AuthInfoAdapter, so setData appends to it and notifies
	 * instead of replacing it.
	 */
	private List<BorrowAuthRecord> authRecordList = new ArrayList<BorrowAuthRecord>();
	private ListViewForScrollView authInfoLVS;
	private AuthInfoAdapter authInfoAdapter;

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

	/**
	 * Full lists from the response; the list views show either these or a prefix sublist of them.
	 */
	List<ProjectInvested> investedList;
	private ListViewForScrollView investLV;
	private InvestAdapter investAdapter;

	List<Map<String, String>> assignmentList;
	private ListViewForScrollView transferLV;
	private TransferAdapter transferAdapter;

	private Button bidBtn;

	/**
	 * Number of rows shown while a list is collapsed, recomputed in setData as min(size, 3); with
	 * 2 records it becomes 2, so subList(0, 2) stays in range.
	 */
	private int investEnd = 3;
	private int assignmentEnd = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		// Extras are read before initView, because initView applies the bid text and state to the
		// button.
		projNo = getIntent().getStringExtra("projNo");
		bidBtnText = getIntent().getStringExtra("bidBtnText");
		bidBtnStatus = getIntent().getBooleanExtra("bidBtnStatus", false);
		initTopBar();
		initView();
		// The popup is ready before any click can reach the reward icon, and the request is sent
		// last, so every view setData touches already exists.
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_window_reward_note, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// Giving the focusable popup a background lets it close on an outside touch or the back
		// key on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		getProjectDetail();
	}

	/**
	 * Posts projNo to the detail URL and parses the reply string with Gson into ProjectDetailRes.
	 * A success flag leads to setData; otherwise the server's tip text is shown as a toast and the
	 * page keeps its empty layout.
	 */
	private void getProjectDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("projNo", projNo);
		VolleyUtils.post(this,
				Const.URL.GET_PROJECT_DETAIL,
				params, new VolleyUtils.ProgressListener() {

					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						ProjectDetailRes res = new Gson().fromJson(resStr,
								ProjectDetailRes.class);
						if (res.isSuccess()) {
							setData(res);
						} else {
							Toast.makeText(ProjectDetailActivity.this,
									res.getTip(), Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
	}

	/**
	 * Caches every view the page updates, wires the auth list to its adapter, and routes the bid
	 * button, the reward icon and all ten expand/collapse handles to this activity's onClick.
	 */
	private void initView() {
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
		// A missing extra yields null, which TextView shows as empty text.
		bidBtn.setText(bidBtnText);
		bidBtn.setEnabled(bidBtnStatus);
		bidBtn.setOnClickListener(this);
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

	/**
	 * Fills the page from one response, in this order: invest and transfer lists, header, borrower
	 * section, type and reward badges, amounts and timing, borrower profile, auth records and
	 * thumbnails, then risk text and the bid button's final state.
	 */
	private void setData(ProjectDetailRes res) {
		investedList = res.getInvestings();
		assignmentList = res.getAssignmentList();

		if (investedList != null) {
			// Only the first three investments are shown until the user expands the list; smaller
			// lists show all their entries.
			investEnd = investedList.size() < 3 ? investedList.size() : 3;
			// subList returns a view backed by investedList, so the adapter reads the original
			// entries without a copy.
			investAdapter = new InvestAdapter(this, investedList.subList(0,
					investEnd));
			investLV.setAdapter(investAdapter);
		}

		if (assignmentList != null) {
			assignmentEnd = assignmentList.size() < 3 ? assignmentList.size()
					: 3;
			transferAdapter = new TransferAdapter(this, assignmentList.subList(
					0, assignmentEnd));
			transferLV.setAdapter(transferAdapter);
		}

		project = res.getProject();
		projNameTV.setText(project.getProjectName());
		projNoTV.setText(project.getProjectNo());

		// The borrower type picks exactly one of the two detail sections; for any other type
		// neither section nor icon is revealed.
		BorrowerType borrowerType = project.getBorrowerType();

		if (borrowerType == BorrowerType.COMPANY) {
			companyIV.setVisibility(View.VISIBLE);
			companyBorrower = res.getComUser();
			// The company section appears only when the company data is present, whereas the
			// personal section below is shown before its data is checked.
			if (companyBorrower != null) {
				companyLL.setVisibility(View.VISIBLE);
				legalPersonAgeTV.setText(companyBorrower.getAge());
				companyCityTV.setText(companyBorrower.getLiveCity());
				companyIndustryTV
						.setText(companyBorrower.getCompanyCategory());
				companyProductTV.setText(companyBorrower.getBussinessScope());
				companyTimeTV.setText(companyBorrower.getBussinessTime());
				enterpriseScaleTV.setText(companyBorrower.getCompanySize());
				// A flag of 1 shows the "has" label; every other value, including 0, shows the
				// "none" label.
				if (companyBorrower.getHasOtherLoan() == 1) {
					otherLoanTV.setText("有");
				} else {
					otherLoanTV.setText("无");
				}
			}
		} else if (borrowerType == Enums.BorrowerType.PERSONAL) {
			personalIV.setVisibility(View.VISIBLE);
			personalBorrower = res.getPerUser();

			personalLL.setVisibility(View.VISIBLE);
			if (personalBorrower != null) {
				// Only 1 and 2 map to a gender label; any other value leaves the text as the
				// layout defined it.
				if (personalBorrower.getGender() == 1) {
					genderTV.setText("男");
				} else if (personalBorrower.getGender() == 2) {
					genderTV.setText("女");
				}
				ageTV.setText(personalBorrower.getAge());
				educationTV
						.setText(personalBorrower.getEducationalBackground());
				marriageTV
						.setText(personalBorrower.getMaritalStatus().getDesc());
				industryTV.setText(personalBorrower.getCompanyCategory());
				occupationTV.setText(personalBorrower.getPosition());
				cityTV.setText(personalBorrower.getLiveCity());
				workExperienceTV.setText(personalBorrower.getWorkingYears()
						+ "年");
				yearIncomeTV.setText(personalBorrower.getYearIncome());
				// The house and car flags follow the same rule: 1 means "has", anything else means
				// "none".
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

		// Exactly one type badge becomes visible; any type other than credit, guarantee or
		// mortgage, including null, shows the "other" badge.
		ProjectType projectType = project.getProjectType();
		if (projectType == ProjectType.CREDIT) {
			creditIV.setVisibility(View.VISIBLE);
		} else if (projectType == ProjectType.GUARANTEE) {
			guaranteeIV.setVisibility(View.VISIBLE);
		} else if (projectType == ProjectType.MORTGAGE) {
			mortgageIV.setVisibility(View.VISIBLE);
		} else {
			otherIV.setVisibility(View.VISIBLE);
		}

		// The reward badge is only ever revealed here, never hidden.
		if (project.getIsAward() == 1) {
			rewardIV.setVisibility(View.VISIBLE);
		}

		borrowAmtTV.setText(project.getTotalAmount());
		yearRateTV.setText(project.getYearRate());
		dueTimeTV.setText(String.valueOf(project.getDueTime()));
		// The progress string is parsed as a whole number for the bar and reused with a percent
		// sign for the label; "45" gives a bar at 45 and the text "45%".
		progressNPB.setProgress(Integer.parseInt(project.getProgress()));
		progressTV.setText(project.getProgress() + "%");
		investRewardTV.setText(project.getIawardRate() + "%");
		leftAmtTV.setText(project.getBalanceAmt());
		// The remaining time is computed by DateUtils from the project's investment end time
		// string.
		leftTimeTV.setText(DateUtils.getLeftTime(DateUtils.getDate(project
				.getInvestEndTime())));
		repayTypeTV.setText(project.getRepaymentTypeDesc());

		BorrowProfile borrowProfile = res.getProfile();
		creditLevelTV.setText(project.getCreditGrade());
		borrowedCntTV.setText(borrowProfile.getBorrowCnt());
		payOffCntTV.setText(borrowProfile.getPayOffCnt());
		String borrowAmt = borrowProfile.getBorrowAmt();
		// TextUtils.isEmpty is true for both null and "", so a missing borrowed or overdue amount
		// displays as "0"; the other profile fields are set as received.
		if (!TextUtils.isEmpty(borrowAmt)) {
			borrowedAmtTV.setText(borrowProfile.getBorrowAmt());
		} else {
			borrowedAmtTV.setText("0");
		}
		String overDueAmt = borrowProfile.getOverDueAmt();
		if (!TextUtils.isEmpty(overDueAmt)) {
			overDueAmtTV.setText(borrowProfile.getOverDueAmt());
		} else {
			overDueAmtTV.setText("0");
		}
		unpaiedAmtTV.setText(borrowProfile.getUnpaidAmt());
		overDueCntTV.setText(borrowProfile.getOverDueCnt());
		borrowDescTV.setText(project.getBorrowDesc());

		// Without auth records, both the list and the thumbnail row stay empty.
		List<BorrowAuthRecord> authRecords = res.getAuthRecords();
		if (authRecords != null) {
			authRecordList.addAll(authRecords);
			authInfoAdapter.notifyDataSetChanged();

			// URLs are collected in record order, so thumbnail i and entry i of urlList refer to
			// the same record, which the viewer relies on via "position".
			final ArrayList<String> urlList = new ArrayList<String>();
			for (BorrowAuthRecord record : authRecords) {
				urlList.add(record.getAuthInfoAddr());
			}

			// Converted once and shared by every thumbnail's layout params.
			final int margin = (int) ToolUtils.dp2px(7);
			for (int i = 0; i < authRecords.size(); i++) {
				final int position = i;
				BorrowAuthRecord record = authRecords.get(i);
				// Each ImageView is added to the row at the end of this loop iteration, before its
				// image loads, so thumbnails keep record order whatever order the downloads finish
				// in.
				final ImageView imageView = new ImageView(this);
				imageView.setScaleType(ScaleType.FIT_START);
				// The listener is not tied to a view; on failure or cancel the ImageView stays
				// empty with default layout params.
				ImageLoader.getInstance().loadImage(
						record.getAuthInfoAddr(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// scale the picture to a fixed 100dp height
								float originHeight = loadedImage.getHeight();
								float originWidth = loadedImage.getWidth();
								float expectHeight = ToolUtils.dp2px(100);
								// Width keeps the aspect ratio; for a 400x300 bitmap with 100dp =
								// 200px, expectWidth = 400 / 300 * 200 ≈ 266.7, cast to 266 in the
								// params.
								float expectWidth = originWidth / originHeight
										* expectHeight;
								LayoutParams params = new LinearLayout.LayoutParams(
										(int) expectWidth, (int) expectHeight);
								// 7dp on the left and right and 14dp below each thumbnail.
								params.setMargins(margin, 0, margin, margin * 2);
								imageView.setLayoutParams(params);

								Matrix matrix = new Matrix();
								// The same factor on both axes: 200 / 300 ≈ 0.667 turns 400x300
								// into about 267x200, matching the view's fixed height.
								float scale = expectHeight / originHeight;
								matrix.setScale(scale, scale);
								// The final true enables filtering so the downscaled bitmap is
								// smoothed.
								Bitmap resizeBitmap = Bitmap.createBitmap(
										loadedImage, 0, 0,
										loadedImage.getWidth(),
										loadedImage.getHeight(), matrix, true);

								imageView.setImageBitmap(resizeBitmap);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				// Each thumbnail passes its own index plus the whole URL list, so the viewer can
				// open at that image and page through the rest.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(ProjectDetailActivity.this,
								ViewPictureActivity.class);
						it.putExtra("position", position);
						it.putExtra("urlList", urlList);
						startActivity(it);
					}
				});
				authPicLL.addView(imageView);
			}
		}

		windControlTV.setText(project.getRiskControlDesc());

		// Any status other than INIT disables bidding even if the caller enabled it; this line
		// only ever disables, so a button the caller disabled stays disabled.
		if (project.getStatus() != Enums.InvestingStatus.INIT) {
			bidBtn.setEnabled(false);
		}

	}

	/**
	 * The back label reports RESULT_OK to the caller before closing the page.
	 */
	private void initTopBar() {
		TextView leftTV = (TextView) findViewById(R.id.tv_left);
		TextView centerTV = (TextView) findViewById(R.id.tv_center);
		leftTV.setText("返回");
		centerTV.setText("标的详情");
		leftTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Each expand/collapse pair swaps the visibility of its "down" and "up" handles, so only one
	 * handle of a pair is visible at a time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_invest_reward:
			mPopupWindow.showAsDropDown(investRewardIV, 0, 0);
			break;
		// Expanding depends on the borrower type, so taps before the response has set project are
		// ignored.
		case R.id.tv_person_all_down:
			if (project == null) {
				break;
			}
			findViewById(R.id.tv_person_all_down).setVisibility(View.GONE);
			findViewById(R.id.tv_person_all_up).setVisibility(View.VISIBLE);
			// Personal projects reveal the extra personal rows and the auth info block and hide
			// the company section.
			if (project.getBorrowerType() == BorrowerType.PERSONAL) {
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
			} else if (project.getBorrowerType() == BorrowerType.COMPANY) {
				// Company projects reveal the extra company rows and the auth info block and hide
				// the personal section.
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
			// Collapsing hides the extra rows and the auth block but keeps the matching section
			// itself visible, so its basic rows stay on screen.
			if (project.getBorrowerType() == BorrowerType.PERSONAL) {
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
			} else if (project.getBorrowerType() == BorrowerType.COMPANY) {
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
			// 100 lines serves as the expanded height and 3 as the collapsed one; the same pair is
			// used for the risk control text.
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
		// Expanding installs a new adapter over the full list; collapsing rebuilds the three-row
		// prefix using investEnd from setData. Before the response the lists are null and only the
		// handles change.
		case R.id.tv_invest_record_down:
			findViewById(R.id.tv_invest_record_down).setVisibility(View.GONE);
			findViewById(R.id.tv_invest_record_up).setVisibility(View.VISIBLE);
			if (investedList != null) {
				investAdapter = new InvestAdapter(this, investedList);
				investLV.setAdapter(investAdapter);
			}
			break;
		case R.id.tv_invest_record_up:
			findViewById(R.id.tv_invest_record_down).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_invest_record_up).setVisibility(View.GONE);
			if (investedList != null) {
				investAdapter = new InvestAdapter(this, investedList.subList(0,
						investEnd));
				investLV.setAdapter(investAdapter);
			}
			break;
		case R.id.tv_transfer_record_down:
			findViewById(R.id.tv_transfer_record_down).setVisibility(View.GONE);
			findViewById(R.id.tv_transfer_record_up).setVisibility(
					View.VISIBLE);
			// Same scheme as the invest list, using assignmentEnd for the collapsed prefix.
			if (assignmentList != null) {
				transferAdapter = new TransferAdapter(this, assignmentList);
				transferLV.setAdapter(transferAdapter);
			}
			break;
		case R.id.tv_transfer_record_up:
			findViewById(R.id.tv_transfer_record_down).setVisibility(
					View.VISIBLE);
			findViewById(R.id.tv_transfer_record_up).setVisibility(View.GONE);
			if (assignmentList != null) {
				transferAdapter = new TransferAdapter(this, assignmentList
						.subList(0, assignmentEnd));
				transferLV.setAdapter(transferAdapter);
			}
			break;
		case R.id.btn_bid:
			// Users who are not logged in are sent to the login screen and no bid screen opens.
			if (!Const.USER.IS_LOGIN) {
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
				break;
			}
			if (project == null) {
				break;
			}
			// The project and both borrowers are passed as Intent extras, so these model types
			// must remain Serializable or Parcelable for this to compile.
			Intent it = new Intent(this, BidActivity.class);
			it.putExtra("project", project);
			it.putExtra("companyBorrower", companyBorrower);
			it.putExtra("personalBorrower", personalBorrower);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows investment rows from the list it is given, keeping the reference rather than a copy.
	 * Row views are recycled through convertView, and the holder is stored as the view's tag.
	 */
	public static class InvestAdapter extends BaseAdapter {
		private List<ProjectInvested> mList;
		private Context mContext;

		public InvestAdapter(Context context, List<ProjectInvested> investingList) {
			mContext = context;
			mList = investingList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InvestingHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_view_item_project_investing, parent,
						false);
				holder = new InvestingHolder(convertView);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries its holder, so no findViewById lookups repeat.
				holder = (InvestingHolder) convertView.getTag();
			}

			ProjectInvested invested = mList.get(position);
			// The visible index is 1-based, so the first row shows 1.
			holder.indexTV.setText(String.valueOf(position + 1));
			holder.nameTV.setText(invested.getUserName());
			// The amount is shown with a currency suffix appended.
			holder.amtTV.setText(invested.getAmount() + "元");
			holder.dateTV.setText(invested.getBuyTime());

			return convertView;
		}

	}

	/**
	 * Caches the four text views of an investment row once, at inflation time.
	 */
	static class InvestingHolder {
		TextView indexTV;
		TextView nameTV;
		TextView amtTV;
		TextView dateTV;

		public InvestingHolder(View view) {
			indexTV = (TextView) view.findViewById(R.id.tv_index);
			nameTV = (TextView) view.findViewById(R.id.tv_name);
			amtTV = (TextView) view.findViewById(R.id.tv_amt);
			dateTV = (TextView) view.findViewById(R.id.tv_date);
		}
	}

	/**
	 * Shows transfer rows stored as string maps; the keys "saleUser", "buyUser" and "amt" fill the
	 * seller, buyer and amount columns. A missing key makes map.get return null, which the
	 * TextView shows as empty.
	 */
	public static class TransferAdapter extends BaseAdapter {
		private List<Map<String, String>> mList;
		private Context mContext;

		public TransferAdapter(Context context,
				List<Map<String, String>> assignmentList) {
			mContext = context;
			mList = assignmentList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TransferHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_view_item_project_transfer, parent,
						false);
				holder = new TransferHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TransferHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			holder.indexTV.setText(String.valueOf(position + 1));
			holder.fromNameTV.setText(map.get("saleUser"));
			holder.toNameTV.setText(map.get("buyUser"));
			holder.amtTV.setText(map.get("amt"));

			return convertView;
		}

	}

	/**
	 * Caches the four text views of a transfer row once, at inflation time.
	 */
	static class TransferHolder {
		TextView indexTV;
		TextView fromNameTV;
		TextView toNameTV;
		TextView amtTV;

		public TransferHolder(View view) {
			indexTV = (TextView) view.findViewById(R.id.tv_index);
			fromNameTV = (TextView) view.findViewById(R.id.tv_from_name);
			toNameTV = (TextView) view.findViewById(R.id.tv_to_name);
			amtTV = (TextView) view.findViewById(R.id.tv_amt);
		}
	}

}
