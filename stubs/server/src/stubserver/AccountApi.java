/*
 * Endpoints of the stand-in server (stubs/server) for the app's account and settings screens:
 * verify codes, register, login (custody agreement through the gateway stand-in), user info,
 * password reset, change of bound mobile, nickname, messages, version check and feedback.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers each route on the server as a handler that reads request fields, reads or changes the
 * store's tables in place, and returns JSON from Store.ok or Store.fail, so changes last for later
 * requests. Two-step flows keep state between calls: a type 1 code check leaves a registerVerified
 * row for register, and the password check leaves rebindChecked on the user for updateBindMobile.
 */
class AccountApi {
    /**
     * Eleven digits, starting with 1 and then 3 to 9, as in 13800000009.
     */
    static final String MOBILE = "^1[3-9]\\d{9}$";
    /**
     * Two to ten CJK characters, optionally followed by a middle dot and one to ten more.
     */
    static final String CHINESE_NAME = "^[\\u4e00-\\u9fa5]{2,10}(·[\\u4e00-\\u9fa5]{1,10})?$";
    /**
     * Seventeen digits and a last digit or X in either case; register stores the value
     * upper-cased.
     */
    static final String ID_CARD = "^\\d{17}[\\dXx]$";
    /**
     * Exactly 32 lowercase hex characters; upper-case hex fails, and passwords are stored and
     * compared as sent.
     */
    static final String MD5_HEX = "^[0-9a-f]{32}$";

    static void register(StubServer s) {
        Store st = s.store;

        s.route("getUserInfo", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("用户不存在，请重新登录");
            return profile(st, user, Store.ok(""));
        });

        s.route("login", req -> {
            // A login name is looked up as a mobile first, then as a nickname; an empty or unknown
            // name and a wrong password both give result 0002, with different tips.
            String name = req.get("name").trim();
            JsonObject user = st.find("users", "mobileNo", name);
            if (user == null) user = st.find("users", "nickName", name);
            if (name.isEmpty() || user == null) return fail("0002", "用户名不存在");
            if (!Store.str(user, "password").equals(req.get("password"))) return fail("0002", "密码错误");
            // Login with the agreement still closed does not fail outright: the reply is the
            // pending agreement order (success false, result 0001) plus the profile fields.
            if (!user.get("agreementOpened").getAsBoolean()) {
                JsonObject res = agreementOrder(s, user);
                res.addProperty("tip", "请先开通资金托管无密协议");
                return profile(st, user, res);
            }
            return profile(st, user, Store.ok("登录成功"));
        });

        s.route("sendVerifyCode", req -> {
            String mobile = req.get("mobileNo");
            String type = req.get("type");
            // Types 1, 2 and 4 check the given mobile: type 1 needs it unregistered, type 2
            // registered, and type 4 needs a logged-in caller and an unbound number. Type 3
            // ignores mobileNo.
            switch (type) {
                case "1":
                case "2":
                case "4": {
                    if (!mobile.matches(MOBILE)) return Store.fail("手机号格式不正确");
                    JsonObject owner = st.find("users", "mobileNo", mobile);
                    if (type.equals("1") && owner != null) return Store.fail("该手机号已注册");
                    if (type.equals("2") && owner == null) return Store.fail("该手机号未注册");
                    if (type.equals("4")) {
                        if (st.user(req.uid()) == null) return Store.fail("请先登录");
                        if (owner != null) return Store.fail("该手机号已被绑定");
                    }
                    s.sendCode(mobile, type);
                    break;
                }
                case "3": {
                    // withdraw: the code goes to the user's bound mobile (the app may send it masked)
                    JsonObject user = st.user(req.uid());
                    if (user == null) return Store.fail("请先登录");
                    s.sendCode(Store.str(user, "mobileNo"), type);
                    break;
                }
                default:
                    return Store.fail("验证码类型不正确");
            }
            return Store.ok("验证码已发送");
        });

