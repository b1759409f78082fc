// Stand-in for the app's backend server, which can't be had: orders ("books") and payments.
package standin.backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.Model.Account;
import standin.backend.Model.Book;
import standin.backend.Model.Item;
import standin.backend.Model.Market;
import standin.backend.Model.Pay;
import standin.backend.Model.Review;
import standin.backend.Model.SeedOrder;
import standin.backend.Model.Trade;

/**
 * Orders and their status machine: 1 unpaid, 2 awaiting the till, 3 checked (to review),
 * 4 reviewed, 5 refunding, 6 refunded, 7 closed. The store's side (till, cashier, refunds) is
 * done through {@link BackendServer}'s plain Java calls; online payment only when a test allows it.
 */
final class Books {

    private final Shop shop;

    /** Makes the seed's orders the way a user and the store would. */
    Books(Shop shop) {
        this.shop = shop;
        for (SeedOrder order : shop.seed.orders) {
            List<Item> items = new ArrayList<Item>();
            for (String pair : order.items.trim().split("\\s+")) {
                String[] parts = pair.split("\\*");
                items.add(new Item(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
            }
            Market market = shop.market(order.marketId);
            Book book = create(order.phone, market, Pricing.price(shop, market, order.phone, items, 0),
                    System.currentTimeMillis() - order.daysAgo * Shop.DAY - 3600000L);
            if (order.pay >= 0) {
                pay(book, order.pay, due(book));
            }
            if (order.status == 3 || order.status == 4) {
                check(book);
                book.status = order.status;
            } else if (order.status >= 5) {
                cancel(book);
                if (order.status == 6) {
                    refundDone(book);
                }
            }
        }
    }

    // ---- the order's life

    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelve.charAt(11 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return twelve + (10 - sum % 10) % 10;
    }

    Book find(String no) {
        return Shop.first(shop.books, book -> book.no.equals(no));
    }

    /** The user's order of that number, or null. */
    private Book own(Call c, String no) {
        Book book = find(no);
        return book != null && book.phone.equals(c.user().phone) ? book : null;
    }

    /** Money still due: total less present, voucher and what was paid and not refunded. */
    static BigDecimal due(Book book) {
        BigDecimal due = book.cart.total.subtract(book.cart.present).subtract(book.cart.voucher);
        for (Pay pay : book.pays) {
            due = due.subtract(pay.payed).add(pay.refunded);
        }
        return Json.money(due);
    }

    private Book create(String phone, Market market, Pricing.Cart cart, long at) {
        Book book = new Book();
        book.id = shop.books.size() + 1;
        book.no = ean13(String.format("8%011d", 20140000000L + book.id));
        book.phone = phone;
        book.marketId = market.id;
        book.createdAt = at;
        setCart(book, cart);
        shop.books.add(book);
        return book;
    }

    /** Gives the order a newly priced cart, moving the voucher it uses. */
    private void setCart(Book book, Pricing.Cart cart) {
        if (book.cart != null && book.cart.usedVoucher != null) {
            book.cart.usedVoucher.used = false;
        }
        book.cart = cart;
        if (cart.usedVoucher != null) {
            cart.usedVoucher.used = true;
        }
    }

    private Pricing.Cart reprice(Book book, Call c) {
        long keep = book.cart.usedVoucher == null ? 0 : book.cart.usedVoucher.id;
        return Pricing.price(shop, shop.market(book.marketId), book.phone, Shop.items(Json.obj(c.q, "cartQuery")), keep);
    }

    void pay(Book book, int payType, BigDecimal money) {
        Pay pay = new Pay();
        pay.payType = payType;
        pay.payed = Json.money(money);
        book.pays.add(pay);
        book.status = book.status == 1 ? 2 : book.status;
    }

    void check(Book book) {
        if (book.status != 1 && book.status != 2) {
            throw new IllegalStateException("order " + book.no + " is in status " + book.status);
        }
        book.status = 3;
        book.checked = true;
        book.locked = false;
        if (book.cart.card != null) {
            book.cart.card.mark += book.cart.mark;
        }
    }

    /** Gives the order up: 5 when money has to go back, else 7; nothing is left in it. */
    private void cancel(Book book) {
        boolean refund = false;
        for (Pay pay : book.pays) {
            pay.refunding = Json.money(pay.payed.subtract(pay.refunded));
            refund |= pay.refunding.signum() > 0;
        }
        setCart(book, Pricing.price(shop, shop.market(book.marketId), book.phone, new ArrayList<Item>(), 0));
        book.status = refund ? 5 : 7;
    }

    void refundDone(Book book) {
        if (book.status != 5) {
            throw new IllegalStateException("order " + book.no + " is in status " + book.status);
        }
        for (Pay pay : book.pays) {
            pay.refunded = Json.money(pay.refunded.add(pay.refunding));
            pay.refunding = Json.money(null);
        }
        book.status = 6;
    }

    /** A BookItemResult. */
    private Map<String, Object> json(Book book) {
        Market m = shop.market(book.marketId);
        Pricing.Cart cart = book.cart;
        List<Map<String, Object>> pays = new ArrayList<Map<String, Object>>();
        for (Pay pay : book.pays) {
            pays.add(Json.map("payType", pay.payType, "payedMoney", pay.payed, "refundingMoney", pay.refunding,
                    "refundedMoney", pay.refunded));
        }
        return Json.map("marketId", m.id, "marketName", m.name, "marketBrand", shop.brand(m.brandId).name,
                "marketLogoUrl", shop.img("market" + m.id), "no", book.no, "status", book.status,
                "checked", book.checked, "createdAt", book.createdAt, "locked", book.locked,
                "cardId", cart.card == null ? 0L : cart.card.id, "cardNo", cart.card == null ? "" : cart.card.cardNo,
                "totalMoney", cart.total, "increasedMark", cart.mark, "hintOfNoMark", cart.hint,
                "hasPresentMoney", cart.present.signum() > 0, "presentMoney", cart.present,
                "hasVoucherMoney", cart.voucher.signum() > 0, "voucherMoney", cart.voucher,
                "runningNumber", String.format("%04d", book.id), "cartItemResults", cart.groups,
                "bookItemPayResults", pays);
    }

    /** The user's orders of a status (0: all), newest first. */
    private List<Book> mine(Call c, int status) {
        String phone = c.user().phone;
        List<Book> out = Shop.all(shop.books, book -> book.phone.equals(phone) && (status == 0 || book.status == status));
        Collections.reverse(out);
        return out;
    }

    // ---- endpoints

    Map<String, Object> create(Call c) {
        Account account = c.user();
        Map<String, Object> cartQuery = Json.obj(c.q, "cartQuery");
        Market m = shop.market(c.lng("marketId") > 0 ? c.lng("marketId") : Json.lng(cartQuery, "marketId"));
        Call.refuseIf(m == null, 1, "请先选择超市");
        Pricing.Cart cart = Pricing.price(shop, m, account.phone, Shop.items(cartQuery), 0);
        Call.refuseIf(cart.items.isEmpty(), 1, "购物车中没有可购买的商品");
        Book book = create(account.phone, m, cart, System.currentTimeMillis());
        book.status = due(book).signum() <= 0 ? 2 : 1;
        return Json.result(0, "下单成功", "bookItemResults", Collections.singletonList(json(book)));
    }

    /** type 2: the order "no"; type 1: the user's orders in "status"; type 0: past orders. */
    Map<String, Object> query(Call c) {
        if (c.num("type") == 2) {
            Book book = own(c, c.str("no"));
            Call.refuseIf(book == null, 1, "订单不存在", "bookItemResults", new ArrayList<Object>());
            return Json.ok("bookItemResults", Collections.singletonList(json(book)));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Book book : c.phone == null ? new ArrayList<Book>() : mine(c, c.num("status"))) {
            if (c.num("type") != 0 || book.status == 4 || book.status >= 6) {
                rows.add(json(book));
            }
        }
        int limit = c.num("limit") > 0 ? Math.min(c.num("limit"), rows.size()) : rows.size();
        return Json.page(Json.ok(), "bookItemResults", rows.subList(0, limit), c.num("page"), c.num("pageSize"));
    }

    /** The user's order, refused when it is unknown or can't change any more. */
    private Book editable(Call c, int notFound, int checked, int locked) {
        Book book = own(c, c.str("no"));
        Call.refuseIf(book == null, notFound, "订单不存在");
        Call.refuseIf(book.status == 3, checked, "订单已核对，不能再修改");
        Call.refuseIf(book.status != 1 && book.status != 2, notFound, "订单已不能修改");
        Call.refuseIf(book.locked, locked, "收银员正在核对该订单，请稍候");
        return book;
    }

    Map<String, Object> queryNo(Call c) {
        Book book = editable(c, 2, 3, 2);
        return Json.ok("bookResult", Json.ok("bookItemResults", Collections.singletonList(json(book))),
                "cartResult", Pricing.json(shop, reprice(book, c)));
    }

    Map<String, Object> edit(Call c) {
        Book book = editable(c, 1, 3, 3);
        Pricing.Cart cart = reprice(book, c);
        Call.refuseIf(cart.items.isEmpty(), 1, "订单中至少要有一件商品，不要了请取消订单");
        setCart(book, cart);
        return Json.result(0, "订单已修改");
    }

    /** Also /book/cancel. */
    Map<String, Object> delete(Call c) {
        Book book = editable(c, 1, 2, 3);
        cancel(book);
        return Json.result(0, book.status == 5 ? "订单已取消，退款处理中" : "订单已取消");
    }

    Map<String, Object> review(Call c) {
        Account account = c.user();
        Book book = own(c, c.str("bookNo"));
        Call.refuseIf(book == null || book.status != 3, 1, "该订单不能评价");
        Review review = new Review();
        review.marketId = book.marketId;
        review.name = shop.displayName(account);
        review.url = account.headImage;
        review.at = System.currentTimeMillis();
        review.mark1 = Math.max(0, Math.min(5, c.num("mark1")));
        review.mark2 = Math.max(0, Math.min(5, c.num("mark2")));
        review.mark3 = Math.max(0, Math.min(5, c.num("mark3")));
        review.content = c.str("content").length() > 140 ? c.str("content").substring(0, 140) : c.str("content");
        shop.seed.reviews.add(review);
        book.status = 4;
        return Json.result(0, "感谢您的评价");
    }

    /** Counts of the user's orders in 1, 2, 3 and 5; zeros when logged out. */
    Map<String, Object> summary(Call c) {
        int[] counts = new int[8];
        for (Book book : c.phone == null ? new ArrayList<Book>() : mine(c, 0)) {
            counts[book.status]++;
        }
        return Json.ok("unpayed", counts[1], "unconfirmed", counts[2], "toBeReviewed", counts[3],
                "refunding", counts[5]);
    }

    private static long month(Book book) {
        return Long.parseLong(new SimpleDateFormat("yyMM").format(new Date(book.createdAt)));
    }

    /** Months (yyMM) with the user's orders, newest first; start != 0 lists the months before it. */
    Map<String, Object> historyBrief(Call c) {
        Map<Long, Map<String, Object>> months = new LinkedHashMap<Long, Map<String, Object>>();
        for (Book book : mine(c, c.num("type"))) {
            long month = month(book);
            boolean full = c.num("pageSize") > 0 && months.size() >= c.num("pageSize");
            if (c.lng("start") != 0 && month >= c.lng("start") || !months.containsKey(month) && full) {
                continue;
            }
            Map<String, Object> row = months.computeIfAbsent(month, key -> Json.map("monthStr",
                    new SimpleDateFormat("yyyy年M月").format(new Date(book.createdAt)), "monthDate", key,
                    "totalMoney", Json.money(null), "totalCnt", 0));
            row.put("totalMoney", Json.money(((BigDecimal) row.get("totalMoney")).add(book.cart.total)));
            row.put("totalCnt", (Integer) row.get("totalCnt") + 1);
        }
        return Json.ok("bookHistoryBriefItemResults", new ArrayList<Object>(months.values()));
    }

    Map<String, Object> historyDetail(Call c) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Book book : Shop.all(mine(c, 0), book -> month(book) == c.lng("month"))) {
            Market m = shop.market(book.marketId);
            BigDecimal refunding = Json.money(null);
            for (Pay pay : book.pays) {
                refunding = refunding.add(pay.refunding);
            }
            rows.add(Json.map("bookNo", book.no, "bookId", book.id, "marketLogoUrl", shop.img("market" + m.id),
                    "marketBrandName", shop.brand(m.brandId).name, "marketDetailName", m.name, "at", book.createdAt,
                    "totalMoney", book.cart.total, "refundingMoney", refunding, "status", book.status));
        }
        return Json.ok("groupNo", c.num("groupNo"), "bookHistoryDetailItemResults", rows);
    }

