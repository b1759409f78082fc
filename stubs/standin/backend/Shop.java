// Stand-in for the app's backend server, which can't be had: its state and most endpoints.
package standin.backend;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import standin.backend.Model.Account;
import standin.backend.Model.Book;
import standin.backend.Model.Brand;
import standin.backend.Model.BusLine;
import standin.backend.Model.Card;
import standin.backend.Model.Counter;
import standin.backend.Model.Group;
import standin.backend.Model.Item;
import standin.backend.Model.Market;
import standin.backend.Model.Message;
import standin.backend.Model.Plan;
import standin.backend.Model.Product;
import standin.backend.Model.Promo;
import standin.backend.Model.Promotion;
import standin.backend.Model.Review;
import standin.backend.Model.Seed;
import standin.backend.Model.Trade;
import standin.backend.Model.UserVoucher;
import standin.backend.Model.VerifyKey;

/**
 * Everything the server knows, loaded from seed.json, and the endpoints of accounts, profile,
 * markets, products and cart, promotions, vouchers, member cards and system. The caller holds
 * this object's lock while a handler runs.
 */
final class Shop {

    static final long DAY = 24L * 3600 * 1000;

    final String base;
    final Seed seed;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, VerifyKey> keys = new HashMap<String, VerifyKey>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final List<Book> books = new ArrayList<Book>();
    final Map<String, Trade> trades = new HashMap<String, Trade>();
    final List<String> feedback = new ArrayList<String>();
    final Random random = new Random();
    boolean acceptOnline;
    long seq = 1000;

