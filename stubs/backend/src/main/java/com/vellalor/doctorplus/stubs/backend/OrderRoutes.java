// Part of the stand-in for the clinic's backend server: consultation orders (wait / in progress /
// other / booked lists, detail, accept, cancel, complete), phrases, comments, video sig and the
// "administrator" notices about orders.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class OrderRoutes {
    private OrderRoutes() {
    }

    /** Order status: (0 候诊中)(1 问诊中)(2 超时未接诊)(3 医生取消)(4 用户取消)(5 已结束). */
    static final int WAITING = 0, ONGOING = 1, TIMED_OUT = 2, DOCTOR_CANCELLED = 3, PATIENT_CANCELLED = 4, ENDED = 5;
    static final String[] STATUS_DESC = {"候诊中", "问诊中", "超时未接诊", "医生取消", "用户取消", "已结束"};

    static List<JsonObject> ordersOf(State st, long doctorId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.all("orders")) if (Json.lng(o, "doctorId") == doctorId) out.add(o);
        return out;
    }

    /** The doctor's own order named by the parameter, else refused. */
    static JsonObject ownOrder(State st, Call c, String key) {
        long id = c.needLong(key, "缺少订单编号");
        JsonObject ord = st.byId("orders", id);
        if (ord == null || Json.lng(ord, "doctorId") != c.doctorId) throw Refusal.notFound("订单不存在");
        return ord;
    }

    static int realType(JsonObject ord) {
        int type = Json.intv(ord, "type");
        if (Json.intv(ord, "book") == 1) return type == 2 ? 4 : 3;
        return type;
    }

    static String typeStr(JsonObject ord) {
        switch (realType(ord)) {
            case 1: return "图文问诊";
            case 2: return "视频问诊";
            case 3: return "图文预约";
            case 4: return "视频预约";
            default: return "问诊";
        }
    }

    static String area(JsonObject p) {
        return p == null ? "" : Json.str(p, "provinceName") + Json.str(p, "cityName");
    }

    // ---------------------------------------------------------------- views

    /** ConsultationWaitBean. */
    static JsonObject waitView(BackendServer s, Call c, JsonObject ord) {
        JsonObject p = s.state.byId("patients", Json.lng(ord, "patientId"));
        long begin = Json.lng(ord, "beginTime");
        return o("age", p == null ? "" : Json.str(p, "age"),
                "allergy", Json.str(ord, "allergy"),
                "allergyDesc", Json.str(ord, "allergyDesc"),
                "area", area(p),
                "beginTime", Times.dateTime(begin),
                "beginTimeStr", begin,
                "doctorId", Json.lng(ord, "doctorId"),
                "headImgUrl", p == null ? "" : c.url(Json.str(p, "headImgUrl")),
                "id", Json.lng(ord, "id"),
                "illnessDesc", Json.str(ord, "illnessDesc"),
                "imUserId", p == null ? "" : Json.str(p, "imUserId"),
                "name", p == null ? "" : Json.str(p, "name"),
                "orderSource", Json.intv(ord, "orderSource"),
                "patientId", Json.str(ord, "patientId"),
                "reportPic", String.join(",", s.imageUrls(c, Json.str(ord, "reportPic"))),
                "roomId", Json.str(ord, "roomId"),
                "sex", p == null ? "" : Json.str(p, "sex"),
                "realType", realType(ord),
                "typeStr", typeStr(ord),
                "videoFlag", Json.intv(ord, "type") == 2 ? 1 : 0,
                "acceptTimeStr", Json.lng(ord, "acceptTime"),
                "initWaitSeconds", Math.max(0, (Times.now() - begin) / 1000),
                "bookShowTime", bookShowTime(ord));
    }

    /** ConsultationOtherListBean. */
    static JsonObject otherView(BackendServer s, Call c, JsonObject ord) {
        JsonObject p = s.state.byId("patients", Json.lng(ord, "patientId"));
        List<JsonObject> rxs = RxRoutes.prescriptionsOfOrder(s.state, Json.lng(ord, "id"));
        JsonObject lastRx = rxs.isEmpty() ? null : rxs.get(rxs.size() - 1);
        int status = Json.intv(ord, "status");
        return o("acceptTime", Times.dateTime(Json.lng(ord, "acceptTime")),
                "acceptTimeStr", Json.lng(ord, "acceptTime"),
                "age", p == null ? "" : Json.str(p, "age"),
                "allergy", Json.str(ord, "allergy"),
                "allergyDesc", Json.str(ord, "allergyDesc"),
                "area", area(p),
                "beginTime", Times.dateTime(Json.lng(ord, "beginTime")),
                "cancelDesc", Json.str(ord, "cancelDesc"),
                "orderSource", Json.intv(ord, "orderSource"),
                "cancelType", Json.intv(ord, "cancelType"),
                "endTime", Times.dateTime(Json.lng(ord, "endTime")),
                "endTimeStr", Json.lng(ord, "endTime"),
                "id", Json.lng(ord, "id"),
                "illnessDesc", Json.str(ord, "illnessDesc"),
                "imUserId", p == null ? "" : Json.str(p, "imUserId"),
                "name", p == null ? "" : Json.str(p, "name"),
                "patientId", Json.lng(ord, "patientId"),
                "prescriptionId", lastRx == null ? "" : Json.str(lastRx, "id"),
                "prescriptionNumber", lastRx == null ? "" : RxRoutes.rxNumber(lastRx),
                "reportPic", String.join(",", s.imageUrls(c, Json.str(ord, "reportPic"))),
                "rxUrl", lastRx == null ? "" : RxRoutes.rxWebUrl(c, lastRx),
                "sex", p == null ? "" : Json.str(p, "sex"),
                "status", status,
                "statusDesc", status >= 0 && status < STATUS_DESC.length ? STATUS_DESC[status] : "",
                "type", Json.intv(ord, "type"),
                "headImgUrl", p == null ? "" : c.url(Json.str(p, "headImgUrl")),
                "realType", realType(ord),
                "typeStr", typeStr(ord));
    }

    /** OrderDetailBean. */
    static JsonObject detailView(BackendServer s, Call c, JsonObject ord) {
        JsonObject p = s.state.byId("patients", Json.lng(ord, "patientId"));
        JsonObject x = otherView(s, c, ord);
        List<JsonObject> rxs = RxRoutes.prescriptionsOfOrder(s.state, Json.lng(ord, "id"));
        List<String> numbers = new ArrayList<>();
        for (JsonObject rx : rxs) numbers.add(RxRoutes.rxNumber(rx));
        x.addProperty("beginTimeStr", Json.lng(ord, "beginTime"));
        x.addProperty("idcard", p == null ? "" : Json.str(p, "idCard"));
        x.addProperty("idcardTypeStr", p == null ? "" : Json.str(p, "idcardTypeName"));
        x.addProperty("prescriptionNum", rxs.size());
        x.addProperty("prescriptionNumber", String.join(",", numbers));
        x.addProperty("roomId", Json.str(ord, "roomId"));
        x.addProperty("phone", p == null ? "" : Json.str(p, "phone"));
        x.addProperty("videoFlag", Json.intv(ord, "type") == 2 ? 1 : 0);
        x.addProperty("payType", Json.intv(ord, "payType"));
        x.addProperty("consultationId", Json.lng(ord, "id"));
        x.addProperty("bookShowTime", bookShowTime(ord));
        x.addProperty("storeNo", Json.str(ord, "storeNo"));
        x.addProperty("weight", p == null ? 0 : Json.intv(p, "weight"));
        x.add("diagnoseList", Json.array(ord, "diagnoseList").deepCopy());
        // The detail screen shows a booked order that has not started yet as status 6 (预约用户未开始问诊).
        if (Json.intv(ord, "book") == 1 && Json.intv(ord, "status") == WAITING) x.addProperty("status", 6);
        x.remove("statusDesc");
        x.remove("headImgUrl");
        x.remove("realType");
        x.remove("typeStr");
        return x;
    }

    static String bookShowTime(JsonObject ord) {
        if (Json.intv(ord, "book") != 1) return "";
        String date = Json.str(ord, "bookDate");
        String slot = Json.str(ord, "bookShowTime");
        if (date.length() >= 10) {
            java.time.LocalDate d = java.time.LocalDate.parse(date.substring(0, 10));
            long diff = d.toEpochDay() - Times.today().toEpochDay();
            String day = diff == 0 ? "今天" : diff == 1 ? "明天" : diff == 2 ? "后天" : date.substring(5, 10);
            return day + slot;
        }
        return slot;
    }

    // ---------------------------------------------------------------- notices

    static JsonObject countNotice(State st, long doctorId, int sound) {
        long img = 0, video = 0;
        for (JsonObject ord : ordersOf(st, doctorId)) {
            if (Json.intv(ord, "status") != WAITING || Json.intv(ord, "book") == 1) continue;
            if (Json.intv(ord, "type") == 2) video++;
            else img++;
        }
        return o("type", "doctorCount", "sound", sound, "imgPatientWaitNum", img, "videoPatientNum", video);
    }

    /** Creates a waiting order of the patient to the doctor and tells the doctor. */
    static long createWaitingOrder(BackendServer s, long doctorId, long patientId, int type, boolean book, String bookDate) {
        State st = s.state;
        JsonObject d = st.byId("doctors", doctorId);
        if (d == null) throw Refusal.notFound("医生不存在");
        JsonObject p = st.byId("patients", patientId);
        if (p == null) throw Refusal.notFound("患者不存在");
        if (type != 1 && type != 2) throw Refusal.bad("问诊类型不正确");
        if (!book && Json.intv(d, "acceptFlag") != 1) throw Refusal.bad("医生当前不在线");
        long id = st.nextId("orders");
        JsonObject ord = o("id", id, "doctorId", doctorId, "patientId", patientId, "type", type, "book", book ? 1 : 0,
                "status", WAITING, "beginTime", Times.now(), "acceptTime", 0L, "endTime", 0L, "orderSource", 0,
                "illnessDesc", "患者发起的" + (type == 2 ? "视频" : "图文") + "问诊", "allergy", "无", "allergyDesc", "",
                "reportPic", "", "roomId", Long.toString(300000 + id % 100000), "cancelType", 0, "cancelDesc", "",
                "payType", 4, "storeNo", Json.str(d, "defaultStoreNo"), "bookShowTime", book ? "09:00-10:00" : "",
                "bookDate", book ? (bookDate == null ? Times.today().plusDays(1) + " 09:00" : bookDate) : "",
                "diagnoseList", new ArrayList<>(), "patientComplain", "");
        st.add("orders", ord);
        if (type == 2 && !book) {
            JsonObject call = o("type", "doctorCall", "sound", 1, "orderType", 2, "orderStatus", WAITING,
                    "orderId", Long.toString(id), "roomId", Json.str(ord, "roomId"));
            s.notice(d, call);
        }
        JsonObject count = countNotice(st, doctorId, 1);
        count.addProperty("orderType", type);
        count.addProperty("orderStatus", WAITING);
        count.addProperty("orderId", Long.toString(id));
        count.addProperty("roomId", Json.str(ord, "roomId"));
        s.notice(d, count);
        return id;
    }

    /** The patient cancels a waiting or running order; the doctor is told. */
    static void patientCancel(BackendServer s, long orderId) {
        State st = s.state;
        JsonObject ord = st.byId("orders", orderId);
        if (ord == null) throw Refusal.notFound("订单不存在");
        int status = Json.intv(ord, "status");
        if (status != WAITING && status != ONGOING) throw Refusal.bad("订单已结束，无法取消");
        ord.addProperty("status", PATIENT_CANCELLED);
        ord.addProperty("cancelType", 2);
        ord.addProperty("cancelDesc", "患者取消");
        ord.addProperty("endTime", Times.now());
        JsonObject d = st.byId("doctors", Json.lng(ord, "doctorId"));
        JsonObject count = countNotice(st, Json.lng(ord, "doctorId"), 0);
        count.addProperty("orderType", Json.intv(ord, "type"));
        count.addProperty("orderStatus", PATIENT_CANCELLED);
        count.addProperty("orderId", Long.toString(orderId));
        count.addProperty("roomId", Json.str(ord, "roomId"));
        s.notice(d, count);
    }

    // ---------------------------------------------------------------- routes

    static void register(BackendServer s) {
        State st = s.state;

        s.route("consultationOrder/listAllWaitOrder.do", AUTH, c -> listByStatus(s, c, WAITING));
        s.route("consultationOrder/listAllLineOrder.do", AUTH, c -> listByStatus(s, c, ONGOING));

        s.route("consultationOrder/pageCancelOrder.do", AUTH, c -> {
            int type = c.intv("type", 0);
            List<JsonObject> done = new ArrayList<>();
            for (JsonObject ord : ordersOf(st, c.doctorId)) {
                int status = Json.intv(ord, "status");
                if (status == WAITING || status == ONGOING) continue;
                if (type != 0 && Json.intv(ord, "type") != type) continue;
                done.add(ord);
            }
            done.sort((a, b) -> Long.compare(Math.max(Json.lng(b, "endTime"), Json.lng(b, "beginTime")),
                    Math.max(Json.lng(a, "endTime"), Json.lng(a, "beginTime"))));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject ord : done) items.add(otherView(s, c, ord));
            return Pages.page(c, items, "list");
        });

        s.route("consultationOrder/listBookOrder.do", AUTH, c -> {
            int type = c.intv("type", 0);
            List<JsonObject> booked = new ArrayList<>();
            for (JsonObject ord : ordersOf(st, c.doctorId)) {
                if (Json.intv(ord, "book") != 1 || Json.intv(ord, "status") != WAITING) continue;
                if (type != 0 && Json.intv(ord, "type") != type) continue;
                booked.add(ord);
            }
            booked.sort((a, b) -> Json.str(a, "bookDate").compareTo(Json.str(b, "bookDate")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject ord : booked) items.add(waitView(s, c, ord));
            return Pages.page(c, items, "list");
        });

        s.route("consultationOrder/getOrderDetails.do", AUTH, c ->
                o("order", detailView(s, c, ownOrder(st, c, "orderId"))));

        s.route("app/doctor/joinLineQueue.do", AUTH, c -> {
            JsonObject ord = ownOrder(st, c, "orderId");
            switch (Json.intv(ord, "status")) {
                case WAITING: break;
                case ONGOING: throw Refusal.bad("该问诊已接诊");
                case PATIENT_CANCELLED: throw Refusal.bad("患者已取消该问诊");
                case TIMED_OUT: throw Refusal.bad("该问诊已超时");
                default: throw Refusal.bad("该问诊已结束");
            }
            ord.addProperty("status", ONGOING);
            ord.addProperty("acceptTime", Times.now());
            ord.addProperty("acceptSource", c.str("acceptSource", "2"));
            return ok("接诊成功");
        });

        s.route("app/doctor/cancelOrder.do", AUTH, c -> {
            JsonObject ord = ownOrder(st, c, "orderId");
            int status = Json.intv(ord, "status");
            if (status != WAITING && status != ONGOING) throw Refusal.bad("该问诊已结束，无法取消");
            String cancelType = c.need("cancelType", "请选择取消原因");
            String desc = c.has("cancelDec") ? c.str("cancelDec") : c.str("cancelDesc");
            ord.addProperty("status", DOCTOR_CANCELLED);
            ord.addProperty("cancelType", (int) Call.parseLong(cancelType, 1));
            ord.addProperty("cancelDesc", desc.trim());
            ord.addProperty("endTime", Times.now());
            return ok("已取消问诊");
        });

        s.route("app/doctor/hangUpLine.do", AUTH, c -> {
            JsonObject ord = ownOrder(st, c, "orderId");
            int status = Json.intv(ord, "status");
            if (status == WAITING) throw Refusal.bad("该问诊尚未接诊");
            if (status != ONGOING) throw Refusal.bad("该问诊已结束");
            ord.addProperty("status", ENDED);
            ord.addProperty("endTime", Times.now());
            JsonObject cfg = ScheduleRoutes.config(c.doctor);
            int type = Json.intv(ord, "type");
            double price = type == 2 ? Json.dbl(cfg, "bookVidPrice") : Json.dbl(cfg, "bookSeePrice");
            if (price <= 0) price = type == 2 ? 50 : 20;
            st.add("payRecords", o("id", st.nextId("payRecords"), "doctorId", c.doctorId, "type", type,
                    "getTypeStr", type == 2 ? "视频问诊" : "图文问诊", "occurTime", Times.now(), "getCash", price, "isTui", 0,
                    "orderId", Json.lng(ord, "id")));
            c.doctor.addProperty("visitCount", Json.lng(c.doctor, "visitCount") + 1);
            return ok("问诊已完成");
        });

        // ------------------------------------------------------------ phrases
        s.route("app/doctorPhrase/list.do", AUTH, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.all("phrases")) {
                long owner = Json.lng(p, "doctorId");
                if (owner == 0 || owner == c.doctorId) out.add(o("id", Json.lng(p, "id"), "phrase", Json.str(p, "phrase")));
            }
            return o("list", out);
        });

        s.route("app/doctorPhrase/add.do", AUTH, c -> {
            String phrase = c.need("phrase", "请输入常用语").trim();
            if (phrase.length() > 200) throw Refusal.bad("常用语不能超过200字");
            for (JsonObject p : st.all("phrases")) {
                long owner = Json.lng(p, "doctorId");
                if ((owner == 0 || owner == c.doctorId) && Json.str(p, "phrase").equals(phrase)) throw Refusal.bad("该常用语已存在");
            }
            st.add("phrases", o("id", st.nextId("phrases"), "doctorId", c.doctorId, "phrase", phrase));
            return ok("添加成功");
        });

        s.route("app/doctorPhrase/delete.do", AUTH, c -> {
            long id = c.needLong("id", "缺少常用语编号");
            JsonObject p = st.byId("phrases", id);
            if (p == null) throw Refusal.notFound("常用语不存在");
            long owner = Json.lng(p, "doctorId");
            if (owner == 0) throw Refusal.bad("默认常用语不能删除");
            if (owner != c.doctorId) throw Refusal.notFound("常用语不存在");
            st.remove("phrases", p);
            return ok("删除成功");
        });

        s.route("app/commentController/getCommentById.do", AUTH, c -> {
            JsonObject ord = ownOrder(st, c, "consultationId");
            JsonObject found = st.find("comments", "orderId", Json.lng(ord, "id"));
            if (found == null) return o("result", false, "comment", null);
            JsonObject p = st.byId("patients", Json.lng(found, "patientId"));
            List<String> labels = new ArrayList<>();
            for (com.google.gson.JsonElement e : Json.array(found, "labelIds")) {
                JsonObject l = st.byId("labels", e.getAsLong());
                if (l != null) labels.add(Json.str(l, "label"));
            }
            return o("result", true, "comment", o("id", Json.lng(found, "id"), "context", Json.str(found, "context"),
                    "scope", Json.intv(found, "scope"), "labelList", labels,
                    "createTimeStr", Times.dateTime(Json.lng(found, "createTime")),
                    "patientName", p == null ? "" : Json.str(p, "name"),
                    "headImgUrl", p == null ? "" : c.url(Json.str(p, "headImgUrl"))));
        });

        // ------------------------------------------------------------ video
        s.route("app/tencentConfig/config.do", AUTH, c -> {
            String id = Json.str(c.doctor, "imUserId");
            return o("userSig", BackendServer.userSigFor(id), "doctorId", id, "sdkAppId", Json.intv(st.root, "imSdkAppId"));
        });
    }

    private static JsonObject listByStatus(BackendServer s, Call c, int status) {
        int type = c.intv("type", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ord : ordersOf(s.state, c.doctorId)) {
            if (Json.intv(ord, "status") != status) continue;
            if (status == WAITING && Json.intv(ord, "book") == 1) continue; // booked ones have their own list
            if (type != 0 && Json.intv(ord, "type") != type) continue;
            list.add(ord);
        }
        String key = status == WAITING ? "beginTime" : "acceptTime";
        list.sort((a, b) -> Long.compare(Json.lng(a, key), Json.lng(b, key)));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject ord : list) items.add(waitView(s, c, ord));
        return o("count", (long) items.size(), "doctorIMId", Json.str(c.doctor, "imUserId"), "list", items);
    }
}
