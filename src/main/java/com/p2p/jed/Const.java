/*
 * Holds app-wide constants: third-party app keys, server endpoint URLs, action strings and paging
 * sizes, plus one piece of mutable login state. Every endpoint URL is built when the class loads,
 * by joining HOST, one of two path prefixes and an action name. The USER class keeps the login
 * flag and user ID as static fields that any code can read or set, and logout clears them.
 */
package com.p2p.jed;

public class Const {
	
	public interface Weibo{
		String APP_KEY = "YOUR_WEIBO_APP_KEY";
	}
	
	public interface WX{
		String APP_ID = "YOUR_WX_APP_ID";
	}
	
	public interface QQ{
		String APP_ID = "YOUR_QQ_APP_ID";
	}
	
	
	/**
	 * Fields in an interface are implicitly public static final, so each URL is a compile-time
	 * constant; changing HOST changes every endpoint below, e.g. REGISTER becomes HOST +
	 * "/invest/mobile/register.action".
	 */
	public interface URL{
		String HOST = "https://www.lending-app.example";
		/**
		 * Two path prefixes split the endpoints: constants built on LOGINED go under
		 * /invest/mobile_se/ and those on UNLOGIN under /invest/mobile/, so moving an endpoint
		 * between groups means switching which prefix it joins.
		 */
		String LOGINED = HOST + "/invest/mobile_se/";
		String UNLOGIN = HOST + "/invest/mobile/";
		String REGISTER = UNLOGIN + "register.action";
		String CHECK_VERIFY_CODE = UNLOGIN + "checkVerifyCode.action";
		String RESET_PASSWORD = UNLOGIN + "resetPassword.action";
		String FEEDBACK = UNLOGIN + "feedback.action";
		String CHECK_VERSION = UNLOGIN + "checkVersion.action";

		String LOGIN = UNLOGIN + "login.action";
		String SEND_VERIFY_CODE = UNLOGIN + "sendVerifyCode.action";
		/*
		 * 获取投资项目列表
		 */
		String GET_PROJECTS = UNLOGIN + "getInvestProjects.action";
		/*
		 * 获取众筹项目列表
		 */
		String GET_CROWD_FUNDING = UNLOGIN + "getCrowdFundings.action";
		
		/*
		 * 查询标的列表
		 */
		String QUERY_ASSIGNS = UNLOGIN + "queryAssigns.action";
		
		String GET_REGION = UNLOGIN + "getRegions.action";
		String GET_BANKS = UNLOGIN + "getBanks.action";
		String GET_BORROWER_INFO = UNLOGIN + "getBorrowerInfo.action";
		
		/*
		 * 获取项目详情
		 */
		String GET_PROJECT_DETAIL = UNLOGIN + "getProjectDetail.action";
		
		String GET_CROWD_FUNDING_DETAIL = UNLOGIN + "getCrowdFundingDetail.action";
		
		String GET_ASSIGN_DETAIL = UNLOGIN + "getAssignDetail.action";
		
		String UPLOAD_PIC = UNLOGIN + "uploadPic.action";
		
		String GET_CROWDFUNDING_MORE = UNLOGIN + "getCrowdfundingMore.action";
		
		String APPLY_CROWD_FUNDING = LOGINED + "applyCrowdFunding.action";
		
		String UPDATE_BIND_MOBILE = LOGINED + "updateBindMobile.action";
		
		String CHECK_PASSWORD_FOR_UPDATE_BIND_MOBILE = LOGINED + "checkPasswordForUpdateBindMobile.action";
		
		String QUERY_CROWDFUNDINGS = UNLOGIN + "queryCrowdFundings.action";
		
		String GET_CAROUSELS = UNLOGIN + "getCarousels.action";
		
		String QUERY_PROJECTS = UNLOGIN + "queryInvestProjects.action";
		
		String GET_ACCOUNT_PROFILE = LOGINED + "getAccountProfile.action";
		
		String UPDATE_NICKNAME = LOGINED + "updateNickname.action";
		
		String UPDATE_LOGIN_PWD = LOGINED + "updateLoginPwd.action";
		
