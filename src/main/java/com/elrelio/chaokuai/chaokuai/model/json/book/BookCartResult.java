/*
 * Pairs a BookResult and a CartResult returned in one response, alongside resultCode and
 * resultMsg. All four fields are private but carry @Key, so the JSON parser fills them directly by
 * key name, while the getters and setters serve the rest of the app. toString nests each part's
 * own toString output.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartResult;

public class BookCartResult {

    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    @Key
    private BookResult bookResult;

    @Key
    private CartResult cartResult;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public BookResult getBookResult() {
        return bookResult;
    }

    public void setBookResult(BookResult bookResult) {
        this.bookResult = bookResult;
    }

    public CartResult getCartResult() {
        return cartResult;
    }

    public void setCartResult(CartResult cartResult) {
        this.cartResult = cartResult;
    }

    @Override
    public String toString() {
        return "BookCartResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", bookResult=" + bookResult +
                ", cartResult=" + cartResult +
                '}';
    }
}