    Shop(String base) throws IOException {
        this.base = base;
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found next to " + BackendServer.class.getName());
        }
        seed = Json.parse(in, Seed.class);
        long now = System.currentTimeMillis();
        for (Account account : seed.accounts) {
            accounts.put(account.phone, account);
        }
        for (Card card : seed.cards) {
            card.createdAt = now - card.daysAgo * DAY;
        }
        for (int i = 0; i < seed.reviews.size(); i++) {
            seed.reviews.get(i).at = now - seed.reviews.get(i).daysAgo * DAY - i * 60000L;
        }
    }

    // ---- look-ups

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    /** An absolute URL for a stored path ("/upload/..."), "" for none. */
    String abs(String path) {
        return path == null || path.isEmpty() ? "" : path.startsWith("/") ? base + path : path;
    }

    /** The first element that passes the test, or null. */
    static <T> T first(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    /** The elements that pass the test. */
    static <T> List<T> all(List<T> list, Predicate<T> test) {
        List<T> out = new ArrayList<T>();
        list.stream().filter(test).forEach(out::add);
        return out;
    }

    Market market(long id) {
        return first(seed.markets, m -> m.id == id);
    }

    Brand brand(long id) {
        return first(seed.brands, b -> b.id == id);
    }

    Product product(String code, Market market) {
        return first(seed.products, p -> p.code.equals(code) && (p.markets.isEmpty() || p.markets.contains(market.id)));
    }

    /** The counter of a base code, or of a 13-digit amount code made from one. */
    Counter counter(String code, Market market) {
        return first(seed.counters, c -> (c.code.equals(code) || code.length() == 13
                && code.startsWith(c.code.substring(0, 7))) && (c.markets.isEmpty() || c.markets.contains(market.id)));
    }

    Group group(String code) {
        return first(seed.groups, g -> g.codes.contains(code));
    }

    Plan plan(long id) {
        return first(seed.voucherPlans, p -> p.id == id);
    }

    boolean expired(Plan plan) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()).compareTo(plan.validEnd) > 0;
    }

    /** The user's bound card of a brand, or null. */
    Card cardOf(String phone, long brandId) {
        return first(seed.cards, card -> card.brandId == brandId && card.owner.equals(phone));
    }

    /** The brand's CRM members with that phone (null: any) and that card number (null: any). */
    private List<Card> crm(long brandId, String phone, String cardNo) {
        return all(seed.cards, card -> card.brandId == brandId && (phone == null || card.phone.equals(phone))
                && (cardNo == null || card.cardNo.equals(cardNo)));
    }

    private Market marketOf(Call c) {
        Market m = market(c.q.containsKey("marketid") ? c.lng("marketid") : c.lng("marketId"));
        Call.refuseIf(m == null, 1, "请先选择超市");
        return m;
    }

    String displayName(Account account) {
        return account.nickname.isEmpty() ? account.phone.substring(0, 3) + "****" + account.phone.substring(7)
                : account.nickname;
    }

    static List<Item> items(Map<String, Object> cartQuery) {
        List<Item> items = new ArrayList<Item>();
        for (Map<String, Object> row : Json.list(cartQuery, "cartItemQueries")) {
            items.add(new Item(Json.str(row, "code"), Json.num(row, "cnt")));
        }
        return items;
    }

    // ---- account

    Map<String, Object> verifyCode(Call c) {
        String phone = c.str("mobile");
        boolean find = Boolean.parseBoolean(c.str("findPassword"));
        Call.refuseIf(!phone.matches("1\\d{10}"), 2, "请输入正确的手机号");
        Call.refuseIf(find != accounts.containsKey(phone), 1, find ? "该手机号尚未注册" : "该手机号已注册");
        VerifyKey key = new VerifyKey();
        key.phone = phone;
        key.code = String.format("%06d", random.nextInt(1000000));
        key.findPassword = find;
        key.expiry = System.currentTimeMillis() + 10 * 60000L;
        String name = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        keys.put(name, key);
        smsCodes.put(phone, key.code);
        System.out.println("standin backend: SMS verify code " + key.code + " sent to " + phone);
        return Json.result(0, name);
    }

    /** Checks the password and the verify key and code of a register or password/find call. */
    private void checkKey(Call c, String phone, boolean find) {
        Call.refuseIf(c.str("pwd").length() < 6, 4, "密码至少6位");
        VerifyKey key = keys.get(c.str("key"));
        Call.refuseIf(key == null, 3, "请先获取验证码");
        Call.refuseIf(!key.phone.equals(phone) || key.findPassword != find, 3, "验证码与手机号不匹配");
        Call.refuseIf(key.expiry < System.currentTimeMillis(), 3, "验证码已过期，请重新获取");
        Call.refuseIf(!key.code.equals(c.str("code")), 3, "验证码错误");
        keys.remove(c.str("key"));
    }

    private Map<String, Object> loggedIn(Call c, Account account, String msg) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        sessions.put(token, account.phone);
        c.setCookie = "PLAY_SESSION=\"" + token + "-name=" + account.phone + "\"; Path=/; HttpOnly";
        return Json.result(0, msg, "profileImgUrl", abs(account.headImage), "profileSex", account.sex,
                "profileNickName", account.nickname, "mobile", account.phone, "location", account.location,
                "receivePushMessage", account.receivePushMessage);
    }

    Map<String, Object> register(Call c) {
        String phone = c.str("phone");
        Call.refuseIf(accounts.containsKey(phone), 1, "该手机号已注册");
        Call.refuseIf(!c.str("pwd").equals(c.str("rptpwd")), 4, "两次输入的密码不一致");
        checkKey(c, phone, false);
        Account account = new Account();
        account.phone = phone;
        account.password = c.str("pwd");
        accounts.put(phone, account);
        return loggedIn(c, account, "注册成功");
    }

    Map<String, Object> login(Call c) {
        Account account = accounts.get(c.str("user"));
        Call.refuseIf(account == null || !account.password.equals(c.str("pwd")), 1, "手机号或密码错误");
        return loggedIn(c, account, "登录成功");
    }

    Map<String, Object> passwordFind(Call c) {
        Account account = accounts.get(c.str("phone"));
        Call.refuseIf(account == null, 1, "该手机号尚未注册");
        checkKey(c, account.phone, true);
        account.password = c.str("pwd");
        return loggedIn(c, account, "密码已重置");
    }

    Map<String, Object> logout(Call c) {
        c.user();
        sessions.remove(c.token);
        return Json.ok();
    }

    /** /account/alias/set and /system/app/message/clear. */
    Map<String, Object> loggedInOnly(Call c) {
        c.user();
        return Json.ok();
    }

    // ---- profile

    Map<String, Object> nameEdit(Call c) {
        String name = c.str("extraStr");
        Call.refuseIf(name.isEmpty() || name.length() > 20, 1, "昵称应为1到20个字");
        c.user().nickname = name;
        return Json.result(0, name);
    }

    Map<String, Object> sexEdit(Call c) {
        int sex = c.num("extraInt");
        Call.refuseIf(sex != 1 && sex != 2, 1, "请选择性别");
        c.user().sex = sex;
        return Json.result(0, String.valueOf(sex));
    }

    /** The body is the image itself (FileUploadSpiceRequest sends the file's bytes). */
    Map<String, Object> headUpload(Call c) {
        Account account = c.user();
        Call.refuseIf(c.body.length == 0, 1, "图片为空");
        boolean png = c.body.length > 4 && c.body[1] == 'P' && c.body[2] == 'N' && c.body[3] == 'G';
        String path = "/upload/head-" + (++seq) + (png ? ".png" : ".jpg");
        uploads.put(path, c.body);
        account.headImage = path;
        return Json.result(0, abs(path));
    }

    Map<String, Object> mobileEdit(Call c) {
        c.user();
        return Json.result(1, "暂不支持修改手机号");
    }

    Map<String, Object> userTest(Call c) {
        return Json.result(0, c.user().phone);
    }

    // ---- markets

    Map<String, Object> marketQuery(Call c) {
        double lat = Json.dec(c.q, "lat").doubleValue();
        double lon = Json.dec(c.q, "lon").doubleValue();
        boolean located = lat != 0 || lon != 0;
        List<Market> markets = new ArrayList<Market>(seed.markets);
        if (located) {
            markets.sort(Comparator.comparingDouble(m -> distance(m, lat, lon)));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Market m : markets) {
            double d = distance(m, lat, lon);
            String text = !located ? "" : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000);
            rows.add(Json.map("marketId", m.id, "name", m.name, "brandName", brand(m.brandId).name,
                    "brandId", m.brandId, "logoUrl", img("market" + m.id), "phone", m.phone, "address", m.address,
                    "city", m.city, "province", m.province, "dutyTime", m.dutyTime, "distance", text,
                    "smallBagCode", m.smallBag, "mediumBagCode", m.mediumBag, "bigBagCode", m.bigBag));
        }
        return Json.ok("superMarketSelectItemResults", rows);
    }

    /** Metres between a market and a point (haversine). */
    static double distance(Market m, double lat, double lon) {
        double a = Math.pow(Math.sin(Math.toRadians(m.lat - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(m.lat)) * Math.pow(Math.sin(Math.toRadians(m.lon - lon) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static float round1(float value) {
        return Math.round(value * 10) / 10f;
    }

    private List<Map<String, Object>> reviews(long marketId) {
        List<Review> list = all(seed.reviews, r -> r.marketId == marketId);
        list.sort(Comparator.comparingLong(r -> -r.at));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Review r : list) {
            boolean replied = r.reply != null && !r.reply.isEmpty();
            rows.add(Json.map("name", r.name, "url", r.url == null || r.url.isEmpty() ? img("avatar") : abs(r.url),
                    "at", r.at, "mark", round1((r.mark1 + r.mark2 + r.mark3) / 3f), "content", r.content,
                    "replied", replied, "replyTitle", replied ? "商家回复" : "", "replyContent", replied ? r.reply : "",
                    "replyAt", replied ? r.at + 3600000L : 0L, "replyRead", false));
        }
        return rows;
    }

    Map<String, Object> marketDetail(Call c) {
        Market m = market(c.lng("id"));
        Call.refuseIf(m == null, 1, "超市不存在", "superMarketReviewItemResults", new ArrayList<Object>());
        float[] sums = new float[3];
        List<Review> all = all(seed.reviews, r -> r.marketId == m.id);
        for (Review r : all) {
            sums[0] += r.mark1;
            sums[1] += r.mark2;
            sums[2] += r.mark3;
        }
        float n = Math.max(all.size(), 1);
        List<Map<String, Object>> reviews = reviews(m.id);
        return Json.ok("logoUrl", img("market" + m.id), "brandName", brand(m.brandId).name, "brandId", m.brandId,
                "name", m.name, "rating", round1((sums[0] + sums[1] + sums[2]) / 3 / n), "mark1", round1(sums[0] / n),
                "mark2", round1(sums[1] / n), "mark3", round1(sums[2] / n), "detailAddr", m.city + m.address,
                "phone", m.phone, "dutyTime", m.dutyTime, "smallBagCode", m.smallBag, "mediumBagCode", m.mediumBag,
                "bigBagCode", m.bigBag, "reviewTotalCount", all.size(),
                "superMarketReviewItemResults", reviews.subList(0, Math.min(3, reviews.size())));
    }

    Map<String, Object> reviewQuery(Call c) {
        return Json.page(Json.ok(), "superMarketReviewItemResults", reviews(c.lng("marketId")), c.num("page"),
                c.num("pageSize"));
    }

    /** Also /supermarket/bus/queryDetail. */
    Map<String, Object> busQuery(Call c) {
        Market m = market(c.lng("marketId"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (BusLine line : m == null ? new ArrayList<BusLine>() : m.busLines) {
            if (c.str("busLine").isEmpty() || c.str("busLine").equals(line.lineName)) {
                // one trip per departure time, numbered from 1, at each further stop 5 minutes later
                List<Map<String, Object>> trips = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < line.times.size(); i++) {
                    List<String> at = new ArrayList<String>();
                    for (int s = 0; s < line.stops.size(); s++) {
                        int min = Integer.parseInt(line.times.get(i).substring(0, 2)) * 60
                                + Integer.parseInt(line.times.get(i).substring(3)) + 5 * s;
                        at.add(String.format("%02d:%02d", min / 60 % 24, min % 60));
                    }
                    trips.add(Json.map("lineNumber", String.valueOf(i + 1), "stopTimes", at));
                }
                rows.add(Json.map("lineName", line.lineName, "lineType", line.lineType, "stops", line.stops,
                        "superMarketBusStopTimeResults", trips));
            }
        }
        return Json.ok("superMarketBusDetailResults", rows);
    }

    Map<String, Object> introduce(Call c) {
        Market m = market(c.lng("id"));
        Call.refuseIf(m == null, 1, "超市不存在");
        c.q.put("marketId", m.id);
        return Json.ok("name", m.name, "detailAddr", m.city + m.address, "brandName", brand(m.brandId).name,
                "phone", m.phone, "dutyTime", m.dutyTime, "superMarketBusResults", Collections.singletonList(busQuery(c)));
    }

    /** The page of bus routes the market detail shows in a WebView. */
    String busHtml(long marketId) {
        Market m = market(marketId);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>公交线路</title></head><body>");
        if (m == null) {
            return html.append("<p>超市不存在</p></body></html>").toString();
        }
        html.append("<h3>").append(m.name).append(" 公交线路</h3><p>").append(m.city).append(m.address).append("</p>");
        for (BusLine line : m.busLines) {
            html.append("<h4>").append(line.lineName).append("</h4><p>").append(String.join(" → ", line.stops))
                    .append("</p><p>发车时间：").append(String.join("、", line.times)).append("</p>");
        }
        return html.append(m.busLines.isEmpty() ? "<p>暂无公交线路信息</p>" : "").append("</body></html>").toString();
    }

    // ---- products and cart

    Map<String, Object> productQuery(Call c) {
        Market m = marketOf(c);
        Pricing.Line line = Pricing.line(this, m, c.str("code"), c.phone == null ? null : cardOf(c.phone, m.brandId));
        Call.refuseIf(line == null, 2, "未找到该商品");
        List<Map<String, Object>> promos = new ArrayList<Map<String, Object>>();
        if (line.group != null) {
            promos.add(Json.map("type", line.group.type, "descript", line.group.descript));
        }
        for (Promo promo : line.promos) {
            promos.add(Json.map("type", promo.type, "descript", promo.descript));
        }
        return Json.ok("productItemResult", Json.map("productCode", line.code, "imgUrl", img(line.img),
                "name", line.name, "pluType", line.pluType, "cnt", line.weight == null ? BigDecimal.ONE : line.weight,
                "unit", line.unit, "member", line.member, "special", line.special, "editable", line.editable,
                "qRealCount", 1, "extPrice", line.extPrice, "price", line.price, "vip1Price", line.vip1Price,
                "limitQty", line.limitQty), "productPromotionItemResults", promos);
    }

    Map<String, Object> specialQuery(Call c) {
        Counter counter = counter(c.str("code"), marketOf(c));
        Call.refuseIf(counter == null, 1, "未找到该专柜");
        return Json.result(0, counter.code, "name", counter.name);
    }

    Map<String, Object> cartQuery(Call c) {
        return Pricing.json(this, Pricing.price(this, marketOf(c), c.phone, items(c.q), 0));
    }

    // ---- promotions and vouchers

    Map<String, Object> promotionQuery(Call c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Promotion p : all(seed.promotions, p -> p.marketId == c.lng("marketId"))) {
            rows.add(Json.map("promotionId", p.type == 1 ? p.planId : p.id, "title", p.title, "titleChild",
                    p.titleChild, "iconUrl", img("promo" + p.id), "alive", p.alive, "promotionType", p.type));
        }
        return Json.page(Json.ok(), "promotionSpecialItemResults", rows, c.num("page"), c.num("pageSize"));
    }

    Map<String, Object> promotionDetail(Call c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Promotion p = first(seed.promotions, each -> each.type != 1 && each.id == c.lng("promotionSpecialId"));
        for (String code : p == null ? new ArrayList<String>() : p.codes) {
            Product product = product(code, market(p.marketId));
            rows.add(Json.map("productCode", code, "productName", product.name, "iconUrl", img("p" + code),
                    "unit", product.unit, "price", Json.money(product.price).toPlainString(),
                    "extPrice", product.extPrice == null ? "" : Json.money(product.extPrice).toPlainString(),
                    "specialPrice", ""));
        }
        return Json.page(Json.ok(), "promotionSpecialDetailItemResults", rows, c.num("page"), c.num("pageSize"));
    }

    private Map<String, Object> voucherDetail(Plan plan, boolean allowPick, boolean picked) {
        return Json.ok("logoUrl", img("brand" + plan.brandId), "marketBrand", brand(plan.brandId).name,
                "voucherMoney", Json.moneyText(plan.money), "thresholdMoney", Json.moneyText(plan.threshold),
                "voucherValidStartAt", plan.validStart, "voucherValidEndAt", plan.validEnd, "descript", plan.descript,
                "allowPick", allowPick, "picked", picked);
    }

    private boolean picked(String phone, long planId) {
        return first(seed.userVouchers, v -> v.planId == planId && v.phone.equals(phone)) != null;
    }

    Map<String, Object> planDetail(Call c) {
        Plan plan = plan(c.lng("voucherPlanId"));
        Call.refuseIf(plan == null, 1, "抵用券不存在", "descript", "");
        return voucherDetail(plan, plan.stock > 0 && !expired(plan), c.phone != null && picked(c.phone, plan.id));
    }

    Map<String, Object> voucherPick(Call c) {
        Account account = c.user();
        Plan plan = plan(c.lng("voucherPlanId"));
        Call.refuseIf(plan == null, 1, "抵用券不存在");
        Call.refuseIf(picked(account.phone, plan.id), 2, "您已领取过该抵用券");
        Call.refuseIf(expired(plan) || plan.stock <= 0, 3, expired(plan) ? "活动已结束" : "抵用券已领完");
        UserVoucher voucher = new UserVoucher();
        voucher.id = ++seq;
        voucher.planId = plan.id;
        voucher.phone = account.phone;
        seed.userVouchers.add(voucher);
        plan.stock--;
        return Json.result(0, "领取成功，可在“我的抵用券”中查看");
    }

    Map<String, Object> userVoucherQuery(Call c) {
        String phone = c.user().phone;
        List<UserVoucher> mine = all(seed.userVouchers, v -> v.phone.equals(phone));
        Collections.reverse(mine);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (UserVoucher voucher : mine) {
            Plan plan = plan(voucher.planId);
            rows.add(Json.map("voucherId", voucher.id, "logoUrl", img("brand" + plan.brandId),
                    "marketBrand", brand(plan.brandId).name, "marketName", "全部门店",
                    "validPeriod", plan.validStart + "至" + plan.validEnd, "money", Json.moneyText(plan.money),
                    "expectedMoney", "满" + Json.moneyText(plan.threshold) + "元可用", "valid", !expired(plan),
                    "used", voucher.used));
        }
        return Json.page(Json.ok(), "voucherItemResults", rows, c.num("page"), c.num("pageSize"));
    }

    Map<String, Object> userVoucherDetail(Call c) {
        String phone = c.user().phone;
        UserVoucher voucher = first(seed.userVouchers, v -> v.id == c.lng("voucherId") && v.phone.equals(phone));
        Call.refuseIf(voucher == null, 1, "抵用券不存在", "descript", "");
        return voucherDetail(plan(voucher.planId), false, true);
    }

    // ---- member cards

    private List<Card> myCards(Call c) {
        String phone = c.user().phone;
        return all(seed.cards, card -> card.owner.equals(phone));
    }

    Map<String, Object> cardQuery(Call c) {
        int cards = myCards(c).size();
        return Json.result(0, cards == 0 ? "empty" : cards >= seed.brands.size() ? "nomore" : "more");
    }

    Map<String, Object> cardMe(Call c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Card card : myCards(c)) {
            rows.add(Json.map("cardId", card.id, "cardNo", card.cardNo, "marketBrandId", card.brandId,
                    "marketBrandName", brand(card.brandId).name, "logoUrl", img("brand" + card.brandId),
                    "mark", card.mark));
        }
        return Json.result(0, rows.size() >= seed.brands.size() ? "nomore" : "more",
                "superMarketCardMeItemResults", rows);
    }

    /** The brands to bind a card of (those the user has none of), the current one first. */
    Map<String, Object> cardLocation(Call c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Brand b : all(seed.brands, b -> c.phone == null || cardOf(c.phone, b.id) == null)) {
            rows.add(b.id == c.lng("marketBrandId") ? 0 : rows.size(), Json.map("marketBrandId", b.id,
                    "marketBrandName", b.name, "logoUrl", img("brand" + b.id), "marketBrandBriefIntro", b.briefIntro));
        }
        return Json.ok("superMarketCardLocationItemResults", rows);
    }

    private Map<String, Object> brandTexts(Map<String, Object> out, Brand b) {
        out.putAll(Json.map("cardImgUrl", img("card" + b.id), "marketBrand", b.name, "marketDetailIntro",
                b.detailIntro, "memberRight", b.memberRight, "markRule", b.markRule));
        return out;
    }

    Map<String, Object> cardDetailBind(Call c) {
        Brand b = brand(c.lng("marketBrandId"));
        Call.refuseIf(b == null, 1, "品牌不存在");
        return brandTexts(Json.ok(), b);
    }

    /** The brand asked for, refused when unknown (code) or when the user has a card of it (3). */
    private Brand brandToBind(Call c, long brandId, int unknownCode) {
        Brand b = brand(brandId);
        Call.refuseIf(b == null, unknownCode, "品牌不存在");
        Card mine = cardOf(c.user().phone, b.id);
        Call.refuseIf(mine != null, 3, "您已绑定该品牌的会员卡", "cardNo", mine == null ? null : mine.cardNo);
        return b;
    }

    private Map<String, Object> bind(Call c, Card card, String msg) {
        card.owner = c.user().phone;
        return Json.result(0, msg == null ? String.valueOf(card.id) : msg, "cardNo", card.cardNo, "cardId", card.id);
    }

    Map<String, Object> cardNew(Call c) {
        Account account = c.user();
        Brand b = brandToBind(c, c.lng("marketBrandId"), 2);
        Card member = first(crm(b.id, account.phone, null), each -> each.owner.isEmpty());
        if (member != null) {
            return Json.result(member.app ? 1 : 4, member.app ? "您已是该品牌会员" : "已存在该手机号的会员",
                    "cardNo", member.cardNo);
        }
        Card card = new Card();
        card.id = ++seq;
        card.brandId = b.id;
        card.cardNo = String.format("%d%011d", b.id, 90000000000L + card.id);
        card.phone = account.phone;
        card.name = displayName(account);
        card.app = true;
        card.createdAt = System.currentTimeMillis();
        seed.cards.add(card);
        return bind(c, card, "开卡成功");
    }

    Map<String, Object> bindDirect(Call c) {
        Brand b = brandToBind(c, c.lng("marketBrandId"), 1);
        Card card = first(crm(b.id, c.user().phone, null), each -> each.owner.isEmpty());
        Call.refuseIf(card == null, 2, "未找到会员卡");
        return bind(c, card, null);
    }

    /** num is a phone (7 when it has several cards) or a 12/13-digit card number. */
    Map<String, Object> cardBind(Call c) {
        Brand b = brandToBind(c, c.lng("marketBrandId"), 9);
        String num = c.str("num");
        Call.refuseIf(!num.matches("\\d{12,13}|1\\d{10}"), 9, "请输入手机号或会员卡号");
        List<Card> found = num.length() == 11 ? all(crm(b.id, num, null), card -> card.owner.isEmpty())
                : crm(b.id, null, num);
        Call.refuseIf(found.isEmpty(), 9, "未找到会员卡");
        if (found.size() == 1) {
            Call.refuseIf(!found.get(0).owner.isEmpty(), 9, "该会员卡已被绑定");
            return bind(c, found.get(0), "绑定成功");
        }
        List<String> names = new ArrayList<String>();
        List<String> nos = new ArrayList<String>();
        List<String> marks = new ArrayList<String>();
        for (Card card : found) {
            names.add(card.name);
            nos.add(card.cardNo);
            marks.add(String.valueOf(card.mark));
        }
        return Json.result(7, "找到多张会员卡，请选择一张", "multipleNames", names, "multipleCardNos", nos,
                "multipleMarks", marks);
    }

    Map<String, Object> bindCardNo(Call c) {
        List<Card> found = crm(c.lng("extraLong"), null, c.str("extraStr"));
        Call.refuseIf(found.isEmpty(), 1, "未找到该会员卡");
        Call.refuseIf(!found.get(0).owner.isEmpty(), 2, "该会员卡已被绑定");
        brandToBind(c, c.lng("extraLong"), 1);
        return bind(c, found.get(0), null);
    }

    private Card ownCard(Call c, long cardId) {
        String phone = c.user().phone;
        return first(seed.cards, card -> card.id == cardId && card.owner.equals(phone));
    }

    Map<String, Object> cardDetail(Call c) {
        Card card = ownCard(c, c.lng("cardId"));
        Call.refuseIf(card == null, 1, "会员卡不存在");
        return brandTexts(Json.ok("cardNo", card.cardNo, "cardMark", String.valueOf(card.mark),
                "createdAt", card.createdAt), brand(card.brandId));
    }

    Map<String, Object> cardUnbind(Call c) {
        Card card = ownCard(c, c.lng("extraLong"));
        Call.refuseIf(card == null, 3, "会员卡不存在");
        card.owner = "";
        return Json.result(0, "解绑成功");
    }

    // ---- system

    Map<String, Object> messageView(Call c) {
        List<Message> list = new ArrayList<Message>(seed.messages);
        list.sort(Comparator.comparingInt((Message m) -> m.daysAgo).thenComparingLong(m -> -m.id));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Message m : list) {
            rows.add(Json.map("messageId", m.id, "logoUrl", img("msg" + m.id), "title", m.title,
                    "time", System.currentTimeMillis() - m.daysAgo * DAY, "message", m.message));
        }
        return Json.page(Json.ok(), "systemMessageItemResults", rows, c.num("page"), c.num("pageSize"));
    }

    Map<String, Object> messageDetail(Call c) {
        Message m = first(seed.messages, each -> each.id == c.lng("message_id"));
        Call.refuseIf(m == null, 1, "消息不存在", "contentDetail", "");
        Market market = market(m.marketId);
        return Json.ok("iconUrl", img("msg" + m.id), "title", m.title,
                "at", System.currentTimeMillis() - m.daysAgo * DAY, "contentBrief", m.message,
                "contentDetail", m.detail == null ? "<p>" + m.message + "</p>" : m.detail,
                "marketId", m.marketId, "marketName", market == null ? "" : market.name);
    }

    Map<String, Object> indexImages(Call c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < seed.indexImages.size(); i++) {
            rows.add(Json.map("index", i + 1, "url", abs(seed.indexImages.get(i))));
        }
        return Json.ok("indexImageItemResults", rows);
    }

    Map<String, Object> versionCheck(Call c) {
        return Json.result(0, seed.version + "#" + seed.versionFlag);
    }

    Map<String, Object> messageState(Call c) {
        Account account = c.user();
        account.receivePushMessage = c.num("extraInt") != 0 ? 1 : 0;
        return Json.result(0, String.valueOf(account.receivePushMessage));
    }

    Map<String, Object> feedback(Call c) {
        Account account = c.user();
        Call.refuseIf(c.str("extraStr").isEmpty(), 1, "请输入您的意见");
        feedback.add(account.phone + ": " + c.str("extraStr"));
        return Json.result(0, "感谢您的反馈");
    }

    Map<String, Object> help(Call c) {
        return Json.result(0, "<p>扫描商品条码加入购物车，结算后到收银台出示订单条码即可取货。</p>");
    }
}
