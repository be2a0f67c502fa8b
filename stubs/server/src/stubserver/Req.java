/* A request to the stand-in server (stubs/server): its form params, the store, and paging. */
package stubserver;

import java.util.List;
import java.util.Map;

public class Req {
    public final Map<String, String> params;
    public final Store store;

    Req(Map<String, String> params, Store store) {
        this.params = params;
        this.store = store;
    }

    /** The param, or "" when it is missing. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public String uid() {
        return get("uid");
    }

    /** page.currentPage, 1-based. */
    public int page() {
        String v = get("page.currentPage");
        return v.isEmpty() ? 1 : Integer.parseInt(v);
    }

    public int rows() {
        String v = get("page.recordsPerPage");
        return v.isEmpty() ? 20 : Integer.parseInt(v);
    }

    /** The slice of rows that page() and rows() ask for. */
    public <T> List<T> slice(List<T> rows) {
        int from = Math.min(rows.size(), (page() - 1) * rows());
        return rows.subList(from, Math.min(rows.size(), from + rows()));
    }
}
