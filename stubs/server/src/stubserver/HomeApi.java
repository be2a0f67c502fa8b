/*
 * Endpoints of the stand-in server (stubs/server) for the app's home screens: carousels, the
 * project and assignment lists with their filters, crowdfunding lists and the borrower of a
 * project. Seed data: data/home.json (tables carousels, projects, personalBorrowers,
 * companyBorrowers, assignments, crowdfundings).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class HomeApi {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    static void register(StubServer s) {
        s.route("getCarousels", HomeApi::carousels);
        s.route("getInvestProjects", req -> projects(req, p -> true));
        s.route("queryInvestProjects", HomeApi::queryProjects);
        s.route("queryAssigns", HomeApi::queryAssigns);
        s.route("getCrowdFundings", req -> crowdfundings(req, ""));
        s.route("queryCrowdFundings", req -> crowdfundings(req, req.get("type")));
        s.route("getBorrowerInfo", HomeApi::borrowerInfo);
    }

    private static JsonObject carousels(Req req) {
        List<JsonObject> rows = new ArrayList<>(req.store.table("carousels"));
        rows.sort(Comparator.comparingInt(r -> r.get("sort").getAsInt()));
        JsonObject res = Store.ok("");
        res.add("list", Store.array(rows));
        return res;
    }

    // ---- projects ----

    /**
     * A project as the app reads it: progress from the stored balance, and a project still INIT
     * after its invest window or with nothing left to invest shown as LOCKED (full, not yet paid out).
     */
    static JsonObject projectView(JsonObject p) {
        JsonObject v = p.deepCopy();
        BigDecimal total = Store.num(p, "totalAmount");
        BigDecimal balance = Store.num(p, "balanceAmt");
        v.addProperty("progress", Store.percent(total.subtract(balance), total));
        Date end = Store.parse(Store.str(p, "investEndTime"));
        if ("INIT".equals(Store.str(p, "status"))
                && (balance.signum() <= 0 || end != null && end.before(new Date()))) {
            v.addProperty("status", "LOCKED");
            v.addProperty("status1", "LOCKED");
            v.addProperty("moneyStatus", "RECEIVE_NO");
        }
        return v;
    }

    /** Published projects passing the filter, newest first, one page of them. */
    private static JsonObject projects(Req req, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : req.store.table("projects"))
            if ("1".equals(Store.str(p, "isPublish")) && filter.test(p)) rows.add(projectView(p));
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
        JsonObject res = Store.ok("");
        res.add("projects", Store.array(req.slice(rows)));
        return res;
    }

    private static JsonObject queryProjects(Req req) {
        String bad = badFilter(req);
        if (bad != null) return withList(Store.fail(bad), "projects");
        return projects(req, p -> matches(req, p));
    }

    /**
     * Assignments passing the filter, newest first: each row's remaining amount, progress and
     * status ("1" while on sale, "4" when sold out or closed) come from its stored amounts.
     */
    private static JsonObject queryAssigns(Req req) {
        String bad = badFilter(req);
        if (bad != null) return withList(Store.fail(bad), "mapList");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : req.store.table("assignments")) {
            JsonObject p = req.store.find("projects", "projectNo", Store.str(a, "projectNo"));
            JsonObject v = new JsonObject();
            for (String key : new String[]{"assignmentNo", "projectNo", "projectName", "borrowerType", "projectType",
                    "isAward", "yearRate", "dueTime", "assignedAmt", "assignmentTime"})
                v.addProperty(key, Store.str(a.has(key) || p == null ? a : p, key));
            BigDecimal total = Store.num(a, a.has("totalAmount") ? "totalAmount" : "assignmentAmt");
            BigDecimal assigned = Store.num(a, "assignedAmt");
            String st = Store.str(a, "assignmentStatus");
            boolean onSale = assigned.compareTo(total) < 0 && (st.isEmpty() || "ASSIGNMENT_ING".equals(st));
            v.addProperty("totalAmount", Store.money(total));
            v.addProperty("progress", Store.percent(assigned, total));
            v.addProperty("status", onSale ? "1" : "4");
            v.addProperty("id", a.get("id").getAsLong());
            if (matches(req, v)) rows.add(v);
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
        rows.forEach(r -> r.remove("id"));
        JsonObject res = Store.ok("");
        res.add("mapList", Store.array(req.slice(rows)));
        return res;
    }

    private static JsonObject withList(JsonObject res, String field) {
        res.add(field, new JsonArray());
        return res;
    }

    /** Why the filter codes the app sent are not ones it has, or null when they all are. */
    private static String badFilter(Req req) {
        String type = req.get("projectType");
        if (!type.isEmpty() && !List.of("CREDIT", "GUARANTEE", "MORTGAGE", "OTHER").contains(type))
            return "未知的项目类型：" + type;
        if (!List.of("", "0_3", "6", "9", "12", "12#").contains(req.get("projectPeriod")))
            return "未知的项目期限：" + req.get("projectPeriod");
        if (!req.get("projectRate").matches("|#\\d+|\\d+_\\d+|\\d+#"))
            return "未知的收益率区间：" + req.get("projectRate");
        return null;
    }

    /**
     * The app's filter codes: projectType an enum name; projectPeriod on dueTime in months ("0_3" up
     * to 3, "6"/"9"/"12" exactly, "12#" over 12); projectRate on yearRate in % ("#6" under 6, "a_b"
     * a to b, "24#" over 24); "" is any. creditLevel is always "" from the app.
     */
    private static boolean matches(Req req, JsonObject row) {
        String type = req.get("projectType");
        if (!type.isEmpty() && !type.equals(Store.str(row, "projectType"))) return false;

        int due = Integer.parseInt(Store.str(row, "dueTime"));
        String period = req.get("projectPeriod");
        if (period.equals("0_3") && due > 3) return false;
        if (period.equals("12#") && due <= 12) return false;
        if (period.matches("\\d+") && due != Integer.parseInt(period)) return false;

        BigDecimal rate = Store.num(row, "yearRate");
        String r = req.get("projectRate");
        if (r.startsWith("#")) return rate.compareTo(new BigDecimal(r.substring(1))) < 0;
        if (r.endsWith("#")) return rate.compareTo(new BigDecimal(r.substring(0, r.length() - 1))) > 0;
        if (r.contains("_")) {
            String[] ab = r.split("_");
            return rate.compareTo(new BigDecimal(ab[0])) >= 0 && rate.compareTo(new BigDecimal(ab[1])) <= 0;
        }
        return true;
    }

    // ---- crowdfunding ----

    /**
     * A crowdfunding as the lists read it: progress from the stored support amount, days left to
     * its end, and once ended a PUBLISHED one shown as raised or failed.
     */
    static JsonObject crowdfundingView(JsonObject c) {
        JsonObject v = c.deepCopy();
        BigDecimal target = Store.num(c, "crowdfundingAmt");
        BigDecimal raised = Store.num(c, "supportAmt");
        v.addProperty("progress", Store.percent(raised, target));
        Date end = Store.parse(Store.str(c, "crowdfundingEndTime"));
        long left = end == null ? 0 : end.getTime() - System.currentTimeMillis();
        v.addProperty("leftDays", left <= 0 ? 0 : (left + DAY_MS - 1) / DAY_MS);
        if (left <= 0 && FundApi.PUBLISHED.equals(Store.str(c, "status"))) {
            boolean done = raised.compareTo(target) >= 0;
            v.addProperty("status", done ? "RECURIT_FINISHED" : "RECURIT_FAIL");
            v.addProperty("statusDesc", done ? "募集完成" : "募集失败");
        }
        return v;
    }

    /** Published crowdfundings of the type (a CrowdfundingType name, "" = all), newest first. */
    private static JsonObject crowdfundings(Req req, String type) {
        if (!type.isEmpty() && !FundApi.FUND_TYPES.contains(type))
            return withList(Store.fail("未知的众筹类型：" + type), "crowdFundings");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : req.store.table("crowdfundings"))
            if (!"UN_PUBLISH".equals(Store.str(c, "status"))
                    && (type.isEmpty() || type.equals(Store.str(c, "crowdfundingType"))))
                rows.add(crowdfundingView(c));
        rows.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "crowdfundingStartTime"))
                .thenComparingLong(r -> r.get("id").getAsLong()).reversed());
        JsonObject res = Store.ok("");
        res.add("crowdFundings", Store.array(req.slice(rows)));
        return res;
    }

    // ---- borrower ----

    /** The borrower of project projNo: perUser for a personal borrower, comUser for a company. */
    private static JsonObject borrowerInfo(Req req) {
        JsonObject p = req.store.find("projects", "projectNo", req.get("projNo"));
        if (p == null) return Store.fail("项目不存在");
        String type = Store.str(p, "borrowerType");
        if (!type.equals(req.get("borrowerType"))) return Store.fail("借款人类型与项目不符");
        boolean personal = "PERSONAL".equals(type);
        JsonObject b = req.store.find(personal ? "personalBorrowers" : "companyBorrowers", "uid", Store.str(p, "uid"));
        if (b == null) return Store.fail("借款人信息不存在");
        JsonObject res = Store.ok("");
        JsonObject user = Store.without(b, "uid");
        if (!personal) user.addProperty("projectNo", Store.str(p, "projectNo"));
        res.add(personal ? "perUser" : "comUser", user);
        return res;
    }
}
