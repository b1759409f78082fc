// Stand-in for the app's backend server, which can't be had: product look-up and cart pricing.
package standin.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.Model.Card;
import standin.backend.Model.Counter;
import standin.backend.Model.Group;
import standin.backend.Model.Item;
import standin.backend.Model.Market;
import standin.backend.Model.Plan;
import standin.backend.Model.Present;
import standin.backend.Model.Product;
import standin.backend.Model.Promo;
import standin.backend.Model.UserVoucher;

/**
 * Prices barcodes and carts the same way for /product/query, /cart/query and the orders:
 * member prices for card holders of the market's brand, weighed codes ("2" + 6-digit product +
 * 5-digit grams + check), counter codes ("20" + 5 digits + 5-digit amount in 0.1 yuan + check),
 * group promotions, the market's full-reduction rules and the user's best voucher.
 */
final class Pricing {

    private Pricing() {
    }

    /** One priced barcode. */
    static class Line {
        String code;
        String name;
        String img;
        String pluType;
        String unit;
        BigDecimal price;
        BigDecimal extPrice;
        BigDecimal vip1Price;
        /** The weight in kg for "W", else null. */
        BigDecimal weight;
        boolean member;
        boolean special;
        boolean editable;
        int limitQty;
        Group group;
        List<Promo> promos = new ArrayList<Promo>();

        BigDecimal unitPrice() {
            return member ? vip1Price : price;
        }

        BigDecimal total(int cnt) {
            BigDecimal each = weight == null ? unitPrice() : unitPrice().multiply(weight);
            return Json.money(each.multiply(BigDecimal.valueOf(cnt)));
        }
    }

    /** A priced cart: the groups and the money off. */
    static class Cart {
        Market market;
        List<Item> items = new ArrayList<Item>();
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        BigDecimal total = Json.money(BigDecimal.ZERO);
        BigDecimal present = Json.money(BigDecimal.ZERO);
        BigDecimal voucher = Json.money(BigDecimal.ZERO);
        String presentStr = "";
        UserVoucher usedVoucher;
        Card card;
        int mark;
        String hint = "";
    }

    static Line line(Shop shop, Market market, String code, Card card) {
        Line line = new Line();
        line.code = code;
        if (code.length() == 13 && code.startsWith("20")) {
            Counter counter = shop.counter(code, market);
            if (counter == null) {
                return null;
            }
            line.name = counter.name;
            line.img = "counter" + counter.code;
            line.pluType = "P";
            line.unit = "份";
            line.price = Json.money(new BigDecimal(code.substring(7, 12)).movePointLeft(1));
            return line;
        }
        Product product = shop.product(code, market);
        if (product == null && code.length() == 13 && code.startsWith("2")) {
            product = shop.product(code.substring(0, 7), market);
            if (product == null || !"W".equalsIgnoreCase(product.pluType)) {
                return null;
            }
            line.weight = new BigDecimal(code.substring(7, 12)).movePointLeft(3);
        }
        if (product == null) {
            return null;
        }
        if ("W".equalsIgnoreCase(product.pluType) && line.weight == null) {
            line.weight = BigDecimal.ONE.setScale(3);
        }
        line.name = product.name;
        line.img = "p" + product.code;
        line.pluType = product.pluType;
        line.unit = product.unit;
        line.price = Json.money(product.price);
        line.extPrice = product.extPrice == null ? null : Json.money(product.extPrice);
        line.vip1Price = product.vip1Price == null ? null : Json.money(product.vip1Price);
        line.member = product.vip1Price != null && card != null;
        line.special = product.special;
        line.editable = product.editable;
        line.limitQty = product.limitQty;
        line.group = shop.group(product.code);
        line.promos.addAll(product.promos);
        return line;
    }

