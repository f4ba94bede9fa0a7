/*
 * Stand-in for the merchant API server: sign-in, the signed-in user, push id, sign-out, the
 * electronic agreement, the app update check, the head image, the service-fee refund, push and
 * voice settings, and feedback.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserEndpoints {
    private UserEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("LifeCircle/User/login", false, UserEndpoints::login);
        s.register("LifeCircle/User/getUserInfo", true, UserEndpoints::userInfo);
        s.register("login/updateJpushId", true, UserEndpoints::updateJpushId);
        s.register("login/loginOut", false, UserEndpoints::loginOut);
        s.register("LifeCircle/Protocol/getProtocolInfo", true, UserEndpoints::protocolInfo);
        s.register("LifeCircle/User/setProtocol", true, UserEndpoints::setProtocol);
        s.register("user/updateAPP", false, UserEndpoints::updateApp);
        s.register("user/forgetPasswordGetCode", false, UserEndpoints::forgetPasswordCode);
        s.register("user/forgetPasswordVerify", false, UserEndpoints::forgetPasswordVerify);
        s.register("user/changePassword", false, UserEndpoints::forgetPasswordChange);
        s.register("admin/updatePassword", true, UserEndpoints::changePassword);
        s.register("LifeCircle/User/updateHeadImage", true, UserEndpoints::updateHeadImage);
        s.register("LifeCircle/ServiceFee/getServiceFee", true, UserEndpoints::serviceFee);
        s.register("LifeCircle/ServiceFee/submitReturn", true, UserEndpoints::serviceFeeReturn);
        s.register("LifeCircle/ServiceFee/updateShow", true, UserEndpoints::serviceFeeHide);
        s.register("push/getPushConfig", true, UserEndpoints::pushConfig);
        s.register("push/updateVoicePush", true, UserEndpoints::updateVoicePush);
        s.register("push/updateEmsPush", true, UserEndpoints::updateEmsPush);
        s.register("push/getPushStores", true, UserEndpoints::pushStores);
        s.register("LifeCircle/Feedback/submitFeedback", true, UserEndpoints::submitFeedback);
    }

    /**
     * username, password (lower-case md5 hex of the typed password), platform, registrationId →
     * data {access_token, role_id, uid, username, role_type, service_phone, version};
     * -199 unknown account, -200 wrong password, -201 frozen account.
     */
    static JsonObject login(Call c) {
        String username = c.param("username");
        String password = c.param("password");
        if (username == null || password == null) {
            return Call.fail(-1, "请输入账号和密码");
        }
        JsonObject user = null;
        for (JsonElement e : StandInServer.array(c.data(), "users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username.trim())) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            return Call.fail(-199, "该账号还未注册");
        }
        String md5 = passwordMd5(user);
        if (!md5.equalsIgnoreCase(password.trim())) {
            return Call.fail(-200, "账号或密码输入错误");
        }
        if (Call.integer(user, "status", 1) == 0) {
            return Call.fail(-201, "该账号已被冻结，请联系客服");
        }
        if (c.param("registrationId") != null) {
            user.addProperty("jpushId", c.param("registrationId"));
        }
        if (c.param("platform") != null) {
            user.addProperty("platform", c.param("platform"));
        }
        String token = c.server.newSession(user.get("uid").getAsString());
        c.user = user;
        JsonObject company = c.company();
        JsonObject d = new JsonObject();
        d.addProperty("access_token", token);
        d.addProperty("role_id", user.get("role_id").getAsInt());
        d.addProperty("uid", user.get("uid").getAsString());
        d.addProperty("username", user.get("username").getAsString());
        d.addProperty("role_type", user.get("role_type").getAsInt());
        d.addProperty("service_phone", Call.str(c.data(), "servicePhone", ""));
        d.addProperty("version", Call.integer(company, "version", 1));
        return Call.ok("登录成功", d);
    }

    /**
     * data {uid, username, role_id, role_type, company, companyname (the agent), mobile, qq, email,
     * createtime, viptime (epoch seconds), headerpic, qrcode (image URLs)}.
     */
    static JsonObject userInfo(Call c) {
        JsonObject u = c.user;
        JsonObject company = c.company();
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.get("uid").getAsString());
        d.addProperty("username", u.get("username").getAsString());
        d.addProperty("role_id", u.get("role_id").getAsInt());
        d.addProperty("role_type", u.get("role_type").getAsInt());
        d.addProperty("company", Call.str(company, "name", ""));
        d.addProperty("companyname", Call.str(company, "agentName", ""));
        d.addProperty("mobile", Call.str(u, "mobile", ""));
        d.addProperty("qq", Call.str(u, "qq", ""));
        d.addProperty("email", Call.str(u, "email", ""));
        d.addProperty("createtime", String.valueOf(Fmt.parse(Call.str(company, "createtime", "2016-01-01 00:00:00"))));
        d.addProperty("viptime", String.valueOf(Fmt.parse(Call.str(company, "viptime", "2038-01-01 12:00:00"))));
        d.addProperty("headerpic", c.fileUrl(Call.str(u, "headerpic", "")));
        d.addProperty("qrcode", c.fileUrl(Call.str(u, "qrcode", Call.str(company, "qrcode", ""))));
        return Call.ok("获取成功", d);
    }

    /** jpushId → stored on the user. */
    static JsonObject updateJpushId(Call c) {
        String id = c.param("jpushId");
        if (id == null) {
            return Call.fail(-1, "jpushId不能为空");
        }
        c.user.addProperty("jpushId", id);
        return Call.ok("更新成功");
    }

    /** Ends the posted token's session (no token needed: signing out always succeeds). */
    static JsonObject loginOut(Call c) {
        c.server.endSession(c.param("access_token"));
        if (c.user != null) {
            c.user.remove("jpushId");
        }
        return Call.ok("退出成功");
    }

    /**
     * status 0 while the company has not accepted the current agreement version (1 after),
     * data {protocolContent (page URL), protocolId, protocolVersion}.
     */
    static JsonObject protocolInfo(Call c) {
        JsonObject p = c.data().getAsJsonObject("protocol");
        String signed = Call.str(c.company(), "signedProtocolVersion", "");
        JsonObject d = new JsonObject();
        d.addProperty("protocolContent", c.pageUrl(Call.str(p, "page", "protocol.html")));
        d.addProperty("protocolId", p.get("protocolId").getAsString());
        d.addProperty("protocolVersion", p.get("protocolVersion").getAsString());
        JsonObject reply = Call.ok("获取成功", d);
        reply.addProperty("status", signed.equals(p.get("protocolVersion").getAsString()) ? 1 : 0);
        return reply;
    }

    /** protocolId, protocolVersion: accepts the current agreement for the user's company. */
    static JsonObject setProtocol(Call c) {
        JsonObject p = c.data().getAsJsonObject("protocol");
        String id = c.param("protocolId");
        String version = c.param("protocolVersion");
        if (!p.get("protocolId").getAsString().equals(id) || !p.get("protocolVersion").getAsString().equals(version)) {
            return Call.fail(-1, "协议已更新，请重新阅读");
        }
        JsonObject company = c.company();
        company.addProperty("signedProtocolVersion", version);
        company.addProperty("signedProtocolBy", c.uid());
        company.addProperty("signedProtocolTime", Fmt.now());
        return Call.ok("签约成功");
    }

    /**
     * channel, apkName; the app's version comes in the "version" header (or a posted version).
     * 200 {updateMsg, url, version} when data.app has a newer version for that apkName, else
     * -1 "已是最新版本".
     */
    static JsonObject updateApp(Call c) {
        JsonObject app = c.data().getAsJsonObject("app");
        String known = c.param("version");
        if (known == null) {
            known = c.headers.containsKey("version") ? c.headers.get("version") : "0";
        }
        String apkName = c.param("apkName", Call.str(app, "apkName", ""));
        if (!apkName.equals(Call.str(app, "apkName", apkName))
                || Fmt.compareVersions(Call.str(app, "version", "0"), known) <= 0) {
            return Call.fail(-1, "已是最新版本");
        }
        JsonObject reply = Call.ok("发现新版本");
        reply.addProperty("updateMsg", Call.str(app, "updateMsg", "发现新版本"));
        reply.addProperty("url", c.fileUrl(Call.str(app, "file", "morning.apk")));
        reply.addProperty("version", app.get("version").getAsString());
        return reply;
    }

    /** The lower-case md5 of the user's password (a changed password is kept as its md5 only). */
    static String passwordMd5(JsonObject user) {
        return user.has("passwordMd5") ? user.get("passwordMd5").getAsString()
                : StandInServer.md5(user.get("password").getAsString());
    }

    static JsonObject userNamed(Call c, String username) {
        if (username == null) {
            return null;
        }
        for (JsonElement e : StandInServer.array(c.data(), "users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * username → a new 6-digit SMS code is sent to the account's phone (kept on the user as
     * smsCode); top level phone (masked) and serviceTel.
     */
    static JsonObject forgetPasswordCode(Call c) {
        JsonObject u = userNamed(c, c.param("username"));
        if (u == null) {
            return Call.fail(-1, "该账号不存在");
        }
        String mobile = Call.str(u, "mobile", "");
        if (mobile.length() != 11) {
            return Call.fail(-1, "该账号未绑定手机，请联系客服");
        }
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        u.addProperty("smsCode", code);
        JsonObject reply = Call.ok("验证码已发送");
        reply.addProperty("phone", mobile.substring(0, 3) + "****" + mobile.substring(7));
        reply.addProperty("serviceTel", Call.str(c.data(), "servicePhone", ""));
        return reply;
    }

    private static String checkCode(Call c, JsonObject u) {
        if (u == null) {
            return "该账号不存在";
        }
        String code = c.param("code");
        if (code == null || !code.trim().equals(Call.str(u, "smsCode", ""))) {
            return "验证码错误";
        }
        return null;
    }

    /** username, code → 200 when the code is the one last sent. */
    static JsonObject forgetPasswordVerify(Call c) {
        String error = checkCode(c, userNamed(c, c.param("username")));
        return error == null ? Call.ok("验证成功") : Call.fail(-1, error);
    }

    /** username, code, password (md5) → the new password; the code is used up. */
    static JsonObject forgetPasswordChange(Call c) {
        JsonObject u = userNamed(c, c.param("username"));
        String error = checkCode(c, u);
        if (error != null) {
            return Call.fail(-1, error);
        }
        if (c.param("password") == null) {
            return Call.fail(-1, "请输入密码");
        }
        u.addProperty("passwordMd5", c.param("password").trim().toLowerCase());
        u.remove("smsCode");
        return Call.ok("密码重置成功，请重新登录");
    }

    /** oldPassword, password, rpassword (md5s) → the signed-in user's new password. */
    static JsonObject changePassword(Call c) {
        String old = c.param("oldPassword");
        String pwd = c.param("password");
        if (old == null || pwd == null || !pwd.equals(c.param("rpassword"))) {
            return Call.fail(-1, "两次输入的密码不一致");
        }
        if (!old.trim().equalsIgnoreCase(passwordMd5(c.user))) {
            return Call.fail(-1, "旧密码错误");
        }
        c.user.addProperty("passwordMd5", pwd.trim().toLowerCase());
        return Call.ok("密码修改成功");
    }

    /** headImgUrl (an uploaded key) → the user's new head image; top level url (its address). */
    static JsonObject updateHeadImage(Call c) {
        String key = c.param("headImgUrl");
        if (key == null) {
            return Call.fail(-1, "请上传头像");
        }
        if (StandInServer.file(key) == null) {
            return Call.fail(-1, "头像文件不存在");
        }
        c.user.addProperty("headerpic", key);
        JsonObject reply = Call.ok("头像修改成功");
        reply.addProperty("url", c.fileUrl(key));
        return reply;
    }

    /** The company's service fee (data "serviceFees", by company id), or null when it has none. */
    private static JsonObject fee(Call c) {
        JsonObject fees = c.data().has("serviceFees") ? c.data().getAsJsonObject("serviceFees") : new JsonObject();
        JsonElement e = fees.get(c.user.get("companyId").getAsString());
        return e == null ? null : e.getAsJsonObject();
    }

    /** Whether today is on or before the fee's refund deadline ("time", yyyy-MM-dd). */
    private static boolean effective(JsonObject fee) {
        return Fmt.now() < Fmt.parse(fee.get("time").getAsString()) + 24 * 3600;
    }

    /**
     * Top level isShow (0 hides the row), status (0 not applied, 1 waiting, 2 approved, 3 refunded,
     * 4 refund failed), serviceFee, time (the refund deadline), isEffective (before it).
     */
    static JsonObject serviceFee(Call c) {
        JsonObject fee = fee(c);
        JsonObject reply = Call.ok("获取成功");
        if (fee == null || !c.isOwner()) {
            reply.addProperty("isShow", 0);
            return reply;
        }
        reply.addProperty("isShow", Call.integer(fee, "isShow", 1));
        reply.addProperty("status", Call.integer(fee, "status", 0));
        reply.addProperty("serviceFee", fee.get("serviceFee").getAsString());
        reply.addProperty("time", fee.get("time").getAsString());
        reply.addProperty("isEffective", effective(fee));
        return reply;
    }

    /** picUrl (the uploaded contract photo) → a refund application waiting for review (status 1). */
    static JsonObject serviceFeeReturn(Call c) {
        JsonObject fee = fee(c);
        String pic = c.param("picUrl");
        if (fee == null || !c.isOwner()) {
            return Call.fail(-1, "没有可退的服务费");
        }
        if (pic == null || StandInServer.file(pic) == null) {
            return Call.fail(-1, "请上传合同图片");
        }
        int status = Call.integer(fee, "status", 0);
        if (!effective(fee) || (status != 0 && status != 4)) {
            return Call.fail(-1, "当前不可申请退款");
        }
        fee.addProperty("status", 1);
        fee.addProperty("contractPic", pic);
        fee.addProperty("applyTime", Fmt.now());
        return Call.ok("提交成功");
    }

    /** The row is no longer shown (after the refund period). */
    static JsonObject serviceFeeHide(Call c) {
        JsonObject fee = fee(c);
        if (fee == null) {
            return Call.fail(-1, "没有服务费");
        }
        fee.addProperty("isShow", 0);
        return Call.ok("更新成功");
    }

    /** data {voicePush, emsCnplPush}: the user's voice broadcast and receipt-printer pushes (1 on, 0 off). */
    static JsonObject pushConfig(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("voicePush", Call.integer(c.user, "voicePush", 1));
        d.addProperty("emsCnplPush", Call.integer(c.user, "emsCnplPush", 1));
        return Call.ok("获取成功", d);
    }

    private static JsonObject setSwitch(Call c, String field) {
        String val = c.param("val");
        if (!"0".equals(val) && !"1".equals(val)) {
            return Call.fail(-1, "参数错误");
        }
        c.user.addProperty(field, Integer.parseInt(val));
        return Call.ok("设置成功");
    }

    /** val 1/0 → voice broadcast on/off. */
    static JsonObject updateVoicePush(Call c) {
        return setSwitch(c, "voicePush");
    }

    /** val 1/0 → receipt-printer push on/off. */
    static JsonObject updateEmsPush(Call c) {
        return setSwitch(c, "emsCnplPush");
    }

    /**
     * The stores whose payments this user may get pushed, by city: data[] {city, data[] {id, name,
     * isPush}}; isPush is the stores' own field (1 unless push/addPushStore turned it off).
     */
    static JsonObject pushStores(Call c) {
        java.util.Map<String, JsonArray> byCity = new java.util.LinkedHashMap<>();
        for (JsonObject st : c.ofCompany("stores")) {
            if (!c.isOwner() && !st.get("store_id").getAsString().equals(Call.str(c.user, "storeId", ""))) {
                continue;
            }
            String city = "其他";
            for (JsonElement e : StandInServer.array(c.data(), "storeDetails")) {
                if (e.getAsJsonObject().get("store_id").getAsString().equals(st.get("store_id").getAsString())) {
                    city = Call.str(e.getAsJsonObject(), "cityName", city);
                }
            }
            city = Call.str(st, "cityName", city);
            JsonObject o = new JsonObject();
            o.addProperty("id", st.get("store_id").getAsInt());
            o.addProperty("name", st.get("store_name").getAsString());
            o.addProperty("isPush", Call.integer(st, "isPush", 1));
            if (!byCity.containsKey(city)) {
                byCity.put(city, new JsonArray());
            }
            byCity.get(city).add(o);
        }
        JsonArray a = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> e : byCity.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("city", e.getKey());
            g.add("data", e.getValue());
            a.add(g);
        }
        return Call.ok("获取成功", a);
    }

    /** content → a feedback message from the user (kept in "feedbacks"). */
    static JsonObject submitFeedback(Call c) {
        String content = c.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Call.fail(-1, "请输入您的意见或建议");
        }
        JsonObject f = new JsonObject();
        f.addProperty("uid", c.uid());
        f.addProperty("content", content.trim());
        f.addProperty("time", Fmt.now());
        StandInServer.array(c.data(), "feedbacks").add(f);
        return Call.ok("提交成功，感谢您的反馈");
    }
}
