/*
 * Turns loan projects and debt assignments into rows of one list screen. getView gets the row's
 * cached ViewHolder and hands it to setInvest or setAssign. Those methods fill the texts and
 * badges and reattach every click listener, so each listener refers to the item the recycled row
 * shows now. Investing rows take their bid button from setBidBtnText, and a bid tap by a logged-in
 * user posts to the server through getBorrowerInfo before BidActivity opens; assignment rows open
 * their purchase screen directly. Login state is read from Const.USER.IS_LOGIN when a button is
 * tapped, not when the row is bound.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BorrowerInfoRes;
import com.p2p.jed.ui.AssignmentDetailActivity;
import com.p2p.jed.ui.BidActivity;
import com.p2p.jed.ui.BuyAssignmentActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.ProjectDetailActivity;
import com.p2p.jed.util.DateUtils;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.widget.NumberProgressBar;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs one list with either investing projects (projectList) or assignments (assignList). Both
 * kinds share one row layout and ViewHolder, and type decides which list feeds the count, the
 * items and the row binding.
 */
public class ProjectAdapter extends BaseAdapter {

	// INVESTING项目
	// assign 转让
	public static final int INVEST_TYPE = 1;
	public static final int ASSIGN_TYPE = 2;
	/**
	 * Holds INVEST_TYPE or ASSIGN_TYPE. Any other value makes getCount return 0, getItem return
	 * null and getView return the row without binding it.
	 */
	private int type;
	/**
	 * Both lists are kept by reference, so callers that change them must call notifyDataSetChanged
	 * themselves. Only the list matching type is ever read, so the other may be null as long as
	 * type never points at it.
	 */
	private List<Project> projectList;
	private List<Map<String, String>> assignList;
	private Context mContext;

	public ProjectAdapter(Context context, List<Project> projectList,
			List<Map<String, String>> assignList, int type) {
		this.mContext = context;
		this.projectList = projectList;
		this.assignList = assignList;
		this.type = type;
	}