    /**
     * Prices the items at the market for the user (phone may be null). keepVoucherId names a
     * voucher already held by the order being re-priced, which counts as unused.
     */
    static Cart price(Shop shop, Market market, String phone, List<Item> items, long keepVoucherId) {
        Cart cart = new Cart();
        cart.market = market;
        cart.card = phone == null ? null : shop.cardOf(phone, market.brandId);
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Item item : items) {
            if (item.cnt > 0 && item.code.length() > 0) {
                Integer before = counts.get(item.code);
                counts.put(item.code, item.cnt + (before == null ? 0 : before));
            }
        }
        Map<Object, List<Object[]>> buckets = new LinkedHashMap<Object, List<Object[]>>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Line line = line(shop, market, entry.getKey(), cart.card);
            if (line == null) {
                continue;
            }
            cart.items.add(new Item(entry.getKey(), entry.getValue()));
            Object key = line.group != null ? line.group : line.code;
            if (!buckets.containsKey(key)) {
                buckets.put(key, new ArrayList<Object[]>());
            }
            buckets.get(key).add(new Object[] {line, entry.getValue()});
        }
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Object, List<Object[]>> bucket : buckets.entrySet()) {
            Map<String, Object> group = group(shop, bucket.getValue(),
                    bucket.getKey() instanceof Group ? (Group) bucket.getKey() : null);
            cart.groups.add(group);
            total = total.add((BigDecimal) group.get("combinedPrice"));
        }
        cart.total = Json.money(total);
        for (Present rule : market.presents) {
            if (total.compareTo(rule.threshold) >= 0 && rule.off.compareTo(cart.present) > 0) {
                cart.present = Json.money(rule.off);
                cart.presentStr = "满" + Json.moneyText(rule.threshold) + "减" + Json.moneyText(rule.off);
            }
        }
        BigDecimal left = total.subtract(cart.present);
        if (phone != null && left.signum() > 0) {
            for (UserVoucher voucher : shop.seed.userVouchers) {
                Plan plan = shop.plan(voucher.planId);
                if (voucher.phone.equals(phone) && (!voucher.used || voucher.id == keepVoucherId)
                        && plan.brandId == market.brandId && !shop.expired(plan)
                        && total.compareTo(plan.threshold) >= 0
                        && (cart.usedVoucher == null
                                || plan.money.compareTo(shop.plan(cart.usedVoucher.planId).money) > 0)) {
                    cart.usedVoucher = voucher;
                }
            }
            if (cart.usedVoucher != null) {
                cart.voucher = Json.money(shop.plan(cart.usedVoucher.planId).money.min(left));
            }
        }
        BigDecimal payable = left.subtract(cart.voucher);
        cart.mark = cart.card == null ? 0 : payable.setScale(0, RoundingMode.DOWN).intValue();
        cart.hint = cart.card == null ? "绑定会员卡后购物可获得积分" : cart.mark <= 0 ? "本单没有可获得的积分" : "";
        return cart;
    }

    private static Map<String, Object> group(Shop shop, List<Object[]> rows, Group rule) {
        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> promos = new ArrayList<Map<String, Object>>();
        List<String> seen = new ArrayList<String>();
        BigDecimal total = BigDecimal.ZERO;
        int pieces = 0;
        if (rule != null) {
            promos.add(Json.map("type", rule.type, "descript", rule.descript));
            seen.add(rule.descript);
        }
        for (Object[] row : rows) {
            Line line = (Line) row[0];
            int cnt = (Integer) row[1];
            BigDecimal lineTotal = line.total(cnt);
            total = total.add(lineTotal);
            pieces += line.weight == null ? cnt : 0;
            products.add(Json.map("productCode", line.code, "imgUrl", shop.img(line.img), "name", line.name,
                    "pluType", line.pluType, "cnt", cnt, "weight", line.weight, "unit", line.unit,
                    "price", line.unitPrice(), "totalPrice", lineTotal, "editable", line.editable,
                    "special", line.special, "limitQty", line.limitQty));
            for (Promo promo : line.promos) {
                if (!seen.contains(promo.descript)) {
                    seen.add(promo.descript);
                    promos.add(Json.map("type", promo.type, "descript", promo.descript));
                }
            }
        }
        BigDecimal combined = total;
        if (rule != null && rule.qty > 0) {
            combined = total.subtract(rule.off.multiply(BigDecimal.valueOf(pieces / rule.qty))).max(BigDecimal.ZERO);
        }
        return Json.map("cartItemProductResults", products, "totalPrice", Json.money(total),
                "combinedPrice", Json.money(combined), "cartItemPromotionResults", promos);
    }

    /** The CartResult of a priced cart. */
    static Map<String, Object> json(Shop shop, Cart cart) {
        Map<String, Object> voucher = Json.map("presentVoucher", false);
        String voucherStr = "";
        if (cart.usedVoucher != null) {
            Plan plan = shop.plan(cart.usedVoucher.planId);
            voucherStr = plan.title;
            voucher = Json.map("presentVoucher", true, "voucherPromotion", plan.title,
                    "voucherValidDate", plan.validStart + "至" + plan.validEnd,
                    "voucherMoney", Json.moneyText(plan.money), "voucherThreshold", Json.moneyText(plan.threshold));
        }
        String brand = shop.brand(cart.market.brandId).name;
        return Json.ok("totalMoney", cart.total, "marketBrand", brand,
                "marketBrandLogoUrl", shop.img("brand" + cart.market.brandId), "marketName", cart.market.name,
                "cardId", cart.card == null ? 0L : cart.card.id, "increasedMark", cart.mark,
                "hintOfNoMark", cart.hint, "hasPresentMoney", cart.present.signum() > 0,
                "presentMoney", cart.present, "presentStr", cart.presentStr,
                "globalPresentStr", cart.market.globalPresent == null ? "" : cart.market.globalPresent,
                "hasVoucherMoney", cart.voucher.signum() > 0, "voucherMoney", cart.voucher,
                "voucherStr", voucherStr, "cartVoucherResult", voucher, "cartItemResults", cart.groups);
    }
}