        s.route("checkVerifyCode", req -> {
            String mobile = req.get("mobileNo");
            String type = req.get("type");
            if (!s.checkCode(mobile, type, req.get("verifyCode"))) return Store.fail("验证码错误或已失效");
            // Only a type 1 check is remembered; several checks of one mobile add several rows,
            // and register's removeIf drops all of them.
            if (type.equals("1")) {
                // register.action does not send the code again: remember the check
                JsonObject v = new JsonObject();
                v.addProperty("mobileNo", mobile);
                st.table("registerVerified").add(v);
            }
            return Store.ok("验证成功");
        });

        s.route("register", req -> {
            String mobile = req.get("mobileNo");
            String nickName = req.get("nickName").trim();
            String referrer = req.get("referrer").trim();
            // Needs a prior type 1 check of this mobile through checkVerifyCode.
            if (st.find("registerVerified", "mobileNo", mobile) == null) return Store.fail("请先验证手机号");
            if (st.find("users", "mobileNo", mobile) != null) return Store.fail("该手机号已注册");
            if (nickName.isEmpty()) return Store.fail("请输入昵称");
            if (st.find("users", "nickName", nickName) != null) return Store.fail("该昵称已被使用");
            if (!req.get("realName").matches(CHINESE_NAME)) return Store.fail("请输入中文姓名");
            if (!req.get("idCardNo").matches(ID_CARD)) return Store.fail("身份证号格式不正确");
            if (!req.get("password").matches(MD5_HEX)) return Store.fail("密码格式不正确");
            // An empty referrer is allowed; otherwise it must match a user's mobile or nickname.
            if (!referrer.isEmpty() && st.find("users", "mobileNo", referrer) == null
                    && st.find("users", "nickName", referrer) == null) return Store.fail("推荐人不存在");

            // The new uid is the largest existing one plus 1: uids 1, 2 and 5 give 6, and an empty
            // table gives 1.
            long uid = 0;
            for (JsonObject u : st.table("users")) uid = Math.max(uid, Long.parseLong(Store.str(u, "uid")));
            uid++;
            JsonObject user = new JsonObject();
            user.addProperty("uid", String.valueOf(uid));
            user.addProperty("mobileNo", mobile);
            user.addProperty("password", req.get("password"));
            user.addProperty("nickName", nickName);
            user.addProperty("realName", req.get("realName"));
            user.addProperty("idCardCode", req.get("idCardNo").toUpperCase());
            user.addProperty("isRealName", true);
            user.addProperty("avatarUrl", StubServer.HOST + "/img/avatar" + uid + ".png");
            user.addProperty("balance", "0.00");
            // Starts closed, so the first login of a new user takes the 0001 agreement branch.
            user.addProperty("agreementOpened", false);
            user.addProperty("referrer", referrer);
            user.addProperty("createdOn", Store.now());
            st.table("users").add(user);
            // Drops every verification row for this mobile, so one check serves only one
            // registration.
            st.table("registerVerified").removeIf(v -> Store.str(v, "mobileNo").equals(mobile));

            // The register reply is the agreement order itself, without profile fields.
            JsonObject res = agreementOrder(s, user);
            res.addProperty("tip", "注册成功，请开通资金托管无密协议");
            return res;
        });

        s.route("resetPassword", req -> {
            String mobile = req.get("mobileNo");
            JsonObject user = st.find("users", "mobileNo", mobile);
            if (user == null) return Store.fail("该手机号未注册");
            // The code must be one sent with type 2.
            if (!s.checkCode(mobile, "2", req.get("verifyCode"))) return Store.fail("验证码错误或已失效");
            if (!req.get("password").matches(MD5_HEX)) return Store.fail("密码格式不正确");
            user.addProperty("password", req.get("password"));
            // useCode is reached only after all checks pass, so a rejected attempt never calls it.
            s.useCode(mobile, "2");
            return Store.ok("密码设置成功");
        });

