// Part of the stand-in for the clinic's backend server: the doctor's schedule (ScheduleApi):
// service config, month marks, a day's slots, normal (weekly) and special (per date) schedules,
// and the fast / booked-consultation switches.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class ScheduleRoutes {
    private ScheduleRoutes() {
    }

    /**
     * Path of each ScheduleApi call: "app/schedule/" + the Kotlin function name + ".do". Align
     * here if the interface ends up with other paths.
     */
    static final Map<String, String> PATHS = new LinkedHashMap<>();

    static {
        for (String call : new String[]{"fetchDoctorServiceConfig", "fetchMonthSchedule", "fetchDateSchedule",
                "postUpdateFastFlag", "postUpdateImgBookFlag", "postUpdateVideoBookConfig",
                "fetchNormalSchedule", "postSaveNormalSchedule", "postSaveSpecialSchedule", "postResetNormalSchedule"}) {
            PATHS.put(call, "app/schedule/" + call + ".do");
        }
    }

    static final int NORMAL = 1, SPECIAL = 2;
    static final int MAX_NUM = 99;

    static JsonObject config(JsonObject doctor) {
        if (!doctor.has("config") || !doctor.get("config").isJsonObject()) {
            doctor.add("config", o("fastFalg", 0, "imgBookFalg", 0, "bookSeePrice", 0, "videoBookFalg", 0, "bookVidPrice", 0, "isSetNormalSchedule", 0));
        }
        return doctor.getAsJsonObject("config");
    }

    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})(?:\\D(\\d{1,2}))?");

    /** Lenient date: "2024-03-05", "2024-3-5", "2024/3/5"; month-only gives day 1. */
    static LocalDate parseDate(String text, String what) {
        Matcher m = DATE.matcher(text == null ? "" : text);
        if (!m.find()) throw Refusal.bad(what + "格式不正确");
        try {
            int day = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), day);
        } catch (RuntimeException e) {
            throw Refusal.bad(what + "格式不正确");
        }
    }

    /** The weekly entry for the weekday (1 = Monday … 7 = Sunday), created disabled when missing. */
    static JsonObject normal(State st, long doctorId, int day) {
        for (JsonObject n : st.all("normalSchedules")) {
            if (Json.lng(n, "doctorId") == doctorId && Json.intv(n, "day") == day) return n;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject slot : st.all("scheduleSlots")) {
            list.add(o("scheduleType", NORMAL, "type", Json.str(slot, "type"), "enable", 0, "num", 0));
        }
        JsonObject n = o("doctorId", doctorId, "day", day, "list", list);
        st.add("normalSchedules", n);
        return n;
    }

    static JsonObject special(State st, long doctorId, LocalDate date) {
        for (JsonObject sp : st.all("specialSchedules")) {
            if (Json.lng(sp, "doctorId") == doctorId && Json.str(sp, "date").equals(date.toString())) return sp;
        }
        return null;
    }

    static String slotTime(State st, String type) {
        JsonObject slot = st.find("scheduleSlots", "type", type);
        return slot == null ? "" : Json.str(slot, "timeStr");
    }

    /** Booked, still waiting orders of the doctor on that date in that slot (AM before noon). */
    static List<JsonObject> booked(State st, long doctorId, LocalDate date, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ord : OrderRoutes.ordersOf(st, doctorId)) {
            if (Json.intv(ord, "book") != 1 || Json.intv(ord, "status") != OrderRoutes.WAITING) continue;
            String bd = Json.str(ord, "bookDate");
            if (bd.length() < 10 || !bd.startsWith(date.toString())) continue;
            int hour = bd.length() >= 13 ? Integer.parseInt(bd.substring(11, 13)) : 9;
            if ((hour < 12 ? "AM" : "PM").equals(type)) out.add(ord);
        }
        return out;
    }

    static JsonObject slotView(State st, long doctorId, JsonObject slot, LocalDate date, int scheduleType) {
        String type = Json.str(slot, "type");
        int used = date == null ? 0 : booked(st, doctorId, date, type).size();
        return o("doctorId", doctorId, "enable", Json.intv(slot, "enable"), "num", Json.intv(slot, "num"),
                "scheduleType", scheduleType, "timeStr", slotTime(st, type), "type", type, "useNum", used, "selected", false);
    }

    /** The slots in force on a date: the special schedule if there is one, else the weekly one. */
    static List<JsonObject> slotsOn(State st, long doctorId, LocalDate date) {
        JsonObject sp = special(st, doctorId, date);
        List<JsonObject> out = new ArrayList<>();
        if (sp != null) {
            for (JsonObject slot : Json.objects(Json.array(sp, "list"))) out.add(slotView(st, doctorId, slot, date, SPECIAL));
        } else {
            JsonObject n = normal(st, doctorId, date.getDayOfWeek().getValue());
            for (JsonObject slot : Json.objects(Json.array(n, "list"))) out.add(slotView(st, doctorId, slot, date, NORMAL));
        }
        return out;
    }

    /** The slots the call sends (list[i].enable/num) applied over the current ones, in slot order. */
    static List<JsonObject> changedSlots(Call c, List<JsonObject> current, int scheduleType) {
        List<Map<String, String>> sent = c.list("list");
        if (sent.isEmpty()) throw Refusal.bad("请设置号源");
        if (sent.size() > current.size()) throw Refusal.bad("时段数量不正确");
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < current.size(); i++) {
            JsonObject cur = current.get(i);
            int enable = Json.intv(cur, "enable"), num = Json.intv(cur, "num");
            if (i < sent.size()) {
                enable = (int) Call.parseLong(sent.get(i).get("enable"), enable);
                num = (int) Call.parseLong(sent.get(i).get("num"), num);
            }
            if (enable != 0 && enable != 1) throw Refusal.bad("排班状态不正确");
            if (num < 0 || num > MAX_NUM) throw Refusal.bad("号源数应在0-" + MAX_NUM + "之间");
            if (enable == 1 && num == 0) throw Refusal.bad("开放的时段号源数不能为0");
            out.add(o("scheduleType", scheduleType, "type", Json.str(cur, "type"), "enable", enable, "num", num));
        }
        return out;
    }

    static JsonObject conflictView(BackendServer s, Call c, JsonObject ord) {
        JsonObject p = s.state.byId("patients", Json.lng(ord, "patientId"));
        return o("id", Json.lng(ord, "id"), "age", p == null ? "" : Json.str(p, "age"), "patientName", p == null ? "" : Json.str(p, "name"),
                "sex", p == null ? "" : Json.str(p, "sex"), "imgUrl", p == null ? "" : c.url(Json.str(p, "headImgUrl")),
                "orderDate", Json.str(ord, "bookDate").length() >= 10 ? Json.str(ord, "bookDate").substring(0, 10) : "",
                "showTime", OrderRoutes.bookShowTime(ord), "selected", false);
    }

    /** Booked orders that the new slots of that date leave without a place. */
    static List<JsonObject> conflicts(BackendServer s, Call c, LocalDate date, List<JsonObject> slots) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject slot : slots) {
            List<JsonObject> b = booked(s.state, c.doctorId, date, Json.str(slot, "type"));
            int room = Json.intv(slot, "enable") == 1 ? Json.intv(slot, "num") : 0;
            for (int i = room; i < b.size(); i++) out.add(conflictView(s, c, b.get(i)));
        }
        return out;
    }

    static void register(BackendServer s) {
        State st = s.state;

        s.route(PATHS.get("fetchDoctorServiceConfig"), AUTH, c -> {
            JsonObject cfg = config(c.doctor);
            return o("config", o("id", c.doctorId, "doctorId", c.doctorId, "fastFalg", Json.intv(cfg, "fastFalg"),
                    "imgBookFalg", Json.intv(cfg, "imgBookFalg"), "bookSeePrice", Json.dbl(cfg, "bookSeePrice"),
                    "videoBookFalg", Json.intv(cfg, "videoBookFalg"), "bookVidPrice", Json.dbl(cfg, "bookVidPrice"),
                    "isSetNormalSchedule", Json.intv(cfg, "isSetNormalSchedule")));
        });

        s.route(PATHS.get("fetchMonthSchedule"), AUTH, c -> {
            YearMonth month = YearMonth.from(parseDate(c.need("month", "缺少月份"), "月份"));
            List<String> normalDays = new ArrayList<>(), specialDays = new ArrayList<>();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                LocalDate date = month.atDay(d);
                if (special(st, c.doctorId, date) != null) {
                    specialDays.add(date.toString());
                    continue;
                }
                for (JsonObject slot : Json.objects(Json.array(normal(st, c.doctorId, date.getDayOfWeek().getValue()), "list"))) {
                    if (Json.intv(slot, "enable") == 1) {
                        normalDays.add(date.toString());
                        break;
                    }
                }
            }
            return o("normalScheduleDays", normalDays, "specialScheduleDates", specialDays);
        });

        s.route(PATHS.get("fetchDateSchedule"), AUTH, c ->
                o("scheduleList", slotsOn(st, c.doctorId, parseDate(c.need("orderDate", "缺少日期"), "日期"))));

        s.route(PATHS.get("postUpdateFastFlag"), AUTH, c -> {
            int enable = flag(c);
            config(c.doctor).addProperty("fastFalg", enable);
            return ok(enable == 1 ? "已开启极速问诊" : "已关闭极速问诊");
        });

        s.route(PATHS.get("postUpdateImgBookFlag"), AUTH, c -> {
            int enable = flag(c);
            JsonObject cfg = config(c.doctor);
            if (enable == 1) cfg.addProperty("bookSeePrice", price(c));
            cfg.addProperty("imgBookFalg", enable);
            return ok(enable == 1 ? "已开启图文预约" : "已关闭图文预约");
        });

        s.route(PATHS.get("postUpdateVideoBookConfig"), AUTH, c -> {
            int enable = flag(c);
            JsonObject cfg = config(c.doctor);
            if (enable == 1) {
                if (Json.intv(cfg, "isSetNormalSchedule") != 1) throw Refusal.bad("请先设置常规排班");
                cfg.addProperty("bookVidPrice", price(c));
            }
            cfg.addProperty("videoBookFalg", enable);
            return ok(enable == 1 ? "已开启视频预约" : "已关闭视频预约");
        });

        s.route(PATHS.get("fetchNormalSchedule"), AUTH, c -> {
            int day = weekday(c);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject slot : Json.objects(Json.array(normal(st, c.doctorId, day), "list"))) {
                out.add(slotView(st, c.doctorId, slot, null, NORMAL));
            }
            return o("schedule", out);
        });

        s.route(PATHS.get("postSaveNormalSchedule"), AUTH, c -> {
            int day = weekday(c);
            JsonObject n = normal(st, c.doctorId, day);
            List<JsonObject> slots = changedSlots(c, Json.objects(Json.array(n, "list")), NORMAL);
            // Booked orders in the coming eight weeks on that weekday (without a special schedule).
            List<JsonObject> clash = new ArrayList<>();
            LocalDate d = Times.today();
            while (d.getDayOfWeek() != DayOfWeek.of(day)) d = d.plusDays(1);
            for (int w = 0; w < 8; w++, d = d.plusWeeks(1)) {
                if (special(st, c.doctorId, d) == null) clash.addAll(conflicts(s, c, d, slots));
            }
            if (!clash.isEmpty()) return ok("有预约订单与排班冲突，请先处理", o("code", 2, "cancelOrder", clash));
            n.add("list", Json.arr(slots));
            config(c.doctor).addProperty("isSetNormalSchedule", 1);
            return ok("保存成功", o("code", 1, "cancelOrder", new ArrayList<>()));
        });

        s.route(PATHS.get("postSaveSpecialSchedule"), AUTH, c -> {
            LocalDate date = parseDate(c.need("orderDate", "缺少日期"), "日期");
            if (date.isBefore(Times.today())) throw Refusal.bad("不能修改过去日期的排班");
            JsonObject sp = special(st, c.doctorId, date);
            List<JsonObject> current = sp != null ? Json.objects(Json.array(sp, "list"))
                    : Json.objects(Json.array(normal(st, c.doctorId, date.getDayOfWeek().getValue()), "list"));
            List<JsonObject> slots = changedSlots(c, current, SPECIAL);
            List<JsonObject> clash = conflicts(s, c, date, slots);
            if (!clash.isEmpty()) return ok("有预约订单与排班冲突，请先处理", o("code", 2, "cancelOrder", clash));
            if (sp == null) st.add("specialSchedules", o("doctorId", c.doctorId, "date", date.toString(), "list", slots));
            else sp.add("list", Json.arr(slots));
            return ok("保存成功", o("code", 1, "cancelOrder", new ArrayList<>()));
        });

        s.route(PATHS.get("postResetNormalSchedule"), AUTH, c -> {
            LocalDate date = parseDate(c.need("orderDate", "缺少日期"), "日期");
            JsonObject sp = special(st, c.doctorId, date);
            if (sp == null) throw Refusal.bad("该日期没有特殊排班");
            List<JsonObject> normalSlots = Json.objects(Json.array(normal(st, c.doctorId, date.getDayOfWeek().getValue()), "list"));
            List<JsonObject> clash = conflicts(s, c, date, normalSlots);
            if (!clash.isEmpty()) return ok("有预约订单与排班冲突，请先处理", o("code", 2, "cancelOrder", clash));
            st.remove("specialSchedules", sp);
            return ok("已恢复常规排班", o("code", 1, "cancelOrder", new ArrayList<>()));
        });
    }

    private static int weekday(Call c) {
        int day = c.intv("day", 0);
        if (day < 1 || day > 7) throw Refusal.bad("星期参数不正确");
        return day;
    }

    /** The on/off flag of a switch call, whatever the bean names it. */
    private static int flag(Call c) {
        String v = null;
        for (String k : new String[]{"enable", "flag", "bookFlag", "imgBookFalg", "videoBookFalg", "fastFalg", "status"}) {
            if (c.has(k)) {
                v = c.str(k);
                break;
            }
        }
        if (v == null) throw Refusal.bad("缺少开关状态");
        int f = (int) Call.parseLong(v, -1);
        if (f != 0 && f != 1) throw Refusal.bad("开关状态不正确");
        return f;
    }

    /** The price sent with an enable, under any key that names a price ("price", "pric", ...). */
    private static double price(Call c) {
        String v = null;
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (e.getKey().toLowerCase().contains("pric")) {
                v = e.getValue();
                break;
            }
        }
        if (v == null || v.trim().isEmpty()) throw Refusal.bad("请设置问诊价格");
        double p;
        try {
            p = Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw Refusal.bad("价格格式不正确");
        }
        if (p <= 0 || p > 1000) throw Refusal.bad("价格应在1-1000元之间");
        return p;
    }
}