		String QUERY_TRANS_RECORDS = LOGINED + "queryTransRecords.action";
		
		String GET_MSG_LIST = LOGINED + "getMsgList.action";
		
		String BIND_BANK_CARD = LOGINED + "bindBankCard.action";
		
		String GET_BUY_ASSIGNMENT_PRE_INFO = LOGINED + "getBuyAssignmentPreInfo.action";
		
		String BUY_ASSIGNMENT = LOGINED + "buyAssignment.action";
		
		String SUPPORT_CROWD_FUNDING = LOGINED + "supportCrowdFunding.action";
		
		String GET_USER_INFO = LOGINED + "getUserInfo.action";
		
		String GET_MY_BORROWS = LOGINED + "getMyBorrows.action";
		
		String GET_MY_INVESTINGS = LOGINED + "getMyInvestings.action";
		
		String GET_MY_INVESTING_DETAIL = LOGINED + "getMyInvestingDetail.action";
		
		String INVEST = LOGINED + "invest.action";
		
		String ASSIGN = LOGINED + "assign.action";
		
		String RECHARGE = LOGINED + "recharge.action";
		
		String GET_MY_FUNDS = LOGINED + "getMyFunds.action";
		
		String GET_RECHARGE_PRE = LOGINED + "getRechargePre.action";
		
		String GET_NORMAL_PACKETS = LOGINED + "getNormalPackets.action";
		
		String GET_PACKET_PARAMS = LOGINED + "getPacketParams.action";
		
		String GET_MY_RED_PACKET = LOGINED + "getMyRedPacket.action";
		
		String UPDATE_MSG_STATUS = LOGINED + "updateMsgStatus.action";
		
		String GET_MY_RED_PACKET_HISTORY = LOGINED + "getMyRedPacketHistory.action";
		
		/**
		 * Unlike the others, this action name carries a subpath, resolving to LOGINED +
		 * "borrow/apply.action".
		 */
		String BORROW_APPLY = LOGINED + "borrow/apply.action";
		
		String GET_INVEST_PRE = LOGINED + "getInvestPre.action";
		
		String BORROW_GET_PERIOD_RATES = UNLOGIN + "getBorrowPeriodRates.action";
		
		String GET_BORROW_APPLY_PRE = UNLOGIN + "getBorrowApplyPre.action";
		
		String GET_REPAYMENTS = LOGINED + "getRepayments.action";
		
		String GET_MY_SUPPORTS = LOGINED + "getMySupports.action";
		
		String GET_WITHDRAW_PRE = LOGINED + "getWithdrawPre.action";
		
		String WITHDRAW = LOGINED + "withdraw.action";
		
		String REPAY = LOGINED + "repay.action";
		
		String GET_REPAYMENT_DETAIL = LOGINED + "getRepaymentDetail.action";
	}
	
	/**
	 * A static class rather than an interface, so its fields can change at runtime; the values
	 * last for the life of the process and are shared by every caller.
	 */
	public static class USER {
        public static boolean IS_LOGIN = false;
        
        public static String ID = "";

        /**
         * Resets both fields to their initial values, false and the empty string.
         */
        public static void logout(){
            IS_LOGIN = false;
            ID = "";
        }
    }
	
	/**
	 * Each action string carries the com.p2p.jed.action prefix and gives one distinct name per
	 * event: login, bank-card binding, bid, logout, withdraw, support and recharge.
	 */
	public interface ACTION{
		String LOGIN = "com.p2p.jed.action.login";
        String BIND_BANK_CARD = "com.p2p.jed.action.bind_bank_card";
        String BID = "com.p2p.jed.action.bid";
        String LOGOUT = "com.p2p.jed.action.logout";
        String WITHDRAW = "com.p2p.jed.action.withdraw";
        String SUPPORT = "com.p2p.jed.action.support";
        String RECHARGE = "com.p2p.jed.action.recharge";
	}
	
	/**
	 * Paging starts at 1, not 0; with 20 records per page, page 3 covers records 41 to 60 when
	 * counting from START_PAGE.
	 */
	public interface Page{
        int START_PAGE = 1;
        int RECORDS_PER_PAGE = 20;
	}
	
}