        s.route("checkPasswordForUpdateBindMobile", req -> {
            JsonObject user = st.user(req.uid());
            if (user == null) return Store.fail("请先登录");
            if (!Store.str(user, "password").equals(req.get("password"))) return Store.fail("登录密码错误");
            // the next step does not send the password again: remember the check
            user.addProperty("rebindChecked", true);
            return Store.ok("验证成功");
        });

        s.route("updateBindMobile", req -> {
            JsonObject user = st.user(req.uid());
            String mobile = req.get("mobileNo");
            if (user == null) return Store.fail("请先登录");
            // The has check covers users that were never checked, on whom the flag is absent.
            if (!user.has("rebindChecked") || !user.get("rebindChecked").getAsBoolean())
                return Store.fail("请先验证登录密码");
            if (!mobile.matches(MOBILE)) return Store.fail("手机号格式不正确");
            if (st.find("users", "mobileNo", mobile) != null) return Store.fail("该手机号已被绑定");
            // The new number must be unbound before the code is checked, and the code must be one
            // sent to that number with type 4.
            if (!s.checkCode(mobile, "4", req.get("verifyCode"))) return Store.fail("验证码错误或已失效");
            s.useCode(mobile, "4");
            user.addProperty("mobileNo", mobile);
            user.remove("rebindChecked");
            return Store.ok("绑定手机修改成功");
        });

        s.route("updateNickname", req -> {
            JsonObject user = st.user(req.uid());
            String nickName = req.get("nickName").trim();
            if (user == null) return Store.fail("请先登录");
            if (nickName.isEmpty()) return Store.fail("请输入昵称");
            JsonObject owner = st.find("users", "nickName", nickName);
            // Compared by reference: if the nickname belongs to the caller's own row, re-saving it
            // succeeds.
            if (owner != null && owner != user) return Store.fail("该昵称已被使用");
            user.addProperty("nickName", nickName);
            return Store.ok("昵称修改成功");
        });

        s.route("getMsgList", req -> {
            if (st.user(req.uid()) == null) return Store.fail("请先登录");
            List<JsonObject> rows = new ArrayList<>(st.findAll("messages", "uid", req.uid()));
            // Sorted by showDate as strings in descending order, which puts the newest first when
            // dates share one fixed-width format.
            rows.sort((a, b) -> Store.str(b, "showDate").compareTo(Store.str(a, "showDate")));
            JsonArray list = new JsonArray();
            for (JsonObject m : rows) {
                JsonObject o = Store.without(m, "uid", "read");
                // uid and read are stripped, so the read flag reaches the app only as 已读 or 未读.
                o.addProperty("statusText", m.get("read").getAsBoolean() ? "已读" : "未读");
                list.add(o);
            }
            JsonObject res = Store.ok("");
            res.add("msgList", list);
            return res;
        });

        s.route("updateMsgStatus", req -> {
            JsonObject msg = st.find("messages", "id", req.get("msgId"));
            // A message with another uid gets the same reply as a missing one.
            if (msg == null || !Store.str(msg, "uid").equals(req.uid())) return Store.fail("消息不存在");
            msg.addProperty("read", true);
            JsonObject res = Store.ok("");
            // The unread count is taken after marking, so it already leaves this message out.
            res.addProperty("unreadMsgNum", unread(st, req.uid()));
            return res;
        });

        s.route("checkVersion", req -> {
            JsonObject latest = null;
            for (JsonObject v : st.table("appVersions"))
                if (latest == null || v.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) latest = v;
            // An empty appVersions table is a failure, not an up-to-date reply.
            if (latest == null) return Store.fail("暂无版本信息");
            JsonObject res = Store.ok("");
            for (String f : new String[]{"versionName", "versionCode", "updateDesc", "downloadUrl"})
                res.add(f, latest.get(f));
            return res;
        });

