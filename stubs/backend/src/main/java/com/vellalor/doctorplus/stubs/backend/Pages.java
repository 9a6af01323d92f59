// Part of the stand-in for the clinic's backend server: paging of lists (pageNum/pageSize).
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.List;

final class Pages {
    private Pages() {
    }

    /**
     * {"next": more pages follow, "pageNum": the page, listKey: its items, "total": all items,
     * "pageSize": size}. Pages start at 1.
     */
    static JsonObject page(Call c, List<?> all, String listKey, boolean unused) {
        int page = c.page();
        int size = c.pageSize();
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonObject o = new JsonObject();
        o.addProperty("next", to < all.size());
        o.addProperty("pageNum", page);
        o.add(listKey, Json.arr(all.subList(from, to)));
        o.addProperty("total", all.size());
        o.addProperty("pageSize", size);
        return o;
    }

    static JsonObject page(Call c, List<?> all, String listKey) {
        return page(c, all, listKey, true);
    }
}
