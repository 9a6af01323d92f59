// Part of the stand-in for the clinic's backend server: start-up, sign-in and registration
// calls (version check, guide/splash images, SMS codes, logins, password change, mobile check,
// agreement, hospitals/departments/titles, upload, register and its update, certificates).
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static final boolean PUBLIC = false;
    static final boolean AUTH = true;
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    static String needMobile(Call c, String key) {
        String m = c.str(key).trim();
        if (m.isEmpty()) throw Refusal.bad("请输入手机号");
        if (!MOBILE.matcher(m).matches()) throw Refusal.bad("请输入正确的手机号");
        return m;
    }

    static void checkPwd(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20) throw Refusal.bad("密码长度为6-20位");
    }

    static void register(BackendServer s) {
        State st = s.state;

        s.route("app/appVersionManage/checkVersion.do", PUBLIC, c -> {
            String device = c.str("deviceType", "1");
            JsonObject latest = null;
            for (JsonObject v : st.all("versions")) {
                if (!device.equals(Json.str(v, "deviceType", "1"))) continue;
                if (latest == null || Json.lng(v, "id") > Json.lng(latest, "id")) latest = v;
            }
            if (latest == null) return o("version", null);
            JsonObject v = Json.pick(latest, "explain", "id", "showFlag", "updateFlag", "version");
            v.addProperty("fileUrl", c.url(Json.str(latest, "fileUrl")));
            return o("version", v);
        });

        s.route("app/start/getGuidePage.do", PUBLIC, c -> {
            List<String> urls = new ArrayList<>();
            for (String p : Json.strings(st.coll("guidePages"))) urls.add(c.url(p));
            return o("guidePageUrlList", urls);
        });

        s.route("app/start/getStartPage.do", PUBLIC, c ->
                o("startPageUrl", c.url(Json.str(st.root, "startPage"))));

        s.route("app/doctor/sendNew.do", PUBLIC, c -> {
            String mobile = needMobile(c, "mobile");
            s.issueSmsCode(mobile);
            return ok("验证码已发送");
        });

        s.route("app/doctor/loginApp.do", PUBLIC, c -> {
            String account = c.need("account", "请输入账号").trim();
            String pwd = c.need("pwd", "请输入密码");
            JsonObject d = st.find("doctors", "mobile", account);
            if (d == null) throw Refusal.bad("账号不存在");
            if (!pwd.equals(Json.str(d, "pwd"))) throw Refusal.bad("账号或密码错误");
            return loginAnswer(s, d);
        });

        s.route("app/doctor/loginAppByCode.do", PUBLIC, c -> {
            String account = needMobile(c, "account");
            s.checkSmsCode(account, c.str("code"));
            JsonObject d = st.find("doctors", "mobile", account);
            if (d == null) {
                // A valid code for an unknown phone: the app moves on to fill in the profile.
                return ok("请完善注册信息", o("app_token", null, "status", -4, "doctorId", 0L));
            }
            return loginAnswer(s, d);
        });

        s.route("app/doctor/logout.do", AUTH, c -> {
            s.revokeToken(c.token);
            return ok("已退出登录");
        });

        s.route("app/doctor/changePwdByCode.do", PUBLIC, c -> {
            String mobile = needMobile(c, "mobile");
            JsonObject d = st.find("doctors", "mobile", mobile);
            if (d == null) throw Refusal.bad("该手机号未注册");
            s.checkSmsCode(mobile, c.str("code"));
            String pwd = c.need("newPwd", "请输入新密码");
            checkPwd(pwd);
            if (!pwd.equals(c.str("newPwd2"))) throw Refusal.bad("两次输入的密码不一致");
            d.addProperty("pwd", pwd);
            return ok("密码修改成功", o("enableCode", true));
        });

        s.route("app/doctor/checkMobile.do", PUBLIC, c -> {
            String mobile = needMobile(c, "mobile");
            boolean registered = st.find("doctors", "mobile", mobile) != null;
            JsonObject inv = st.find("invites", "mobile", mobile);
            return o("code", registered ? 1 : 2, "inviteCode", inv == null ? 0 : Json.intv(inv, "inviteCode"));
        });

        s.route("app/doctor/add.do", PUBLIC, c -> {
            String mobile = needMobile(c, "mobile");
            s.checkSmsCode(mobile, c.str("code"));
            if (st.find("doctors", "mobile", mobile) != null) throw Refusal.bad("该手机号已注册");
            JsonObject d = new JsonObject();
            d.addProperty("id", st.nextId("doctors"));
            d.addProperty("mobile", mobile);
            applyRegistration(s, c, d, true);
            d.addProperty("imUserId", "doc_" + Json.lng(d, "id"));
            d.addProperty("acceptFlag", 0);
            d.addProperty("status", -3);
            d.addProperty("authenticationState", 0);
            d.addProperty("videoFlag", 0);
            d.addProperty("dec", "");
            d.addProperty("professional", "");
            for (String k : new String[]{"digitalSign", "certDocPrac", "docCert", "idCardFront", "idCardBack", "defaultStoreNo"}) d.addProperty(k, "");
            d.addProperty("visitCount", 0);
            d.addProperty("createTime", Times.now());
            d.add("config", o("fastFalg", 0, "imgBookFalg", 0, "bookSeePrice", 0, "videoBookFalg", 0, "bookVidPrice", 0, "isSetNormalSchedule", 0));
            st.add("doctors", d);
            return ok("注册成功，请上传认证资料", o("doctor", o("id", Json.lng(d, "id"))));
        });

        s.route("app/doctor/update.do", PUBLIC, c -> {
            long id = c.needLong("id", "缺少医生信息");
            JsonObject d = st.byId("doctors", id);
            if (d == null) throw Refusal.notFound("医生不存在");
            if (!c.has("mobile") && Json.intv(d, "status") == 1) { // an approved doctor edits the profile (EditInfoActivity), no SMS code
                applyRegistration(s, c, d, false);
                return ok("修改成功");
            }
            String mobile = needMobile(c, "mobile");
            if (!mobile.equals(Json.str(d, "mobile"))) throw Refusal.bad("手机号与注册信息不一致");
            s.checkSmsCode(mobile, c.str("code"));
            if (Json.intv(d, "status") == 1) throw Refusal.bad("账号已审核通过，不能修改注册信息");
            applyRegistration(s, c, d, false);
            return ok("修改成功");
        });

        s.route("mp/hosipitalInfo/pageSearch.do", PUBLIC, c -> {
            String q = c.str("hospitalName").trim();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject h : st.all("hospitals")) {
                if (q.isEmpty() || Json.str(h, "hospitalName").contains(q)) hits.add(Json.pick(h, "id", "hospitalName"));
            }
            return Pages.page(c, hits, "list", true);
        });

        s.route("app/doctor/doctorClass.do", PUBLIC, c -> st.obj("doctorClass").deepCopy());

        s.route("doctor/findDeptList.do", PUBLIC, c -> o("deptList", st.coll("departments").deepCopy()));

        s.route("app/index/getUserAgreement.do", PUBLIC, c -> o("content", Json.str(st.root, "agreement")));

        s.route("app/index/getIntroduce.do", PUBLIC, c -> o("content", Json.str(st.root, "introduce")));

        s.route("app/file/addFile.do", PUBLIC, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (Call.FilePart p : c.files) {
                if (!"file".equals(p.name)) continue;
                if (p.bytes.length == 0) throw Refusal.bad("上传的文件为空");
                BackendServer.Upload u = s.storeUpload(p);
                out.add(o("pic_id", u.id, "url", c.url("files/" + u.id)));
            }
            if (out.isEmpty()) throw Refusal.bad("请选择要上传的文件");
            return ok("上传成功", o("fileList", out));
        });

        s.route("app/doctor/addCheck.do", PUBLIC, c -> {
            long id = c.needLong("doctorId", "缺少医生信息");
            JsonObject d = st.byId("doctors", id);
            if (d == null) throw Refusal.notFound("医生不存在");
            if (Json.intv(d, "status") == 1) throw Refusal.bad("账号已认证，无需重复提交");
            String front = files(s, c, "idCardFront", "请上传身份证正面照");
            String back = files(s, c, "idCardBack", "请上传身份证反面照");
            String prac = files(s, c, "certDocPracList", "请上传医师执业证书");
            String cert = c.has("docCertList") ? files(s, c, "docCertList", "") : "";
            String sign = c.has("digitalSign") ? files(s, c, "digitalSign", "") : "";
            d.addProperty("idCardFront", front);
            d.addProperty("idCardBack", back);
            d.addProperty("certDocPrac", prac);
            d.addProperty("docCert", cert);
            d.addProperty("digitalSign", sign);
            d.addProperty("status", -1);
            return ok("提交成功，请等待审核");
        });

        s.route("app/doctor/getDocCheck.do", AUTH, c -> {
            JsonObject d = c.doctor;
            return o("digitalSign", s.imageUrl(c, Json.str(d, "digitalSign")),
                    "certDocPrac", joined(s, c, Json.str(d, "certDocPrac")),
                    "idCardBack", joined(s, c, Json.str(d, "idCardBack")),
                    "idCardFront", joined(s, c, Json.str(d, "idCardFront")),
                    "docCert", joined(s, c, Json.str(d, "docCert")));
        });
    }

    private static Object loginAnswer(BackendServer s, JsonObject d) {
        int status = Json.intv(d, "status");
        long id = Json.lng(d, "id");
        if (status != 1) {
            String msg;
            switch (status) {
                case -3: msg = "账号审核缺少认证资料"; break;
                case -2: msg = "账号审核不通过"; break;
                case -1: msg = "账号审核中"; break;
                default: msg = "账号状态异常";
            }
            return ok(msg, o("app_token", null, "status", status, "doctorId", id));
        }
        return ok("登录成功", o("app_token", s.issueToken(id), "status", status, "doctorId", id));
    }

    /** Takes the registration fields from the call; on update only those sent are changed. */
    private static void applyRegistration(BackendServer s, Call c, JsonObject d, boolean creating) {
        State st = s.state;
        if (creating || c.has("name")) {
            String name = c.need("name", "请输入姓名").trim();
            if (name.length() > 20) throw Refusal.bad("姓名过长");
            d.addProperty("name", name);
        }
        if (creating || c.has("hospitalId")) {
            long hid = c.needLong("hospitalId", "请选择医院");
            String other = c.str("hospitalIdName").trim();
            if (hid == 0 && !other.isEmpty()) hid = otherHospital(st, other);
            if (st.byId("hospitals", hid) == null) throw Refusal.bad("请选择医院");
            d.addProperty("hospitalId", hid);
        }
        if (creating || c.has("departmentId")) {
            long dep = c.needLong("departmentId", "请选择科室");
            if (DoctorRoutes.departmentName(st, dep).isEmpty()) throw Refusal.bad("请选择科室");
            d.addProperty("departmentId", dep);
        }
        if (creating || c.has("professionalClassCode")) {
            String cls = c.need("professionalClassCode", "请选择医生类别");
            if (DoctorRoutes.leibieName(st, cls).isEmpty()) throw Refusal.bad("请选择医生类别");
            d.addProperty("professionalClassCode", cls);
        }
        if (creating || c.has("professionalCode")) {
            long title = c.needLong("professionalCode", "请选择职称");
            if (DoctorRoutes.titleName(st, title).isEmpty()) throw Refusal.bad("请选择职称");
            d.addProperty("professionalCode", title);
        }
        if (creating || c.has("professionalType")) {
            String type = c.str("professionalType", "1").trim();
            if (!type.equals("0") && !type.equals("1") && !type.equals("2")) throw Refusal.bad("执业类型不正确");
            d.addProperty("professionalType", type);
        }
        if (c.has("frontImg") || creating) {
            d.addProperty("frontImg", firstId(c.str("frontImg")));
        }
        if (c.has("pwd")) {
            String pwd = c.str("pwd");
            checkPwd(pwd);
            d.addProperty("pwd", pwd);
        } else if (creating) {
            d.addProperty("pwd", "");
        }
        if (c.has("inviteCode")) d.addProperty("inviteCode", Call.parseLong(c.str("inviteCode"), 0));
        else if (creating) d.addProperty("inviteCode", 0);
    }

    /**
     * A hospital that the doctor typed in because it is not listed (the app sends hospitalId 0
     * with its name): the listed one of that name, or a new entry.
     */
    private static long otherHospital(State st, String name) {
        JsonObject h = st.find("hospitals", "hospitalName", name);
        if (h == null) {
            h = new JsonObject();
            h.addProperty("id", st.nextId("hospitals"));
            h.addProperty("hospitalName", name);
            st.add("hospitals", h);
        }
        return Json.lng(h, "id");
    }

    static String firstId(String list) {
        for (String p : list.split(",")) if (!p.trim().isEmpty()) return p.trim();
        return "";
    }

    /** A comma list of uploaded pic_ids (or URLs), checked and stored without empty items. */
    private static String files(BackendServer s, Call c, String key, String missing) {
        StringBuilder sb = new StringBuilder();
        for (String p : c.str(key).split(",")) {
            String v = p.trim();
            if (v.isEmpty()) continue;
            if (!s.uploads.containsKey(v) && !v.startsWith("http") && !v.startsWith("static/")) {
                throw Refusal.bad("图片不存在，请重新上传");
            }
            if (sb.length() > 0) sb.append(',');
            sb.append(v);
        }
        if (sb.length() == 0 && !missing.isEmpty()) throw Refusal.bad(missing);
        return sb.toString();
    }

    private static String joined(BackendServer s, Call c, String ids) {
        return String.join(",", s.imageUrls(c, ids));
    }
}
