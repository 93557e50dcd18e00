/*
 * Stand-in for the app's own server (part of BackendServer, which can't be had): the in-memory state
 * and the JSON endpoints. Every answer is computed from the state; nothing is canned.
 *
 * Money (documented rule, one loan option: Config[0] = 14 days, Rate 0.01 a day, ServiceFee 10 per cent):
 *   ServiceFee   = amount * 10%            (kept by the lender at pay-out)
 *   IncomeAmount = amount - ServiceFee     (what reaches the card)
 *   RateFee      = amount * Rate * period  (interest)
 *   RepayAmount  = amount + RateFee        RemainAmount = RepayAmount - Repayed
 *   A deferral costs ServiceFee + RateFee (APP_MODE "1") or the first defer goods' price (APP_MODE "2").
 * Borrow status: 1 review, 2 to pay out, 4 paid out / to repay, 5 repaid, 6 to collect.
 * An application is reviewed and paid out at once (status 4).
 */
package backend;

import com.alibaba.fastjson.*;

import java.math.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Api {
    static final String IMG = "https://app.example:8443/img/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final BigDecimal LIMIT = money("1500"), RATE = new BigDecimal("0.01"), FEE_PERCENT = new BigDecimal("10");
    static final int PERIOD = 14;

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    static final class Customer { int id; String phone, pwd, token, name, idCard; boolean identity, contacts = true, carrier = true, sesame = true; BigDecimal limit = LIMIT; }
    static final class Card { int id, customerId; String cardNo, bankCode; }
    static final class Note { int id, customerId, type; String title, detail; LocalDateTime time; }
    static final class Order { int customerId; JSONObject row; }
    static final class Borrow {
        String no; int customerId, period, status, cardId;
        BigDecimal amount, serviceFee, rateFee, repayed = money("0");
        LocalDateTime borrowTime, expireTime, lastRepayTime;
        final List<String[]> trace = new ArrayList<>();   // {time, summary, detail}
        BigDecimal repayAmount() { return amount.add(rateFee); }
        BigDecimal remain() { return repayAmount().subtract(repayed).max(money("0")); }
        boolean open() { return status == 1 || status == 2 || status == 4 || status == 6; }
    }

    final Map<String, String> settings = new LinkedHashMap<>();
    String versionState = "1";
    final List<Customer> customers = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>(), lastCodes = new HashMap<>();
    final List<Card> cards = new ArrayList<>();
    final List<Borrow> borrows = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<JSONObject> goods = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<String> suggestions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    Api() { defaultSettings(); reset(); }

    void defaultSettings() {
        settings.clear();
        String[] kv = {"APP_MODE", "2", "ChatType", "1", "IsShowWeiXin", "1", "IsShowZhiFuBao", "1",
                "wechat_pay_url", IMG + "wechat_pay.png", "ali_pay_url", IMG + "ali_pay.png",
                "wechat_pay_name", "小额花（微信收款）", "ali_pay_name", "小额花（支付宝收款）",
                "IsShowZhiMaFen", "1", "IsShowYunYingShang", "1", "ZmfAuthType", "1"};
        for (int i = 0; i < kv.length; i += 2) settings.put(kv[i], kv[i + 1]);
    }

    /** Back to the seeded state: 12 system notices, 3 defer goods, no customers, borrows, cards or orders. */
    synchronized void reset() {
        customers.clear(); smsCodes.clear(); lastCodes.clear(); cards.clear(); borrows.clear();
        notes.clear(); goods.clear(); orders.clear(); suggestions.clear();
        seq = 0; versionState = "1"; defaultSettings();
        String[][] sys = {{"小额花上线", "新用户注册即可获得最高1500元额度。"}, {"实名认证指引", "借款前请先完成身份认证。"},
                {"绑卡说明", "请绑定本人名下的储蓄卡。"}, {"还款提醒", "到期前一天短信提醒还款。"}, {"系统升级", "周六凌晨2点至4点暂停借款。"},
                {"防诈骗提示", "我们不会要求您转账到个人账户。"}, {"延期说明", "到期无法还清时可申请延期。"},
                {"活动公告", "https://app.example:8443/Html/notice.html"}, {"客服时间", "客服每天9:00至21:00在线。"},
                {"新增支付方式", "现已支持微信、支付宝还款。"}, {"逾期须知", "逾期将影响您的信用记录。"}, {"节假日安排", "节假日正常放款。"}};
        LocalDateTime base = LocalDateTime.now().withHour(10).withMinute(0).withSecond(0).withNano(0);
        for (int i = 0; i < sys.length; i++) note(0, 1, sys[i][0], sys[i][1], base.minusDays(sys.length - i));
        String[][] g = {{"延期服务礼包", "生活用品一份"}, {"保温杯", "不锈钢保温杯 500ml"}, {"蓝牙耳机", "无线蓝牙耳机"}};
        for (int i = 0; i < g.length; i++) goods.add(goodsRow(i + 1, g[i][0], g[i][1]));
    }

    JSONObject call(String path, Map<String, String> f) {
        synchronized (this) {
            switch (path) {
                case "home/getversionupdateinfo": return ok("获取成功", o("State", versionState, "Url", "https://app.example:8443/download/app.apk"));
                case "home/getappsetting": return ok("获取成功", new JSONObject(new LinkedHashMap<>(settings)));
                case "customer/sendsms": return sendSms(f);
                case "customer/register": return register(f);
                case "customer/changepwd": return changePwd(f);
                case "customer/logincustomer": return login(f);
                case "customer/identityauth": return identityAuth(f);
                case "customer/getcustomer": return getCustomer(f);
                case "home/gethomeinfo": return homeInfo(f);
                case "bankcard/getbankcardlist": return cardList(f);
                case "bankcard/addbankcard": return addCard(f);
                case "borrow/applyborrow": return apply(f);
                case "borrow/getborrowlist": return borrowList(f);
                case "borrow/getborrowdetail": return ok("获取成功", detail(borrowByNo(v(f, "borrowNo"))));
                case "borrow/validaterepay": return validateRepay(f);
                case "borrow/repay": return pay(f, false);
                case "borrow/defer": return pay(f, true);
                case "home/getdefercommoditylist": return deferGoods(f);
                case "home/getgoodsorderlist": return goodsOrders(f);
                case "borrow/notificationlist": return notifications(f);
                case "customer/suggest": return suggest(f);
                default: return null;
            }
        }
    }

    private JSONObject sendSms(Map<String, String> f) {
        String phone = phone(v(f, "phone")), type = v(f, "type");
        Customer c = byPhone(phone);
        if (type.equals("1") && c != null) throw fail("该手机号已注册，请直接登录");
        if ((type.equals("2") || type.equals("3") || type.equals("6")) && c == null) throw fail("该手机号未注册，请先注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code); lastCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + " (type " + type + "): code " + code);
        return ok("验证码已发送", null);
    }

    private void useCode(String phone, String code) {
        if (code.isEmpty()) throw fail("请输入验证码");
        if (!code.equals(smsCodes.get(phone))) throw fail("验证码错误或已失效");
        smsCodes.remove(phone);
    }

    private JSONObject register(Map<String, String> f) {
        String phone = phone(v(f, "phone")), pwd = v(f, "loginPwd");
        if (byPhone(phone) != null) throw fail("该手机号已注册，请直接登录");
        if (pwd.isEmpty()) throw fail("请输入密码");
        useCode(phone, v(f, "validateCode"));
        Customer c = new Customer(); c.id = 10001 + customers.size(); c.phone = phone; c.pwd = pwd;
        customers.add(c);
        note(c.id, 2, "注册成功", "完成身份认证后即可申请最高" + c.limit + "元借款。", now());
        return ok("注册成功", null);
    }

    private JSONObject changePwd(Map<String, String> f) {
        String phone = phone(v(f, "phone")), pwd = v(f, "newPwd");
        Customer c = byPhone(phone);
        if (c == null) throw fail("该手机号未注册");
        if (pwd.isEmpty()) throw fail("请输入新密码");
        useCode(phone, v(f, "validateCode"));
        c.pwd = pwd; c.token = null;
        return ok("密码修改成功", null);
    }

    private JSONObject login(Map<String, String> f) {
        String phone = phone(v(f, "phoneNo")), code = v(f, "validateCode"), pwd = v(f, "loginPwd");
        Customer c = byPhone(phone);
        if (c == null) throw fail("该手机号未注册，请先注册");
        if (!code.isEmpty()) useCode(phone, code);
        else if (pwd.isEmpty()) throw fail("请输入密码或验证码");
        else if (!pwd.equals(c.pwd)) throw fail("密码错误");
        c.token = UUID.randomUUID().toString().replace("-", "");
        return ok("登录成功", o("Access_Token", c.token, "customerId", c.id, "TrueName", nz(c.name), "IdCard", nz(c.idCard)));
    }

    private JSONObject identityAuth(Map<String, String> f) {
        Customer c = byPhone(v(f, "phone"));
        if (c == null) throw fail("用户不存在");
        String name = v(f, "name"), no = v(f, "cardNo");
        if (name.isEmpty()) throw fail("姓名不能为空");
        if (no.isEmpty()) throw fail("身份证号不能为空");
        c.name = name; c.idCard = no; c.identity = true;
        return ok("身份认证成功", null);
    }

    private JSONObject getCustomer(Map<String, String> f) {
        Customer c = customer(f);
        Borrow open = openBorrow(c.id);
        return ok("获取成功", o(
                "Customer", o("TrueName", c.name, "PhoneNo", c.phone, "NickName", c.name != null ? c.name : mask(c.phone),
                        "HeadIcon", IMG + "head.png", "LoanLimit", c.limit),
                "OrderStat", o("UnPay", 0, "UnDeliver", orders.stream().filter(x -> x.customerId == c.id).count(), "UnReceive", 0, "Refund", 0),
                "RecentRepay", due(open)));
    }

    private JSONObject homeInfo(Map<String, String> f) {
        Customer c = customer(f);
        Borrow open = openBorrow(c.id);
        JSONObject last = open == null ? null : o("BorrowNo", open.no, "BorrowAmount", open.amount.toPlainString(),
                "BorrowTime", fmt(open.borrowTime), "ExpireTime", fmt(open.expireTime), "Status", open.status);
        JSONObject user = o("BorrowLimit", c.limit, "Refund", due(open),
                "IsIdentityVerify", c.identity, "IsContactVerify", c.contacts, "IsZhimaVerify", c.sesame,
                "IsMobSupplierVerify", c.carrier, "LastBorrow", last,
                "Config", arr(o("LoanPeriod", String.valueOf(PERIOD), "Rate", RATE, "ServiceFee", FEE_PERCENT.intValue())));
        JSONArray limits = new JSONArray();
        for (String s : new String[]{"500", "1000", "1500"}) if (money(s).compareTo(c.limit) <= 0) limits.add(money(s).toPlainString());
        return ok("获取成功", o("UserInfo", user, "CustomerServiceTel", "400-800-8888", "CustomerServiceQQ", "800800800",
                "WeiXinAccount", "xiaoehua_kf", "WeiXinUrl", IMG + "wechat_service.png", "IsShowCashLoan", false, "CashLoan", null,
                "CustNotification", noteBrief(latest(c.id, 2)), "SystemNotification", noteBrief(latest(0, 1)),
                "ChoiceLimit", limits,
                "BannerList", arr(o("Title", "新用户专享", "Url", IMG + "banner1.png", "Link", "https://app.example:8443/Html/banner.html"),
                        o("Title", "按时还款提额", "Url", IMG + "banner2.png", "Link", "https://app.example:8443/Html/banner2.html"))));
    }

    private JSONObject cardList(Map<String, String> f) {
        Customer c = customer(f);
        JSONArray a = new JSONArray();
        for (Card k : cards) if (k.customerId == c.id) a.add(cardJson(k));
        return ok("获取成功", a);
    }

    private JSONObject addCard(Map<String, String> f) {
        Customer c = customer(f);
        String no = v(f, "cardNo").replace(" ", ""), bank = v(f, "bankCode").toUpperCase(Locale.ROOT);
        if (!no.matches("\\d{12,19}")) throw fail("银行卡号格式不正确");
        if (bank.isEmpty()) throw fail("请选择开户银行");
        for (Card k : cards) if (k.customerId == c.id && k.cardNo.equals(no)) throw fail("该银行卡已绑定");
        Card k = new Card(); k.id = cards.size() + 1; k.customerId = c.id; k.cardNo = no; k.bankCode = bank;
        cards.add(k);
        return ok("绑定成功", cardJson(k));
    }

    private JSONObject apply(Map<String, String> f) {
        Customer c = customer(f);
        if (!c.identity) throw fail("请先完成身份认证");
        if (!(c.contacts && c.carrier && c.sesame)) throw fail("请先完成全部认证");
        if (openBorrow(c.id) != null) throw fail("您有未结清的借款，请还款后再申请");
        BigDecimal amount;
        try { amount = money(v(f, "Money")); } catch (NumberFormatException e) { throw fail("借款金额不正确"); }
        if (amount.signum() <= 0) throw fail("借款金额不正确");
        if (amount.compareTo(c.limit) > 0) throw fail("借款金额超出可借额度");
        if (!v(f, "Period").equals(String.valueOf(PERIOD))) throw fail("借款期限不支持");
        Card card = null;
        for (Card k : cards) if (k.customerId == c.id && String.valueOf(k.id).equals(v(f, "BankCardId"))) card = k;
        if (card == null) throw fail("请选择收款银行卡");
        Borrow b = new Borrow();
        LocalDateTime t = now();
        b.no = "JK" + stamp(t);
        b.customerId = c.id; b.amount = amount; b.period = PERIOD; b.cardId = card.id;
        b.serviceFee = amount.multiply(FEE_PERCENT).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        b.rateFee = amount.multiply(RATE).multiply(new BigDecimal(PERIOD)).setScale(2, RoundingMode.HALF_UP);
        b.borrowTime = t; b.expireTime = t.plusDays(PERIOD); b.status = 4;
        b.trace.add(new String[]{fmt(t), "申请借款", "借款" + amount + "元，期限" + PERIOD + "天"});
        b.trace.add(new String[]{fmt(t), "审核通过", "审核已通过"});
        b.trace.add(new String[]{fmt(t), "放款成功", income(b) + "元已打入尾号" + tail(card.cardNo) + "的银行卡"});
        borrows.add(b);
        note(c.id, 2, "放款成功", "借款" + b.no + "已放款，请于" + fmt(b.expireTime) + "前还款" + b.remain() + "元。", t);
        return ok("借款申请成功，已放款", o("BorrowNo", b.no, "Status", b.status));
    }

    private JSONObject borrowList(Map<String, String> f) {
        Customer c = customer(f);
        String type = v(f, "type").isEmpty() ? "0" : v(f, "type");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = borrows.size() - 1; i >= 0; i--) {
            Borrow b = borrows.get(i);
            if (b.customerId != c.id) continue;
            boolean in = type.equals("0") || type.equals("1") && b.status == 4 || type.equals("2") && b.status == 5
                    || type.equals("3") && (b.status == 1 || b.status == 2 || b.status == 6);
            if (in) rows.add(o("BorrowNo", b.no, "BorrowAmount", b.amount.toPlainString(), "BorrowTime", fmt(b.borrowTime),
                    "ExpireTime", fmt(b.expireTime), "Status", b.status));
        }
        return ok("获取成功", page(rows, f));
    }

    JSONObject detail(Borrow b) {
        Card k = cardById(b.cardId);
        JSONArray trace = new JSONArray();
        for (String[] t : b.trace) trace.add(o("CreateTime", t[0], "Summary", t[1], "Detail", t[2]));
        return o("BorrowInfo", o("BorrowAmount", b.amount, "IncomeAmount", income(b), "RateFee", b.rateFee, "ServiceFee", b.serviceFee,
                        "LoanPeriod", String.valueOf(b.period), "BorrowTime", fmt(b.borrowTime),
                        "BankCardNo", k == null ? "" : k.cardNo, "BankCode", k == null ? "" : k.bankCode,
                        "IsShowDelay", b.status == 4, "IsShowRepayment", b.status == 4),
                "RepayInfo", o("OverdueRate", "0.05", "RepayAmount", b.repayAmount(), "RemainAmount", b.remain(), "Repayed", b.repayed,
                        "ExpireTime", fmt(b.expireTime), "LastRepayTime", fmt(b.lastRepayTime)),
                "Trace", trace);
    }

    private JSONObject validateRepay(Map<String, String> f) {
        Customer c = customer(f);
        String type = v(f, "tradeType");
        if (!type.equals("refund") && !type.equals("defer")) throw fail("交易类型不正确");
        openOf(c, v(f, "borrowNo"));
        return ok("校验通过", null);
    }

    private JSONObject pay(Map<String, String> f, boolean defer) {
        Customer c = customer(f);
        Borrow b = openOf(c, v(f, "borrowNo"));
        String payType = v(f, "payType");
        boolean goodsMode = "2".equals(settings.get("APP_MODE"));
        BigDecimal amount = !defer ? b.remain() : goodsMode ? money(goods.get(0).getString("NowPrice")) : b.serviceFee.add(b.rateFee);
        String what = defer ? "延期" : "还款";
        LocalDateTime t = now();
        switch (payType) {
            case "4": {
                String no = v(f, "cardNo").replace(" ", "");
                Card card = null;
                for (Card k : cards) if (k.customerId == c.id && k.cardNo.equals(no)) card = k;
                if (card == null) throw fail("请选择本人绑定的银行卡");
                useCode(c.phone, v(f, "smsCode"));
                if (defer) {
                    b.expireTime = b.expireTime.plusDays(b.period);
                    b.trace.add(new String[]{fmt(t), "延期成功", "延期费用" + amount + "元，到期时间" + fmt(b.expireTime)});
                    note(c.id, 2, "延期成功", "借款" + b.no + "已延期至" + fmt(b.expireTime) + "。", t);
                    if (goodsMode) {
                        Order o = new Order(); o.customerId = c.id; orders.add(o);
                        o.row = goodsRow(orders.size(), goods.get(0).getString("Title"), goods.get(0).getString("ProductName"));
                    }
                } else {
                    b.repayed = b.repayed.add(amount); b.status = 5; b.lastRepayTime = t;
                    b.trace.add(new String[]{fmt(t), "还款成功", "还款" + amount + "元，借款已结清"});
                    note(c.id, 2, "还款成功", "借款" + b.no + "已还款" + amount + "元，已结清。", t);
                }
                return ok(what + "成功", new JSONObject());
            }
            case "1": {   // WeChat: the fields the SDK's PayReq takes, signed as WeChat does (md5 of the sorted fields and a key)
                JSONObject p = o("appid", "wx0stub0appid0000", "noncestr", UUID.randomUUID().toString().replace("-", ""), "partnerid", "1900000109",
                        "prepayid", "wx" + stamp(t), "package", "Sign=WXPay", "timestamp", String.valueOf(Instant.now().getEpochSecond()));
                StringBuilder q = new StringBuilder();
                new TreeMap<>(p).forEach((k, v) -> q.append(k).append('=').append(v).append('&'));
                p.put("sign", md5(q.append("key=stubkey").toString()));
                return ok("下单成功", o("Payid", p));
            }
            case "2": {   // Alipay: an app-pay order string
                String q = "app_id=2021000000000000&biz_content=" + enc(JSON.toJSONString(o("out_trade_no", "ZFB" + stamp(t),
                        "total_amount", amount.toPlainString(), "subject", "小额花" + what))) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                        + enc(fmt(t)) + "&version=1.0";
                // The sign is the uppercase MD5 hex of the query even though the string declares
                // sign_type=RSA2; Alipay uses that type for an RSA signature over SHA-256.
                return ok("下单成功", o("Payid", q + "&sign=" + enc(md5(q))));
            }
            default: throw fail("不支持的支付方式");
        }
    }

    private JSONObject deferGoods(Map<String, String> f) {
        String no = v(f, "borrowNo");
        if (!no.isEmpty()) borrowByNo(no);
        return ok("获取成功", new JSONArray(new ArrayList<>(goods)));
    }

    private JSONObject goodsOrders(Map<String, String> f) {
        Customer c = customer(f);
        JSONArray a = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).customerId == c.id) a.add(orders.get(i).row);
        return ok("获取成功", a);
    }

    private JSONObject notifications(Map<String, String> f) {
        String type = v(f, "NotifyType");
        if (!type.equals("1") && !type.equals("2")) throw fail("消息类型不正确");
        int cid = type.equals("2") ? customer(f).id : 0;
        List<JSONObject> rows = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.type == Integer.parseInt(type) && n.customerId == cid)
                rows.add(o("Id", n.id, "Title", n.title, "Detail", n.detail, "Icon", IMG + "notice.png", "NotifyType", n.type,
                        "OpenType", n.detail.startsWith("http") ? 2 : 1, "CustomerId", n.customerId, "Status", 0,
                        "ExpireTime", fmt(n.time.plusDays(30)), "CreateTime", fmt(n.time)));
        }
        return ok("获取成功", page(rows, f));
    }

    private JSONObject suggest(Map<String, String> f) {
        Customer c = customer(f);
        String content = v(f, "content");
        if (content.isEmpty()) throw fail("请输入反馈内容");
        if (content.length() > 500) throw fail("反馈内容不能超过500字");
        suggestions.add(content);
        return ok("提交成功，感谢您的反馈", null);
    }

    Customer byPhone(String phone) { for (Customer c : customers) if (c.phone.equals(phone)) return c; return null; }

    Customer customer(Map<String, String> f) {
        for (Customer c : customers) if (String.valueOf(c.id).equals(v(f, "CustomerId"))) return c;
        throw new Fail(401, "用户不存在，请重新登录");
    }

    Borrow borrowByNo(String no) {
        for (Borrow b : borrows) if (b.no.equals(no)) return b;
        throw fail("借款记录不存在");
    }

    private Borrow openOf(Customer c, String no) {
        Borrow b = borrowByNo(no);
        if (b.customerId != c.id) throw fail("借款记录不存在");
        if (b.status == 5) throw fail("该借款已结清");
        if (b.status != 4) throw fail("该借款尚未放款");
        return b;
    }

    Borrow openBorrow(int cid) {
        for (int i = borrows.size() - 1; i >= 0; i--) if (borrows.get(i).customerId == cid && borrows.get(i).open()) return borrows.get(i);
        return null;
    }

    private Card cardById(int id) { for (Card k : cards) if (k.id == id) return k; return null; }

    private Note latest(int cid, int type) {
        for (int i = notes.size() - 1; i >= 0; i--) if (notes.get(i).type == type && notes.get(i).customerId == cid) return notes.get(i);
        return null;
    }

    private void note(int cid, int type, String title, String detail, LocalDateTime t) {
        Note n = new Note(); n.id = notes.size() + 1; n.customerId = cid; n.type = type; n.title = title; n.detail = detail; n.time = t;
        notes.add(n);
    }

    private static JSONObject noteBrief(Note n) {
        return n == null ? null : o("Title", n.title, "Detail", n.detail, "Icon", IMG + "notice.png", "OpenType", n.detail.startsWith("http") ? 2 : 1, "CreateTime", fmt(n.time));
    }

    private static JSONObject cardJson(Card k) { return o("Id", k.id, "CardNo", k.cardNo, "BankCode", k.bankCode); }

    private static JSONObject goodsRow(int id, String title, String name) {
        return o("Id", id, "Icon", IMG + "goods" + id + ".png", "Title", title, "ProductName", name, "NowPrice", "99.00");
    }

    private static BigDecimal due(Borrow open) { return open != null && open.status == 4 ? open.remain() : money("0"); }
    static BigDecimal income(Borrow b) { return b.amount.subtract(b.serviceFee); }

    private static JSONArray page(List<JSONObject> rows, Map<String, String> f) {
        int p = num(v(f, "pageCurrent"), 1), size = num(v(f, "pageSize"), 10);
        JSONArray a = new JSONArray();
        for (int i = (p - 1) * size; i < Math.min(rows.size(), p * size); i++) a.add(rows.get(i));
        return a;
    }

    private static int num(String s, int dflt) {
        try { int n = Integer.parseInt(s); return n > 0 ? n : dflt; } catch (NumberFormatException e) { return dflt; }
    }

    private static String phone(String p) {
        if (p.isEmpty()) throw fail("请输入手机号");
        if (!p.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return p;
    }

    static JSONObject ok(String message, Object data) { return o("code", 200, "message", message, "data", data); }
    static Fail fail(String message) { return new Fail(500, message); }
    static BigDecimal money(String s) { return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP); }
    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }
    static String fmt(LocalDateTime t) { return t == null ? null : t.format(TIME); }
    static String nz(String s) { return s == null ? "" : s; }
    private static String v(Map<String, String> f, String key) { return nz(f.get(key)).trim(); }
    private String stamp(LocalDateTime t) { return t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq); }
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
    private static String tail(String no) { return no.substring(no.length() - 4); }
    private static String mask(String p) { return p.substring(0, 3) + "****" + p.substring(7); }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static JSONArray arr(Object... items) { return new JSONArray(new ArrayList<>(Arrays.asList(items))); }

    static String md5(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02X", x));
            return h.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