	/**
	 * 设置项目类别
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
		// Switching type changes which list backs every position, so the list must rebuild all
		// rows from the other source.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		switch (type) {
		case INVEST_TYPE:
			count = projectList.size();
			break;
		case ASSIGN_TYPE:
			count = assignList.size();
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Gives a Project for INVEST_TYPE and a Map<String, String> for ASSIGN_TYPE, so callers
		// must cast according to the current type.
		Object item = null;
		switch (type) {
		case INVEST_TYPE:
			item = projectList.get(position);
			break;
		case ASSIGN_TYPE:
			item = assignList.get(position);
			break;
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// With no recycled row, inflate using parent for layout params but without attaching,
		// since the ListView attaches the row itself, and cache the child lookups on the row's
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_view_item_target, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row brings the holder set at inflation; the bind below overwrites its
			// contents for the new item.
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据类型，加载数据
		if (type == INVEST_TYPE) {
			final Project project = projectList.get(position);
			setInvest(holder, project);
		} else if (type == ASSIGN_TYPE) { // 转让
			final Map<String, String> map = assignList.get(position);
			setAssign(holder, map);

		}
		return convertView;
	}

	/**
	 * 项目显示模块
	 * 
	 * @param holder
	 * @param project
	 */
	private void setInvest(final ViewHolder holder, final Project project) {

		// Tapping the row content flips moreBtn, and the change listener set below shows or hides
		// moreLinear, so both taps drive the same expandable panel.
		holder.contentRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.moreBtn.setChecked(!holder.moreBtn.isChecked());
			}
		});
		holder.projectNameText.setText(project.getProjectName());

		setBorrowerType(holder, project.getBorrowerType());
		setProjectType(holder, project.getProjectType());

		// Only an isAward of exactly 1 shows the badge; every other value hides it, which also
		// clears a badge left by a recycled row.
		if (project.getIsAward() == 1) {
			holder.awardIV.setVisibility(View.VISIBLE);
		} else {
			holder.awardIV.setVisibility(View.GONE);
		}

		String progress = project.getProgress();
		// Progress arrives as a string and must be a whole number here. A value such as "45.5"
		// makes parseInt throw, whereas the assignment path truncates.
		holder.progressBar.setProgress(Integer.parseInt(progress));
		holder.progressText.setText(progress + "%");
		String yearRate = project.getYearRate();
		holder.rateText.setText(StringUtils.getRateStr(yearRate));
		int due = project.getDueTime();

		holder.dueText.setText(String.valueOf(due));

		// amtText shows the loan total here and the transfer amount in setAssign, so its title is
		// set again on every bind.
		holder.amtTitleTV.setText("借款金额");
		holder.amtText.setText(StringUtils.getMoneyWithoutDot(project
				.getTotalAmount()));

		// The listener is replaced on every bind so the toggle acts on this row's panel. Replacing
		// it does not change the toggle's current checked state.
		holder.moreBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							holder.moreLinear.setVisibility(View.VISIBLE);
						} else {
							holder.moreLinear.setVisibility(View.GONE);
						}
					}
				});

		// 剩余的金额
		holder.balanceAmtText.setText(StringUtils.getMoneyWithoutDot(
				project.getBalanceAmt(), null));

		// The detail screen receives the bid button's current label and enabled state.
		// setBidBtnText sets both at the end of this bind, before any tap, so the detail page
		// mirrors the row's button.
		holder.detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ProjectDetailActivity.class);
				intent.putExtra("projNo", project.getProjectNo());
				intent.putExtra("bidBtnText", holder.bidBtn.getText()
						.toString());
				intent.putExtra("bidBtnStatus", holder.bidBtn.isEnabled());
				mContext.startActivity(intent);
			}
		});

		holder.bidBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 如果没有登录，跳到登录界面
				if (!Const.USER.IS_LOGIN) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
					return;
				}
				// A logged-in user does not go straight to BidActivity. getBorrowerInfo first
				// loads the borrower and opens the bid screen only on a successful reply.
				getBorrowerInfo(project);
			}
		});

		setBidBtnText(holder, project);

	}

	/**
	 * Picks the bid button label and enabled state from status, money status, the invest window
	 * and the remaining amount. Combinations that match no branch show it disabled and blank.
	 */
	private void setBidBtnText(ViewHolder holder, Project project) {
		Date nowDate = new Date();
		Date startDate = DateUtils.getDate(project.getInvestStartTime());
		Date endDate = DateUtils.getDate(project.getInvestEndTime());
		BigDecimal balanceAmtBD = new BigDecimal(
				project.getBalanceAmt());

		// Reset before branching so a recycled row never keeps the previous project's label.
		holder.bidBtn.setEnabled(false);
		holder.bidBtn.setText("");
		if (project.getStatus() == Enums.InvestingStatus.INIT) {
			// An INIT project needs a start time not in the future and ldys_project_state "1";
			// otherwise the button reads 未开始. A start exactly equal to now passes this check but
			// fails the strict window below, so it is labelled only when the balance is zero or
			// less.
			if (!startDate.after(nowDate)
					&& "1".equals(project.getLdys_project_state())) {
				// The window is strict: the start must be before now and the end after now.
				// Outside it, only a balance of zero or less labels the button.
				if (startDate.before(nowDate) && endDate.after(nowDate)) {
					// 剩余金额大于0 可以投标
					if (balanceAmtBD.compareTo(BigDecimal.ZERO) > 0) {
						holder.bidBtn.setEnabled(true);
						holder.bidBtn.setText("立即投标");
					} else {
						holder.bidBtn.setEnabled(false);
						holder.bidBtn.setText("满标");
					}
				} else if (balanceAmtBD.compareTo(BigDecimal.ZERO) <= 0) {
					holder.bidBtn.setEnabled(false);
					holder.bidBtn.setText("满标");
				}
			} else {
				holder.bidBtn.setEnabled(false);
				holder.bidBtn.setText("未开始");
			}
		} else if (project.getStatus() == Enums.InvestingStatus.LOCKED
				&& (project.getMoneyStatus() == Enums.MoneyStatus.RECEIVE_NO || project
						.getMoneyStatus() == Enums.MoneyStatus.PROCESSING)) {

			holder.bidBtn.setEnabled(false);
			holder.bidBtn.setText("满标");
		} else if (project.getStatus() == Enums.InvestingStatus.LOCKED
				&& project.getMoneyStatus() == Enums.MoneyStatus.RECEIVE_YES) {
			holder.bidBtn.setEnabled(false);
			holder.bidBtn.setText("还款中");
		} else if ((project.getStatus() == Enums.InvestingStatus.LOCKED || project
				.getStatus() == Enums.InvestingStatus.INVESTED)
				&& project.getMoneyStatus() == Enums.MoneyStatus.PAYBACK) {
			// INVESTED reaches a label only with PAYBACK. INVESTED with any other money status
			// keeps the disabled, blank state.
			holder.bidBtn.setEnabled(false);
			holder.bidBtn.setText("已完成");
		}
	}

	private void getBorrowerInfo(final Project project) {
		// Sends the enum constant's name() as borrowerType together with the project number; Gson
		// parses the reply into BorrowerInfoRes.
		Map<String, String> params = new HashMap<String, String>();
		params.put("borrowerType", project.getBorrowerType().name());
		params.put("projNo", project.getProjectNo());
		VolleyUtils.post(mContext, Const.URL.GET_BORROWER_INFO, params,
				new VolleyUtils.ProgressListener() {

					@Override
					public void process(String resStr) {
						Log.d("tag", "getBorrowerInfo resStr = " + resStr);
						BorrowerInfoRes res = new Gson().fromJson(resStr,
								BorrowerInfoRes.class);
						if (res.isSuccess()) {
							// Both borrower objects are forwarded as returned, including a null
							// one, beside the project. Putting them into the Intent requires
							// Project and both borrower types to be Serializable or Parcelable.
							CompanyBorrower companyBorrower = res.getComUser();
							PersonalBorrower personalBorrower = res
									.getPerUser();
							Intent intent = new Intent(mContext,
									BidActivity.class);
							intent.putExtra("project", project);
							intent.putExtra("companyBorrower", companyBorrower);
							intent.putExtra("personalBorrower",
									personalBorrower);
							mContext.startActivity(intent);
						} else {
							// On failure the server's tip is shown as a toast and no screen opens.
							Toast.makeText(mContext, res.getTip(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, null);
	}

	/**
	 * 转让模块
	 * 
	 * @param holder
	 * @param assignMap
	 */
	private void setAssign(final ViewHolder holder,
			final Map<String, String> assignMap) {

		holder.contentRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.moreBtn.setChecked(!holder.moreBtn.isChecked());
			}
		});
		// Assignment data is a map of strings read by key. borrowerType and projectType are
		// compared with enum toString values and must be present, since equals is called on the
		// looked-up value.
		holder.projectNameText.setText(assignMap.get("projectName"));

		// 是否是企业标的
		if (assignMap.get("borrowerType").equals(Enums.BorrowerType.COMPANY.toString())) {
			holder.companyImage.setVisibility(View.VISIBLE);
			holder.personalImage.setVisibility(View.GONE);
		} else { // 个人
			holder.companyImage.setVisibility(View.GONE);
			holder.personalImage.setVisibility(View.VISIBLE);
		}

		// 标的类型
		String projectType = assignMap.get("projectType");

		if (projectType.equals(Enums.ProjectType.CREDIT.toString())) { // 信用
			holder.creditImage.setVisibility(View.VISIBLE);
			holder.guaranteeImage.setVisibility(View.GONE);
			holder.mortgageImage.setVisibility(View.GONE);
		} else if (projectType.equals(Enums.ProjectType.GUARANTEE.toString())) { // 担保
			holder.creditImage.setVisibility(View.GONE);
			holder.guaranteeImage.setVisibility(View.VISIBLE);
			holder.mortgageImage.setVisibility(View.GONE);

		} else if (projectType.equals(Enums.ProjectType.MORTGAGE.toString())) { // 抵押
			holder.creditImage.setVisibility(View.GONE);
			holder.guaranteeImage.setVisibility(View.GONE);
			holder.mortgageImage.setVisibility(View.VISIBLE);
		}

		// 是否有奖励
		if ("1".equals(assignMap.get("isAward"))) {
			// The constant-first equals above lets a missing isAward key fall through to hiding
			// the badge.
			holder.awardIV.setVisibility(View.VISIBLE);
		} else {
			holder.awardIV.setVisibility(View.GONE);
		}

		// Progress is parsed as a double and truncated, so "45.8" shows 45 and 45%; a missing or
		// non-numeric value throws.
		int progress = (int) Double
				.parseDouble(assignMap.get("progress"));
		holder.progressBar.setProgress(progress);
		holder.progressText.setText(progress + "%");

		String yearRate = assignMap.get("yearRate");
		holder.rateText.setText(StringUtils.getRateStr(yearRate));

		String dueTime = assignMap.get("dueTime");
		holder.dueText.setText(dueTime);

		// totalAmount is shown exactly as received, with none of the money formatting the
		// investing row applies.
		holder.amtText.setText(assignMap.get("totalAmount"));
		holder.amtTitleTV.setText("转让金额");
		holder.moreBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							holder.moreLinear.setVisibility(View.VISIBLE);
						} else {
							holder.moreLinear.setVisibility(View.GONE);
						}
					}
				});

		// Remaining amount is totalAmount minus assignedAmt, floored at zero. 10000 and 2500 give
		// 7500, while 10000 and 12000 give 0 rather than a negative balance; the formatted figure
		// then gets the 元 suffix.
		double leftAmt = Double.parseDouble(assignMap.get("totalAmount"))
				- Double.parseDouble(assignMap.get("assignedAmt"));
		if (leftAmt < 0) leftAmt = 0;
		holder.balanceAmtText.setText(StringUtils.getMoneyWithoutDot(leftAmt)
				+ "元");

		holder.detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AssignmentDetailActivity.class);
				intent.putExtra("assignNo", assignMap.get("assignmentNo"));
				mContext.startActivity(intent);
			}
		});
		holder.bidBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Const.USER.IS_LOGIN) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(mContext,
							BuyAssignmentActivity.class);
					// The purchase screen reads the number under "assignmentNo", while the detail
					// screen above receives it as "assignNo".
					intent.putExtra("assignmentNo", assignMap.get("assignmentNo"));
					mContext.startActivity(intent);
				}
			}
		});
		
		// Only status "1" allows buying; any other value or a missing key shows 完成 with the button
		// disabled.
		String status = assignMap.get("status");
		if("1".equals(status)) {
			holder.bidBtn.setText("立即购买");
			holder.bidBtn.setEnabled(true);
		} else {
			holder.bidBtn.setText("完成");
			holder.bidBtn.setEnabled(false);
		}
		
	}

	/**
	 * 设置标明是个人企业
	 * 
	 * @param holder
	 * @param borrowerType
	 */
	private void setBorrowerType(final ViewHolder holder,
			Enums.BorrowerType borrowerType) {
		// 是否是企业标的
		if (borrowerType == Enums.BorrowerType.COMPANY) {
			holder.companyImage.setVisibility(View.VISIBLE);
			holder.personalImage.setVisibility(View.GONE);
		} else { // 个人
			holder.companyImage.setVisibility(View.GONE);
			// Null and every type other than COMPANY land here, so the personal badge is the
			// default.
			holder.personalImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置标的类型
	 * 
	 * @param holder
	 * @param projectType
	 */
	private void setProjectType(final ViewHolder holder,
			Enums.ProjectType projectType) {

		if (Enums.ProjectType.CREDIT == projectType) { // 信用
			holder.creditImage.setVisibility(View.VISIBLE);
			holder.guaranteeImage.setVisibility(View.GONE);
			holder.mortgageImage.setVisibility(View.GONE);
		} else if (Enums.ProjectType.GUARANTEE == projectType) { // 担保
			holder.creditImage.setVisibility(View.GONE);
			holder.guaranteeImage.setVisibility(View.VISIBLE);
			holder.mortgageImage.setVisibility(View.GONE);

		} else if (Enums.ProjectType.MORTGAGE == projectType) { // 抵押
			holder.creditImage.setVisibility(View.GONE);
			holder.guaranteeImage.setVisibility(View.GONE);
			holder.mortgageImage.setVisibility(View.VISIBLE);
		} else {
			// An unknown or null type hides all three badges, so a recycled row never keeps the
			// previous project's badge.
			holder.creditImage.setVisibility(View.GONE);
			holder.guaranteeImage.setVisibility(View.GONE);
			holder.mortgageImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's child views, found once at inflation and stored as the row tag, so rebinding
	 * a recycled row skips findViewById.
	 */
	static class ViewHolder {
		RelativeLayout contentRL;
		TextView projectNameText;
		ImageView companyImage;
		ImageView personalImage;
		ImageView mortgageImage;
		ImageView creditImage;
		ImageView guaranteeImage;
		ImageView awardIV;
		NumberProgressBar progressBar;
		TextView progressText;
		TextView rateText;
		TextView dueText;
		TextView amtText;
		TextView amtTitleTV;
		ToggleButton moreBtn;
		LinearLayout moreLinear;
		TextView balanceAmtText;
		Button detailBtn;
		Button bidBtn;

		public ViewHolder(View view) {
			contentRL = (RelativeLayout) view.findViewById(R.id.rl_content);
			projectNameText = (TextView) view.findViewById(R.id.tv_crowd_funding_name);
			companyImage = (ImageView) view.findViewById(R.id.iv_company);
			personalImage = (ImageView) view.findViewById(R.id.iv_personal);
			mortgageImage = (ImageView) view.findViewById(R.id.iv_mortgage);
			creditImage = (ImageView) view.findViewById(R.id.iv_credit);
			guaranteeImage = (ImageView) view.findViewById(R.id.iv_guarantee);
			awardIV = (ImageView) view.findViewById(R.id.iv_award);
			progressBar = (NumberProgressBar) view.findViewById(R.id.npb_progress);
			progressText = (TextView) view.findViewById(R.id.tv_progress);
			rateText = (TextView) view.findViewById(R.id.tv_rate);
			dueText = (TextView) view.findViewById(R.id.tv_due);
			amtText = (TextView) view.findViewById(R.id.tv_amt);
			amtTitleTV = (TextView) view.findViewById(R.id.tv_amt_title);
			moreBtn = (ToggleButton) view.findViewById(R.id.tb_more);
			moreLinear = (LinearLayout) view.findViewById(R.id.ll_more);
			balanceAmtText = (TextView) view.findViewById(R.id.tv_balance_amt);
			detailBtn = (Button) view.findViewById(R.id.btn_detail);
			bidBtn = (Button) view.findViewById(R.id.btn_bid);
		}
	}
}
