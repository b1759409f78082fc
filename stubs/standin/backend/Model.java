// Stand-in for the app's backend server, which can't be had: the records it keeps in memory.
package standin.backend;

import com.google.api.client.util.Key;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The seed file's shape (parsed by google-http-client into these @Key classes) and the
 * records the server keeps while it runs. Lists default to empty when the seed leaves them out.
 */
public final class Model {

    private Model() {
    }

    public static class Seed {
        @Key public String version;
        @Key public int versionFlag;
        @Key public List<Brand> brands;
        @Key public List<Market> markets;
        @Key public List<Product> products;
        @Key public List<Counter> counters;
        @Key public List<Group> groups;
        @Key public List<Plan> voucherPlans;
        @Key public List<UserVoucher> userVouchers;
        @Key public List<Promotion> promotions;
        @Key public List<Review> reviews;
        @Key public List<Message> messages;
        @Key public List<String> indexImages;
        @Key public List<Account> accounts;
        @Key public List<Card> cards;
        @Key public List<SeedOrder> orders;
    }

    public static class Brand {
        @Key public long id;
        @Key public String name, briefIntro, detailIntro, memberRight, markRule;
    }

    public static class Market {
        @Key public long id, brandId;
        @Key public String name, phone, address, city, province, dutyTime, globalPresent = "";
        @Key public double lat, lon;
        @Key public String smallBag, mediumBag, bigBag;
        @Key public List<Present> presents = new ArrayList<Present>();
        @Key public List<BusLine> busLines = new ArrayList<BusLine>();
    }

    /** A full-reduction rule: an order of at least threshold gets off back. */
    public static class Present {
        @Key public BigDecimal threshold, off;
    }

    public static class BusLine {
        @Key public String lineName, lineType;
        @Key public List<String> stops, times;
    }

    /** A product; markets names where it is sold (empty: everywhere). */
    public static class Product {
        @Key public String code, name, unit, pluType = "Q";
        @Key public List<Long> markets = new ArrayList<Long>();
        @Key public BigDecimal price, extPrice, vip1Price;
        @Key public boolean special, editable;
        @Key public int limitQty;
        @Key public List<Promo> promos = new ArrayList<Promo>();
    }

    public static class Promo {
        @Key public int type;
        @Key public String descript;
    }

    /** A counter (专柜) with its 8-digit base code starting with "20". */
    public static class Counter {
        @Key public String code, name;
        @Key public List<Long> markets = new ArrayList<Long>();
    }

    /** A group promotion: every qty pieces of these codes together cost off less. */
    public static class Group {
        @Key public List<String> codes;
        @Key public int qty, type;
        @Key public BigDecimal off;
        @Key public String descript;
    }

    /** A voucher plan; validStart and validEnd are yyyy-MM-dd. */
    public static class Plan {
        @Key public long id, brandId;
        @Key public BigDecimal money, threshold;
        @Key public String validStart, validEnd, title, descript;
        @Key public int stock;
    }

    public static class UserVoucher {
        @Key public long id, planId;
        @Key public String phone;
        @Key public boolean used;
    }

    /** type 1 names a voucher plan (planId), other types a list of special products (codes). */
    public static class Promotion {
        @Key public long id, marketId, planId;
        @Key public int type;
        @Key public String title, titleChild;
        @Key public boolean alive;
        @Key public List<String> codes = new ArrayList<String>();
    }

    public static class Review {
        @Key public long marketId, at;
        @Key public String name, url, content, reply;
        @Key public int daysAgo, mark1, mark2, mark3;
    }

    public static class Message {
        @Key public long id, marketId;
        @Key public String title, message, detail;
        @Key public int daysAgo;
    }

    public static class Account {
        @Key public String phone, password, nickname = "", headImage = "", location = "";
        @Key public int sex, receivePushMessage = 1;
    }

    /** A CRM member record of a brand, bound to an account when owner is set. */
    public static class Card {
        @Key public long id, brandId, createdAt;
        @Key public String cardNo, phone, name, owner = "";
        @Key public int mark, daysAgo;
        /** Issued through the app before ("already a member" on /card/new). */
        @Key public boolean app;
    }

    /** A seed order, made through the same steps a user and the store take. */
    public static class SeedOrder {
        @Key public String phone;
        @Key public long marketId;
        /** "code*cnt" pairs separated by spaces. */
        @Key public String items;
        /** pay: -1 unpaid, 0 cash at the till, 1..3 online. */
        @Key public int status, pay = -1, daysAgo;
    }

    /** One line of a cart as the client sends it. */
    static class Item {
        final String code;
        final int cnt;

        Item(String code, int cnt) {
            this.code = code;
            this.cnt = cnt;
        }
    }

    static class Pay {
        int payType;
        BigDecimal payed = Json.money(null), refunding = Json.money(null), refunded = Json.money(null);
    }

    static class Book {
        long id, marketId, createdAt;
        String no, phone;
        int status = 1;
        boolean checked, locked;
        Pricing.Cart cart;
        List<Pay> pays = new ArrayList<Pay>();
    }

    static class VerifyKey {
        String phone, code;
        boolean findPassword;
        long expiry;
    }

    static class Trade {
        String bookNo;
        int payType;
        BigDecimal money;
        boolean done;
    }
}
