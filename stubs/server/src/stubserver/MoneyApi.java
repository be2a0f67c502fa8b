/*
 * Endpoints of the stand-in server (stubs/server) for the app's money screens: account profile,
 * recharge, withdraw, banks, regions, bank cards, transaction records and the borrower's
 * repayments. Payments go through the gateway stand-in (StubServer.order).
 *
 * Tables (data/money.json): banks {bankCode, bankName} (getBanks, binding); rechargeBanks
 * {rechargeType, bankCode} (the app's fixed recharge lists); regions {code, name, parentCode,
 * currentLevel}; bankCards (the app's BankCard plus uid, cityCode); withdrawFees {p2pFee,
 * channelFee}; loans {projectNo, loanDate, repaidPeriods}: every project of home.json paid out
 * to its borrower (project "uid"). Their instalments (table projectReturns) are computed at start
 * from the project's amount raised, yearRate, dueTime and repaymentType; repaying one credits the
 * project's investments (invest.json) pro rata.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class MoneyApi {
    static final String DAY = "yyyy-MM-dd";
    /** The app's Enums.AccountOperType names. */
    static final List<String> OPER_TYPES = Arrays.asList("CHARGE", "DEPOSIT", "INVEST", "CAPITAL_RETURN",
            "INTEREST_RETURN", "REINVEST", "Recovery_punitive_interest", "Foreclosure_Investing",
            "Get_advance_funds", "Buying_debt", "FEE", "Frozen_Invest", "Frozen_Withdraw", "Bonus", "REFUND",
            "REPAYMENT", "B_BORROW_AMT");
    /** Records that count as income in the account profile. */
    static final List<String> INCOME_TYPES = Arrays.asList("INTEREST_RETURN", "Recovery_punitive_interest", "Bonus");

    static void register(StubServer s) {
        Store st = s.store;
        for (JsonObject loan : st.table("loans")) schedule(st, loan);

        s.route("getAccountProfile", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            BigDecimal total = BigDecimal.ZERO, today = BigDecimal.ZERO;
            String day = new SimpleDateFormat(DAY).format(new Date());
            for (JsonObject r : st.findAll("transRecords", "uid", req.uid()))
                if (INCOME_TYPES.contains(Store.str(r, "operType"))) {
                    total = total.add(Store.num(r, "amt"));
                    if (Store.str(r, "transDate").startsWith(day)) today = today.add(Store.num(r, "amt"));
                }
            JsonObject res = Store.ok("");
            res.addProperty("totalIncome", Store.money(total));
            res.addProperty("todayIncome", Store.money(today));
            res.addProperty("availableAmt", Store.money(Store.num(user, "balance")));
            return res;
        });

        s.route("getRechargePre", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            JsonObject res = Store.ok("");
            res.addProperty("availableAmt", Store.money(Store.num(user, "balance")));
            return res;
        });

        s.route("recharge", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            BigDecimal amt = amount(req.get("rechargeAmt"));
            if (amt == null) return Store.fail("请输入正确的充值金额");
            String type = req.get("rechargeType");
            boolean bankOk = false;
            for (JsonObject b : st.findAll("rechargeBanks", "rechargeType", type))
                bankOk |= Store.str(b, "bankCode").equals(req.get("bankCode"));
            if (!bankOk) return Store.fail("不支持该银行的充值");
            return s.order(req.uid(), "充值", Store.money(amt), "0000", () -> {
                st.record(user, "CHARGE", "IN", amt, "充值");
                return null;
            });
        });

        s.route("getWithdrawPre", req -> {
            JsonObject user = st.user(req.uid());
            JsonObject res = user == null ? Store.fail("用户不存在") : Store.ok("");
            res.addProperty("isRealName", user != null && isRealName(user));
            res.addProperty("p2pFee", Store.money(fee("p2pFee", st)));
            res.addProperty("channelFee", Store.money(fee("channelFee", st)));
            res.addProperty("availableWithdrawAmt", Store.money(user == null ? BigDecimal.ZERO : withdrawable(user, st)));
            JsonObject card = user == null ? null : st.find("bankCards", "uid", req.uid());
            if (card != null) res.add("bindBankCard", bankCard(card));
            return res;
        });

        s.route("withdraw", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            if (!s.checkCode(Store.str(user, "mobileNo"), "3", req.get("verifyCode"))) return Store.fail("验证码错误");
            if (!isRealName(user)) return Store.fail("请先完成实名认证");
            JsonObject card = st.find("bankCards", "id", req.get("bankCardId"));
            if (card == null || !Store.str(card, "uid").equals(req.uid())) return Store.fail("请选择您绑定的银行卡");
            BigDecimal amt = amount(req.get("withdrawAmt"));
            if (amt == null) return Store.fail("请输入正确的提现金额");
            if (amt.compareTo(withdrawable(user, st)) > 0) return Store.fail("提现金额不能大于可提现金额");
            BigDecimal fee = fee("p2pFee", st).add(fee("channelFee", st));
            return s.order(req.uid(), "提现", Store.money(amt), "0000", () -> {
                if (Store.num(user, "balance").compareTo(amt.add(fee)) < 0) return "余额不足";
                s.useCode(Store.str(user, "mobileNo"), "3");
                st.record(user, "DEPOSIT", "OUT", amt, "提现到" + Store.str(card, "bankName") + "尾号" + Store.str(card, "bankAccountLast"));
                if (fee.signum() > 0) st.record(user, "FEE", "OUT", fee, "提现手续费");
                return null;
            });
        });

        s.route("getBanks", req -> {
            JsonObject res = Store.ok("");
            res.add("banks", Store.array(st.table("banks")));
            return res;
        });

        s.route("getRegions", req -> {
            String parent = req.get("parentCode");
            if (!parent.isEmpty() && st.find("regions", "code", parent) == null) return Store.fail("地区不存在");
            JsonObject res = Store.ok("");
            res.add("regions", Store.array(st.findAll("regions", "parentCode", parent)));
            return res;
        });

        s.route("bindBankCard", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            if (!isRealName(user)) return Store.fail("请先完成实名认证");
            if (!req.get("bankAccountName").equals(Store.str(user, "realName"))) return Store.fail("开户名须与实名认证的姓名一致");
            String account = req.get("bankAccount");
            if (!account.matches("\\d{16,19}")) return Store.fail("请输入16至19位的银行卡号");
            JsonObject bank = st.find("banks", "bankCode", req.get("bankCode"));
            if (bank == null) return Store.fail("请选择开户银行");
            JsonObject city = st.find("regions", "code", req.get("cityCode"));
            if (city == null || !"2".equals(Store.str(city, "currentLevel"))) return Store.fail("请选择开户地区");
            JsonObject old = st.find("bankCards", "uid", req.uid());
            String cardId = req.get("bankCardId");
            if (cardId.isEmpty() && old != null) return Store.fail("您已绑定银行卡，请点击该卡更换");
            if (!cardId.isEmpty() && (old == null || !Store.str(old, "id").equals(cardId))) return Store.fail("银行卡不存在");
            JsonObject prov = st.find("regions", "code", Store.str(city, "parentCode"));
            String locality = (prov == null ? "" : Store.str(prov, "name") + " ") + Store.str(city, "name");
            return s.order(req.uid(), "绑定银行卡", "0.00", "0000", () -> {
                JsonObject card = st.find("bankCards", "uid", req.uid());
                if (card == null) {
                    card = new JsonObject();
                    card.addProperty("id", st.nextId("bankCards"));
                    card.addProperty("uid", req.uid());
                    card.addProperty("userId", Integer.parseInt(req.uid()));
                    st.table("bankCards").add(card);
                }
                card.addProperty("bankAccount", account);
                card.addProperty("bankAccountLast", account.substring(account.length() - 4));
                card.addProperty("bankCode", Store.str(bank, "bankCode"));
                card.addProperty("bankName", Store.str(bank, "bankName"));
                card.addProperty("receiveBank", Store.str(bank, "bankName"));
                card.addProperty("cityCode", Store.str(city, "code"));
                card.addProperty("bankLocality", locality);
                card.addProperty("bindCardOrderId", "BC" + System.currentTimeMillis());
                card.addProperty("bindStatus", "BINDED");
                return null;
            });
        });

        s.route("queryTransRecords", req -> {
            if (st.user(req.uid()) == null) return Store.fail("用户不存在");
            String type = req.get("operType");
            if (!type.isEmpty() && !OPER_TYPES.contains(type)) return Store.fail("交易类型不正确");
            String fromStr = req.get("fromDateStr"), toStr = req.get("toDateStr");
            Date from = fromStr.isEmpty() ? null : day(fromStr), to = toStr.isEmpty() ? null : day(toStr);
            if (from == null && !fromStr.isEmpty() || to == null && !toStr.isEmpty()) return Store.fail("日期格式不正确");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : st.findAll("transRecords", "uid", req.uid())) {
                Date t = Store.parse(Store.str(r, "transDate"));
                if (!type.isEmpty() && !type.equals(Store.str(r, "operType"))) continue;
                if (from != null && t.before(from)) continue;
                if (to != null && !t.before(addDays(to, 1))) continue;
                rows.add(Store.without(r, "uid"));
            }
            // newest first: by time, then by id within the same second
            rows.sort((x, y) -> x.get("transDate").getAsString().equals(y.get("transDate").getAsString())
                    ? Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong())
                    : y.get("transDate").getAsString().compareTo(x.get("transDate").getAsString()));
            JsonObject res = Store.ok("");
            res.add("recordList", Store.array(req.slice(rows)));
            return res;
        });

        s.route("getRepayments", req -> {
            if (st.user(req.uid()) == null) return Store.fail("用户不存在");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject loan : st.table("loans")) {
                JsonObject project = st.find("projects", "projectNo", Store.str(loan, "projectNo"));
                if (project == null || !Store.str(project, "uid").equals(req.uid())) continue;
                List<JsonObject> returns = st.findAll("projectReturns", "projectNo", Store.str(project, "projectNo"));
                JsonObject next = nextUnpaid(returns);
                JsonObject row = new JsonObject();
                row.addProperty("repayId", (next != null ? next : returns.get(returns.size() - 1)).get("id").getAsInt());
                row.addProperty("projNo", Store.str(project, "projectNo"));
                row.addProperty("projName", Store.str(project, "projectName"));
                row.addProperty("repayType", Store.str(project, "repaymentType"));
                row.addProperty("repayDate", next != null ? Store.str(next, "toTransDate") : "已完成");
                rows.add(row);
            }
            JsonObject res = Store.ok("");
            res.add("repayments", Store.array(req.slice(rows)));
            return res;
        });

        s.route("getRepaymentDetail", req -> {
            JsonObject user = st.user(req.uid());
            JsonObject ret = st.find("projectReturns", "id", req.get("repayId"));
            JsonObject project = st.find("projects", "projectNo", req.get("projNo"));
            if (user == null || ret == null || project == null || !Store.str(project, "uid").equals(req.uid())
                    || !Store.str(ret, "projectNo").equals(req.get("projNo"))) return Store.fail("还款记录不存在");
            boolean pending = "READY_RETURN".equals(Store.str(ret, "status"));
            JsonObject res = Store.ok("");
            res.addProperty("canRepay", pending && ret == nextUnpaid(st.findAll("projectReturns", "projectNo", req.get("projNo")))
                    && Store.num(user, "balance").compareTo(Store.num(ret, "amount")) >= 0);
            res.addProperty("availableAmt", Store.money(Store.num(user, "balance")));
            res.add("investProject", Store.without(project, "uid"));
            if (pending) res.add("projectReturn", Store.without(ret, "capital", "interest", "period"));
            return res;
        });

        s.route("repay", req -> {
            JsonObject user = st.user(req.uid());
            JsonObject ret = st.find("projectReturns", "id", req.get("repayId"));
            JsonObject project = ret == null ? null : st.find("projects", "projectNo", Store.str(ret, "projectNo"));
            if (user == null || project == null || !Store.str(project, "uid").equals(req.uid())) return Store.fail("还款记录不存在");
            String failure = repayCheck(st, user, ret);
            if (failure != null) return Store.fail(failure);
            return s.order(req.uid(), "还款", Store.str(ret, "amount"), "0000", () -> {
                String again = repayCheck(st, user, ret);
                if (again != null) return again;
                repay(st, user, project, ret);
                return null;
            });
        });
    }

    // ---- withdraw ----

    static boolean isRealName(JsonObject user) {
        return user.has("isRealName") && user.get("isRealName").getAsBoolean() && !Store.str(user, "realName").isEmpty();
    }

    static BigDecimal fee(String name, Store st) {
        return st.table("withdrawFees").isEmpty() ? BigDecimal.ZERO : Store.num(st.table("withdrawFees").get(0), name);
    }

    /** Balance less the withdrawal fees, which are taken on top of the amount; never below zero. */
    static BigDecimal withdrawable(JsonObject user, Store st) {
        return Store.num(user, "balance").subtract(fee("p2pFee", st)).subtract(fee("channelFee", st)).max(BigDecimal.ZERO);
    }

    static JsonObject bankCard(JsonObject card) {
        return Store.without(card, "uid", "cityCode");
    }

    /** A positive amount with at most two decimals, or null. */
    static BigDecimal amount(String s) {
        if (!s.matches("\\d+(\\.\\d{1,2})?")) return null;
        BigDecimal v = new BigDecimal(s);
        return v.signum() > 0 ? v : null;
    }

    // ---- dates ----

    /** A yyyy-MM-dd day (its start), or null. */
    static Date day(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DAY);
            f.setLenient(false);
            return f.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    static Date addDays(Date d, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    static String addMonths(String day, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(MoneyApi.day(day));
        c.add(Calendar.MONTH, n);
        return new SimpleDateFormat(DAY).format(c.getTime());
    }

    // ---- loans ----

    /**
     * Builds the instalments of a loan from its project (i = yearRate/1200, P = the amount raised
     * and paid out, totalAmount − balanceAmt, n = dueTime months): EQUAL_CAPTICAL_INTEREST pays P·i(1+i)^n/((1+i)^n−1) a month;
     * FIRST_INTEREST_LAST_CAPITAL pays P·i a month and P with the last; ONETINE_CAPITAL_INTEREST
     * pays P + P·i·n at the end. The first repaidPeriods instalments are already returned.
     */
    static void schedule(Store st, JsonObject loan) {
        JsonObject project = st.find("projects", "projectNo", Store.str(loan, "projectNo"));
        if (project == null || !st.findAll("projectReturns", "projectNo", Store.str(loan, "projectNo")).isEmpty()) return;
        BigDecimal p = Store.num(project, "totalAmount").subtract(Store.num(project, "balanceAmt"));
        BigDecimal i = Store.num(project, "yearRate").divide(BigDecimal.valueOf(1200), MathContext.DECIMAL64);
        int n = project.get("dueTime").getAsInt();
        String type = Store.str(project, "repaymentType");
        String loanDate = Store.str(loan, "loanDate");
        int repaid = loan.has("repaidPeriods") ? loan.get("repaidPeriods").getAsInt() : 0;
        BigDecimal left = p;
        boolean once = "ONETINE_CAPITAL_INTEREST".equals(type);
        int periods = once ? 1 : n;
        BigDecimal annuity = BigDecimal.ZERO;
        if ("EQUAL_CAPTICAL_INTEREST".equals(type)) {
            BigDecimal f = BigDecimal.ONE.add(i).pow(n, MathContext.DECIMAL64);
            annuity = p.multiply(i).multiply(f).divide(f.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        }
        for (int k = 1; k <= periods; k++) {
            BigDecimal interest, capital;
            String moneyType;
            if (once) {
                interest = p.multiply(i).multiply(BigDecimal.valueOf(n)).setScale(2, RoundingMode.HALF_UP);
                capital = p;
                moneyType = "ONETIME_CAPITAL_INTEREST";
            } else if ("EQUAL_CAPTICAL_INTEREST".equals(type)) {
                interest = left.multiply(i).setScale(2, RoundingMode.HALF_UP);
                capital = k == n ? left : annuity.subtract(interest);
                moneyType = "EQUAL_CAPITAL_INTEREST";
            } else {
                interest = p.multiply(i).setScale(2, RoundingMode.HALF_UP);
                capital = k == n ? p : BigDecimal.ZERO;
                moneyType = k == n ? "CAPITAL" : "INTEREST";
            }
            left = left.subtract(capital);
            JsonObject r = new JsonObject();
            r.addProperty("id", st.nextId("projectReturns"));
            r.addProperty("projectNo", Store.str(project, "projectNo"));
            r.addProperty("period", k);
            r.addProperty("capital", Store.money(capital));
            r.addProperty("interest", Store.money(interest));
            r.addProperty("amount", Store.money(capital.add(interest)));
            r.addProperty("moneyType", moneyType);
            r.addProperty("prType", "BORROWER_RETURN");
            r.addProperty("fromTransDate", addMonths(loanDate, once ? 0 : k - 1));
            r.addProperty("toTransDate", addMonths(loanDate, once ? n : k));
            r.addProperty("status", k <= repaid ? "RETURNED" : "READY_RETURN");
            r.addProperty("returnToInvestorStatus", k <= repaid ? 1 : 0);
            st.table("projectReturns").add(r);
        }
    }

    static JsonObject nextUnpaid(List<JsonObject> returns) {
        for (JsonObject r : returns)
            if ("READY_RETURN".equals(Store.str(r, "status"))) return r;
        return null;
    }

    static String repayCheck(Store st, JsonObject user, JsonObject ret) {
        if (!"READY_RETURN".equals(Store.str(ret, "status"))) return "该期已还款";
        if (ret != nextUnpaid(st.findAll("projectReturns", "projectNo", Store.str(ret, "projectNo")))) return "请先偿还更早的一期";
        if (Store.num(user, "balance").compareTo(Store.num(ret, "amount")) < 0) return "账户余额不足，请先充值";
        return null;
    }

    /**
     * The borrower pays the instalment; each investment of the project gets its share of the
     * capital and interest in proportion to its amount (the last one takes the rounding rest).
     */
    static void repay(Store st, JsonObject borrower, JsonObject project, JsonObject ret) {
        String no = Store.str(project, "projectNo");
        st.record(borrower, "REPAYMENT", "OUT", Store.num(ret, "amount"), "还款 " + no + " 第" + Store.str(ret, "period") + "期");
        ret.addProperty("status", "RETURNED");
        ret.addProperty("confirmTime", Store.now());
        ret.addProperty("returnToInvestorStatus", 1);
        List<JsonObject> investments = st.findAll("investments", "projectNo", no);
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject inv : investments) sum = sum.add(Store.num(inv, "amount"));
        BigDecimal capLeft = Store.num(ret, "capital"), intLeft = Store.num(ret, "interest");
        for (int k = 0; k < investments.size() && sum.signum() > 0; k++) {
            JsonObject inv = investments.get(k);
            JsonObject investor = st.user(Store.str(inv, "uid"));
            boolean last = k == investments.size() - 1;
            BigDecimal share = Store.num(inv, "amount");
            BigDecimal cap = last ? capLeft : Store.num(ret, "capital").multiply(share).divide(sum, 2, RoundingMode.DOWN);
            BigDecimal intr = last ? intLeft : Store.num(ret, "interest").multiply(share).divide(sum, 2, RoundingMode.DOWN);
            capLeft = capLeft.subtract(cap);
            intLeft = intLeft.subtract(intr);
            if (investor == null) continue;
            if (cap.signum() > 0) st.record(investor, "CAPITAL_RETURN", "IN", cap, "回收本金 " + no);
            if (intr.signum() > 0) st.record(investor, "INTEREST_RETURN", "IN", intr, "回收利息 " + no);
        }
        if (nextUnpaid(st.findAll("projectReturns", "projectNo", no)) == null) project.addProperty("moneyStatus", "PAYBACK");
    }
}
