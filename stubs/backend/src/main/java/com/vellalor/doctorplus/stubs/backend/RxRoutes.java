// Part of the stand-in for the clinic's backend server: prescriptions (diseases, western and
// Chinese medicines, default specs, advice, posting, lists, details, Rx history, re-creation
// info) and the patient information of an order.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class RxRoutes {
    private RxRoutes() {
    }

    static final int RX_WEST = 0, RX_CHINESE = 1;

    // ---------------------------------------------------------------- medicines

    static JsonObject western(State st, String codeOrMom) {
        for (JsonObject m : st.all("westernMedicines")) {
            if (Json.str(m, "item").equals(codeOrMom) || Json.str(m, "mom").equals(codeOrMom)) return m;
        }
        return null;
    }

    static JsonObject chinese(State st, String codeOrMom) {
        for (JsonObject m : st.all("chineseMedicines")) {
            if (Json.str(m, "goodsId").equals(codeOrMom) || Json.str(m, "goodsMomId").equals(codeOrMom)) return m;
        }
        return null;
    }

    static String medName(JsonObject m) {
        return m.has("item") ? Json.str(m, "itemDescSecondary") : Json.str(m, "goodsName");
    }

    static String medSpec(JsonObject m) {
        return m.has("item") ? Json.str(m, "itemSpec") : Json.str(m, "specs");
    }

    static String medCode(JsonObject m) {
        return m.has("item") ? Json.str(m, "item") : Json.str(m, "goodsId");
    }

    static String medMom(JsonObject m) {
        return m.has("item") ? Json.str(m, "mom") : Json.str(m, "goodsMomId");
    }

    static double medPrice(JsonObject m) {
        double p = Json.dbl(m, "price");
        if (p > 0) return p;
        return m.has("item") ? 25.0 : 0.5;
    }

    static boolean matches(JsonObject m, String q, String... keys) {
        if (q.isEmpty()) return true;
        String uq = q.toUpperCase();
        for (String k : keys) if (Json.str(m, k).toUpperCase().contains(uq)) return true;
        return false;
    }

    /** WesternMedicine as the app reads it (with the defaults of its optional fields). */
    static JsonObject westernView(JsonObject m) {
        JsonObject x = Json.pick(m, "factory", "flag", "goodsqty", "item", "mom", "itemDescSecondary", "itemSpec", "otcFlag", "o2oLimit");
        x.addProperty("usage", "");
        x.addProperty("usageId", "");
        x.addProperty("num", 0);
        x.addProperty("perNum", 0f);
        x.addProperty("perUnit", "");
        x.addProperty("antiComment", "");
        x.addProperty("frequency", "");
        x.addProperty("frequencyId", "");
        x.addProperty("frequencyName", "");
        x.addProperty("day", 0);
        return x;
    }

    /** ChineseMedicine: both the search names (goods...) and the constructor names are given. */
    static JsonObject chineseView(JsonObject m) {
        return o("goodsId", Json.str(m, "goodsId"), "goodsName", Json.str(m, "goodsName"), "goodsMomId", Json.str(m, "goodsMomId"),
                "code", Json.str(m, "goodsId"), "name", Json.str(m, "goodsName"), "mom", Json.str(m, "goodsMomId"),
                "specs", Json.str(m, "specs"), "unit", Json.str(m, "unit"), "useCount", 0, "num", 0, "zyRemark", "");
    }

    // ---------------------------------------------------------------- prescriptions

    static List<JsonObject> prescriptionsOfOrder(State st, long orderId) {
        List<JsonObject> out = new ArrayList<>();
        if (orderId == 0) return out;
        for (JsonObject rx : st.all("prescriptions")) if (Json.lng(rx, "orderId") == orderId) out.add(rx);
        out.sort((a, b) -> Long.compare(Json.lng(a, "prescribeTime"), Json.lng(b, "prescribeTime")));
        return out;
    }

    static String rxNumber(JsonObject rx) {
        return "RX" + Times.date(Json.lng(rx, "prescribeTime")).replace("-", "") + Json.lng(rx, "id");
    }

    static String rxWebUrl(Call c, JsonObject rx) {
        return c.url("h5/rx/detail.html?prescriptionId=" + Json.lng(rx, "id"));
    }

    static String usageAndDosage(JsonObject g, boolean chinese) {
        String per = Json.str(g, "perNumber").isEmpty() || "0".equals(Json.str(g, "perNumber")) ? "" : Json.str(g, "perNumber") + Json.str(g, "perUnit");
        if (chinese) {
            String r = Json.str(g, "zyRemark");
            return per + (r.isEmpty() ? "" : "（" + r + "）");
        }
        List<String> parts = new ArrayList<>();
        if (!Json.str(g, "usageName").isEmpty()) parts.add(Json.str(g, "usageName"));
        if (!Json.str(g, "frequencyName").isEmpty()) parts.add(Json.str(g, "frequencyName"));
        if (!per.isEmpty()) parts.add("每次" + per);
        if (Json.lng(g, "days") > 0) parts.add("共" + Json.lng(g, "days") + "天");
        return String.join("，", parts);
    }

    static JsonObject medicineOf(State st, JsonObject rx, JsonObject g) {
        String code = Json.str(g, "code");
        return Json.intv(rx, "rxType") == RX_CHINESE ? chinese(st, code) : western(st, code);
    }

    /** Prescription, as the my-prescription screens read it. */
    static JsonObject prescriptionView(BackendServer s, Call c, JsonObject rx) {
        State st = s.state;
        JsonObject p = st.byId("patients", Json.lng(rx, "patientId"));
        JsonObject d = st.byId("doctors", Json.lng(rx, "doctorId"));
        boolean chinese = Json.intv(rx, "rxType") == RX_CHINESE;
        List<JsonObject> goods = new ArrayList<>();
        double total = 0;
        int zyDose = Math.max(1, Json.intv(rx, "zyDose"));
        long gid = Json.lng(rx, "id") * 100;
        for (JsonObject g : Json.objects(Json.array(rx, "goods"))) {
            JsonObject m = medicineOf(st, rx, g);
            int number = Json.intv(g, "number");
            total += (m == null ? 0 : medPrice(m)) * number * (chinese ? zyDose : 1);
            goods.add(o("id", ++gid, "name", m == null ? Json.str(g, "code") : medName(m), "number", number,
                    "perNumber", (int) Json.dbl(g, "perNumber"), "perUnit", Json.str(g, "perUnit"),
                    "rxZyNumber", Math.max(1, Json.intv(g, "rxZyNumber")), "specification", m == null ? "" : medSpec(m),
                    "usageAndDosage", usageAndDosage(g, chinese)));
        }
        int source = Json.intv(rx, "rxSource");
        int receive = Json.intv(rx, "receiveFlag");
        long deadline = Json.lng(rx, "deadlineTime");
        return o("age", p != null ? Json.str(p, "age") : Json.str(rx, "patientAge"),
                "auditState", Json.intv(rx, "auditState"),
                "diagnose", Json.str(rx, "diagnose"),
                "id", Json.lng(rx, "id"),
                "illnessDesc", Json.str(rx, "illnessDesc"),
                "orderId", Json.lng(rx, "orderId") == 0 ? "" : Json.str(rx, "orderId"),
                "patientName", p != null ? Json.str(p, "name") : Json.str(rx, "patientName"),
                "phone", p != null ? Json.str(p, "phone") : Json.str(rx, "patientPhone"),
                "prescriptionWebUrl", rxWebUrl(c, rx),
                "prescribeTimeStr", Times.dateTime(Json.lng(rx, "prescribeTime")),
                "prescriptionGoodsinfoList", goods,
                "rxType", Json.intv(rx, "rxType"),
                "rxZyDocdesc", Json.str(rx, "rxZyDocdesc"),
                "sex", p != null ? Json.str(p, "sex") : Json.str(rx, "patientSex"),
                "state", Json.intv(rx, "state"),
                "type", Json.intv(rx, "type"),
                "rxSource", source,
                "rxSourceStr", source == 1 ? "分享处方" : "问诊处方",
                "receiveFlag", receive,
                "receiveStr", receive == 1 ? "已取药" : "未取药",
                "doctorName", d == null ? "" : Json.str(d, "name"),
                "department", d == null ? "" : DoctorRoutes.departmentName(st, Json.lng(d, "departmentId")),
                "totalPrice", Math.round(total * 100) / 100.0,
                "zyDose", Json.intv(rx, "zyDose"),
                "deadline", Times.dateTime(deadline),
                "qrCode", source == 1 ? c.url("h5/rx/share.html?prescriptionId=" + Json.lng(rx, "id")) : "");
    }

    static JsonObject ownPrescription(State st, Call c) {
        long id = c.needLong("prescriptionId", "缺少处方编号");
        JsonObject rx = st.byId("prescriptions", id);
        if (rx == null || Json.lng(rx, "doctorId") != c.doctorId) throw Refusal.notFound("处方不存在");
        return rx;
    }

    /** Turns indexed good fields into stored goods, checking each medicine against the Rx type. */
    static List<JsonObject> goodsFrom(State st, List<Map<String, String>> items, boolean chinese, String codeKey) {
        if (items.isEmpty()) throw Refusal.bad("请添加药品");
        List<JsonObject> goods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, String> it : items) {
            String code = it.getOrDefault(codeKey, "").trim();
            if (code.isEmpty()) throw Refusal.bad("药品信息不完整");
            JsonObject m = chinese ? chinese(st, code) : western(st, code);
            if (m == null) {
                if ((chinese ? western(st, code) : chinese(st, code)) != null) throw Refusal.bad("处方类型与药品不符");
                throw Refusal.bad("药品不存在：" + code);
            }
            if (!seen.add(medCode(m))) throw Refusal.bad("药品重复：" + medName(m));
            long perNumber = Call.parseLong(it.get("perNumber"), 0);
            long number = chinese ? Call.parseLong(it.getOrDefault("number", it.get("perNumber")), perNumber) : Call.parseLong(it.get("number"), 0);
            // The app sends a Chinese herb's grams as perNumber and number 0: the grams are its quantity.
            if (chinese && number <= 0) number = perNumber;
            if (number <= 0) throw Refusal.bad("请填写" + medName(m) + "的数量");
            if (!chinese) {
                if (Json.lng(m, "goodsqty") < number) throw Refusal.bad(medName(m) + "库存不足");
                long limit = Json.lng(m, "b2cLimit", 0);
                if (limit > 0 && number > limit) throw Refusal.bad(medName(m) + "超出限购数量" + limit);
            }
            JsonObject g = o("code", medCode(m), "number", number, "perNumber", Call.parseLong(it.get("perNumber"), 0),
                    "perUnit", it.getOrDefault("perUnit", ""), "usageId", it.getOrDefault("usageId", ""),
                    "usageName", it.getOrDefault("usageName", ""), "frequencyId", it.getOrDefault("frequencyId", ""),
                    "frequencyName", it.getOrDefault("frequencyName", ""), "frequencyRemark", it.getOrDefault("frequencyRemark", ""),
                    "days", Call.parseLong(it.get("days"), 0),
                    "antiComments", it.containsKey("antiComments") ? it.get("antiComments") : it.getOrDefault("antiComm", ""),
                    "zyRemark", it.getOrDefault("zyRemark", ""), "rxZyNumber", Call.parseLong(it.get("rxZyNumber"), 1));
            goods.add(g);
        }
        return goods;
    }

    static List<JsonObject> diagnosesFrom(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (Map<String, String> d : c.list("diagnoseList")) {
            String id = d.getOrDefault("diagnoseId", "").trim();
            String name = d.getOrDefault("diagnoseName", "").trim();
            if (id.isEmpty() && name.isEmpty()) continue;
            out.add(o("diagnoseId", id, "diagnoseName", name));
        }
        if (out.isEmpty()) throw Refusal.bad("请选择诊断");
        return out;
    }

    static String joinNames(List<JsonObject> diagnoses) {
        List<String> names = new ArrayList<>();
        for (JsonObject d : diagnoses) names.add(Json.str(d, "diagnoseName"));
        return String.join("，", names);
    }

    // ---------------------------------------------------------------- routes

    static void register(BackendServer s) {
        State st = s.state;

        s.route("app/diseaseClassCode/appListSearch.do", AUTH, c -> {
            String q = c.str("pinYinMa").trim().toUpperCase();
            List<JsonObject> first = new ArrayList<>(), second = new ArrayList<>();
            for (JsonObject d : st.all("diseases")) {
                String py = Json.str(d, "pinYinMa").toUpperCase();
                String name = Json.str(d, "diseaseName");
                JsonObject v = Json.pick(d, "diseaseName", "icd");
                if (q.isEmpty() || py.startsWith(q) || name.startsWith(q)) first.add(v);
                else if (py.contains(q) || name.contains(q) || Json.str(d, "icd").toUpperCase().startsWith(q)) second.add(v);
            }
            return o("firstList", first, "secondList", second);
        });

        s.route("app/prescriptionGoodsinfo/appSearch.do", AUTH, c -> {
            String q = c.str("appStrQuery").trim();
            List<JsonObject> hits = new ArrayList<>();
            if (!q.isEmpty()) {
                for (JsonObject m : st.all("westernMedicines")) {
                    if (matches(m, q, "itemDescSecondary", "pinyin", "item", "factory")) hits.add(westernView(m));
                }
            }
            String text = q.isEmpty() ? "请输入药品名称或拼音首字母" : hits.isEmpty() ? "未找到相关药品" : "共找到" + hits.size() + "种药品";
            return o("list", hits, "searchFlag", hits.isEmpty() ? 0 : 1, "text", text);
        });

        s.route("app/speechenterCm/searchZy.do", AUTH, c -> {
            String q = c.str("keyword").trim();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject m : st.all("chineseMedicines")) {
                if (!q.isEmpty() && matches(m, q, "goodsName", "pinyin")) hits.add(chineseView(m));
            }
            return o("list", hits);
        });

        s.route("defaultSpecification/getDefaultSpec.do", AUTH, c -> {
            String mom = c.need("mom", "缺少药品编号");
            JsonObject m = western(st, mom);
            if (m == null) throw Refusal.notFound("药品不存在");
            JsonObject spec = m.has("defaultSpec") && m.get("defaultSpec").isJsonObject() ? m.getAsJsonObject("defaultSpec") : null;
            JsonObject usage = spec == null ? null : st.find("usages", "code", Json.str(spec, "usageId"));
            JsonObject freq = spec == null ? null : st.find("frequencies", "code", Json.str(spec, "frequencyId"));
            JsonObject def = spec == null ? null : o("usageId", Json.str(spec, "usageId"), "usageName", usage == null ? "" : Json.str(usage, "name"),
                    "perNumber", Json.dbl(spec, "perNumber"), "perUnit", Json.str(spec, "perUnit"),
                    "frequencyId", Json.str(spec, "frequencyId"), "frequencyName", freq == null ? "" : Json.str(freq, "name"),
                    "frequencyRemark", freq == null ? "" : Json.str(freq, "remark"), "days", Json.intv(spec, "days"),
                    "number", Json.intv(spec, "number"), "packagSpec", Json.dbl(spec, "packagSpec"));
            String usageStr = def == null ? "" : Json.str(def, "usageName") + " " + Json.str(def, "frequencyName") + " 每次" + Json.str(def, "perNumber") + Json.str(def, "perUnit");
            return o("b2cLimit", Json.intv(m, "b2cLimit"), "o2oLimit", Json.intv(m, "o2oLimit"), "calculateFlag", def != null,
                    "usageList", st.coll("usages").deepCopy(), "unitList", st.coll("unitList").deepCopy(),
                    "frequencyList", st.coll("frequencies").deepCopy(), "modifyFlag", Json.intv(m, "strictFlag") == 0,
                    "usageStr", usageStr, "defaultSpec", def);
        });

        s.route("app/doctorAdvice/getDoctorAdvice.do", AUTH, c -> o("list", st.coll("docdescTemplates").deepCopy()));

        s.route("app/doctorAdvice/listDoctorAdvice.do", AUTH, c -> st.obj("doctorAdvice").deepCopy());

        s.route("app/consultation/appSubmitGoods.do", AUTH, c -> {
            JsonObject ord = OrderRoutes.ownOrder(st, c, "consultationId");
            int status = Json.intv(ord, "status");
            if (status == OrderRoutes.WAITING) throw Refusal.bad("请先接诊后再开具处方");
            if (status != OrderRoutes.ONGOING && status != OrderRoutes.ENDED) throw Refusal.bad("该问诊已取消，无法开具处方");
            if (c.has("patientId") && Call.parseLong(c.str("patientId"), -1) != Json.lng(ord, "patientId")) throw Refusal.bad("患者信息与问诊单不一致");
            int rxType = c.intv("rxType", -1);
            if (rxType != RX_WEST && rxType != RX_CHINESE) throw Refusal.bad("请选择处方类型");
            if (rxType == RX_CHINESE && "0".equals(Json.str(c.doctor, "professionalType"))) throw Refusal.bad("您没有开具中药处方的权限");
            List<JsonObject> diagnoses = diagnosesFrom(c);
            List<JsonObject> goods = goodsFrom(st, c.list("prescriptionGoodsinfoList"), rxType == RX_CHINESE, "code");
            int zyDose = 0;
            if (rxType == RX_CHINESE) {
                zyDose = (int) Json.lng(goods.get(0), "rxZyNumber");
                if (zyDose <= 0) throw Refusal.bad("请填写中药贴数");
            }
            long id = st.nextId("prescriptions");
            JsonObject rx = o("id", id, "doctorId", c.doctorId, "orderId", Json.lng(ord, "id"), "patientId", Json.lng(ord, "patientId"),
                    "rxType", rxType, "auditState", 0, "state", 0, "type", Json.intv(ord, "type"), "rxSource", 0, "receiveFlag", 0,
                    "diagnose", c.has("diagnose") ? c.str("diagnose") : joinNames(diagnoses), "diagnoseList", diagnoses,
                    "diagnoseDesc", c.str("diagnoseDesc"), "illnessDesc", c.has("patientComplain") ? c.str("patientComplain") : Json.str(ord, "illnessDesc"),
                    "allergyDesc", c.str("allergyDesc"), "chronicFlag", c.str("chronicFlag", "0"),
                    "rxZyDocdesc", c.str("rxZyDocdesc"), "zyDose", zyDose, "storeNo", Json.str(ord, "storeNo"),
                    "prescribeTime", Times.now(), "goods", goods);
            st.add("prescriptions", rx);
            ord.add("diagnoseList", Json.arr(diagnoses));
            return ok("处方已提交，等待药师审核", o("prescriptionId", id));
        });

        s.route("app/prescription/appList.do", AUTH, c -> {
            String q = c.str("appStrQuery").trim();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject rx : st.all("prescriptions")) {
                if (Json.lng(rx, "doctorId") != c.doctorId) continue;
                JsonObject view = prescriptionView(s, c, rx);
                if (!q.isEmpty() && !Json.str(view, "patientName").contains(q) && !Json.str(view, "diagnose").contains(q)
                        && !Json.str(view, "phone").contains(q)) continue;
                mine.add(view);
            }
            mine.sort((a, b) -> Json.str(b, "prescribeTimeStr").compareTo(Json.str(a, "prescribeTimeStr")));
            JsonObject page = Pages.page(c, mine, "prescription");
            return page;
        });

        s.route("app/prescription/appGet.do", AUTH, c -> o("prescription", prescriptionView(s, c, ownPrescription(st, c))));

        s.route("app/prescription/listWithDetail.do", AUTH, c -> {
            long patientId = c.needLong("patientId", "缺少患者信息");
            boolean related = false;
            for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) if (Json.lng(ord, "patientId") == patientId) related = true;
            if (!related) throw Refusal.bad("无权查看该患者的处方");
            int rxType = c.intv("rxType", 0); // the app asks 0 全部, 1 中药方, 2 西药方
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rx : st.all("prescriptions")) {
                if (Json.lng(rx, "patientId") != patientId) continue;
                if (rxType == 1 && Json.intv(rx, "rxType") != RX_CHINESE) continue;
                if (rxType == 2 && Json.intv(rx, "rxType") != RX_WEST) continue;
                rows.add(rx);
            }
            rows.sort((a, b) -> Long.compare(Json.lng(b, "prescribeTime"), Json.lng(a, "prescribeTime")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject rx : rows) {
                boolean chinese = Json.intv(rx, "rxType") == RX_CHINESE;
                List<JsonObject> goods = new ArrayList<>();
                for (JsonObject g : Json.objects(Json.array(rx, "goods"))) {
                    JsonObject m = medicineOf(st, rx, g);
                    goods.add(o("name", m == null ? Json.str(g, "code") : medName(m), "specification", m == null ? "" : medSpec(m),
                            "perUnit", Json.str(g, "perUnit"), "usageAndDosage", usageAndDosage(g, chinese),
                            "number", Json.intv(g, "number"), "perNumber", (int) Json.dbl(g, "perNumber"),
                            "rxZyNumber", Math.max(1, Json.intv(g, "rxZyNumber"))));
                }
                items.add(o("id", Json.lng(rx, "id"), "orderId", Json.lng(rx, "orderId"), "rxType", Json.intv(rx, "rxType"),
                        "prescribeTimeStr", Times.dateTime(Json.lng(rx, "prescribeTime")), "illnessDesc", Json.str(rx, "illnessDesc"),
                        "diagnose", Json.str(rx, "diagnose"), "prescriptionGoodsinfoList", goods));
            }
            return Pages.page(c, items, "list");
        });

        s.route("ko/consultation/getPrescriptionByOrderId.do", AUTH, c -> {
            JsonObject ord = OrderRoutes.ownOrder(st, c, "orderId");
            List<JsonObject> rxs = prescriptionsOfOrder(st, Json.lng(ord, "id"));
            List<JsonObject> out = new ArrayList<>();
            if (!rxs.isEmpty()) {
                JsonObject rx = rxs.get(rxs.size() - 1);
                for (JsonObject g : Json.objects(Json.array(rx, "goods"))) {
                    JsonObject m = medicineOf(st, rx, g);
                    if (m == null) continue;
                    boolean west = m.has("item");
                    out.add(o("goodsId", Call.parseLong(medCode(m), 0), "goodsNo", medMom(m), "name", medName(m), "itemSpec", medSpec(m),
                            "factory", west ? Json.str(m, "factory") : "", "goodStock", west ? Json.lng(m, "goodsqty") : 9999L,
                            "number", Json.intv(g, "number"), "flag", 1, "usageName", Json.str(g, "usageName"), "usageId", Json.str(g, "usageId"),
                            "perNumber", (int) Json.dbl(g, "perNumber"), "perUnit", Json.str(g, "perUnit"),
                            "frequencyId", Json.str(g, "frequencyId"), "frequencyName", Json.str(g, "frequencyName"),
                            "frequencyRemark", Json.str(g, "frequencyRemark"), "days", Json.intv(g, "days"),
                            "antiComments", Json.str(g, "antiComments"), "usage", usageAndDosage(g, !west)));
                }
            }
            return o("list", out);
        });

        s.route("app/consultation/appGetPatientInfo.do", AUTH, c -> {
            JsonObject ord = OrderRoutes.ownOrder(st, c, "orderId");
            JsonObject p = st.byId("patients", Json.lng(ord, "patientId"));
            if (p == null) throw Refusal.notFound("患者不存在");
            List<JsonObject> diags = Json.objects(Json.array(ord, "diagnoseList"));
            long begin = Json.lng(ord, "beginTime"), end = Json.lng(ord, "endTime");
            String period = Times.dateTime(Json.lng(ord, "acceptTime") != 0 ? Json.lng(ord, "acceptTime") : begin)
                    + (end != 0 ? " 至 " + Times.dateTime(end) : "");
            return o("consultation", o("id", Json.lng(ord, "id"), "patientId", Json.lng(p, "id"),
                    "diagnose", joinNames(diags), "diagnoseDesc", "", "consultationPeriod", period,
                    "patientName", Json.str(p, "name"), "patientSex", Json.str(p, "sex"), "patientAge", Json.str(p, "age"),
                    "patientComplain", Json.str(ord, "illnessDesc"), "idcardTypeName", Json.str(p, "idcardTypeName"),
                    "idcard", Json.str(p, "idCard"), "provinceName", Json.str(p, "provinceName"), "cityName", Json.str(p, "cityName"),
                    "phone", Json.str(p, "phone"), "reportPics", String.join(",", s.imageUrls(c, Json.str(ord, "reportPic"))),
                    "weight", Json.intv(p, "weight"), "illnessTime", Times.date(begin), "illnessHistory", Json.str(p, "illnessHistory"),
                    "allergyHistory", Json.str(p, "allergyHistory"), "isFamilyIllness", 0, "isLastUnusual", 0,
                    "hasLiverDisease", 0, "isPregnant", 0));
        });

        s.route("app/prescription/getOldRx.do", AUTH, c -> {
            JsonObject rx = ownPrescription(st, c);
            boolean chinese = Json.intv(rx, "rxType") == RX_CHINESE;
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : Json.objects(Json.array(rx, "goods"))) {
                JsonObject m = medicineOf(st, rx, g);
                if (m == null) continue;
                goods.add(o("code", medCode(m), "mom", medMom(m), "name", medName(m), "specification", medSpec(m),
                        "factory", chinese ? "" : Json.str(m, "factory"), "goodStock", chinese ? 9999L : Json.lng(m, "goodsqty"),
                        "otcFlag", chinese ? 0 : Json.intv(m, "otcFlag"), "usageName", Json.str(g, "usageName"),
                        "usageId", Json.str(g, "usageId"), "number", Json.intv(g, "number"), "antiComments", Json.str(g, "antiComments"),
                        "frequencyRemark", Json.str(g, "frequencyRemark"), "frequencyId", Json.str(g, "frequencyId"),
                        "frequencyName", Json.str(g, "frequencyName"), "days", Json.intv(g, "days"), "perUnit", Json.str(g, "perUnit"),
                        "perNumber", (int) Json.dbl(g, "perNumber"), "zyRemark", Json.str(g, "zyRemark"), "unit", chinese ? Json.str(m, "unit") : Json.str(m, "unit")));
            }
            return o("diagnoseList", Json.array(rx, "diagnoseList").deepCopy(),
                    "rxDetail", o("zyAdvice", Json.str(rx, "rxZyDocdesc"), "zyDose", Json.intv(rx, "zyDose"), "goodList", goods));
        });
    }
}
