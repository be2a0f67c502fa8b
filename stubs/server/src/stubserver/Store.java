/*
 * State of the stand-in server (stubs/server): tables of JSON objects in memory, seeded from
 * data/<area>.json on the class path, plus the small helpers that the endpoint files share.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    /** Adds every table of data/<area>.json for each area; tables of the same name are joined. */
    void load(String... areas) throws IOException {
        for (String area : areas) {
            InputStream in = Store.class.getResourceAsStream("/" + area + ".json");
            if (in == null) continue;
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject data = JsonParser.parseReader(r).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : data.entrySet())
                    for (JsonElement row : e.getValue().getAsJsonArray())
                        table(e.getKey()).add(row.getAsJsonObject());
            }
        }
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of table whose field, as a string, equals value; null when none does. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table))
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value))
                return row;
        return null;
    }

    public List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table))
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value))
                rows.add(row);
        return rows;
    }

    public JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** One more than the largest numeric "id" in the table. */
    public long nextId(String table) {
        long max = 0;
        for (JsonObject row : table(table))
            if (row.has("id")) max = Math.max(max, row.get("id").getAsLong());
        return max + 1;
    }

    /**
     * Moves money on the user's balance (IN adds, OUT takes) and appends a transaction record
     * (table transRecords) in the shape of the app's TransRecord.
     */
    public JsonObject record(JsonObject user, String operType, String way, BigDecimal amt, String desc) {
        BigDecimal balance = num(user, "balance");
        balance = "IN".equals(way) ? balance.add(amt) : balance.subtract(amt);
        user.addProperty("balance", money(balance));
        JsonObject r = new JsonObject();
        long id = nextId("transRecords");
        r.addProperty("id", id);
        r.addProperty("accountId", user.get("uid").getAsLong());
        r.addProperty("uid", user.get("uid").getAsString());
        r.addProperty("accountBalance", money(balance));
        r.addProperty("amt", money(amt));
        r.addProperty("operType", operType);
        r.addProperty("way", way);
        r.addProperty("transDate", now());
        r.addProperty("createdOn", now());
        r.addProperty("transDesc", desc);
        r.addProperty("transid", "T" + id);
        r.addProperty("orderInfoTransid", "O" + id);
        table("transRecords").add(r);
        return r;
    }

    // ---- helpers for the endpoint files ----

    public static JsonObject ok(String tip) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("result", "0000");
        o.addProperty("tip", tip);
        return o;
    }

    /** A failed reply: result is non-null and tip says why. */
    public static JsonObject fail(String tip) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("result", "9999");
        o.addProperty("tip", tip);
        return o;
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public static BigDecimal num(JsonObject o, String field) {
        String s = str(o, field);
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /** An amount as the app reads it: a plain numeric string with two decimals. */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** floor(part / whole * 100) as an integer string, the app's "progress". */
    public static String percent(BigDecimal part, BigDecimal whole) {
        if (whole.signum() == 0) return "0";
        return part.multiply(BigDecimal.valueOf(100)).divide(whole, 0, RoundingMode.FLOOR).toPlainString();
    }

    public static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    public static Date parse(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** A copy of the row without the named fields (e.g. password hashes). */
    public static JsonObject without(JsonObject row, String... fields) {
        JsonObject c = row.deepCopy();
        for (String f : fields) c.remove(f);
        return c;
    }

    /** A small solid PNG, its colour taken from the path, standing in for every picture. */
    static byte[] placeholderPng(String path) throws IOException {
        CRC32 hash = new CRC32();
        hash.update(path.getBytes(StandardCharsets.UTF_8));
        int rgb = (int) hash.getValue() & 0x7f7f7f | 0x404040;
        int w = 64, h = 40;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", ihdr.toByteArray());
        chunk(data, "IDAT", idat);
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
