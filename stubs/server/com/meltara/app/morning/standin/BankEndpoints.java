/*
 * Stand-in for the merchant API server: the endpoints for withdrawals, bank cards, real name and
 * collecting money. The data they read and change is in data.json: the company's withdrawal
 * account and withdrawals, its bank card, its real-name record, the banks (card-number prefixes,
 * verification kind), provinces and branches, and the discount a scan payment gets. Sent SMS codes
 * and small deposits are kept on the records they belong to ("code", "depositAmount"), where a
 * test can read them as the phone or the bank statement would show them.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Stand-in for the merchant API server: the endpoints for withdrawals, bank cards, real name and collecting money. */
final class BankEndpoints {
    /** Wrong account-password checks before the account is locked. */
    static final int MAX_PWD_FAILURES = 5;
    /** WeChat asks the customer for the payment password from this amount up. */
    static final BigDecimal PASSWORD_FROM = new BigDecimal("1000");

    private BankEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("lifeCircle/homePage", true, BankEndpoints::accountHome);
        s.register("bink/withdraw/withdrawInfo", true, BankEndpoints::withdrawInfo);
        s.register("bink/withdraw/withdrawApplyNoMessageCode", true, BankEndpoints::withdrawApply);
        s.register("bink/withdraw/withdrawVerifyNoMessageCode", true, BankEndpoints::withdrawVerify);
        s.register("bink/withdraw/reSent", true, BankEndpoints::withdrawResend);
        s.register("LifeCircle/Withdraw/getList", true, BankEndpoints::withdrawList);
        s.register("LifeCircle/Withdraw/getWithdrawDetail", true, BankEndpoints::withdrawDetail);
        s.register("member/modifyphone", true, BankEndpoints::modifyPhone);
        s.register("member/modifyphoneverify", true, BankEndpoints::modifyPhoneVerify);
        s.register("bank/getBindList", true, BankEndpoints::bindList);
        s.register("bank/binding/unBinding", true, BankEndpoints::unbind);
        s.register("LifeCircle/Accout/getRealName", true, BankEndpoints::accountRealName);
        s.register("bank/getBankName", true, BankEndpoints::bankName);
        s.register("bank/getBankType", true, BankEndpoints::bankType);
        s.register("bank/binding/bindCard", true, BankEndpoints::bindCard);
        s.register("bank/binding/verifyInfo", true, BankEndpoints::verifyInfo);
        s.register("bank/binding/bindVerify", true, BankEndpoints::bindVerify);
        s.register("bank/binding/reSend", true, BankEndpoints::bindResend);
        s.register("bank/unionPayBankList", true, BankEndpoints::bankList);
        s.register("admin/getCityByGroupProvince", true, BankEndpoints::cityGroups);
        s.register("admin/getBranchBankList", true, BankEndpoints::branchList);
        s.register("admin/addBank", true, BankEndpoints::addBank);
        s.register("admin/checkPwdLock", true, BankEndpoints::checkPwdLock);
        s.register("admin/checkPwd", true, BankEndpoints::checkPwd);
        s.register("admin/lifecircle/getRealNameInfo", true, BankEndpoints::realNameInfo);
        s.register("service/util/uptokenStore", true, BankEndpoints::uploadToken);
        s.register("LifeCircle/Accout/addOrUpdateUser", true, BankEndpoints::saveRealName);
        s.register("pay/wxPay", true, BankEndpoints::pay);
        s.register("pay/scan", false, BankEndpoints::customerScan);
    }

    // ------------------------------------------------------------------ account hub

    /**
     * data {logo (the user's picture), userName (the real-name record's name, else the company's),
     * phone, todaySum (today's takings), totalMoney (all-time takings)}.
     */
    static JsonObject accountHome(Call c) {
        List<JsonObject> orders = c.orders();
        JsonObject real = realName(c);
        JsonObject d = new JsonObject();
        d.addProperty("logo", c.fileUrl(Call.str(c.user, "headerpic", "")));
        d.addProperty("userName", real != null ? Call.str(real, "accountName", "") : Call.str(c.company(), "name", ""));
        d.addProperty("phone", Call.str(c.user, "mobile", ""));
        d.addProperty("todaySum", Fmt.money(Fmt.takings(orders, Fmt.dayStart(0), Fmt.dayStart(1))));
        d.addProperty("totalMoney", Fmt.money(Fmt.takings(orders, Long.MIN_VALUE, Long.MAX_VALUE)));
        return Call.ok("获取成功", d);
    }

    // ------------------------------------------------------------------ withdrawals

    /**
     * data {minMoney, maxMoney, totalTranOutAmount (what may be withdrawn now), totalBalance (that
     * plus withdrawals still being processed), bankNo (masked), bankName, cashTime}. Needs a bound
     * card.
     */
    static JsonObject withdrawInfo(Call c) {
        JsonObject card = card(c);
        if (card == null || Call.integer(card, "status", 0) != 1) {
            return Call.fail(-1, "请先绑定银行卡");
        }
        JsonObject acc = account(c);
        BigDecimal balance = Fmt.amount(acc, "balance");
        BigDecimal processing = BigDecimal.ZERO;
        for (JsonObject w : withdrawals(c)) {
            if (Call.integer(w, "status", 0) == 0 && Call.bool(w, "verified", true)) {
                processing = processing.add(Fmt.amount(w, "money"));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("minMoney", Fmt.money(Fmt.amount(acc, "minMoney")));
        d.addProperty("maxMoney", Fmt.money(Fmt.amount(acc, "maxMoney")));
        d.addProperty("totalTranOutAmount", Fmt.money(balance));
        d.addProperty("totalBalance", Fmt.money(balance.add(processing)));
        d.addProperty("bankNo", mask(Call.str(card, "acctId", "")));
        d.addProperty("bankName", Call.str(card, "bankName", ""));
        d.addProperty("cashTime", Fmt.format(Fmt.dayStart(Call.integer(acc, "cashDays", 1)), "MM月dd日") + "24:00");
        return Call.ok("获取成功", d);
    }

    /**
     * money → a withdrawal waiting for its confirmation (password or SMS code): top cashId and
     * revMobilePhone (last four digits of the phone the code went to).
     */
    static JsonObject withdrawApply(Call c) {
        JsonObject card = card(c);
        if (card == null || Call.integer(card, "status", 0) != 1) {
            return Call.fail(-1, "请先绑定银行卡");
        }
        JsonObject acc = account(c);
        BigDecimal money = Fmt.amount(c.param("money"));
        if (money.signum() <= 0) {
            return Call.fail(-1, "请输入提现金额");
        }
        if (money.compareTo(Fmt.amount(acc, "minMoney")) < 0) {
            return Call.fail(-1, "每笔提现至少" + Fmt.money(Fmt.amount(acc, "minMoney")) + "元");
        }
        if (money.compareTo(Fmt.amount(acc, "maxMoney")) > 0) {
            return Call.fail(-1, "每笔提现最多" + Fmt.money(Fmt.amount(acc, "maxMoney")) + "元");
        }
        if (money.compareTo(Fmt.amount(acc, "balance")) > 0) {
            return Call.fail(-1, "可提现余额不足");
        }
        JsonArray all = StandInServer.array(c.data(), "withdrawals");
        String no = "TX" + Fmt.format(Fmt.now(), "yyyyMMdd") + String.format("%04d", all.size() + 1);
        boolean free = money.compareTo(Fmt.amount(acc, "feeFreeFrom")) >= 0;
        JsonObject w = new JsonObject();
        w.addProperty("withdrawNo", no);
        w.addProperty("companyId", c.company().get("id").getAsInt());
        w.addProperty("money", Fmt.money(money));
        w.addProperty("type", free ? 1 : 2);
        w.addProperty("fee", free ? "0.00" : Fmt.money(Fmt.amount(acc, "fee")));
        w.addProperty("status", 0);
        w.addProperty("time", Fmt.now());
        w.addProperty("verified", false);
        w.addProperty("uid", c.uid());
        w.addProperty("code", smsCode(no));
        all.add(w);
        JsonObject reply = Call.ok("提现申请已提交，请确认");
        reply.addProperty("cashId", no);
        reply.addProperty("revMobilePhone", tail(Call.str(acc, "revMobilePhone", "")));
        return reply;
    }

    /**
     * cashId plus pwd (md5 of the login password) or code (the SMS code sent for it): the
     * withdrawal goes ahead, status 0 (being processed), and its money leaves the balance.
     */
    static JsonObject withdrawVerify(Call c) {
        JsonObject w = withdrawal(c, c.param("cashId"));
        if (w == null) {
            return Call.fail(-1, "提现申请不存在");
        }
        if (Call.bool(w, "verified", true)) {
            return Call.fail(-1, "该笔提现已提交，请勿重复操作");
        }
        String pwd = c.param("pwd");
        String code = c.param("code");
        if (pwd != null) {
            if (!StandInServer.md5(c.user.get("password").getAsString()).equalsIgnoreCase(pwd)) {
                return Call.fail(-1, "登录密码错误");
            }
        } else if (code == null || !code.equals(Call.str(w, "code", ""))) {
            return Call.fail(-1, "验证码错误");
        }
        JsonObject acc = account(c);
        BigDecimal balance = Fmt.amount(acc, "balance");
        BigDecimal money = Fmt.amount(w, "money");
        if (money.compareTo(balance) > 0) {
            return Call.fail(-1, "可提现余额不足");
        }
        acc.addProperty("balance", Fmt.money(balance.subtract(money)));
        w.addProperty("verified", true);
        w.addProperty("time", Fmt.now());
        return Call.ok("提现成功");
    }

    /** cashId → a new SMS code for a withdrawal still waiting for its confirmation. */
    static JsonObject withdrawResend(Call c) {
        JsonObject w = withdrawal(c, c.param("cashId"));
        if (w == null || Call.bool(w, "verified", true)) {
            return Call.fail(-1, "提现申请不存在");
        }
        int sent = Call.integer(w, "sent", 1) + 1;
        w.addProperty("sent", sent);
        w.addProperty("code", smsCode(w.get("withdrawNo").getAsString() + "#" + sent));
        return Call.ok("验证码已发送至手机尾号" + tail(Call.str(account(c), "revMobilePhone", "")));
    }

    /**
     * page, time (yyyy-MM-dd, optional: that day only) → data[] {withdrawNo, withdrawMoney, type,
     * fee, status, time} of the company's confirmed withdrawals, newest first.
     */
    static JsonObject withdrawList(Call c) {
        String day = c.param("time");
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        if (day != null) {
            from = Fmt.parse(day);
            to = from + 24 * 3600;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : withdrawals(c)) {
            long t = w.get("time").getAsLong();
            if (Call.bool(w, "verified", true) && t >= from && t < to) {
                list.add(w);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject w : c.page(list)) {
            JsonObject o = new JsonObject();
            o.addProperty("withdrawNo", w.get("withdrawNo").getAsString());
            o.addProperty("withdrawMoney", w.get("money").getAsString());
            o.addProperty("type", Call.integer(w, "type", 1));
            o.addProperty("fee", Call.str(w, "fee", "0.00"));
            o.addProperty("status", Call.integer(w, "status", 0));
            o.addProperty("time", Fmt.format(w.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            out.add(o);
        }
        return Call.ok("获取成功", out);
    }

    /** tradeNo → data {withdrawNo, withdrawMoney, type, fee, account, time, status}. */
    static JsonObject withdrawDetail(Call c) {
        JsonObject w = withdrawal(c, c.param("tradeNo"));
        if (w == null || !Call.bool(w, "verified", true)) {
            return Call.fail(-1, "提现记录不存在");
        }
        JsonObject card = card(c);
        JsonObject d = new JsonObject();
        d.addProperty("withdrawNo", w.get("withdrawNo").getAsString());
        d.addProperty("withdrawMoney", w.get("money").getAsString());
        d.addProperty("type", Call.integer(w, "type", 1));
        d.addProperty("fee", Call.str(w, "fee", "0.00"));
        d.addProperty("account", card == null ? "" : Call.str(card, "bankName", "") + "(" + tail(Call.str(card, "acctId", "")) + ")");
        d.addProperty("time", Fmt.format(w.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("status", Call.integer(w, "status", 0));
        return Call.ok("获取成功", d);
    }

    /**
     * The phone that receives withdrawal codes. mobile, type (1 checked through the present
     * phone, 2 through the card's bank-reserved phone, which mobile must then be); a resend also
     * posts serialNo. Top revMobilePhone, serialNo, bankNo (last four digits); the code goes to
     * the record in data.phoneChanges.
     */
    static JsonObject modifyPhone(Call c) {
        String mobile = c.param("mobile");
        String type = c.param("type", "1");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Call.fail(-1, "请输入正确的手机号码");
        }
        JsonObject acc = account(c);
        JsonObject card = card(c);
        if (type.equals("2") && (card == null || !mobile.equals(Call.str(card, "mobilePhone", "")))) {
            return Call.fail(-1, "与银行预留手机号不一致");
        }
        JsonArray changes = StandInServer.array(c.data(), "phoneChanges");
        JsonObject change = null;
        String serial = c.param("serialNo");
        if (serial != null) {
            change = find(changes, "serialNo", serial);
        }
        if (change == null) {
            change = new JsonObject();
            change.addProperty("companyId", c.company().get("id").getAsInt());
            change.addProperty("serialNo", "SN" + Fmt.now() + (changes.size() + 1));
            changes.add(change);
        }
        int sent = Call.integer(change, "sent", 0) + 1;
        change.addProperty("sent", sent);
        change.addProperty("mobile", mobile);
        change.addProperty("type", type);
        change.addProperty("done", false);
        change.addProperty("code", smsCode(change.get("serialNo").getAsString() + "#" + sent));
        JsonObject reply = Call.ok("验证码已发送");
        reply.addProperty("revMobilePhone", tail(Call.str(acc, "revMobilePhone", "")));
        reply.addProperty("serialNo", change.get("serialNo").getAsString());
        reply.addProperty("bankNo", card == null ? "" : tail(Call.str(card, "acctId", "")));
        return reply;
    }

    /** serialNo, type, messageCode, mobile → the account's receiving phone becomes mobile. */
    static JsonObject modifyPhoneVerify(Call c) {
        JsonObject change = find(StandInServer.array(c.data(), "phoneChanges"), "serialNo", c.param("serialNo", ""));
        if (change == null || Call.bool(change, "done", false)
                || !change.get("companyId").getAsString().equals(c.company().get("id").getAsString())) {
            return Call.fail(-1, "请重新获取验证码");
        }
        if (!Call.str(change, "code", "").equals(c.param("messageCode", ""))) {
            return Call.fail(-1, "验证码错误");
        }
        if (!Call.str(change, "mobile", "").equals(c.param("mobile", ""))) {
            return Call.fail(-1, "手机号与获取验证码的号码不一致");
        }
        change.addProperty("done", true);
        account(c).addProperty("revMobilePhone", change.get("mobile").getAsString());
        return Call.ok("手机号修改成功");
    }

    // ------------------------------------------------------------------ bank card

    /**
     * data {bigLogo, littleLogo, bgColor, bankName, bankNo (masked), cardType, status (0 waiting
     * for verification, 1 bound)}; without a card data.bigLogo is null.
     */
    static JsonObject bindList(Call c) {
        JsonObject card = card(c);
        JsonObject d = new JsonObject();
        if (card == null) {
            d.add("bigLogo", null);
            return Call.ok("暂无绑定的银行卡", d);
        }
        JsonObject bank = bankByCode(c, Call.str(card, "superBankCode", ""));
        String logo = c.fileUrl("bank_" + Call.str(card, "superBankCode", "") + ".png");
        d.addProperty("bigLogo", logo);
        d.addProperty("littleLogo", logo);
        d.addProperty("bgColor", bank == null ? "#3F8FD2" : Call.str(bank, "bgColor", "#3F8FD2"));
        d.addProperty("bankName", Call.str(card, "bankName", ""));
        d.addProperty("bankNo", mask(Call.str(card, "acctId", "")));
        d.addProperty("cardType", Call.str(card, "cardType", ""));
        d.addProperty("status", Call.integer(card, "status", 0));
        return Call.ok("获取成功", d);
    }

    /** Removes the company's card; the company's bank state goes back to 0 (not bound). */
    static JsonObject unbind(Call c) {
        JsonObject card = card(c);
        if (card == null) {
            return Call.fail(-1, "暂无绑定的银行卡");
        }
        StandInServer.array(c.data(), "bankCards").remove(card);
        c.company().addProperty("bankBindStatus", 0);
        return Call.ok("解除绑定成功");
    }

    /** Top realName: the verified real-name record's name. */
    static JsonObject accountRealName(Call c) {
        JsonObject real = realName(c);
        if (real == null || Call.integer(c.company(), "realNameStatus", 0) != 2) {
            return Call.fail(-1, "请先完成实名认证");
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("realName", Call.str(real, "accountName", ""));
        return reply;
    }

    /** cardNo → top bankName, superBankCode of the bank its prefix belongs to; unknown → -188. */
    static JsonObject bankName(Call c) {
        String no = c.param("cardNo", "").replace(" ", "");
        if (!no.matches("\\d{12,19}")) {
            return Call.fail(-1, "银行卡号格式不正确");
        }
        for (JsonElement e : StandInServer.array(c.data(), "banks")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement bin : StandInServer.array(b, "bins")) {
                if (no.startsWith(bin.getAsString())) {
                    JsonObject reply = Call.ok("获取成功");
                    reply.addProperty("bankName", b.get("bankName").getAsString());
                    reply.addProperty("superBankCode", b.get("bankNo").getAsString());
                    return reply;
                }
            }
        }
        return Call.fail(-188, "未能识别该卡所属银行，请重新填写或手动选择开户银行");
    }

    /** bankName → top bankType (1 SMS through UnionPay, 2 small deposit). */
    static JsonObject bankType(Call c) {
        JsonObject bank = bankByName(c, c.param("bankName", ""));
        if (bank == null) {
            return Call.fail(-1, "暂不支持该银行");
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("bankType", bank.get("bankType").getAsInt());
        return reply;
    }

    /**
     * bindType (1 personal card, 2 corporate account, 3 personal card by small deposit),
     * superBankCode, bankName, acctId, mobilePhone, idNumber (corporate) → a card waiting for
     * verification: an SMS code for bindType 1 at a bankType 1 bank, else a small deposit.
     */
    static JsonObject bindCard(Call c) {
        if (card(c) != null) {
            return Call.fail(-1, "您已绑定银行卡，请先解除绑定");
        }
        String bindType = c.param("bindType", "1");
        String acct = c.param("acctId", "").replace(" ", "");
        String mobile = c.param("mobilePhone", "");
        JsonObject bank = bankByCode(c, c.param("superBankCode", ""));
        if (!acct.matches("\\d{8,30}")) {
            return Call.fail(-1, "银行卡号格式不正确");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Call.fail(-1, "请输入正确的手机号码");
        }
        if (bank == null || !bank.get("bankName").getAsString().equals(c.param("bankName", ""))) {
            return Call.fail(-1, "请选择正确的开户银行");
        }
        if (bindType.equals("2") && c.param("idNumber") == null) {
            return Call.fail(-1, "组织机构代码证件号不能为空");
        }
        int verifyType = bindType.equals("1") && bank.get("bankType").getAsInt() == 1 ? 1 : 2;
        JsonObject card = new JsonObject();
        card.addProperty("companyId", c.company().get("id").getAsInt());
        card.addProperty("bankName", bank.get("bankName").getAsString());
        card.addProperty("superBankCode", bank.get("bankNo").getAsString());
        card.addProperty("acctId", acct);
        card.addProperty("mobilePhone", mobile);
        card.addProperty("cardType", bindType.equals("2") ? "对公账户" : "储蓄卡");
        card.addProperty("bindType", Integer.parseInt(bindType));
        if (c.param("idNumber") != null) {
            card.addProperty("idNumber", c.param("idNumber"));
        }
        card.addProperty("status", 0);
        card.addProperty("verifyType", verifyType);
        card.addProperty("hasTime", Fmt.now());
        if (verifyType == 1) {
            card.addProperty("code", smsCode(acct + "#1"));
        } else {
            card.addProperty("depositAmount", "0." + (10 + Math.abs(acct.hashCode()) % 90));
        }
        StandInServer.array(c.data(), "bankCards").add(card);
        c.company().addProperty("bankBindStatus", 1);
        return Call.ok(verifyType == 1 ? "验证码已发送" : "已向该账户打款，请注意查收");
    }

    /** Top verifyType (1 SMS code, 2 deposit amount), verifyMessage, hasTime of the card waiting for verification. */
    static JsonObject verifyInfo(Call c) {
        JsonObject card = card(c);
        if (card == null || Call.integer(card, "status", 0) != 0) {
            return Call.fail(-1, "没有待验证的银行卡");
        }
        int type = Call.integer(card, "verifyType", 1);
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("verifyType", type);
        reply.addProperty("verifyMessage", type == 1
                ? "验证码已发送至手机尾号" + tail(Call.str(card, "mobilePhone", "")) + "，请注意查收"
                : "我们已向尾号" + tail(Call.str(card, "acctId", "")) + "的账户打入一笔1元以下的款项，请填写收到的金额");
        reply.addProperty("hasTime", card.get("hasTime").getAsLong());
        return reply;
    }

    /** messageCode (the SMS code, or the deposit amount) → the card is bound. */
    static JsonObject bindVerify(Call c) {
        JsonObject card = card(c);
        if (card == null || Call.integer(card, "status", 0) != 0) {
            return Call.fail(-1, "没有待验证的银行卡");
        }
        String given = c.param("messageCode", "").trim();
        if (Call.integer(card, "verifyType", 1) == 1) {
            if (!given.equals(Call.str(card, "code", ""))) {
                return Call.fail(-1, "验证码错误，请重新输入");
            }
        } else if (Fmt.amount(given).compareTo(Fmt.amount(card, "depositAmount")) != 0) {
            return Call.fail(-1, "打款金额不正确，请核对后重新输入");
        }
        card.addProperty("status", 1);
        card.remove("code");
        c.company().addProperty("bankBindStatus", 2);
        return Call.ok("绑定成功");
    }

    /** A new SMS code for the card waiting for SMS verification. */
    static JsonObject bindResend(Call c) {
        JsonObject card = card(c);
        if (card == null || Call.integer(card, "status", 0) != 0) {
            return Call.fail(-1, "没有待验证的银行卡");
        }
        if (Call.integer(card, "verifyType", 1) != 1) {
            return Call.fail(-1, "打款验证无需发送验证码");
        }
        int sent = Call.integer(card, "sent", 1) + 1;
        card.addProperty("sent", sent);
        card.addProperty("code", smsCode(card.get("acctId").getAsString() + "#" + sent));
        return Call.ok("验证码已重新发送");
    }

    /** pages (the page number), keyWord → data[] {bankNo, bankName} of the banks whose name holds it. */
    static JsonObject bankList(Call c) {
        String key = c.param("keyWord", "").trim();
        List<JsonObject> match = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "banks")) {
            if (e.getAsJsonObject().get("bankName").getAsString().contains(key)) {
                match.add(e.getAsJsonObject());
            }
        }
        int page = Math.max(1, c.intParam("pages", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * Call.PAGE_SIZE; i < Math.min(match.size(), page * Call.PAGE_SIZE); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("bankNo", match.get(i).get("bankNo").getAsString());
            o.addProperty("bankName", match.get(i).get("bankName").getAsString());
            out.add(o);
        }
        return Call.ok("获取成功", out);
    }

    /**
     * keys (optional) → data[] {provinceCode, provinceName, citys[] {code, name}}: a province
     * whose name holds keys with all its cities, else only its cities whose name holds it.
     */
    static JsonObject cityGroups(Call c) {
        String key = c.param("keys", "").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : StandInServer.array(c.data(), "provinces")) {
            JsonObject p = e.getAsJsonObject();
            boolean all = p.get("provinceName").getAsString().contains(key);
            JsonArray cities = new JsonArray();
            for (JsonElement ce : StandInServer.array(p, "citys")) {
                if (all || ce.getAsJsonObject().get("name").getAsString().contains(key)) {
                    cities.add(ce.deepCopy());
                }
            }
            if (cities.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("provinceCode", p.get("provinceCode").getAsString());
                o.addProperty("provinceName", p.get("provinceName").getAsString());
                o.add("citys", cities);
                out.add(o);
            }
        }
        return Call.ok("获取成功", out);
    }

    /** page, cityId, bankId (the bank's code), keys → data[] {bankId, bankName} of its branches there. */
    static JsonObject branchList(Call c) {
        String city = c.param("cityId", "");
        String bank = c.param("bankId", "");
        String key = c.param("keys", "").trim();
        List<JsonObject> match = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "branches")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("cityCode").getAsString().equals(city) && b.get("superBankCode").getAsString().equals(bank)
                    && b.get("bankName").getAsString().contains(key)) {
                JsonObject o = new JsonObject();
                o.addProperty("bankId", b.get("bankId").getAsString());
                o.addProperty("bankName", b.get("bankName").getAsString());
                match.add(o);
            }
        }
        return Call.ok("获取成功", Call.toArray(c.page(match)));
    }

    /**
     * cityId, provinceCode, bankId, bankName, branchId, branchName, cardNo → the company's card,
     * bound at once (the older way of adding a card, by branch).
     */
    static JsonObject addBank(Call c) {
        if (card(c) != null) {
            return Call.fail(-1, "您已绑定银行卡，请先解除绑定");
        }
        String no = c.param("cardNo", "");
        if (!no.matches("\\d{16,19}")) {
            return Call.fail(-1, "请输入正确的银行卡号");
        }
        JsonObject bank = bankByCode(c, c.param("bankId", ""));
        JsonObject branch = find(StandInServer.array(c.data(), "branches"), "bankId", c.param("branchId", ""));
        if (bank == null || branch == null || !branch.get("superBankCode").getAsString().equals(bank.get("bankNo").getAsString())
                || !branch.get("cityCode").getAsString().equals(c.param("cityId", ""))) {
            return Call.fail(-1, "开户支行与开户银行或开户地点不符");
        }
        JsonObject card = new JsonObject();
        card.addProperty("companyId", c.company().get("id").getAsInt());
        card.addProperty("bankName", bank.get("bankName").getAsString());
        card.addProperty("superBankCode", bank.get("bankNo").getAsString());
        card.addProperty("branchId", branch.get("bankId").getAsString());
        card.addProperty("branchName", branch.get("bankName").getAsString());
        card.addProperty("provinceCode", c.param("provinceCode", ""));
        card.addProperty("cityId", c.param("cityId", ""));
        card.addProperty("acctId", no);
        card.addProperty("mobilePhone", Call.str(c.user, "mobile", ""));
        card.addProperty("cardType", "储蓄卡");
        card.addProperty("status", 1);
        StandInServer.array(c.data(), "bankCards").add(card);
        c.company().addProperty("bankBindStatus", 2);
        return Call.ok("添加成功");
    }

    /** Top status: 1 when the account is locked after too many wrong passwords, else 0. */
    static JsonObject checkPwdLock(Call c) {
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("status", Call.integer(c.user, "pwdFailures", 0) >= MAX_PWD_FAILURES ? 1 : 0);
        return reply;
    }

    /** pwd (md5 of the login password): 200, or -1 with the tries left, or -110 once locked. */
    static JsonObject checkPwd(Call c) {
        int failures = Call.integer(c.user, "pwdFailures", 0);
        if (failures >= MAX_PWD_FAILURES) {
            return Call.fail(-110, "密码错误次数过多，账号已锁定，请联系客服");
        }
        if (StandInServer.md5(c.user.get("password").getAsString()).equalsIgnoreCase(c.param("pwd", ""))) {
            c.user.addProperty("pwdFailures", 0);
            return Call.ok("验证成功");
        }
        failures++;
        c.user.addProperty("pwdFailures", failures);
        if (failures >= MAX_PWD_FAILURES) {
            return Call.fail(-110, "密码错误次数过多，账号已锁定，请联系客服");
        }
        return Call.fail(-1, "密码错误，您还可以输入" + (MAX_PWD_FAILURES - failures) + "次");
    }

    // ------------------------------------------------------------------ real name

    /** data {realName, idCard (masked), phone} of the company's real-name record. */
    static JsonObject realNameInfo(Call c) {
        JsonObject real = realName(c);
        if (real == null) {
            return Call.fail(-1, "暂无实名认证信息");
        }
        String id = Call.str(real, "idcard", "");
        JsonObject d = new JsonObject();
        d.addProperty("realName", Call.str(real, "accountName", ""));
        d.addProperty("idCard", id.length() > 8 ? id.substring(0, 4) + "**********" + id.substring(id.length() - 4) : id);
        d.addProperty("phone", Call.str(real, "mobile", ""));
        return Call.ok("获取成功", d);
    }

    /** Top token (for the storage stand-in's /upload) and path (the folder keys go under). */
    static JsonObject uploadToken(Call c) {
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("token", StandInServer.md5(c.uid() + ":" + Fmt.now()));
        reply.addProperty("path", "company" + c.company().get("id").getAsString() + "/");
        return reply;
    }

    /**
     * accountName, mobile, idcard, idcardphoto (an uploaded key), type (1 person, 2 company) →
     * the real-name record, and the company's state becomes 1 (under review).
     */
    static JsonObject saveRealName(Call c) {
        String name = c.param("accountName");
        String mobile = c.param("mobile", "");
        String id = c.param("idcard", "");
        String photo = c.param("idcardphoto");
        int type = c.intParam("type", 1);
        if (name == null) {
            return Call.fail(-1, type == 1 ? "姓名不能为空" : "公司名称不能为空");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Call.fail(-1, "手机号码格式不正确");
        }
        if (type == 1 ? !id.matches("\\d{17}[\\dXx]") : id.length() < 4) {
            return Call.fail(-1, type == 1 ? "身份证号码格式不正确" : "企业编号格式不正确");
        }
        if (photo == null || StandInServer.file(photo) == null) {
            return Call.fail(-1, "请先上传证件照片");
        }
        JsonObject real = realName(c);
        if (real == null) {
            real = new JsonObject();
            real.addProperty("companyId", c.company().get("id").getAsInt());
            StandInServer.array(c.data(), "realNames").add(real);
        }
        real.addProperty("accountName", name);
        real.addProperty("mobile", mobile);
        real.addProperty("idcard", id);
        real.addProperty("idcardphoto", photo);
        real.addProperty("type", type);
        c.company().addProperty("realNameStatus", 1);
        c.company().addProperty("realNameStatusType", type);
        return Call.ok("提交成功，请等待审核");
    }

    // ------------------------------------------------------------------ collecting money

    /**
     * Charges an amount: orderMoney (or PayMoney), additionalPrice (or quota: the part that takes
     * no discount). With authCode (the customer's payment code; type 1 WeChat, 3 Alipay) the
     * customer pays at once: 200 with the payment (WeChat), or 200 with data.orderNo (Alipay) /
     * -104 with top orderNo (WeChat from PASSWORD_FROM up, waiting for the password), which the
     * next query reports paid; -200 for a code that is no payment code of that kind. Without authCode
     * (type 2 WeChat, 4 Alipay) it makes a payment QR: data {code_url, order_sn}; the order is
     * paid when the customer's phone opens code_url.
     */
    static JsonObject pay(Call c) {
        if ("5".equals(c.param("type"))) {
            return MemberEndpoints.memberCardPay(c);
        }
        if (!c.isOwner() && !Call.bool(c.user, "canCollect", false)) {
            return Call.fail(-1, "您没有收款权限，请联系店长开通");
        }
        BigDecimal total = Fmt.amount(c.anyParam("orderMoney", "PayMoney"));
        BigDecimal extra = Fmt.amount(c.anyParam("additionalPrice", "quota"));
        if (total.signum() <= 0) {
            return Call.fail(-1, "收款金额必须大于0");
        }
        if (extra.compareTo(total) > 0) {
            return Call.fail(-1, "不参与优惠金额不能大于总金额");
        }
        String type = c.param("type", "2");
        String authCode = c.param("authCode");
        boolean alipay;
        if (authCode != null) {
            alipay = type.equals("3");
            boolean wechatCode = authCode.matches("1[0-5]\\d{16}");
            boolean alipayCode = authCode.matches("(2[5-9]|30)\\d{14,22}");
            if (alipay ? !alipayCode : !wechatCode) {
                return Call.fail(-200, "付款码无效，请让顾客刷新付款码后重新扫描");
            }
        } else {
            alipay = type.equals("4");
        }
        JsonObject order = newOrder(c, total, extra, alipay);
        String no = order.get("orderNo").getAsString();
        if (authCode == null) {
            order.addProperty("qr", true);
            JsonObject d = new JsonObject();
            d.addProperty("code_url", c.base() + "pay/scan?order_sn=" + no);
            d.addProperty("order_sn", no);
            return Call.ok("获取成功", d);
        }
        // The customer's wallet pays a valid code at once; Alipay and a WeChat payment that
        // needs the password still answer "in progress", and the query finds the order paid.
        settle(order);
        if (alipay) {
            JsonObject d = new JsonObject();
            d.addProperty("orderNo", no);
            return Call.ok("等待用户付款", d);
        }
        if (total.compareTo(PASSWORD_FROM) >= 0) {
            JsonObject reply = Call.fail(-104, "等待用户输入支付密码");
            reply.addProperty("orderNo", no);
            return reply;
        }
        return Call.ok("支付成功", payment(c, order));
    }

    /** GET by the customer's phone on a payment QR's code_url (order_sn): the order is paid. */
    static JsonObject customerScan(Call c) {
        JsonObject order = find(StandInServer.array(c.data(), "orders"), "orderNo", c.param("order_sn", ""));
        if (order == null || !Call.bool(order, "qr", false)) {
            return Call.fail(-1, "二维码无效");
        }
        if (Call.integer(order, "status", 0) != 0) {
            return Call.fail(-1, "订单已支付");
        }
        settle(order);
        return Call.ok("支付成功");
    }

    private static JsonObject newOrder(Call c, BigDecimal total, BigDecimal extra, boolean alipay) {
        JsonObject discount = c.data().has("payDiscount") ? c.data().getAsJsonObject("payDiscount") : null;
        BigDecimal off = BigDecimal.ZERO;
        if (discount != null && total.subtract(extra).compareTo(Fmt.amount(discount, "threshold")) >= 0) {
            off = Fmt.amount(discount, "off");
        }
        JsonArray orders = StandInServer.array(c.data(), "orders");
        String storeId = c.user.has("storeId") ? c.user.get("storeId").getAsString()
                : c.ofCompany("stores").get(0).get("store_id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", "LC" + (200000 + orders.size() + 1));
        o.addProperty("companyId", c.company().get("id").getAsInt());
        o.addProperty("storeId", Integer.parseInt(storeId));
        o.addProperty("cashierUid", c.uid());
        o.addProperty("time", Fmt.now());
        o.addProperty("money", Fmt.money(total));
        o.addProperty("realMoney", Fmt.money(total.subtract(off)));
        o.addProperty("quota", Fmt.money(extra));
        o.addProperty("discountName", off.signum() > 0 ? discount.get("name").getAsString() : "");
        o.addProperty("discountFee", Fmt.money(off));
        o.addProperty("payWay", 4);
        o.addProperty("payType", alipay ? 2 : 1);
        o.addProperty("status", 0);
        o.addProperty("nickName", "");
        o.addProperty("realName", "");
        o.addProperty("headImg", "");
        orders.add(o);
        return o;
    }

    private static void settle(JsonObject order) {
        order.addProperty("status", Fmt.PAID);
        order.addProperty("time", Fmt.now());
        order.addProperty("tradeNo", (order.get("payType").getAsInt() == 2 ? "2088" : "4200")
                + Fmt.format(Fmt.now(), "yyyyMMddHHmmss") + order.get("orderNo").getAsString().substring(2));
    }

    /**
     * The payment as the success screen reads it: discount[] {discount_name, discount_fee},
     * quota, total_fee, order_price, pay_time, store_name, order_sn, transaction_id.
     */
    private static JsonObject payment(Call c, JsonObject order) {
        JsonObject d = new JsonObject();
        JsonArray discounts = new JsonArray();
        if (!Call.str(order, "discountName", "").isEmpty()) {
            JsonObject x = new JsonObject();
            x.addProperty("discount_name", order.get("discountName").getAsString());
            x.addProperty("discount_fee", order.get("discountFee").getAsString());
            discounts.add(x);
        }
        d.add("discount", discounts);
        d.addProperty("quota", Call.str(order, "quota", "0.00"));
        d.addProperty("total_fee", order.get("money").getAsString());
        d.addProperty("order_price", Fmt.received(order).toPlainString());
        d.addProperty("pay_time", Fmt.format(order.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("store_name", c.storeName(order));
        d.addProperty("order_sn", order.get("orderNo").getAsString());
        d.addProperty("orderNo", order.get("orderNo").getAsString());
        d.addProperty("transaction_id", Call.str(order, "tradeNo", ""));
        return d;
    }

    // ------------------------------------------------------------------ lookups

    private static JsonObject ofCompany(Call c, String arrayName) {
        String id = c.company().get("id").getAsString();
        for (JsonElement e : StandInServer.array(c.data(), arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("companyId").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject card(Call c) {
        return ofCompany(c, "bankCards");
    }

    private static JsonObject realName(Call c) {
        return ofCompany(c, "realNames");
    }

    /** The company's withdrawal account (made empty on first use if data has none). */
    private static JsonObject account(Call c) {
        JsonObject acc = ofCompany(c, "withdrawAccounts");
        if (acc == null) {
            acc = new JsonObject();
            acc.addProperty("companyId", c.company().get("id").getAsInt());
            acc.addProperty("balance", "0.00");
            acc.addProperty("minMoney", "10.00");
            acc.addProperty("maxMoney", "50000.00");
            acc.addProperty("fee", "2.00");
            acc.addProperty("feeFreeFrom", "1000.00");
            acc.addProperty("revMobilePhone", Call.str(c.user, "mobile", ""));
            StandInServer.array(c.data(), "withdrawAccounts").add(acc);
        }
        return acc;
    }

    /** The company's withdrawals, each given an absolute "time" from its relative day and clock. */
    private static List<JsonObject> withdrawals(Call c) {
        String id = c.company().get("id").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "withdrawals")) {
            JsonObject w = e.getAsJsonObject();
            if (!w.has("time")) {
                int day = w.has("day") ? w.get("day").getAsInt() : 0;
                LocalTime clock = w.has("clock") ? LocalTime.parse(w.get("clock").getAsString()) : LocalTime.NOON;
                w.addProperty("time", LocalDate.now(Fmt.zone()).plusDays(day).atTime(clock).atZone(Fmt.zone()).toEpochSecond());
            }
            if (w.get("companyId").getAsString().equals(id)) {
                out.add(w);
            }
        }
        return out;
    }

    private static JsonObject withdrawal(Call c, String no) {
        for (JsonObject w : withdrawals(c)) {
            if (w.get("withdrawNo").getAsString().equals(no)) {
                return w;
            }
        }
        return null;
    }

    private static JsonObject bankByCode(Call c, String code) {
        return find(StandInServer.array(c.data(), "banks"), "bankNo", code);
    }

    private static JsonObject bankByName(Call c, String name) {
        return find(StandInServer.array(c.data(), "banks"), "bankName", name);
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The six-digit code an SMS would carry, derived from what it is sent for. */
    static String smsCode(String seed) {
        return String.format("%06d", Math.abs(StandInServer.md5(seed).hashCode()) % 1000000);
    }

    private static String tail(String s) {
        return s.length() <= 4 ? s : s.substring(s.length() - 4);
    }

    private static String mask(String acct) {
        return "**** **** **** " + tail(acct);
    }
}
