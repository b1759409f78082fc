// Stand-in for the app's backend server, which can't be had: one request as a handler sees it.
package standin.backend;

import java.util.Map;

import standin.backend.Model.Account;

/** The parsed request, the session's user and the session cookie to set, if any. */
final class Call {

    /** Thrown by a handler that needs a login when the request has no valid session. */
    static final class NeedLogin extends RuntimeException {
        private static final long serialVersionUID = 1L;

        NeedLogin() {
            super("not logged in");
        }
    }

    /** Ends a request early with a non-zero result. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Map<String, Object> result;

        Refused(Map<String, Object> result) {
            super(String.valueOf(result.get("resultMsg")));
            this.result = result;
        }
    }

    /** Ends the request with {resultCode: code, resultMsg: msg, more...} when refused is true. */
    static void refuseIf(boolean refused, int code, String msg, Object... more) {
        if (refused) {
            throw new Refused(Json.result(code, msg, more));
        }
    }

    final Map<String, Object> q;
    final byte[] body;
    final String token;
    /** The logged-in phone, or null. */
    final String phone;
    private final Shop shop;
    /** Set by login, register and password/find. */
    String setCookie;

    Call(Shop shop, Map<String, Object> q, byte[] body, String token) {
        this.shop = shop;
        this.q = q;
        this.body = body;
        this.token = token;
        this.phone = token == null ? null : shop.sessions.get(token);
    }

    Account user() {
        if (phone == null || !shop.accounts.containsKey(phone)) {
            throw new NeedLogin();
        }
        return shop.accounts.get(phone);
    }

    String str(String key) {
        return Json.str(q, key);
    }

    long lng(String key) {
        return Json.lng(q, key);
    }

    int num(String key) {
        return Json.num(q, key);
    }
}
