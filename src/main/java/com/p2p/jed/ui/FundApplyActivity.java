/*
 * Crowdfunding application form. It collects the applicant name (prefilled from the stored real
 * name), a phone number, project name, amount, days and description. A project category and a
 * not-done handling choice come from two RadioGroups, and a province and city come from a popup
 * list that getRegion fills in two levels. updateBtnStatus enables the apply button only when all
 * six text fields are non-empty, both region codes are set and the protocol box is checked. Text
 * edits, checkbox clicks and a city pick all call it. apply requires login, checks the phone
 * number, posts every field, and on success opens ApplyResultActivity and finishes.
 */
package com.p2p.jed.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.model.Enums.CrowdfundingNotDoneToDoType;
import com.p2p.jed.model.Enums.CrowdfundingType;
import com.p2p.jed.model.Region;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.RegionRes;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 众筹申请
 */
public class FundApplyActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = FundApplyActivity.class.getSimpleName();
    private EditText usernameET;
    private EditText contactET;
    private EditText projNameET;
    private EditText amtET;
    private EditText dayET;
    private EditText descET;
    private RadioGroup typeRG;
    private RadioGroup undoneRG;
    private CheckBox protocolCB;
    private TextView protocolTV;
    private Button applyBtn;
    private TextView addressTV;
    /**
     * Starts as TECH and changes only when the type group's checked button changes; it is
     * submitted by enum name.
     */
    private CrowdfundingType type = CrowdfundingType.TECH;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Backing list shared by reference with MyAdapter. getRegion refills it in place with clear
     * and addAll instead of replacing it, so the adapter keeps seeing the current data.
     */
    private List<Region> regionList = new ArrayList<Region>();
    /**
     * Set only when a second-level region is picked, and cleared each time the picker is opened.
     */
    private String cityCode;
    /**
     * Remembered from the first-level click and used only to build the address label.
     */
    private String provName;
    /**
     * Taken from the picked city's parent code, not from the clicked province directly.
     */
    private String provCode;
    private View popupView;
    /**
     * Defaults to paying back investors; changed only through the undone group.
     */
    private CrowdfundingNotDoneToDoType refundType = CrowdfundingNotDoneToDoType.PAY_BACK_INVESTOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_apply);
        initTopBar("返回", "发起众筹");

        usernameET = (EditText) findViewById(R.id.et_apply_username);
        contactET = (EditText) findViewById(R.id.et_contact);
        projNameET = (EditText) findViewById(R.id.et_product_name);
        amtET = (EditText) findViewById(R.id.et_amt);
        dayET = (EditText) findViewById(R.id.et_day);
        typeRG = (RadioGroup) findViewById(R.id.rg_type);
        addressTV = (TextView) findViewById(R.id.tv_address);
        descET = (EditText) findViewById(R.id.et_desc);
        undoneRG = (RadioGroup) findViewById(R.id.rg_undone_type);
        protocolCB = (CheckBox) findViewById(R.id.cb_protocol);
        protocolTV = (TextView) findViewById(R.id.tv_protocol);
        applyBtn = (Button) findViewById(R.id.btn_apply);
        applyBtn.setOnClickListener(this);

        String realName = PrefUtils.getRealName();
        // When a real name is stored, the name field is filled and focus moves on to the contact
        // field.
        if (!TextUtils.isEmpty(realName)) {
            usernameET.setText(realName);
            contactET.requestFocus();
        }

        // Watchers are attached after the prefill, so that setText does not run updateBtnStatus;
        // the button state is next evaluated on a later edit or click.
        usernameET.addTextChangedListener(mTextWatcher);
        contactET.addTextChangedListener(mTextWatcher);
        projNameET.addTextChangedListener(mTextWatcher);
        amtET.addTextChangedListener(mTextWatcher);
        dayET.addTextChangedListener(mTextWatcher);
        descET.addTextChangedListener(mTextWatcher);

        // A click listener is used instead of a checked-change listener. The checkbox toggles
        // before the click is delivered, so isChecked already holds the new state in
        // updateBtnStatus.
        protocolCB.setOnClickListener(this);
        protocolTV
                .setText(Html.fromHtml("我已阅读并同意<font color='#0d7aff'>《众筹服务协议》</font>"));

        protocolTV.setOnClickListener(this);
        typeRG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves type unchanged.
                switch (checkedId) {
                    case R.id.rb_type_tech:
                        type = CrowdfundingType.TECH;
                        break;
                    case R.id.rb_type_public_good:
                        type = CrowdfundingType.COMMON_WEAL;
                        break;
                    case R.id.rb_type_idea:
                        type = CrowdfundingType.CREATIVE;
                        break;
                    case R.id.rb_type_life:
                        type = CrowdfundingType.LIFE;
                        break;
                    case R.id.rb_type_art:
                        type = CrowdfundingType.ART;
                        break;
                    case R.id.rb_type_agriculture:
                        type = CrowdfundingType.AGRICULTURE;
                        break;
                    case R.id.rb_type_dream:
                        type = CrowdfundingType.DREAMS;
                        break;
                    case R.id.rb_type_other:
                        type = CrowdfundingType.OTHERS;
                        break;
                }

            }
        });
        undoneRG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the group is cleared, selects REFUND_INVESTOR.
                if (checkedId == R.id.rb_undone_type_1) {
                    refundType = CrowdfundingNotDoneToDoType.PAY_BACK_INVESTOR;
                } else {
                    refundType = CrowdfundingNotDoneToDoType.REFUND_INVESTOR;
                }
            }
        });

        // 地区选择框
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_area_select, null);
        // The popup is fixed at 300 by 400 dp. It is focusable and has a background drawable, so
        // it can take key input and be dismissed by outside touches or the back key.
        mPopupWindow = new PopupWindow(popupView, (int) ToolUtils.dp2px(300),
                (int) ToolUtils.dp2px(400));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mListView = (ListView) popupView.findViewById(R.id.lv_area_select);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Region region = regionList.get(position);
                String level = region.getCurrentLevel();
                if ("1".equals(level)) {
                    provName = region.getName();
                    getRegion(region.getCode());
                } else {
                    mPopupWindow.dismiss();
                    provCode = region.getParentCode();
                    cityCode = region.getCode();
                    addressTV.setText(provName + " - " + region.getName());
                    // A city pick is one of the conditions for enabling apply, so the button state
                    // is re-evaluated here.
                    updateBtnStatus();
                }
            }
        });

        mAdapter = new MyAdapter(this, regionList);
        mListView.setAdapter(mAdapter);
        // An empty parent code requests the top-level regions up front, so the list is filled
        // before the popup first opens.
        getRegion("");
        findViewById(R.id.ll_address).setOnClickListener(this);
    }

    private void updateBtnStatus() {
        // All nine conditions must hold. Clearing any field, unchecking the protocol or reopening
        // the picker disables the button again.
        if (usernameET.getText().length() > 0 && contactET.getText().length() > 0
                && projNameET.getText().length() > 0 && amtET.getText().length() > 0
                && dayET.getText().length() > 0 && descET.getText().length() > 0
                && !TextUtils.isEmpty(provCode) && !TextUtils.isEmpty(cityCode)
                && protocolCB.isChecked()) {
            applyBtn.setEnabled(true);
        } else {
            applyBtn.setEnabled(false);
        }
    }

    private void apply() {
        // A user who is not logged in is sent to login with the form left as it is, and no request
        // is made.
        if (!Const.USER.IS_LOGIN) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String username = usernameET.getText().toString();
        String contact = contactET.getText().toString();

        // Only the contact number is validated locally; amount and days are sent as the typed
        // text.
        if (!StringUtils.isMobileNo(contact)) {
            Toast.makeText(JedApp.getInstance(), "手机号格式有误", Toast.LENGTH_SHORT).show();
            return;
        }
        String projName = projNameET.getText().toString();
        String amt = amtET.getText().toString();
        String day = dayET.getText().toString();
        String desc = descET.getText().toString();

        params.put("uid", Const.USER.ID);
        params.put("crowdfundingApply.applyUsername", username);
        params.put("crowdfundingApply.phoneNum", contact);
        params.put("crowdfundingApply.crowdfundingName", projName);
        params.put("crowdfundingApply.crowdfundingAmt", amt);
        params.put("crowdfundingApply.crowdfundingDays", day);
        // Both enums are sent by name(), so renaming a constant changes the value the server
        // receives.
        params.put("crowdfundingApply.crowdfundingType", type.name());
        params.put("crowdfundingApply.crowdfundingProvince", provCode);
        params.put("crowdfundingApply.crowdfundingCity", cityCode);
        params.put("crowdfundingApply.crowdfundingDesc", desc);
        params.put("crowdfundingApply.notDoneTodo", refundType.name());

        VolleyUtils.post(this, Const.URL.APPLY_CROWD_FUNDING, params,
                new ProgressListener() {

                    @Override
                    public void process(String resStr) {
                        Log.d(TAG, "apply = " + resStr);
                        BaseRes res = new Gson().fromJson(resStr, BaseRes.class);
                        if (res.isSuccess()) {
                            Intent intent = new Intent(FundApplyActivity.this,
                                    ApplyResultActivity.class);
                            startActivity(intent);
                            // Finishing means going back from the result screen does not return to
                            // the form that was already submitted.
                            finish();
                        } else {
                            Toast.makeText(FundApplyActivity.this, res.getTip(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_protocol:
                updateBtnStatus();
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, ProtocolWebViewActivity.class);
                intent.putExtra("title", "众筹服务协议");
                intent.putExtra("url", "file:///android_asset/fund_protocol.html");
                startActivity(intent);
                break;
            case R.id.ll_address:
                // Opening the picker clears the previous province and city and disables apply
                // until a new city is chosen. It also reloads the top-level list, because the list
                // may still hold a province's cities.
                mPopupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);
                provCode = null;
                cityCode = null;
                updateBtnStatus();
                getRegion("");
                break;
            case R.id.btn_apply:
                apply();
                break;
        }
    }

    /**
     * Used for both levels. A failed or empty response leaves the current list as it was, so a
     * province with no children keeps showing the province list.
     */
    private void getRegion(String parentCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentCode", parentCode);
        VolleyUtils.post(this, Const.URL.GET_REGION, params,
                new ProgressListener() {

                    @Override
                    public void process(String resStr) {
                        RegionRes regionRes = new Gson().fromJson(resStr, RegionRes.class);

                        if (regionRes.isSuccess()) {
                            List<Region> tempList = regionRes.getRegions();
                            // The list is replaced only when the server returns at least one
                            // region.
                            if (tempList != null && tempList.size() > 0) {
                                regionList.clear();
                                regionList.addAll(tempList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, null, false);
    }

    /**
     * Thin adapter over the shared regionList; each row shows only the region name, and the item
     * id is the position.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Region> mList;

        public MyAdapter(Context context, List<Region> regionList) {
            this.mContext = context;
            this.mList = regionList;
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
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in the view's tag, so the name view is
            // looked up only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_region,
                        null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Region region = mList.get(position);
            viewHolder.nameTV.setText(region.getName());
            return convertView;
        }

    }

    static class ViewHolder {
        TextView nameTV;

        public ViewHolder(View view) {
            nameTV = (TextView) view.findViewById(R.id.tv_region_name);
        }
    }

    /**
     * Shared by all six text fields; every edit re-runs the full button check.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBtnStatus();
        }
    };
}
