/*
 * Endpoints of the stand-in server (stubs/server) for the app's crowdfunding and borrowing screens:
 * crowdfunding detail, products, support (through the gateway stand-in), crowdfunding applications,
 * borrow products and loan applications. Crowdfundings are the home area's table "crowdfundings",
 * shown as HomeApi.crowdfundingView computes them (days left, ended status); their stored
 * supportAmt/supportNum/progress are updated here when a support is paid.
 * Tables of data/fund.json: supportAmts (reward tiers per crowdfunding), crowdfundingProducts,
 * supports, fundApplies, borrowProducts, borrowPeriodRates, borrowRequireds, borrowAuthInfos,
 * borrowApplies.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

class FundApi {
    /**
     * The only view status in which check lets a support go through.
     */
    static final String PUBLISHED = "PUBLISHED";
    /**
     * Accepted values of crowdfundingType; any other value, including an empty one, is refused.
     */
    static final Set<String> FUND_TYPES =
            Set.of("TECH", "COMMON_WEAL", "CREATIVE", "LIFE", "ART", "AGRICULTURE", "DREAMS", "OTHERS");
    /**
     * Accepted choices for what is done when a crowdfunding misses its target.
     */
    static final Set<String> NOT_DONE_TODO = Set.of("PAY_BACK_INVESTOR", "REFUND_INVESTOR");
    static final Set<String> BORROWER_TYPES = Set.of("PERSONAL", "COMPANY");
    /**
     * Accepted repaymentType values, compared as exact strings.
     */
    static final Set<String> REPAYMENT_TYPES = Set.of("EQUAL_CAPTICAL_INTEREST", "FIRST_INTEREST_LAST_CAPITAL");

    static void register(StubServer s) {
        Store st = s.store;

        // Answers the project view, its reward tiers and how many supports it has without a tier.
        s.route("getCrowdFundingDetail", req -> {
            JsonObject cf = st.find("crowdfundings", "id", req.get("crowdFundingId"));
            if (cf == null) return Store.fail("众筹项目不存在");
            List<JsonObject> tiers = st.findAll("supportAmts", "crowdfundingId", Store.str(cf, "id"));
            // Tiers are listed from cheapest up, for example 10, 50, 200, whatever their order in
            // the table.
            tiers.sort(Comparator.comparing(t -> Store.num(t, "supportAmt")));
            JsonObject res = Store.ok("");
            res.add("cfRecord", HomeApi.crowdfundingView(cf));
            res.add("supportAmtList", Store.array(tiers));
            // Counts supports whose supportAmtId is empty, which is how the support callback below
            // stores a support without reward.
            res.addProperty("nopaySupportNum", st.findAll("supports", "crowdfundingId", Store.str(cf, "id")).stream()
                    .filter(sp -> Store.str(sp, "supportAmtId").isEmpty()).count());
            return res;
        });

        s.route("getCrowdfundingMore", req -> {
            JsonObject cf = st.find("crowdfundings", "id", req.get("crowdFundingId"));
            if (cf == null) return Store.fail("众筹项目不存在");
            JsonObject res = Store.ok("");
            res.add("productList", Store.array(st.findAll("crowdfundingProducts", "crowdfundingId", Store.str(cf, "id"))));
            return res;
        });

        // With a tier id, the amount is the tier's own and delivery details are required. Without
        // one, the project must allow support without reward (nopaymentSupport 1) and the amount
        // comes from the request.
        s.route("supportCrowdFunding", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在，请重新登录");
            JsonObject cf = st.find("crowdfundings", "id", req.get("crowdFundingId"));
            if (cf == null) return Store.fail("众筹项目不存在");
            String tierId = req.get("supportAmtId");
            JsonObject tier = null;
            BigDecimal amt;
            if (!tierId.isEmpty()) {
                tier = st.find("supportAmts", "id", tierId);
                // A tier that belongs to another project is refused as if it did not exist.
                if (tier == null || !Store.str(tier, "crowdfundingId").equals(Store.str(cf, "id")))
                    return Store.fail("回报档位不存在");
                amt = Store.num(tier, "supportAmt");
                if (req.get("deliverInfo.receiver").isEmpty() || req.get("deliverInfo.phoneNum").isEmpty())
                    return Store.fail("请填写收货人和联系电话");
                // the app joins province + city + detail; "null" is what it sends when no region was picked
                String addr = req.get("deliverInfo.receiveAddr");
                if (addr.isEmpty() || addr.startsWith("null")) return Store.fail("请选择收货地区并填写详细地址");
            } else {
                if (Store.num(cf, "nopaymentSupport").intValue() != 1) return Store.fail("该项目不接受无回报支持");
                try {
                    // trim lets " 100 " through; text that is not a number answers a failure
                    // instead of throwing out of the handler.
                    amt = new BigDecimal(req.get("supportAmt").trim());
                } catch (NumberFormatException e) {
                    return Store.fail("请输入正确的支持金额");
                }
                // Amount must be above zero with at most two decimals: 100.5 and 100.50 pass,
                // while 0, -5 and 100.555 fail.
                if (amt.signum() <= 0 || amt.scale() > 2) return Store.fail("请输入正确的支持金额");
            }
            // Checked now so no order is created that could not be paid, and again inside the
            // callback when s.order runs it.
            String why = check(st, user, cf, tier, amt);
            if (why != null) return Store.fail(why);
            // tier is assigned more than once above, so the lambda needs this effectively final
            // copy.
            final JsonObject t = tier;
            // The callback returns null when the support is recorded, or the failure text from
            // check; the amount goes to the order as Store.money text.
            return s.order(req.uid(), "支持众筹 " + Store.str(cf, "crowdfundingName"), Store.money(amt), "0000", () -> {
                String failure = check(st, user, cf, t, amt);
                if (failure != null) return failure;
                st.record(user, "INVEST", "OUT", amt, "支持众筹 " + Store.str(cf, "crowdfundingName"));
                // Progress is recomputed from the new total, e.g. 3000 raised plus 500 against a
                // goal of 10000 gives Store.percent(3500, 10000).
                BigDecimal raised = Store.num(cf, "supportAmt").add(amt);
                cf.addProperty("supportAmt", Store.money(raised));
                cf.addProperty("supportNum", Store.num(cf, "supportNum").intValue() + 1);
                cf.addProperty("progress", Store.percent(raised, Store.num(cf, "crowdfundingAmt")));
                // supportedNum is what check compares with supportTotal, so this increment is what
                // fills a tier.
                if (t != null) t.addProperty("supportedNum", Store.num(t, "supportedNum").intValue() + 1);
                JsonObject sp = new JsonObject();
                sp.addProperty("id", st.nextId("supports"));
                sp.addProperty("uid", req.uid());
                sp.addProperty("crowdfundingId", Store.str(cf, "id"));
                // An empty supportAmtId marks a support without reward; getCrowdFundingDetail
                // counts these.
                sp.addProperty("supportAmtId", t == null ? "" : Store.str(t, "id"));
                sp.addProperty("repaymentDesc", t == null ? "无回报" : Store.str(t, "supportDesc"));
                sp.addProperty("amount", Store.money(amt));
                sp.addProperty("supportAmt", Store.money(amt));
                sp.addProperty("supportDate", Store.now());
                sp.addProperty("createdOn", Store.now());
                sp.addProperty("receiver", req.get("deliverInfo.receiver"));
                sp.addProperty("phoneNum", req.get("deliverInfo.phoneNum"));
                // A support without reward keeps no address even if the request sent one, while
                // receiver and phone are stored as sent in both cases.
                sp.addProperty("receiveAddr", t == null ? "" : req.get("deliverInfo.receiveAddr"));
                sp.addProperty("expressNo", "");
                sp.addProperty("expressCompany", "");
                st.table("supports").add(sp);
                return null;
            });
        });

        // Fields are checked in form order, and only the first bad one is reported.
        s.route("applyCrowdFunding", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在，请重新登录");
            String p = "crowdfundingApply.";
            if (req.get(p + "applyUsername").trim().isEmpty()) return Store.fail("请填写申请人");
            // String.matches needs the whole phone number to fit AccountApi.MOBILE, not just a
            // part of it.
            if (!req.get(p + "phoneNum").matches(AccountApi.MOBILE)) return Store.fail("手机号格式有误");
            if (req.get(p + "crowdfundingName").trim().isEmpty()) return Store.fail("请填写项目名称");
            BigDecimal amt = positive(req.get(p + "crowdfundingAmt"));
            if (amt == null) return Store.fail("请输入正确的筹资金额");
            BigDecimal days = positive(req.get(p + "crowdfundingDays"));
            // Days must be whole: 30 and 30.0 pass, because stripTrailingZeros leaves no positive
            // scale, while 30.5 fails.
            if (days == null || days.stripTrailingZeros().scale() > 0) return Store.fail("请输入正确的筹资天数");
            if (!FUND_TYPES.contains(req.get(p + "crowdfundingType"))) return Store.fail("项目类型有误");
            if (!NOT_DONE_TODO.contains(req.get(p + "notDoneTodo"))) return Store.fail("请选择未达成目标时的处理方式");
            // The city must be a child of the chosen province by parentCode; the new row stores
            // their names, not their codes.
            JsonObject prov = st.find("regions", "code", req.get(p + "crowdfundingProvince"));
            JsonObject city = st.find("regions", "code", req.get(p + "crowdfundingCity"));
            if (prov == null || city == null || !Store.str(city, "parentCode").equals(Store.str(prov, "code")))
                return Store.fail("请选择所在地区");
            if (req.get(p + "crowdfundingDesc").trim().isEmpty()) return Store.fail("请填写项目描述");
            JsonObject a = new JsonObject();
            a.addProperty("id", st.nextId("fundApplies"));
            a.addProperty("uid", req.uid());
            a.addProperty("userId", Long.parseLong(req.uid()));
            a.addProperty("applyUsername", req.get(p + "applyUsername"));
            a.addProperty("phoneNum", req.get(p + "phoneNum"));
            a.addProperty("crowdfundingName", req.get(p + "crowdfundingName"));
            a.addProperty("crowdfundingAmt", Store.money(amt));
            // intValue can drop no fraction here, since the days check above has already refused
            // one.
            a.addProperty("crowdfundingDays", days.intValue());
            a.addProperty("crowdfundingType", req.get(p + "crowdfundingType"));
            a.addProperty("crowdfundingProvince", Store.str(prov, "name"));
            a.addProperty("crowdfundingCity", Store.str(city, "name"));
            a.addProperty("crowdfundingDesc", req.get(p + "crowdfundingDesc"));
            a.addProperty("notDoneTodo", req.get(p + "notDoneTodo"));
            a.addProperty("status", "APPLYING");
            a.addProperty("auditFailureResion", "");
            a.addProperty("createdOn", Store.now());
            st.table("fundApplies").add(a);
            return Store.ok("众筹申请已提交");
        });

        s.route("getMyFunds", req -> {
            if (st.user(req.uid()) == null) return Store.fail("用户不存在，请重新登录");
            JsonObject res = Store.ok("");
            // newestFirst sorts the user's rows, then req.slice picks the requested page.
            res.add("applyList", Store.array(req.slice(newestFirst(st.findAll("fundApplies", "uid", req.uid())))));
            return res;
        });

        s.route("getBorrowApplyPre", req -> {
            // The product is looked up by borrowType, not by id; its periods come sorted by
            // length.
            JsonObject product = st.find("borrowProducts", "borrowType", req.get("borrowType"));
            if (product == null) return Store.fail("借款产品不存在");
            String pid = Store.str(product, "id");
            JsonObject res = Store.ok("");
            res.add("product", product);
            res.add("periodRates", Store.array(periods(st, pid)));
            res.add("requireds", Store.array(st.findAll("borrowRequireds", "borrowProductId", pid)));
            res.add("authInfos", Store.array(st.findAll("borrowAuthInfos", "borrowProductId", pid)));
            return res;
        });

        s.route("borrow/apply", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在，请重新登录");
            String borrowType = req.get("borrowType");
            JsonObject product = st.find("borrowProducts", "borrowType", borrowType);
            if (product == null) return Store.fail("借款产品不存在");
            String p = "borrowApply.";
            // Unlike the crowdfunding form, this one is refused at the first bad field with a
            // message of its own.
            if (!BORROWER_TYPES.contains(req.get(p + "borrowUserType"))) return Store.fail("请选择借款人类型");
            BigDecimal amt = positive(req.get(p + "borrowAmt"));
            if (amt == null) return Store.fail("请输入正确的借款金额");
            // Both limits are inclusive: with min 1000 and max 50000, both 1000 and 50000 pass.
            if (amt.compareTo(Store.num(product, "borrowAmtMin")) < 0) return Store.fail("借款金额不能小于最低限额");
            if (amt.compareTo(Store.num(product, "borrowAmtMax")) > 0) return Store.fail("借款金额不能大于最高限额");
            JsonObject rate = null;
            // The period must equal one of the product's periods as text; if two rows matched, the
            // loop keeps the last in sorted order.
            for (JsonObject r : periods(st, Store.str(product, "id")))
                if (Store.str(r, "borrowPeriod").equals(req.get(p + "borrowPeriod"))) rate = r;
            if (rate == null) return Store.fail("借款期限无效");
            if (!REPAYMENT_TYPES.contains(req.get(p + "repaymentType"))) return Store.fail("请选择还款方式");
            for (String f : new String[]{"borrowTitle", "borrowUse", "borrowAddr", "borrowDesc"})
                if (req.get(p + f).trim().isEmpty()) return Store.fail("请完整填写借款信息");
            // Mortgage and guarantee are required only for their own borrow type, and are stored
            // empty for the others.
            if ("MORTGAGE".equals(borrowType) && req.get(p + "mortgageName").trim().isEmpty())
                return Store.fail("请填写抵押物");
            if ("GUARANTEE".equals(borrowType) && req.get(p + "guarantee").trim().isEmpty())
                return Store.fail("请填写担保方");
            JsonObject b = new JsonObject();
            b.addProperty("id", st.nextId("borrowApplies"));
            b.addProperty("uid", req.uid());
            b.addProperty("userId", Integer.parseInt(req.uid()));
            String name = Store.str(user, "realName");
            // The applicant's name is realName, or nickName when realName is empty.
            b.addProperty("userName", name.isEmpty() ? Store.str(user, "nickName") : name);
            b.addProperty("mobilePhone", Store.str(user, "mobileNo"));
            b.addProperty("borrowUserType", req.get(p + "borrowUserType"));
            b.addProperty("borrowProductId", product.get("id").getAsInt());
            b.addProperty("borrowTypeName", Store.str(product, "borrowTypeName"));
            b.addProperty("borrowTitle", req.get(p + "borrowTitle"));
            b.addProperty("borrowAmt", Store.money(amt));
            // Period and rates are copied from the matched row, so the application keeps the terms
            // offered when it was made.
            b.addProperty("borrowPeriod", rate.get("borrowPeriod").getAsInt());
            b.addProperty("borrowYearRate", Store.str(rate, "borrowYearRate"));
            b.addProperty("borrowServiceRate", Store.str(rate, "borrowServiceRate"));
            b.addProperty("borrowUse", req.get(p + "borrowUse"));
            b.addProperty("borrowDesc", req.get(p + "borrowDesc"));
            b.addProperty("borrowAddr", req.get(p + "borrowAddr"));
            b.addProperty("mortgageName", "MORTGAGE".equals(borrowType) ? req.get(p + "mortgageName") : "");
            b.addProperty("guarantee", "GUARANTEE".equals(borrowType) ? req.get(p + "guarantee") : "");
            b.addProperty("repaymentType", req.get(p + "repaymentType"));
            b.addProperty("applyStatus", "APPLY_ING");
            b.addProperty("auditFailureResion", "");
            b.addProperty("createdOn", Store.now());
            st.table("borrowApplies").add(b);
            return Store.ok("借款申请已提交");
        });

        s.route("getMyBorrows", req -> {
            if (st.user(req.uid()) == null) return Store.fail("用户不存在，请重新登录");
            JsonObject res = Store.ok("");
            res.add("borrows", Store.array(req.slice(newestFirst(st.findAll("borrowApplies", "uid", req.uid())))));
            return res;
        });
    }

    /** Why this support can't be paid now, or null: the project takes support, the tier has room, the balance covers it. */
    private static String check(Store st, JsonObject user, JsonObject cf, JsonObject tier, BigDecimal amt) {
        // Status comes from HomeApi.crowdfundingView, not from the stored row, so the computed
        // status decides whether support is open.
        if (!PUBLISHED.equals(Store.str(HomeApi.crowdfundingView(cf), "status"))) return "该项目当前不在众筹中";
        if (tier != null) {
            int total = Store.num(tier, "supportTotal").intValue();
            // A supportTotal of 0 or less means no limit; with a total of 100, the support after
            // the hundredth is refused.
            if (total > 0 && Store.num(tier, "supportedNum").intValue() >= total) return "该档位名额已满";
        }
        // A balance equal to the amount is enough.
        if (Store.num(user, "balance").compareTo(amt) < 0) return "账户余额不足";
        return null;
    }

    /**
     * Gives null for text that is not a number, for zero and for negatives; decimals are not
     * limited here.
     */
    private static BigDecimal positive(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            return v.signum() > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sorts numerically, so periods 3, 6, 12 come in that order rather than the text order 12, 3,
     * 6.
     */
    private static List<JsonObject> periods(Store st, String productId) {
        List<JsonObject> rates = st.findAll("borrowPeriodRates", "borrowProductId", productId);
        rates.sort(Comparator.comparing(r -> r.get("borrowPeriod").getAsInt()));
        return rates;
    }

    /**
     * Sorts the list in place by createdOn text, then by id, and reverses both keys, so the latest
     * row comes first and rows with equal times put the larger id first.
     */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "createdOn"))
                .thenComparing(r -> r.get("id").getAsLong()).reversed());
        return rows;
    }
}
