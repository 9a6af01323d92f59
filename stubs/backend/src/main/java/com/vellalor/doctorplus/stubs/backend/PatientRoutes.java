// Part of the stand-in for the clinic's backend server: the doctor's patients, patient groups,
// fans and a patient's consultation history.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class PatientRoutes {
    private PatientRoutes() {
    }

    static final int MAX_GROUPS = 20;

    /** The doctor's patients (those with an order to the doctor), most recent first. */
    static List<JsonObject> patientsOf(State st, long doctorId) {
        Map<Long, Long> lastSeen = new LinkedHashMap<>();
        for (JsonObject ord : OrderRoutes.ordersOf(st, doctorId)) {
            long pid = Json.lng(ord, "patientId");
            lastSeen.put(pid, Math.max(lastSeen.getOrDefault(pid, 0L), Json.lng(ord, "beginTime")));
        }
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(lastSeen.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, Long> e : entries) {
            JsonObject p = st.byId("patients", e.getKey());
            if (p != null) out.add(p);
        }
        return out;
    }

    static JsonObject groupLink(State st, long doctorId, long patientId) {
        for (JsonObject pg : st.all("patientGroups")) {
            if (Json.lng(pg, "doctorId") == doctorId && Json.lng(pg, "patientId") == patientId) return pg;
        }
        return null;
    }

    static JsonObject patientView(BackendServer s, Call c, JsonObject p) {
        State st = s.state;
        long pid = Json.lng(p, "id");
        long consultations = 0;
        for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) if (Json.lng(ord, "patientId") == pid) consultations++;
        long rxs = 0;
        for (JsonObject rx : st.all("prescriptions")) {
            if (Json.lng(rx, "doctorId") == c.doctorId && Json.lng(rx, "patientId") == pid) rxs++;
        }
        JsonObject link = groupLink(st, c.doctorId, pid);
        JsonObject g = link == null ? null : st.byId("groups", Json.lng(link, "groupId"));
        return o("age", Json.intv(p, "age"), "city", Json.str(p, "city"), "headImgUrl", c.url(Json.str(p, "headImgUrl")),
                "id", pid, "name", Json.str(p, "name"), "sex", Json.str(p, "sex"), "phone", Json.str(p, "phone"),
                "idCard", Json.str(p, "idCard"), "consultationCount", consultations, "prescriptionCount", rxs,
                "groupsName", g == null ? "" : Json.str(g, "groupsName"), "nickName", Json.str(p, "nickName"), "isOwner", 1);
    }

    static JsonObject ownGroup(State st, Call c, String key) {
        long id = c.needLong(key, "缺少分组编号");
        JsonObject g = st.byId("groups", id);
        if (g == null || Json.lng(g, "doctorId") != c.doctorId) throw Refusal.notFound("分组不存在");
        return g;
    }

    static String groupName(State st, Call c, long exceptId) {
        String name = c.need("groupsName", "请输入分组名称").trim();
        if (name.length() > 10) throw Refusal.bad("分组名称不能超过10个字");
        for (JsonObject g : st.all("groups")) {
            if (Json.lng(g, "doctorId") == c.doctorId && Json.lng(g, "id") != exceptId && Json.str(g, "groupsName").equals(name)) {
                throw Refusal.bad("分组名称已存在");
            }
        }
        return name;
    }

    static void register(BackendServer s) {
        State st = s.state;

        s.route("app/doctor/getMyPatient.do", AUTH, c -> {
            String q = c.str("keyword").trim();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : patientsOf(st, c.doctorId)) {
                if (!q.isEmpty() && !Json.str(p, "name").contains(q) && !Json.str(p, "phone").contains(q) && !Json.str(p, "nickName").contains(q)) continue;
                items.add(patientView(s, c, p));
            }
            return Pages.page(c, items, "list");
        });

        s.route("app/doctor/getMyPatientByGroup.do", AUTH, c -> {
            List<JsonObject> patients = patientsOf(st, c.doctorId);
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject g : st.all("groups")) {
                if (Json.lng(g, "doctorId") != c.doctorId) continue;
                List<JsonObject> members = new ArrayList<>();
                for (JsonObject p : patients) {
                    JsonObject link = groupLink(st, c.doctorId, Json.lng(p, "id"));
                    if (link != null && Json.lng(link, "groupId") == Json.lng(g, "id")) members.add(patientView(s, c, p));
                }
                groups.add(o("id", Json.lng(g, "id"), "groupsName", Json.str(g, "groupsName"), "patientNum", members.size(),
                        "patientList", members, "exptend", true));
            }
            List<JsonObject> rest = new ArrayList<>();
            for (JsonObject p : patients) {
                JsonObject link = groupLink(st, c.doctorId, Json.lng(p, "id"));
                if (link == null || st.byId("groups", Json.lng(link, "groupId")) == null) rest.add(patientView(s, c, p));
            }
            groups.add(o("id", 0L, "groupsName", "未分组", "patientNum", rest.size(), "patientList", rest, "exptend", true));
            return o("list", groups);
        });

        s.route("group/getGroupList.do", AUTH, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.all("groups")) {
                if (Json.lng(g, "doctorId") == c.doctorId) out.add(o("id", Json.lng(g, "id"), "groupsName", Json.str(g, "groupsName")));
            }
            return o("list", out);
        });

        s.route("group/addGroup.do", AUTH, c -> {
            String name = groupName(st, c, -1);
            int n = 0;
            for (JsonObject g : st.all("groups")) if (Json.lng(g, "doctorId") == c.doctorId) n++;
            if (n >= MAX_GROUPS) throw Refusal.bad("最多只能创建" + MAX_GROUPS + "个分组");
            st.add("groups", o("id", st.nextId("groups"), "doctorId", c.doctorId, "groupsName", name));
            return ok("添加成功");
        });

        s.route("group/updateGroup.do", AUTH, c -> {
            JsonObject g = ownGroup(st, c, "id");
            g.addProperty("groupsName", groupName(st, c, Json.lng(g, "id")));
            return ok("修改成功");
        });

        s.route("group/deleteGroup.do", AUTH, c -> {
            JsonObject g = ownGroup(st, c, "id");
            long gid = Json.lng(g, "id");
            st.remove("groups", g);
            for (JsonObject pg : st.all("patientGroups")) {
                if (Json.lng(pg, "doctorId") == c.doctorId && Json.lng(pg, "groupId") == gid) st.remove("patientGroups", pg);
            }
            return ok("删除成功");
        });

        s.route("patientGroup/addPatientToGroup.do", AUTH, c -> {
            long pid = c.needLong("patientId", "缺少患者信息");
            boolean mine = false;
            for (JsonObject p : patientsOf(st, c.doctorId)) if (Json.lng(p, "id") == pid) mine = true;
            if (!mine) throw Refusal.notFound("患者不存在");
            long gid = c.needLong("groupId", "请选择分组");
            JsonObject link = groupLink(st, c.doctorId, pid);
            if (gid == 0) {
                if (link != null) st.remove("patientGroups", link);
                return ok("已移出分组");
            }
            ownGroup(st, c, "groupId");
            if (link == null) st.add("patientGroups", o("doctorId", c.doctorId, "patientId", pid, "groupId", gid));
            else link.addProperty("groupId", gid);
            return ok("分组成功");
        });

        s.route("app/doctorAttention/pageFans.do", AUTH, c -> {
            List<JsonObject> fans = new ArrayList<>();
            for (JsonObject f : st.all("fans")) {
                if (Json.lng(f, "doctorId") != c.doctorId) continue;
                fans.add(o("id", Json.lng(f, "id"), "imgUrl", c.url(Json.str(f, "imgUrl")), "mobile", Json.str(f, "mobile"),
                        "nickName", Json.str(f, "nickName"), "userId", Json.lng(f, "userId")));
            }
            JsonObject page = Pages.page(c, fans, "list");
            page.addProperty("pageSize", Integer.toString(c.pageSize()));
            return page;
        });

        s.route("app/doctor/listPatientConsultation.do", AUTH, c -> {
            long pid = c.needLong("patientId", "缺少患者信息");
            JsonObject p = st.byId("patients", pid);
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) if (Json.lng(ord, "patientId") == pid) orders.add(ord);
            if (p == null || orders.isEmpty()) throw Refusal.notFound("患者不存在");
            orders.sort((a, b) -> Long.compare(Json.lng(b, "beginTime"), Json.lng(a, "beginTime")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject ord : orders) {
                int status = Json.intv(ord, "status");
                int type = Json.intv(ord, "type");
                items.add(o("acceptTimeStr", Times.dateTime(Json.lng(ord, "acceptTime") != 0 ? Json.lng(ord, "acceptTime") : Json.lng(ord, "beginTime")),
                        "age", Json.intv(p, "age"), "city", Json.str(p, "city"), "orderId", Json.lng(ord, "id"),
                        "orderStatus", status, "patientName", Json.str(p, "name"), "sex", Json.str(p, "sex"),
                        "type", status == OrderRoutes.WAITING ? type + 2 : type));
            }
            return Pages.page(c, items, "list");
        });
    }
}
