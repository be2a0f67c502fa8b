/*
 * Endpoints of the stand-in server (stubs/server) for the app's invest screens: project and
 * assignment detail, bidding, buying an assignment, my investments and their sale, my supports
 * and red packets. Bids and purchases go through the gateway stand-in (StubServer.order).
 *
 * Tables (data/invest.json): investments {id (= the app's transId), uid, projectNo, bidAmt
 * (principal bought), amount (principal still held), assignedAmt (sold), source BID|ASSIGN,
 * createdOn}; packets {id, uid, type (RedPacketType text), amount, currAmount, endTime};
 * packetParams {packetType, packetRate (% of the paid amount a packet may cover)};
 * borrowAuthRecords {uid (borrower), authInfoName, authInfoAddr, status}; assignmentRecords
 * {projectNo, assignmentNo, saleUser, buyUser, amt, createdOn}. Read: projects, assignments,
 * personal/companyBorrowers, crowdfundings (home.json), supports (fund.json), projectReturns
 * (made by MoneyApi from its loans), users.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class InvestApi {
    static final String DAY = "yyyy-MM-dd";
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Least principal of one assignment purchase or sale, and its step. */
    static final BigDecimal MIN_AMT = new BigDecimal("100"), MULT_AMT = new BigDecimal("100");
    /** Days an assignment stays on sale. */
    static final int ASSIGN_DAYS = 7;

    static void register(StubServer s) {
        Store st = s.store;

        s.route("getProjectDetail", req -> {
            JsonObject p = st.find("projects", "projectNo", req.get("projNo"));
            if (p == null) return Store.fail("项目不存在");
            JsonObject res = Store.ok("");
            projectParts(st, p, res);
            return res;
        });

        s.route("getAssignDetail", req -> {
            JsonObject a = st.find("assignments", "assignmentNo", req.get("assignmentNo"));
            JsonObject p = a == null ? null : st.find("projects", "projectNo", Store.str(a, "projectNo"));
            if (p == null) return Store.fail("债权转让不存在");
            JsonObject res = Store.ok("");
            projectParts(st, p, res);
            res.add("assignment", assignment(st, a, p));
            BigDecimal left = left(a);
            res.addProperty("leftAmt", Store.money(left));
            res.addProperty("minAmt", Store.money(MIN_AMT.min(left)));
            res.addProperty("maxAmt", Store.money(left));
            res.addProperty("multAmt", Store.money(MULT_AMT));
            res.addProperty("noRepayAmt", Store.money(noRepay(st, p, left)));
            String[] next = current(schedule(st, p));
            res.addProperty("nextRepayTime", next == null ? "--" : next[1]);
            return res;
        });

        s.route("getInvestPre", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            JsonObject res = Store.ok("");
            res.addProperty("availableAmt", Store.money(Store.num(user, "balance")));
            res.add("packets", Store.array(usablePackets(st, req.uid())));
            return res;
        });

        s.route("getNormalPackets", req -> {
            if (st.user(req.uid()) == null) return Store.fail("用户不存在");
            JsonObject res = Store.ok("");
            res.add("packets", Store.array(usablePackets(st, req.uid())));
            return res;
        });

        s.route("getPacketParams", req -> {
            JsonObject params = st.find("packetParams", "packetType", req.get("packetType"));
            if (params == null) return Store.fail("红包类型不存在");
            JsonObject res = Store.ok("");
            res.add("packetParams", params.deepCopy());
            return res;
        });

        s.route("invest", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            JsonObject p = st.find("projects", "projectNo", req.get("projNo"));
            if (p == null) return Store.fail("项目不存在");
            BigDecimal bid = amount(req.get("bidAmt"));
            if (bid == null) return Store.fail("请输入正确的投资金额");
            String bad = investCheck(st, p, bid);
            if (bad != null) return Store.fail(bad);
            JsonObject packet = null;
            BigDecimal packetAmt = BigDecimal.ZERO;
            if (!req.get("packetId").isEmpty()) {
                packet = st.find("packets", "id", req.get("packetId"));
                if (packet != null && !Store.str(packet, "type").equals(req.get("packetType"))) return Store.fail("红包类型不符");
                packetAmt = amount(req.get("packetAmt"));
                bad = packetCheck(st, p, packet, req.uid(), packetAmt, bid);
                if (bad != null) return Store.fail(bad);
            }
            BigDecimal pay = bid.subtract(packetAmt);
            if (pay.compareTo(Store.num(user, "balance")) > 0) return Store.fail("账户余额不足，请充值");
            JsonObject usedPacket = packet;
            BigDecimal used = packetAmt;
            return s.order(req.uid(), "投资" + Store.str(p, "projectName"), Store.money(pay), "0000", () -> {
                String why = investCheck(st, p, bid);
                if (why == null && usedPacket != null) why = packetCheck(st, p, usedPacket, req.uid(), used, bid);
                if (why == null && pay.compareTo(Store.num(user, "balance")) > 0) why = "账户余额不足";
                if (why != null) return why;
                st.record(user, "INVEST", "OUT", pay, "投资" + Store.str(p, "projectNo"));
                if (usedPacket != null) usedPacket.addProperty("currAmount", Store.money(Store.num(usedPacket, "currAmount").subtract(used)));
                BigDecimal balance = Store.num(p, "balanceAmt").subtract(bid);
                p.addProperty("balanceAmt", Store.money(balance));
                p.addProperty("progress", Store.percent(Store.num(p, "totalAmount").subtract(balance), Store.num(p, "totalAmount")));
                if (balance.signum() == 0) {
                    p.addProperty("status", "LOCKED");
                    p.addProperty("status1", "LOCKED");
                    p.addProperty("moneyStatus", "RECEIVE_NO");
                    p.addProperty("saleoutTime", Store.now());
                }
                addInvestment(st, req.uid(), Store.str(p, "projectNo"), bid, "BID");
                return null;
            });
        });

        s.route("getBuyAssignmentPreInfo", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            JsonObject a = st.find("assignments", "assignmentNo", req.get("assignmentNo"));
            JsonObject p = a == null ? null : st.find("projects", "projectNo", Store.str(a, "projectNo"));
            if (p == null) return Store.fail("债权转让不存在");
            JsonObject res = Store.ok("");
            BigDecimal left = left(a);
            res.add("assignment", assignment(st, a, p));
            res.add("project", HomeApi.projectView(p));
            JsonObject b = borrower(st, p);
            res.addProperty("borrowerName", b == null ? "" : Store.str(b, b.has("nickName") ? "nickName" : "name"));
            res.addProperty("leftAmt", Store.money(left));
            res.addProperty("minAmt", Store.money(MIN_AMT.min(left)));
            res.addProperty("maxAmt", Store.money(left));
            res.addProperty("multAmt", Store.money(MULT_AMT));
            res.addProperty("noRepayAmt", Store.money(noRepay(st, p, left)));
            res.addProperty("availableAmt", Store.money(Store.num(user, "balance")));
            res.add("packets", Store.array(usablePackets(st, req.uid())));
            return res;
        });

        s.route("buyAssignment", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在");
            JsonObject a = st.find("assignments", "assignmentNo", req.get("assignmentNo"));
            JsonObject p = a == null ? null : st.find("projects", "projectNo", Store.str(a, "projectNo"));
            if (p == null) return Store.fail("债权转让不存在");
            BigDecimal buy = amount(req.get("buyAmt"));
            if (buy == null) return Store.fail("请输入正确的购买金额");
            String bad = buyCheck(a, req.uid(), buy);
            if (bad != null) return Store.fail(bad);
            BigDecimal pay = payAmt(a, buy);
            BigDecimal sentPay = amount(req.get("payAmt"));
            if (sentPay == null || sentPay.compareTo(pay) != 0) return Store.fail("应付金额有误，应为" + Store.money(pay));
            JsonObject packet = null;
            BigDecimal packetAmt = BigDecimal.ZERO;
            if (!req.get("packetId").isEmpty()) {
                packet = st.find("packets", "id", req.get("packetId"));
                packetAmt = amount(req.get("packetAmt"));
                bad = packetCheck(st, p, packet, req.uid(), packetAmt, pay);
                if (bad != null) return Store.fail(bad);
            }
            BigDecimal own = pay.subtract(packetAmt);
            if (own.compareTo(Store.num(user, "balance")) > 0) return Store.fail("账户余额不足，请充值");
            JsonObject usedPacket = packet;
            BigDecimal used = packetAmt;
            return s.order(req.uid(), "购买债权" + Store.str(a, "assignmentNo"), Store.money(own), "0000", () -> {
                String why = buyCheck(a, req.uid(), buy);
                if (why == null && usedPacket != null) why = packetCheck(st, p, usedPacket, req.uid(), used, pay);
                if (why == null && own.compareTo(Store.num(user, "balance")) > 0) why = "账户余额不足";
                if (why != null) return why;
                String no = Store.str(a, "assignmentNo");
                st.record(user, "Buying_debt", "OUT", own, "买入债权" + no);
                if (usedPacket != null) usedPacket.addProperty("currAmount", Store.money(Store.num(usedPacket, "currAmount").subtract(used)));
                JsonObject seller = st.user(Store.str(a, "uid"));
                if (seller != null) st.record(seller, "Foreclosure_Investing", "IN", pay, "转让债权" + no);
                JsonObject holding = holding(st, a);
                if (holding != null) {
                    holding.addProperty("amount", Store.money(Store.num(holding, "amount").subtract(buy)));
                    holding.addProperty("assignedAmt", Store.money(Store.num(holding, "assignedAmt").add(buy)));
                }
                BigDecimal assigned = Store.num(a, "assignedAmt").add(buy);
                a.addProperty("assignedAmt", Store.money(assigned));
                a.addProperty("progress", Store.percent(assigned, total(a)));
                if (assigned.compareTo(total(a)) >= 0) {
                    a.addProperty("assignmentStatus", "ASSIGNMENT_DONE");
                    a.addProperty("status", "4");
                    a.addProperty("assignmentDoneTime", Store.now());
                }
                addInvestment(st, req.uid(), Store.str(p, "projectNo"), buy, "ASSIGN");
                JsonObject r = new JsonObject();
                r.addProperty("id", st.nextId("assignmentRecords"));
                r.addProperty("projectNo", Store.str(p, "projectNo"));
                r.addProperty("assignmentNo", no);
                r.addProperty("saleUser", Store.str(a, "userName"));
                r.addProperty("buyUser", Store.str(user, "nickName"));
                r.addProperty("amt", Store.money(buy));
                r.addProperty("createdOn", Store.now());
                st.table("assignmentRecords").add(r);
                return null;
            });
        });

        s.route("getMyInvestings", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject inv : st.findAll("investments", "uid", req.uid())) {
                JsonObject p = st.find("projects", "projectNo", Store.str(inv, "projectNo"));
                if (p == null) continue;
                JsonObject v = HomeApi.projectView(p);
                JsonObject r = new JsonObject();
                r.addProperty("id", inv.get("id").getAsLong());
                r.addProperty("transId", Store.str(inv, "id"));
                r.addProperty("projectNo", Store.str(p, "projectNo"));
                r.addProperty("investName", Store.str(p, "projectName"));
                r.addProperty("investAmount", Store.money(Store.num(inv, "amount")));
                r.addProperty("status", listStatus(v));
                String money = Store.str(v, "moneyStatus");
                r.addProperty("payStatus", "RECEIVE_YES".equals(money) ? "已放款" : "PAYBACK".equals(money) ? "已回收"
                        : "CANCEL".equals(Store.str(v, "status")) ? "已退款" : "资金冻结中");
                rows.add(r);
            }
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
            rows.forEach(r -> r.remove("id"));
            JsonObject res = Store.ok("");
            res.add("investings", Store.array(req.slice(rows)));
            return res;
        });

        s.route("getMyInvestingDetail", req -> {
            JsonObject inv = st.find("investments", "id", req.get("transId"));
            if (inv == null || !Store.str(inv, "uid").equals(req.uid())) return Store.fail("投资记录不存在");
            JsonObject p = st.find("projects", "projectNo", Store.str(inv, "projectNo"));
            if (p == null) return Store.fail("项目不存在");
            JsonObject v = HomeApi.projectView(p);
            Holding h = new Holding(st, inv, p);
            JsonObject res = Store.ok("");
            res.addProperty("projNo", Store.str(p, "projectNo"));
            res.addProperty("projName", Store.str(p, "projectName"));
            res.addProperty("status", Store.str(v, "status"));
            res.addProperty("borrowerType", Store.str(p, "borrowerType"));
            res.addProperty("borrowType", Store.str(p, "projectType"));
            res.addProperty("bidAmt", Store.money(Store.num(inv, "bidAmt")));
            res.addProperty("amount", Store.money(Store.num(inv, "amount")));
            res.addProperty("yearRate", Store.str(p, "yearRate"));
            res.addProperty("dueTime", p.get("dueTime").getAsInt());
            res.addProperty("buyDate", Store.str(inv, "createdOn").split(" ")[0]);
            res.addProperty("interestDate", h.sched.isEmpty() ? "" : h.sched.get(0)[0]);
            res.addProperty("assignedAmt", Store.money(Store.num(inv, "assignedAmt")));
            res.addProperty("assignAmt", Store.money(h.assignable));
            res.addProperty("canAssignment", h.canAssign(v));
            res.addProperty("leftDay", h.leftDay);
            res.addProperty("leftMonth", h.leftMonth);
            res.addProperty("isAward", Store.num(p, "isAward").intValue());
            res.addProperty("awardRate", Store.str(p, "iawardRate"));
            res.addProperty("totalDays", h.totalDays);
            res.addProperty("incomeDays", h.incomeDays);
            res.addProperty("repaymentType", repaymentType(p));
            return res;
        });

        s.route("assign", req -> {
            JsonObject inv = st.find("investments", "id", req.get("transId"));
            if (inv == null || !Store.str(inv, "uid").equals(req.uid())) return Store.fail("投资记录不存在");
            JsonObject p = st.find("projects", "projectNo", Store.str(inv, "projectNo"));
            if (p == null) return Store.fail("项目不存在");
            Holding h = new Holding(st, inv, p);
            if (!h.canAssign(HomeApi.projectView(p))) return Store.fail("该投资当前不可转让");
            BigDecimal amt = amount(req.get("assignmentAmt"));
            if (amt == null) return Store.fail("请输入正确的转让金额");
            if (amt.compareTo(h.assignable) > 0) return Store.fail("转让金额不能大于可转让金额" + Store.money(h.assignable));
            if (amt.compareTo(MIN_AMT) < 0 && amt.compareTo(h.assignable) != 0)
                return Store.fail("转让金额不能少于" + Store.money(MIN_AMT) + "元");
            BigDecimal price = amount(req.get("salePrice"));
            if (price == null) return Store.fail("请输入正确的转让价格");
            JsonObject user = st.user(req.uid());
            long id = st.nextId("assignments");
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("assignmentNo", String.format("A%03d", id));
            for (String key : new String[]{"projectNo", "projectName", "borrowerType", "projectType", "yearRate"})
                a.addProperty(key, Store.str(p, key));
            a.addProperty("isAward", Store.str(p, "isAward"));
            a.addProperty("dueTime", Store.str(p, "dueTime"));
            a.addProperty("totalAmount", Store.money(amt));
            a.addProperty("assignmentAmt", Store.money(amt));
            a.addProperty("assignedAmt", "0.00");
            a.addProperty("progress", "0");
            a.addProperty("status", "1");
            a.addProperty("assignmentStatus", "ASSIGNMENT_ING");
            a.addProperty("salePrice", Store.money(price));
            a.addProperty("totalValue", Store.money(h.fairValue(p, amt)));
            a.addProperty("uid", req.uid());
            a.addProperty("userId", Long.parseLong(req.uid()));
            a.addProperty("userName", user == null ? "" : Store.str(user, "nickName"));
            a.addProperty("investingId", inv.get("id").getAsLong());
            a.addProperty("assignmentTime", Store.now());
            a.addProperty("fromTransDate", Store.now());
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, ASSIGN_DAYS);
            a.addProperty("toTransDate", new SimpleDateFormat(Store.TIME_FORMAT).format(c.getTime()));
            st.table("assignments").add(a);
            return Store.ok("转让成功");
        });

        s.route("getMySupports", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sup : st.findAll("supports", "uid", req.uid())) {
                JsonObject c = st.find("crowdfundings", "id", Store.str(sup, "crowdfundingId"));
                if (c == null) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", sup.get("id").getAsLong());
                r.addProperty("fundPicUrl", Store.str(c, "crowdfundingPicSmall"));
                r.addProperty("fundName", Store.str(c, "crowdfundingName"));
                r.addProperty("supportDate", Store.str(sup, sup.has("supportDate") ? "supportDate" : "createdOn"));
                r.addProperty("supportAmt", Store.money(Store.num(sup, "amount")));
                r.addProperty("progress", Store.str(HomeApi.crowdfundingView(c), "progress"));
                r.addProperty("expressNo", Store.str(sup, "expressNo"));
                r.addProperty("expressCompany", Store.str(sup, "expressCompany"));
                rows.add(r);
            }
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
            rows.forEach(r -> r.remove("id"));
            JsonObject res = Store.ok("");
            res.add("supports", Store.array(req.slice(rows)));
            return res;
        });
    }

    // ---- checks ----

    /** A positive amount with at most two decimals, or null. */
    static BigDecimal amount(String s) {
        try {
            BigDecimal v = new BigDecimal(s);
            return v.signum() > 0 && v.stripTrailingZeros().scale() <= 2 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String investCheck(Store st, JsonObject p, BigDecimal bid) {
        Date now = new Date(), start = Store.parse(Store.str(p, "investStartTime")), end = Store.parse(Store.str(p, "investEndTime"));
        if (!"INIT".equals(Store.str(p, "status")) || !"1".equals(Store.str(p, "ldys_project_state"))
                || start != null && start.after(now)) return "该项目当前不可投标";
        if (end != null && end.before(now)) return "该项目投标已截止";
        if (bid.compareTo(Store.num(p, "balanceAmt")) > 0) return "投资金额大于此标的可投金额";
        return null;
    }

    /** Why the packet may not cover packetAmt of base (the amount paid), or null. */
    static String packetCheck(Store st, JsonObject p, JsonObject packet, String uid, BigDecimal packetAmt, BigDecimal base) {
        if (packet == null || !Store.str(packet, "uid").equals(uid)) return "红包不存在";
        if (!"1".equals(Store.str(p, "isUsePackage"))) return "该项目不可使用红包";
        Date end = Store.parse(Store.str(packet, "endTime"));
        if (end != null && end.before(new Date())) return "红包已过期";
        if (packetAmt == null || packetAmt.compareTo(Store.num(packet, "currAmount")) > 0) return "红包余额不足";
        JsonObject params = st.find("packetParams", "packetType", Store.str(packet, "type"));
        BigDecimal limit = params == null ? BigDecimal.ZERO
                : base.multiply(Store.num(params, "packetRate")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        if (packetAmt.compareTo(limit) > 0) return "红包使用金额不能超过" + Store.money(limit) + "元";
        return null;
    }

    static String buyCheck(JsonObject a, String uid, BigDecimal buy) {
        if (!"ASSIGNMENT_ING".equals(Store.str(a, "assignmentStatus")) || left(a).signum() <= 0) return "该债权已转让完成";
        Date end = Store.parse(Store.str(a, "toTransDate"));
        if (end != null && end.before(new Date())) return "该债权转让已结束";
        if (Store.str(a, "uid").equals(uid)) return "不能购买自己转让的债权";
        BigDecimal left = left(a);
        if (buy.compareTo(left) > 0) return "购买金额不能大于剩余金额";
        if (buy.compareTo(left) != 0) {
            if (buy.compareTo(MIN_AMT) < 0) return "购买金额不能少于" + Store.money(MIN_AMT) + "元";
            if (buy.subtract(MIN_AMT).remainder(MULT_AMT).signum() != 0) return "购买金额须为" + Store.money(MULT_AMT) + "元的整数倍";
        }
        return null;
    }

    // ---- helpers ----

    static BigDecimal total(JsonObject a) {
        return Store.num(a, a.has("assignmentAmt") ? "assignmentAmt" : "totalAmount");
    }

    static BigDecimal left(JsonObject a) {
        return total(a).subtract(Store.num(a, "assignedAmt")).max(BigDecimal.ZERO);
    }

    /**
     * What the buyer owes before a packet, worked out as the app does (BuyAssignmentActivity):
     * buy · (salePrice / assignmentAmt) in doubles, then round_half_up to 2 places.
     */
    static BigDecimal payAmt(JsonObject a, BigDecimal buy) {
        double rate = Store.num(a, "salePrice").doubleValue() / total(a).doubleValue();
        return new BigDecimal(buy.doubleValue() * rate).setScale(2, RoundingMode.HALF_UP);
    }

    /** The seller's investment an assignment sells from. */
    static JsonObject holding(Store st, JsonObject a) {
        if (a.has("investingId")) return st.find("investments", "id", Store.str(a, "investingId"));
        for (JsonObject inv : st.findAll("investments", "uid", Store.str(a, "uid")))
            if (Store.str(inv, "projectNo").equals(Store.str(a, "projectNo"))) return inv;
        return null;
    }

    static void addInvestment(Store st, String uid, String projectNo, BigDecimal amt, String source) {
        JsonObject inv = new JsonObject();
        inv.addProperty("id", st.nextId("investments"));
        inv.addProperty("uid", uid);
        inv.addProperty("projectNo", projectNo);
        inv.addProperty("bidAmt", Store.money(amt));
        inv.addProperty("amount", Store.money(amt));
        inv.addProperty("assignedAmt", "0.00");
        inv.addProperty("source", source);
        inv.addProperty("createdOn", Store.now());
        st.table("investments").add(inv);
    }

    static List<JsonObject> usablePackets(Store st, String uid) {
        List<JsonObject> rows = new ArrayList<>();
        Date now = new Date();
        for (JsonObject pk : st.findAll("packets", "uid", uid)) {
            Date end = Store.parse(Store.str(pk, "endTime"));
            if (Store.num(pk, "currAmount").signum() > 0 && (end == null || end.after(now))) rows.add(pk);
        }
        return rows;
    }

    static String listStatus(JsonObject v) {
        String status = Store.str(v, "status"), money = Store.str(v, "moneyStatus");
        if ("CANCEL".equals(status)) return "投资失败";
        if ("PAYBACK".equals(money)) return "完成";
        if ("RECEIVE_YES".equals(money)) return "正在返息";
        return "投资加入中";
    }

    /** The app's RepaymentType value: 1 interest monthly, 2 equal instalments, 3 all at the end. */
    static int repaymentType(JsonObject p) {
        String t = Store.str(p, "repaymentType");
        return "EQUAL_CAPTICAL_INTEREST".equals(t) ? 2 : "ONETINE_CAPITAL_INTEREST".equals(t) ? 3 : 1;
    }

    static JsonObject borrower(Store st, JsonObject p) {
        boolean personal = "PERSONAL".equals(Store.str(p, "borrowerType"));
        return st.find(personal ? "personalBorrowers" : "companyBorrowers", "uid", Store.str(p, "uid"));
    }

    /**
     * The repayment periods {from, to, status} of a paid-out project: its projectReturns, which
     * MoneyApi builds for every loan. Empty before the loan is paid out.
     */
    static List<String[]> schedule(Store st, JsonObject p) {
        List<String[]> out = new ArrayList<>();
        List<JsonObject> returns = new ArrayList<>(st.findAll("projectReturns", "projectNo", Store.str(p, "projectNo")));
        returns.sort(Comparator.comparingInt(r -> r.get("period").getAsInt()));
        for (JsonObject r : returns)
            out.add(new String[]{Store.str(r, "fromTransDate"), Store.str(r, "toTransDate"), Store.str(r, "status")});
        return out;
    }

    /** The first period not yet returned, or null. */
    static String[] current(List<String[]> sched) {
        for (String[] r : sched)
            if (!"RETURNED".equals(r[2])) return r;
        return null;
    }

    /** What is still to be repaid on principal left of the project: its share of the unpaid instalments. */
    static BigDecimal noRepay(Store st, JsonObject p, BigDecimal principal) {
        BigDecimal unpaid = BigDecimal.ZERO;
        for (JsonObject r : st.findAll("projectReturns", "projectNo", Store.str(p, "projectNo")))
            if (!"RETURNED".equals(Store.str(r, "status"))) unpaid = unpaid.add(Store.num(r, "amount"));
        BigDecimal total = Store.num(p, "totalAmount");
        return total.signum() == 0 ? BigDecimal.ZERO : unpaid.multiply(principal).divide(total, 2, RoundingMode.HALF_UP);
    }

    static String day(Date d) {
        return new SimpleDateFormat(DAY).format(d);
    }

    static long days(Date from, Date to) {
        return Math.round((double) (to.getTime() - from.getTime()) / DAY_MS);
    }

    /** A holding's repayment position today, as the detail screen and the sale need it. */
    static class Holding {
        final List<String[]> sched;
        final BigDecimal assignable;
        final long totalDays, incomeDays;
        final int leftDay, leftMonth;
        final boolean overdue;

        Holding(Store st, JsonObject inv, JsonObject p) {
            sched = schedule(st, p);
            BigDecimal onSale = BigDecimal.ZERO;
            for (JsonObject a : st.findAll("assignments", "uid", Store.str(inv, "uid")))
                if (holding(st, a) == inv && "ASSIGNMENT_ING".equals(Store.str(a, "assignmentStatus"))) onSale = onSale.add(left(a));
            assignable = Store.num(inv, "amount").subtract(onSale).max(BigDecimal.ZERO);
            String[] cur = current(sched);
            Date today = MoneyApi.day(day(new Date()));
            int unpaid = 0;
            for (String[] r : sched)
                if (!"RETURNED".equals(r[2])) unpaid++;
            leftMonth = unpaid;
            if (cur == null) {
                totalDays = 1;
                incomeDays = 0;
                leftDay = 0;
                overdue = false;
            } else {
                Date from = MoneyApi.day(cur[0]), to = MoneyApi.day(cur[1]);
                totalDays = Math.max(1, days(from, to));
                incomeDays = Math.min(totalDays, Math.max(0, days(from, today)));
                leftDay = (int) Math.max(0, days(today, MoneyApi.day(sched.get(sched.size() - 1)[1])));
                overdue = to.before(today);
            }
        }

        boolean canAssign(JsonObject view) {
            return "LOCKED".equals(Store.str(view, "status")) && "RECEIVE_YES".equals(Store.str(view, "moneyStatus"))
                    && assignable.signum() > 0 && leftMonth > 0 && !overdue;
        }

        /**
         * The app's fair value (MyInvestDetailActivity.calFairValue): principal plus the interest
         * accrued in the current period, m = (yearRate [+ award]) / 1200; the whole term for type 3.
         */
        BigDecimal fairValue(JsonObject p, BigDecimal amt) {
            BigDecimal rate = Store.num(p, "yearRate");
            if ("1".equals(Store.str(p, "isAward"))) rate = rate.add(Store.num(p, "iawardRate"));
            BigDecimal interest = amt.multiply(rate).multiply(BigDecimal.valueOf(incomeDays));
            if (repaymentType(p) == 3) interest = interest.multiply(BigDecimal.valueOf(p.get("dueTime").getAsInt()));
            return amt.add(interest.divide(BigDecimal.valueOf(1200L * totalDays), 2, RoundingMode.HALF_UP));
        }
    }

    // ---- detail parts ----

    /** The Assignment object of a row, as the detail and buy screens read it. */
    static JsonObject assignment(Store st, JsonObject a, JsonObject p) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"assignmentNo", "projectNo", "projectName", "userName", "assignmentStatus",
                "assignmentTime", "assignmentDoneTime", "fromTransDate", "toTransDate"})
            v.addProperty(key, Store.str(a, key));
        v.addProperty("userId", Store.num(a, "uid").longValue());
        JsonObject holding = holding(st, a);
        v.addProperty("investingId", holding == null ? 0 : holding.get("id").getAsLong());
        v.addProperty("assignmentAmt", Store.money(total(a)));
        v.addProperty("assignedAmt", Store.money(Store.num(a, "assignedAmt")));
        v.addProperty("salePrice", Store.money(Store.num(a, "salePrice")));
        v.addProperty("totalValue", Store.money(Store.num(a, "totalValue")));
        v.addProperty("originYearRate", Store.str(p, "yearRate"));
        v.addProperty("progress", Integer.parseInt(Store.percent(Store.num(a, "assignedAmt"), total(a))));
        List<String[]> sched = schedule(st, p);
        String end = sched.isEmpty() ? "" : sched.get(sched.size() - 1)[1];
        v.addProperty("projectEndTime", end);
        Date endDay = MoneyApi.day(end), today = MoneyApi.day(day(new Date()));
        v.addProperty("leftDays", endDay == null ? 0 : Math.max(0, days(today, endDay)));
        Date close = a.has("toTransDate") ? Store.parse(Store.str(a, "toTransDate")) : endDay;
        v.addProperty("assignmentLeftTime", close == null ? 0 : Math.max(0, close.getTime() - System.currentTimeMillis()));
        return v;
    }

    /** project, borrower, profile, auth records, invest and transfer records of a detail reply. */
    static void projectParts(Store st, JsonObject p, JsonObject res) {
        res.add("project", HomeApi.projectView(p));
        boolean personal = "PERSONAL".equals(Store.str(p, "borrowerType"));
        JsonObject b = borrower(st, p);
        if (b != null) {
            JsonObject user = Store.without(b, "uid");
            if (!personal) user.addProperty("projectNo", Store.str(p, "projectNo"));
            res.add(personal ? "perUser" : "comUser", user);
        }
        String borrowerUid = Store.str(p, "uid");
        res.add("profile", profile(st, borrowerUid));
        JsonArray auth = new JsonArray();
        for (JsonObject r : st.findAll("borrowAuthRecords", "uid", borrowerUid)) auth.add(Store.without(r, "uid", "id"));
        res.add("authRecords", auth);
        JsonArray investings = new JsonArray();
        for (JsonObject inv : st.findAll("investments", "projectNo", Store.str(p, "projectNo"))) {
            if (!"BID".equals(Store.str(inv, "source"))) continue;
            JsonObject u = st.user(Store.str(inv, "uid"));
            JsonObject r = new JsonObject();
            r.addProperty("userName", mask(u == null ? "" : Store.str(u, "nickName")));
            r.addProperty("amount", Store.money(Store.num(inv, "bidAmt")));
            r.addProperty("buyTime", Store.str(inv, "createdOn"));
            investings.add(r);
        }
        res.add("investings", investings);
        JsonArray transfers = new JsonArray();
        for (JsonObject r : st.findAll("assignmentRecords", "projectNo", Store.str(p, "projectNo"))) {
            JsonObject t = new JsonObject();
            t.addProperty("saleUser", mask(Store.str(r, "saleUser")));
            t.addProperty("buyUser", mask(Store.str(r, "buyUser")));
            t.addProperty("amt", Store.str(r, "amt"));
            transfers.add(t);
        }
        res.add("assignmentList", transfers);
    }

    static String mask(String name) {
        return name.isEmpty() ? "" : name.charAt(0) + "***";
    }

    /** The borrower's record: loans paid out, paid off, their sum, and unpaid / overdue instalments. */
    static JsonObject profile(Store st, String uid) {
        int cnt = 0, payOff = 0, overCnt = 0;
        BigDecimal amt = BigDecimal.ZERO, unpaid = BigDecimal.ZERO, overAmt = BigDecimal.ZERO;
        String today = day(new Date());
        for (JsonObject p : st.findAll("projects", "uid", uid)) {
            String money = Store.str(p, "moneyStatus");
            if (!"RECEIVE_YES".equals(money) && !"PAYBACK".equals(money)) continue;
            cnt++;
            if ("PAYBACK".equals(money)) payOff++;
            amt = amt.add(Store.num(p, "totalAmount"));
            for (JsonObject r : st.findAll("projectReturns", "projectNo", Store.str(p, "projectNo"))) {
                if ("RETURNED".equals(Store.str(r, "status"))) continue;
                unpaid = unpaid.add(Store.num(r, "amount"));
                if (Store.str(r, "toTransDate").compareTo(today) < 0) {
                    overCnt++;
                    overAmt = overAmt.add(Store.num(r, "amount"));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("borrowCnt", String.valueOf(cnt));
        o.addProperty("payOffCnt", String.valueOf(payOff));
        o.addProperty("borrowAmt", Store.money(amt));
        o.addProperty("unpaidAmt", Store.money(unpaid));
        o.addProperty("overDueAmt", Store.money(overAmt));
        o.addProperty("overDueCnt", String.valueOf(overCnt));
        return o;
    }
}
