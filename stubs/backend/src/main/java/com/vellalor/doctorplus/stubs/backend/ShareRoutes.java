// Part of the stand-in for the clinic's backend server: sharing prescriptions (default store,
// nearby and virtual stores, cities, Chinese and western share orders).
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class ShareRoutes {
    private ShareRoutes() {
    }

    static final long SHARE_VALID_MS = 3L * 24 * 3600 * 1000;

    static JsonObject store(State st, String storeNo) {
        JsonObject s = st.find("stores", "longStoreNo", storeNo);
        if (s != null) return s;
        JsonObject v = st.obj("virtualStore");
        if (Json.str(v, "storeNo").equals(storeNo)) return o("longStoreNo", storeNo, "name", Json.str(v, "storeName"));
        return null;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static void register(BackendServer s) {
        State st = s.state;

        s.route("app/doctorDefaultStore/getDefaultStore.do", AUTH, c -> {
            String no = Json.str(c.doctor, "defaultStoreNo");
            JsonObject store = no.isEmpty() ? null : store(st, no);
            if (store == null) {
                JsonObject v = st.obj("virtualStore");
                return o("defaultFlag", false, "longStoreNo", Json.str(v, "storeNo"), "name", Json.str(v, "storeName"));
            }
            return o("defaultFlag", true, "longStoreNo", Json.str(store, "longStoreNo"), "name", Json.str(store, "name"));
        });

        s.route("app/doctorDefaultStore/listNearbyStore.do", AUTH, c -> {
            double lat = c.dbl("latitude", Double.NaN), lon = c.dbl("longitude", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw Refusal.bad("定位信息不正确，请重新定位");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject store : st.all("stores")) {
                double km = distanceKm(lat, lon, Json.dbl(store, "latitude"), Json.dbl(store, "longitude"));
                out.add(o("name", Json.str(store, "name"), "longStoreNo", Json.str(store, "longStoreNo"), "address", Json.str(store, "address"),
                        "distance", Math.round(km * 100) / 100.0, "tel", Json.str(store, "tel")));
            }
            out.sort((a, b) -> Double.compare(Json.dbl(a, "distance"), Json.dbl(b, "distance")));
            return o("list", out);
        });

        s.route("app/doctorDefaultStore/getCloudStore.do", AUTH, c -> st.obj("virtualStore").deepCopy());

        s.route("city/getAppCityList.do", AUTH, c -> {
            TreeMap<String, List<JsonObject>> byLetter = new TreeMap<>();
            for (JsonObject city : st.all("cities")) {
                String letter = Json.str(city, "spell").toUpperCase();
                byLetter.computeIfAbsent(letter, k -> new ArrayList<>())
                        .add(o("spellIndex", letter, "code", Json.str(city, "code"), "name", Json.str(city, "name")));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : byLetter.entrySet()) {
                out.add(o("index", e.getKey(), "cityList", e.getValue(), "selected", false));
            }
            return o("indexList", out);
        });

        s.route("app/specialDrug/submitChineseRx.do", AUTH, c -> share(s, c, true));
        s.route("app/specialDrug/submitWestRx.do", AUTH, c -> share(s, c, false));
    }

    private static Object share(BackendServer s, Call c, boolean chinese) {
        State st = s.state;
        if (chinese && "0".equals(Json.str(c.doctor, "professionalType"))) throw Refusal.bad("您没有开具中药处方的权限");
        String storeNo = c.need("storeNo", "请选择取药门店");
        if (store(st, storeNo) == null) throw Refusal.bad("门店不存在");
        String phone = c.str("patientPhone").trim();
        if (!phone.isEmpty() && !phone.matches("^1\\d{10}$")) throw Refusal.bad("请输入正确的患者手机号");
        String name = c.str("patientName").trim();
        List<JsonObject> diagnoses = RxRoutes.diagnosesFrom(c);
        List<JsonObject> goods = RxRoutes.goodsFrom(st, c.list("goodInfoList"), chinese, "mom");
        int zyDose = 0;
        if (chinese) {
            zyDose = (int) Json.lng(goods.get(0), "rxZyNumber");
            if (zyDose <= 0) throw Refusal.bad("请填写中药贴数");
        }
        long id = st.nextId("prescriptions");
        long now = Times.now();
        JsonObject rx = o("id", id, "doctorId", c.doctorId, "orderId", 0L, "patientId", 0L, "patientName", name, "patientPhone", phone,
                "rxType", chinese ? RxRoutes.RX_CHINESE : RxRoutes.RX_WEST, "auditState", 0, "state", 0, "type", 0,
                "rxSource", 1, "receiveFlag", 0, "diagnose", RxRoutes.joinNames(diagnoses), "diagnoseList", diagnoses,
                "illnessDesc", "", "allergyDesc", "", "chronicFlag", c.str("chronicFlag", "0"), "isMa", c.str("isMa", "0"),
                "rxZyDocdesc", c.str("rxZyDocdesc"), "zyDose", zyDose, "storeNo", storeNo, "prescribeTime", now,
                "deadlineTime", now + SHARE_VALID_MS, "goods", goods);
        st.add("prescriptions", rx);
        String qr = c.qrCodeUrl("h5/rx/share.html?prescriptionId=" + id);
        st.add("shareOrders", o("id", id, "doctorId", c.doctorId, "prescriptionId", id, "storeNo", storeNo, "qrCode", qr, "createTime", now));
        return ok("分享单已生成", o("deadline", Times.dateTime(now + SHARE_VALID_MS), "doctorName", Json.str(c.doctor, "name"), "qrCode", qr));
    }
}
