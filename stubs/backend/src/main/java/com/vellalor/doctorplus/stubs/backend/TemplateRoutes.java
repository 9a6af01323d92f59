// Part of the stand-in for the clinic's backend server: drug templates (常用药), special drugs and
// prescription templates (常用方): lists, detail, add, edit, delete.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class TemplateRoutes {
    private TemplateRoutes() {
    }

    /** DrugTemplateBean of a western or Chinese medicine. */
    static JsonObject drugView(State st, JsonObject m) {
        boolean west = m.has("item");
        String usage = "";
        if (west && m.has("defaultSpec")) {
            JsonObject spec = m.getAsJsonObject("defaultSpec");
            JsonObject u = st.find("usages", "code", Json.str(spec, "usageId"));
            JsonObject f = st.find("frequencies", "code", Json.str(spec, "frequencyId"));
            usage = (u == null ? "" : Json.str(u, "name")) + " " + (f == null ? "" : Json.str(f, "name"))
                    + " 每次" + Json.str(spec, "perNumber") + Json.str(spec, "perUnit");
        }
        return o("code", RxRoutes.medCode(m), "mom", RxRoutes.medMom(m), "factory", west ? Json.str(m, "factory") : "",
                "goodStock", west ? Json.lng(m, "goodsqty") : 9999L, "name", RxRoutes.medName(m), "otcFlag", west ? Json.intv(m, "otcFlag") : 0,
                "specification", RxRoutes.medSpec(m), "strictFlag", west ? Json.intv(m, "strictFlag") : 0,
                "unit", Json.str(m, "unit"), "usage", usage.trim(), "o2oLimit", west ? Json.intv(m, "o2oLimit") : -1);
    }

    static JsonObject ownRxTemplate(State st, Call c, String key) {
        long id = c.needLong(key, "缺少常用方编号");
        JsonObject t = st.byId("rxTemplates", id);
        if (t == null || Json.lng(t, "doctorId") != c.doctorId) throw Refusal.notFound("常用方不存在");
        return t;
    }

    static String rxName(State st, Call c, long exceptId) {
        String name = c.need("rxName", "请输入常用方名称").trim();
        if (name.length() > 20) throw Refusal.bad("常用方名称不能超过20个字");
        for (JsonObject t : st.all("rxTemplates")) {
            if (Json.lng(t, "doctorId") == c.doctorId && Json.lng(t, "id") != exceptId && Json.str(t, "rxName").equals(name)) {
                throw Refusal.bad("常用方名称已存在");
            }
        }
        return name;
    }

    static void register(BackendServer s) {
        State st = s.state;

        s.route("app/goodTemplate/listGoodTemplate.do", AUTH, c -> {
            String type = c.str("goodType", "0").trim();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : st.all("goodTemplates")) {
                if (Json.lng(t, "doctorId") != c.doctorId || !Json.str(t, "goodType").equals(type)) continue;
                JsonObject m = "1".equals(type) ? RxRoutes.chinese(st, Json.str(t, "code")) : RxRoutes.western(st, Json.str(t, "code"));
                if (m != null) items.add(drugView(st, m));
            }
            return Pages.page(c, items, "list");
        });

        s.route("app/specialDrug/listSpecialDrug.do", AUTH, c -> {
            String storeNo = c.str("storeNo").trim();
            if (!storeNo.isEmpty() && ShareRoutes.store(st, storeNo) == null) throw Refusal.bad("门店不存在");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject m : st.all("westernMedicines")) if (Json.intv(m, "special") == 1) items.add(drugView(st, m));
            return Pages.page(c, items, "list");
        });

        s.route("app/goodTemplate/addGoodTemplate.do", AUTH, c -> {
            String code = c.need("code", "缺少药品编号");
            String type = c.str("goodType", "0").trim();
            if (!type.equals("0") && !type.equals("1")) throw Refusal.bad("药品类型不正确");
            JsonObject m = "1".equals(type) ? RxRoutes.chinese(st, code) : RxRoutes.western(st, code);
            if (m == null) throw Refusal.notFound("药品不存在");
            String realCode = RxRoutes.medCode(m);
            for (JsonObject t : st.all("goodTemplates")) {
                if (Json.lng(t, "doctorId") == c.doctorId && Json.str(t, "code").equals(realCode)) throw Refusal.bad("该药品已在常用药中");
            }
            st.add("goodTemplates", o("id", st.nextId("goodTemplates"), "doctorId", c.doctorId, "code", realCode, "goodType", type));
            return ok("已添加到常用药");
        });

        s.route("app/goodTemplate/delGoodTemplate.do", AUTH, c -> {
            String code = c.need("code", "缺少药品编号");
            for (JsonObject t : st.all("goodTemplates")) {
                if (Json.lng(t, "doctorId") == c.doctorId && Json.str(t, "code").equals(code)) {
                    st.remove("goodTemplates", t);
                    return ok("已从常用药移除");
                }
            }
            throw Refusal.notFound("常用药不存在");
        });

        s.route("app/rxTemplate/addRxTemplate.do", AUTH, c -> {
            String name = rxName(st, c, -1);
            String type = c.str("rxType", "0").trim();
            if (!type.equals("0") && !type.equals("1")) throw Refusal.bad("常用方类型不正确");
            List<JsonObject> goods = RxRoutes.goodsFrom(st, c.list("goodList"), type.equals("1"), "code");
            st.add("rxTemplates", o("id", st.nextId("rxTemplates"), "doctorId", c.doctorId, "rxName", name, "rxType", type, "goodList", goods));
            return ok("常用方已保存");
        });

        s.route("app/rxTemplate/listRxTemplate.do", AUTH, c -> {
            String type = c.str("rxType", "0").trim();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : st.all("rxTemplates")) {
                if (Json.lng(t, "doctorId") != c.doctorId || !Json.str(t, "rxType").equals(type)) continue;
                items.add(o("goodCount", Json.array(t, "goodList").size(), "id", Json.lng(t, "id"), "rxName", Json.str(t, "rxName")));
            }
            return Pages.page(c, items, "list");
        });

        s.route("app/rxTemplate/getRxTemplateDetail.do", AUTH, c -> {
            JsonObject t = ownRxTemplate(st, c, "rxId");
            boolean chinese = "1".equals(Json.str(t, "rxType"));
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : Json.objects(Json.array(t, "goodList"))) {
                JsonObject m = chinese ? RxRoutes.chinese(st, Json.str(g, "code")) : RxRoutes.western(st, Json.str(g, "code"));
                if (m == null) continue;
                boolean west = !chinese;
                goods.add(o("code", RxRoutes.medCode(m), "mom", RxRoutes.medMom(m), "name", RxRoutes.medName(m),
                        "factory", west ? Json.str(m, "factory") : "", "otcFlag", west ? Json.intv(m, "otcFlag") : 0,
                        "goodStock", west ? Json.lng(m, "goodsqty") : 9999L, "number", Json.intv(g, "number"),
                        "specification", RxRoutes.medSpec(m), "antiComments", Json.str(g, "antiComments"), "days", Json.intv(g, "days"),
                        "frequencyId", Json.str(g, "frequencyId"), "frequencyName", Json.str(g, "frequencyName"),
                        "frequencyRemark", Json.str(g, "frequencyRemark"), "perNumber", (int) Json.dbl(g, "perNumber"),
                        "perUnit", Json.str(g, "perUnit"), "usage", RxRoutes.usageAndDosage(g, chinese), "usageId", Json.str(g, "usageId"),
                        "usageName", Json.str(g, "usageName"), "unit", Json.str(m, "unit"), "zyRemark", Json.str(g, "zyRemark"),
                        "strictFlag", west ? Json.intv(m, "strictFlag") : 0, "o2oLimit", west ? Json.intv(m, "o2oLimit") : -1));
            }
            return o("rxTemplate", o("goodCount", goods.size(), "rxName", Json.str(t, "rxName"), "goodList", goods));
        });

        s.route("app/rxTemplate/delRxTemplate.do", AUTH, c -> {
            st.remove("rxTemplates", ownRxTemplate(st, c, "rxId"));
            return ok("删除成功");
        });

        s.route("app/rxTemplate/updateRxTemplate.do", AUTH, c -> {
            JsonObject t = ownRxTemplate(st, c, "id");
            String name = rxName(st, c, Json.lng(t, "id"));
            List<JsonObject> goods = RxRoutes.goodsFrom(st, c.list("goodList"), "1".equals(Json.str(t, "rxType")), "code");
            t.addProperty("rxName", name);
            t.add("goodList", Json.arr(goods));
            return ok("修改成功");
        });
    }
}
