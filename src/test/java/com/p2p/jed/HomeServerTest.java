package com.p2p.jed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import stubserver.Store;

/** The home endpoints' rules: the list filters by the app's codes, borrowers, crowdfunding state. */
public class HomeServerTest extends AppTestBase {

    /** POSTs the form (name, value, ...) to the action as the app does and returns the reply. */
    private JsonObject post(String action, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Const.URL.UNLOGIN + action + ".action").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private JsonArray query(String action, String list, String type, String period, String rate) throws Exception {
        return post(action, "investType", action.equals("queryAssigns") ? "2" : "1", "projectType", type,
                "projectPeriod", period, "projectRate", rate, "creditLevel", "", "page.currentPage", "1",
                "page.recordsPerPage", "50").getAsJsonArray(list);
    }

    /** The filter gives exactly the published seed projects the rule admits. */
    private void assertFilter(String type, String period, String rate, Predicate<JsonObject> rule) throws Exception {
        long expected = server.store.table("projects").stream()
                .filter(p -> Store.str(p, "isPublish").equals("1") && rule.test(p)).count();
        JsonArray got = query("queryInvestProjects", "projects", type, period, rate);
        assertTrue(expected > 0);
        assertEquals(expected, got.size());
        for (JsonElement e : got) assertTrue(rule.test(e.getAsJsonObject()));
    }

    private static int due(JsonObject p) {
        return p.get("dueTime").getAsInt();
    }

    private static double rate(JsonObject p) {
        return p.get("yearRate").getAsDouble();
    }

    @Test
    public void projectFiltersTakeTheAppsCodes() throws Exception {
        assertFilter("", "", "", p -> true);
        assertFilter("MORTGAGE", "", "", p -> Store.str(p, "projectType").equals("MORTGAGE"));
        assertFilter("", "0_3", "", p -> due(p) <= 3);
        assertFilter("", "9", "", p -> due(p) == 9);
        assertFilter("", "12#", "", p -> due(p) > 12);
        assertFilter("", "", "#6", p -> rate(p) < 6);
        assertFilter("", "", "6_10", p -> rate(p) >= 6 && rate(p) <= 10);
        assertFilter("", "", "24#", p -> rate(p) > 24);
        assertFilter("GUARANTEE", "6", "16_20", p -> Store.str(p, "projectType").equals("GUARANTEE")
                && due(p) == 6 && rate(p) >= 16 && rate(p) <= 20);
    }

    @Test
    public void unknownFilterCodeFailsWithEmptyList() throws Exception {
        JsonObject res = post("queryInvestProjects", "projectType", "LOAN", "projectPeriod", "", "projectRate", "");
        assertFalse(res.get("success").getAsBoolean());
        assertEquals("未知的项目类型：LOAN", res.get("tip").getAsString());
        assertEquals(0, res.getAsJsonArray("projects").size());
        res = post("queryAssigns", "projectType", "", "projectPeriod", "3", "projectRate", "");
        assertFalse(res.get("success").getAsBoolean());
        assertEquals(0, res.getAsJsonArray("mapList").size());
    }

    @Test
    public void assignmentRowsFollowTheirAmounts() throws Exception {
        JsonArray rows = query("queryAssigns", "mapList", "", "", "");
        assertEquals(5, rows.size());
        JsonObject a2 = rows.get(3).getAsJsonObject();
        assertEquals("A002", a2.get("assignmentNo").getAsString());
        assertEquals("25", a2.get("progress").getAsString());
        assertEquals("1", a2.get("status").getAsString());

        server.store.find("assignments", "assignmentNo", "A002").addProperty("assignedAmt", "10000.00");
        a2 = query("queryAssigns", "mapList", "MORTGAGE", "12", "").get(1).getAsJsonObject();
        assertEquals("A002", a2.get("assignmentNo").getAsString());
        assertEquals("100", a2.get("progress").getAsString());
        assertEquals("4", a2.get("status").getAsString());
    }

    @Test
    public void borrowerInfoByTheProjectsBorrowerType() throws Exception {
        JsonObject res = post("getBorrowerInfo", "borrowerType", "COMPANY", "projNo", "P002");
        assertTrue(res.get("success").getAsBoolean());
        assertEquals("杭州明远贸易有限公司", res.getAsJsonObject("comUser").get("name").getAsString());
        assertEquals("P002", res.getAsJsonObject("comUser").get("projectNo").getAsString());
        assertFalse(res.has("perUser"));

        res = post("getBorrowerInfo", "borrowerType", "PERSONAL", "projNo", "P002");
        assertFalse(res.get("success").getAsBoolean());
        assertEquals("借款人类型与项目不符", res.get("tip").getAsString());
        assertEquals("项目不存在", post("getBorrowerInfo", "borrowerType", "PERSONAL", "projNo", "P999")
                .get("tip").getAsString());
    }

    private JsonObject cf4() throws Exception {
        return post("queryCrowdFundings", "type", "LIFE", "amt", "").getAsJsonArray("crowdFundings").asList().stream()
                .map(JsonElement::getAsJsonObject).filter(c -> c.get("id").getAsInt() == 4).findFirst().get();
    }

    @Test
    public void crowdfundingsByTypeWithStateAndPaging() throws Exception {
        JsonArray ag = post("queryCrowdFundings", "type", "AGRICULTURE", "amt", "").getAsJsonArray("crowdFundings");
        assertEquals(3, ag.size());
        JsonArray page2 = post("getCrowdFundings", "page.currentPage", "2", "page.recordsPerPage", "20")
                .getAsJsonArray("crowdFundings");
        assertEquals(4, page2.size());

        // CF004 ended short of its target; had it reached it, it would show as raised
        assertEquals("RECURIT_FAIL", cf4().get("status").getAsString());
        assertEquals(0, cf4().get("leftDays").getAsInt());
        server.store.find("crowdfundings", "id", "4").addProperty("supportAmt", "60000.00");
        assertEquals("募集完成", cf4().get("statusDesc").getAsString());
        assertEquals("120", cf4().get("progress").getAsString());

        JsonObject res = post("queryCrowdFundings", "type", "GAMES", "amt", "");
        assertFalse(res.get("success").getAsBoolean());
        assertEquals(0, res.getAsJsonArray("crowdFundings").size());
    }
}