        s.route("feedback", req -> {
            String message = req.get("message").trim();
            if (message.isEmpty()) return Store.fail("请输入反馈内容");
            // An empty uid is anonymous feedback; a non-empty one must name an existing user.
            if (!req.uid().isEmpty() && st.user(req.uid()) == null) return Store.fail("用户不存在");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId("feedbacks"));
            f.addProperty("uid", req.uid());
            f.addProperty("message", message);
            f.addProperty("contact", req.get("contact"));
            f.addProperty("createdOn", Store.now());
            st.table("feedbacks").add(f);
            return Store.ok("感谢您的反馈");
        });
    }

    /** A failure with the given result code. */
    static JsonObject fail(String result, String tip) {
        JsonObject o = Store.fail(tip);
        // addProperty replaces any result that Store.fail set, so the tip stays and only the code
        // changes.
        o.addProperty("result", result);
        return o;
    }

    /**
     * Result "0001": the custody agreement is not opened yet. A pending gateway order whose confirm
     * opens it; success is false, so the app takes the "0001" branch.
     */
    static JsonObject agreementOrder(StubServer s, JsonObject user) {
        // The callback sets agreementOpened on this user's row, so later logins take the success
        // path.
        JsonObject res = s.order(Store.str(user, "uid"), "开通资金托管无密协议", "0.00", "0001", () -> {
            user.addProperty("agreementOpened", true);
            return null;
        });
        // Set after order builds the reply, so success is false whatever order put there.
        res.addProperty("success", false);
        return res;
    }

    /** The profile fields the app reads (LoginRes / LoadingRes), added to res. */
    static JsonObject profile(Store st, JsonObject user, JsonObject res) {
        String uid = Store.str(user, "uid");
        // The uid is stored as a string but sent as a JSON number; parseInt throws for a uid
        // beyond int range.
        res.addProperty("uid", Integer.parseInt(uid));
        res.addProperty("nickName", Store.str(user, "nickName"));
        res.addProperty("mobileNo", Store.str(user, "mobileNo"));
        res.addProperty("avatarUrl", Store.str(user, "avatarUrl"));
        // A user row without isRealName reports false.
        res.addProperty("isRealName", user.has("isRealName") && user.get("isRealName").getAsBoolean());
        res.addProperty("realName", Store.str(user, "realName"));
        res.addProperty("idCardCode", maskIdCard(Store.str(user, "idCardCode")));
        res.addProperty("availableAmount", Store.money(Store.num(user, "balance")));
        res.addProperty("unreadMsgNum", unread(st, uid));
        res.addProperty("todayIncome", todayIncome(st, uid));
        return res;
    }

    static int unread(Store st, String uid) {
        int n = 0;
        for (JsonObject m : st.findAll("messages", "uid", uid))
            if (!m.get("read").getAsBoolean()) n++;
        return n;
    }

    /** Income credited today (as in MoneyApi's account profile), "" when there is none. */
    static String todayIncome(Store st, String uid) {
        // Today's date in MoneyApi.DAY format is matched as a prefix of transDate, so both must
        // start with the same format.
        String day = new SimpleDateFormat(MoneyApi.DAY).format(new Date());
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject r : st.findAll("transRecords", "uid", uid))
            if (MoneyApi.INCOME_TYPES.contains(Store.str(r, "operType")) && Store.str(r, "transDate").startsWith(day))
                sum = sum.add(Store.num(r, "amt"));
        // Zero gives an empty string rather than 0.00; records of 1.5 and 2 give Store.money of
        // 3.5.
        return sum.signum() == 0 ? "" : Store.money(sum);
    }

    static String maskIdCard(String id) {
        // Ids shorter than 10 characters stay as they are; otherwise the result is the first 6
        // characters, eight stars and the last 4, so an 18-character id stays 18 characters long.
        return id.length() < 10 ? id : id.substring(0, 6) + "********" + id.substring(id.length() - 4);
    }
}
