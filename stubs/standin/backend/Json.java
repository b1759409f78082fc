// Stand-in for the app's backend server, which can't be had: reading requests, writing results.
package standin.backend;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.Data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON through the google-http-client Jackson factory the app itself uses. */
final class Json {

    static final JacksonFactory FACTORY = new JacksonFactory();

    private Json() {
    }

    static Map<String, Object> parse(byte[] body) throws IOException {
        if (body.length == 0) {
            return new LinkedHashMap<String, Object>();
        }
        GenericJson json = FACTORY.createJsonParser(new ByteArrayInputStream(body), StandardCharsets.UTF_8)
                .parse(GenericJson.class);
        return json == null ? new LinkedHashMap<String, Object>() : json;
    }

    static <T> T parse(InputStream in, Class<T> type) throws IOException {
        return FACTORY.createJsonParser(in, StandardCharsets.UTF_8).parseAndClose(type);
    }

    static String write(Object value) throws IOException {
        return FACTORY.toString(value);
    }

    private static Object get(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null || Data.isNull(value) ? null : value;
    }

    static String str(Map<String, Object> map, String key) {
        Object value = get(map, key);
        return value == null ? "" : value.toString().trim();
    }

    static BigDecimal dec(Map<String, Object> map, String key) {
        Object value = get(map, key);
        try {
            return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static long lng(Map<String, Object> map, String key) {
        return dec(map, key).longValue();
    }

    static int num(Map<String, Object> map, String key) {
        return dec(map, key).intValue();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Map<String, Object> map, String key) {
        Object value = get(map, key);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Object value = get(map, key);
        if (value instanceof List) {
            for (Object each : (List<Object>) value) {
                if (each instanceof Map) {
                    out.add((Map<String, Object>) each);
                }
            }
        }
        return out;
    }

    /** A map from alternating keys and values; null values are left out. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                out.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return out;
    }

    static Map<String, Object> result(int code, String msg, Object... more) {
        Map<String, Object> out = map(more);
        out.put("resultCode", code);
        out.put("resultMsg", msg);
        return out;
    }

    static Map<String, Object> ok(Object... more) {
        return result(0, "", more);
    }

    static BigDecimal money(BigDecimal value) {
        return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP);
    }

    /** Money as text without trailing zeros, e.g. "10" or "9.9". */
    static String moneyText(BigDecimal value) {
        return money(value).stripTrailingZeros().toPlainString();
    }

    /** One 0-based page of rows; pageSize 0 means all rows. */
    static Map<String, Object> page(Map<String, Object> out, String key, List<?> rows, int page,
            int pageSize) {
        int total = rows.size();
        List<?> slice = rows;
        int totalPage = total == 0 ? 0 : 1;
        if (pageSize > 0) {
            totalPage = (total + pageSize - 1) / pageSize;
            int from = page * pageSize;
            slice = page < 0 || from >= total ? Collections.emptyList()
                    : rows.subList(from, Math.min(total, from + pageSize));
        }
        out.put("page", page);
        out.put("totalPage", totalPage);
        out.put("pageSize", pageSize);
        out.put("total", total);
        out.put(key, new ArrayList<Object>(slice));
        return out;
    }
}
