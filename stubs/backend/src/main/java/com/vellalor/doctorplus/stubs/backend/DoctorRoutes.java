// Part of the stand-in for the clinic's backend server: the doctor's own pages (info, profile
// edits, online switch, IM sig, home modules, achievements, tactics, articles, QR code,
// evaluations, income, feedback).
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.AUTH;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class DoctorRoutes {
    private DoctorRoutes() {
    }

    // ---------------------------------------------------------------- lookups shared by routes

    static String departmentName(State st, long id) {
        for (JsonObject top : st.all("departments")) {
            if (Json.lng(top, "id") == id) return Json.str(top, "name");
            for (JsonObject ch : Json.objects(Json.array(top, "child"))) {
                if (Json.lng(ch, "id") == id) return Json.str(ch, "name");
            }
        }
        return "";
    }

    static String leibieName(State st, String code) {
        for (JsonObject l : Json.objects(Json.array(st.obj("doctorClass"), "leibieList"))) {
            if (Json.str(l, "positionId").equals(code)) return Json.str(l, "positionName");
        }
        return "";
    }

    static String titleName(State st, long code) {
        for (JsonObject l : Json.objects(Json.array(st.obj("doctorClass"), "zhuanyeList"))) {
            if (Json.lng(l, "positionId") == code) return Json.str(l, "positionName");
        }
        return "";
    }

    static String hospitalName(State st, JsonObject d) {
        JsonObject h = st.byId("hospitals", Json.lng(d, "hospitalId"));
        return h == null ? "" : Json.str(h, "hospitalName");
    }

    static List<JsonObject> commentsOf(State st, long doctorId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cm : st.all("comments")) if (Json.lng(cm, "doctorId") == doctorId) out.add(cm);
        return out;
    }

    /** Average score of the doctor's comments, 5.0 when there are none yet. */
    static double score(State st, long doctorId) {
        List<JsonObject> cs = commentsOf(st, doctorId);
        if (cs.isEmpty()) return 5.0;
        double sum = 0;
        for (JsonObject cm : cs) sum += Json.dbl(cm, "scope");
        return Math.round(sum / cs.size() * 10) / 10.0;
    }

    static int fansCount(State st, long doctorId) {
        int n = 0;
        for (JsonObject f : st.all("fans")) if (Json.lng(f, "doctorId") == doctorId) n++;
        return n;
    }

    // ---------------------------------------------------------------- routes

    static void register(BackendServer s) {
        State st = s.state;

        s.route("app/doctor/get.do", AUTH, c -> {
            JsonObject d = c.doctor;
            long today = 0;
            LocalDate now = Times.today();
            for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) {
                long at = Json.lng(ord, "acceptTime");
                if (at != 0 && Times.localDate(at).equals(now)) today++;
            }
            return o("attention", (long) fansCount(st, c.doctorId),
                    "mark", score(st, c.doctorId),
                    "todayCount", Long.toString(today),
                    "doctor", doctorInfo(s, c, d));
        });

        s.route("app/doctor/editProfessional.do", AUTH, c -> {
            String content = c.need("content", "请输入擅长领域").trim();
            if (content.length() > 500) throw Refusal.bad("内容不能超过500字");
            c.doctor.addProperty("professional", content);
            return ok("保存成功");
        });

        s.route("app/doctor/editDesc.do", AUTH, c -> {
            String content = c.need("content", "请输入个人简介").trim();
            if (content.length() > 1000) throw Refusal.bad("内容不能超过1000字");
            c.doctor.addProperty("dec", content);
            return ok("保存成功");
        });

        s.route("app/doctor/acceptState.do", AUTH, c -> {
            String flag = c.need("acceptFlag", "缺少接诊状态").trim();
            int v = (int) Call.parseLong(flag, -1);
            if (v != 0 && v != 1) throw Refusal.bad("接诊状态不正确");
            c.doctor.addProperty("acceptFlag", v);
            return ok(v == 1 ? "已开始接诊" : "已停止接诊");
        });

        s.route("app/doctor/getUserSign.do", AUTH, c -> {
            String id = Json.str(c.doctor, "imUserId");
            return o("userId", id, "userSign", BackendServer.userSigFor(id));
        });

        s.route("app/appResource/getIndexItem.do", AUTH, c -> {
            List<JsonObject> mods = new ArrayList<>();
            for (JsonObject m : st.all("modules")) if (Json.intv(m, "enable") == 1) mods.add(m);
            mods.sort((a, b) -> Integer.compare(Json.intv(a, "showOrder"), Json.intv(b, "showOrder")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : mods) {
                JsonObject x = Json.pick(m, "code", "enable", "id", "name", "showOrder", "type", "uri");
                x.addProperty("imgPath", c.url(Json.str(m, "imgPath")));
                x.addProperty("count", moduleCount(st, c.doctorId, Json.str(m, "code")));
                out.add(x);
            }
            return o("consultationItem", out);
        });

        s.route("app/doctor/getMyAchievement.do", AUTH, c -> {
            long accepted = 0;
            Set<Long> patients = new HashSet<>();
            for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) {
                if (Json.lng(ord, "acceptTime") != 0) accepted++;
                patients.add(Json.lng(ord, "patientId"));
            }
            long articles = 0;
            for (JsonObject a : st.all("articles")) if (Json.lng(a, "doctorId") == c.doctorId) articles++;
            return o("acceptCount", accepted, "totalScope", score(st, c.doctorId), "articleCount", articles,
                    "attentionCount", (long) fansCount(st, c.doctorId), "commentCount", (long) commentsOf(st, c.doctorId).size(),
                    "patientCount", (long) patients.size(), "visitCount", Json.lng(c.doctor, "visitCount"));
        });

        s.route("app/doctor/getIndexAchievement.do", AUTH, c -> {
            long accepted = 0, todayAccepted = 0, todayVisits = 0;
            LocalDate today = Times.today();
            for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) {
                long at = Json.lng(ord, "acceptTime");
                if (at != 0) {
                    accepted++;
                    if (Times.localDate(at).equals(today)) todayAccepted++;
                }
                if (Times.localDate(Json.lng(ord, "beginTime")).equals(today)) todayVisits++;
            }
            return o("visitCount", Json.lng(c.doctor, "visitCount"), "acceptCount", accepted,
                    "todayVisitCount", todayVisits, "todayAcceptCount", todayAccepted,
                    "totalScope", score(st, c.doctorId));
        });

        s.route("app/doctor/getVcode.do", AUTH, c -> {
            JsonObject d = c.doctor;
            long ended = 0;
            for (JsonObject ord : OrderRoutes.ordersOf(st, c.doctorId)) if (Json.intv(ord, "status") == OrderRoutes.ENDED) ended++;
            List<JsonObject> cs = commentsOf(st, c.doctorId);
            int good = 0;
            for (JsonObject cm : cs) if (Json.intv(cm, "scope") >= 4) good++;
            int high = cs.isEmpty() ? 100 : Math.round(good * 100f / cs.size());
            JsonObject doc = o("acceptFlag", Json.intv(d, "acceptFlag"),
                    "authenticationState", Json.intv(d, "authenticationState"),
                    "cumulativeNumber", (int) ended,
                    "dec", Json.str(d, "dec"),
                    "department", departmentName(st, Json.lng(d, "departmentId")),
                    "digitalSign", s.imageUrl(c, Json.str(d, "digitalSign")),
                    "frontImg", s.imageUrl(c, Json.str(d, "frontImg")),
                    "highOpinion", high,
                    "hospitalName", hospitalName(st, d),
                    "id", Json.lng(d, "id"),
                    "name", Json.str(d, "name"),
                    "professional", Json.str(d, "professional"),
                    "professionalClassCode", Json.str(d, "professionalClassCode"),
                    "qrCode", c.qrCodeUrl("h5/doctor/home.html?doctorId=" + Json.lng(d, "id")),
                    "title", titleName(st, Json.lng(d, "professionalCode")),
                    "videoFlag", Json.intv(d, "videoFlag"));
            return o("doctor", doc);
        });

        // ------------------------------------------------------------ tactics
        s.route("app/tactic/getTacticPage.do", AUTH, c -> {
            List<JsonObject> all = st.all("tactics");
            all.sort((a, b) -> {
                int t = Json.str(b, "top").compareTo(Json.str(a, "top"));
                return t != 0 ? t : Long.compare(Json.lng(b, "createTime"), Json.lng(a, "createTime"));
            });
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : all) items.add(Json.pick(t, "createTime", "id", "readNum", "title", "top"));
            return Pages.page(c, items, "list");
        });

        s.route("app/tactic/getTactic.do", AUTH, c -> {
            long id = c.has("id") ? c.needLong("id", "缺少技巧编号") : c.needLong("tacticId", "缺少技巧编号");
            JsonObject t = st.byId("tactics", id);
            if (t == null) throw Refusal.notFound("该技巧不存在");
            t.addProperty("readNum", Json.lng(t, "readNum") + 1);
            JsonObject tactic = Json.pick(t, "id", "title", "content", "createTime", "readNum", "top");
            JsonObject out = tactic.deepCopy();
            out.add("tactic", tactic);
            return out;
        });

        // ------------------------------------------------------------ articles
        s.route("app/doctorArticle/getArticlePage.do", AUTH, c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : st.all("articles")) if (Json.lng(a, "doctorId") == c.doctorId) mine.add(a);
            mine.sort((a, b) -> Long.compare(Json.lng(b, "createTime"), Json.lng(a, "createTime")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : mine) {
                JsonObject x = Json.pick(a, "createTime", "id", "readCount", "title", "articleType");
                x.addProperty("topImg", s.imageUrl(c, Json.str(a, "topImg")));
                items.add(x);
            }
            return Pages.page(c, items, "list");
        });

        s.route("app/doctorArticle/addArticle.do", AUTH, c -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", st.nextId("articles"));
            a.addProperty("doctorId", c.doctorId);
            articleFields(s, c, a, true);
            a.addProperty("readCount", 0);
            a.addProperty("createTime", Times.now());
            a.addProperty("articleType", 1);
            st.add("articles", a);
            return ok("发布成功");
        });

        s.route("app/doctorArticle/deleteArticle.do", AUTH, c -> {
            JsonObject a = ownArticle(st, c);
            st.remove("articles", a);
            return ok("删除成功");
        });

        s.route("app/doctorArticle/getArticle.do", AUTH, c -> {
            JsonObject a = ownArticle(st, c);
            return o("article", o("content", Json.str(a, "content"), "createTime", Json.lng(a, "createTime"),
                    "readCount", Json.lng(a, "readCount"), "title", Json.str(a, "title"),
                    "topImg", s.imageUrl(c, Json.str(a, "topImg")), "topImgId", Json.str(a, "topImg")));
        });

        s.route("app/doctorArticle/updateArticle.do", AUTH, c -> {
            JsonObject a = ownArticle(st, c);
            articleFields(s, c, a, false);
            return ok("修改成功");
        });

        // ------------------------------------------------------------ evaluations
        s.route("app/commentController/listDoctorLabel.do", AUTH, c -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> cs = commentsOf(st, c.doctorId);
            for (JsonObject l : st.all("labels")) {
                long id = Json.lng(l, "id");
                long n = 0;
                for (JsonObject cm : cs) if (hasLabel(cm, id)) n++;
                out.add(o("count", n, "id", id, "label", Json.str(l, "label"), "selected", false));
            }
            return o("labelList", out);
        });

        s.route("app/commentController/listDoctorComment.do", AUTH, c -> {
            long label = Call.parseLong(c.str("labelId"), 0);
            List<JsonObject> cs = commentsOf(st, c.doctorId);
            cs.sort((a, b) -> Long.compare(Json.lng(b, "createTime"), Json.lng(a, "createTime")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject cm : cs) {
                if (label > 0 && !hasLabel(cm, label)) continue;
                items.add(commentView(s, c, cm));
            }
            JsonObject page = Pages.page(c, items, "list");
            page.addProperty("totalScope", (int) Math.round(score(st, c.doctorId)));
            page.addProperty("total", (long) items.size());
            return page;
        });

        // ------------------------------------------------------------ income
        s.route("payRecord/payDoctorCountAll.do", AUTH, c -> {
            checkSameDoctor(c);
            YearMonth thisMonth = YearMonth.now(Times.ZONE);
            double all = 0, thisAll = 0;
            double[] rx = new double[3], order = new double[3], tui = new double[3]; // this, last, the one before
            for (JsonObject p : st.all("payRecords")) {
                if (Json.lng(p, "doctorId") != c.doctorId) continue;
                double cash = Json.dbl(p, "getCash");
                boolean refund = Json.intv(p, "isTui") == 1;
                YearMonth m = YearMonth.from(Times.localDate(Json.lng(p, "occurTime")));
                int back = (int) (thisMonth.getYear() * 12L + thisMonth.getMonthValue() - (m.getYear() * 12L + m.getMonthValue()));
                double signed = refund ? -cash : cash;
                all += signed;
                if (back == 0) thisAll += signed;
                if (back < 0 || back > 2) continue;
                if (refund) tui[back] += cash;
                else if (Json.intv(p, "type") == 3) rx[back] += cash;
                else order[back] += cash;
            }
            return o("allCash", money(all), "thisMonAllCash", money(thisAll),
                    "thisMonthRxCash", money(rx[0]), "lastMonthRxCash", money(rx[1]), "lastMonthRxCashHuanb", ratio(rx[1], rx[2]),
                    "thisMonthOrderCash", money(order[0]), "lastMonthOrderCash", money(order[1]), "lastMonthOrderCashHuanb", ratio(order[1], order[2]),
                    "thisMonthTuik", money(tui[0]), "lastMonthTuik", money(tui[1]), "lastMonthTuikHuanb", ratio(tui[1], tui[2]));
        });

        s.route("payRecord/payDoctorGet.do", AUTH, c -> {
            checkSameDoctor(c);
            int big = c.intv("bigType", 1);
            int cycle = c.intv("type", -1);
            int isTui = c.intv("isTui", -1);
            if (big == 0) isTui = 1;
            LocalDate today = Times.today();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : st.all("payRecords")) {
                if (Json.lng(p, "doctorId") != c.doctorId) continue;
                int t = Json.intv(p, "type");
                if (big == 1 && t == 3) continue;
                if (big == 2 && t != 3) continue;
                int refund = Json.intv(p, "isTui");
                if (isTui >= 0 && refund != isTui) continue;
                LocalDate day = Times.localDate(Json.lng(p, "occurTime"));
                if (cycle == 0 && !YearMonth.from(day).equals(YearMonth.from(today))) continue;
                if (cycle == 1 && !YearMonth.from(day).equals(YearMonth.from(today).minusMonths(1))) continue;
                if (cycle == 2 && day.isBefore(today.minusMonths(3))) continue;
                rows.add(p);
            }
            rows.sort((a, b) -> Long.compare(Json.lng(b, "occurTime"), Json.lng(a, "occurTime")));
            double cash = 0;
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : rows) {
                boolean refund = Json.intv(p, "isTui") == 1;
                cash += refund ? -Json.dbl(p, "getCash") : Json.dbl(p, "getCash");
                items.add(o("getTypeStr", Json.str(p, "getTypeStr"), "occurTimeStr", Times.dateTime(Json.lng(p, "occurTime")),
                        "getCash", money(Json.dbl(p, "getCash")), "isTui", refund ? 1 : 0));
            }
            JsonObject page = Pages.page(c, items, "list");
            page.addProperty("cash", money(cash));
            return page;
        });

        s.route("suggestion/addAppSuggestion.do", AUTH, c -> {
            String content = c.need("content", "请输入反馈内容").trim();
            if (content.length() > 500) throw Refusal.bad("反馈内容不能超过500字");
            st.add("suggestions", o("id", st.nextId("suggestions"), "doctorId", c.doctorId, "content", content, "createTime", Times.now()));
            return ok("感谢您的反馈");
        });
    }

    static JsonObject doctorInfo(BackendServer s, Call c, JsonObject d) {
        State st = s.state;
        String cls = Json.str(d, "professionalClassCode");
        return o("acceptFlag", Json.intv(d, "acceptFlag"),
                "frontImg", s.imageUrl(c, Json.str(d, "frontImg")),
                "hospitalName", hospitalName(st, d),
                "hospitalId", Json.str(d, "hospitalId"),
                "id", Json.lng(d, "id"),
                "name", Json.str(d, "name"),
                "title", titleName(st, Json.lng(d, "professionalCode")),
                "professionalCode", Json.str(d, "professionalCode"),
                "department", departmentName(st, Json.lng(d, "departmentId")),
                "departmentId", Json.str(d, "departmentId"),
                "professionalType", Json.str(d, "professionalType"),
                "dec", Json.str(d, "dec"),
                "professional", Json.str(d, "professional"),
                "professionalClassCodeName", leibieName(st, cls),
                "professionalClassCode", cls);
    }

    private static long moduleCount(State st, long doctorId, String code) {
        long n = 0;
        for (JsonObject ord : OrderRoutes.ordersOf(st, doctorId)) {
            // The app badges only its "consultation" module: every order waiting for the doctor.
            if (Json.intv(ord, "status") != OrderRoutes.WAITING) continue;
            if ("consultation".equals(code)) n++;
        }
        return n;
    }

    private static void checkSameDoctor(Call c) {
        if (c.has("doctorId") && Call.parseLong(c.str("doctorId"), -1) != c.doctorId && Call.parseLong(c.str("doctorId"), -1) != 0) {
            throw Refusal.bad("无权查看其他医生的收入");
        }
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Month-on-month change in percent; 0 when the earlier month had nothing. */
    private static double ratio(double last, double before) {
        if (before == 0) return 0;
        return Math.round((last - before) / before * 10000) / 100.0;
    }

    private static boolean hasLabel(JsonObject comment, long labelId) {
        for (JsonElement e : Json.array(comment, "labelIds")) if (e.getAsLong() == labelId) return true;
        return false;
    }

    private static JsonObject commentView(BackendServer s, Call c, JsonObject cm) {
        State st = s.state;
        JsonObject p = st.byId("patients", Json.lng(cm, "patientId"));
        List<String> labels = new ArrayList<>();
        for (JsonElement e : Json.array(cm, "labelIds")) {
            JsonObject l = st.byId("labels", e.getAsLong());
            if (l != null) labels.add(Json.str(l, "label"));
        }
        String name = p == null ? "匿名用户" : Json.str(p, "name");
        if (name.length() > 1) name = name.charAt(0) + "**";
        return o("context", Json.str(cm, "context"), "createTimeStr", Times.dateTime(Json.lng(cm, "createTime")),
                "headImgUrl", p == null ? "" : c.url(Json.str(p, "headImgUrl")), "id", Json.lng(cm, "id"),
                "labelList", labels, "patientName", name, "scope", Json.intv(cm, "scope"));
    }

    private static JsonObject ownArticle(State st, Call c) {
        long id = c.needLong("id", "缺少文章编号");
        JsonObject a = st.byId("articles", id);
        if (a == null || Json.lng(a, "doctorId") != c.doctorId) throw Refusal.notFound("文章不存在");
        return a;
    }

    private static void articleFields(BackendServer s, Call c, JsonObject a, boolean creating) {
        if (creating || c.params.containsKey("title")) {
            String title = c.need("title", "请输入文章标题").trim();
            if (title.length() > 50) throw Refusal.bad("标题不能超过50字");
            a.addProperty("title", title);
        }
        if (creating || c.params.containsKey("content")) {
            String content = c.need("content", "请输入文章内容");
            a.addProperty("content", content);
        }
        if (creating || c.params.containsKey("topImg")) {
            String img = AccountRoutes.firstId(c.str("topImg"));
            if (!img.isEmpty() && !s.uploads.containsKey(img) && !img.startsWith("http") && !img.startsWith("static/")) {
                throw Refusal.bad("封面图片不存在，请重新上传");
            }
            a.addProperty("topImg", img);
        }
    }
}