    // ---- online payment: a billing service, "not paid" unless a test allows it

    /** alipay get/params (1), unionpay get/tn (2), tenpay request (3). */
    Map<String, Object> payStart(Call c, int payType) {
        c.user();
        Call.refuseIf(!shop.acceptOnline, 1, "支付服务不可用");
        Book book = own(c, c.str("bookNo"));
        Call.refuseIf(book == null, 7, "订单不存在");
        Call.refuseIf(book.status > 2 || book.locked || due(book).signum() <= 0, 7, "该订单当前不需要支付");
        Call.refuseIf(due(book).compareTo(new BigDecimal(payType == 3 ? 1000 : 10000)) > 0, 7, "订单金额超出该支付方式的限额");
        Trade trade = new Trade();
        trade.bookNo = book.no;
        trade.payType = payType;
        trade.money = due(book);
        String tradeNo = payType + String.format("%015d", ++shop.seq);
        shop.trades.put(tradeNo, trade);
        return Json.ok("tradeNo", tradeNo, "tn", payType == 2 ? "8" + tradeNo : null,
                "orderInfo", payType == 1 ? "partner=\"standin\"&out_trade_no=\"" + tradeNo + "\"&subject=\"订单"
                        + book.no + "\"&total_fee=\"" + trade.money.toPlainString() + "\"&sign=\"standin\"" : null);
    }

    /** alipay, unionpay and tenpay result/check: a known trade with tradeStatus "success" is paid. */
    Map<String, Object> payCheck(Call c, int payType) {
        Trade trade = shop.trades.get(c.str("tradeNo"));
        Call.refuseIf(!shop.acceptOnline || trade == null || trade.payType != payType
                || !"success".equalsIgnoreCase(c.str("tradeStatus")), 1, "未完成支付");
        if (!trade.done) {
            trade.done = true;
            pay(find(trade.bookNo), payType, trade.money);
        }
        return Json.result(0, "支付成功");
    }

    Map<String, Object> payCancel(Call c) {
        return Json.ok();
    }
}
