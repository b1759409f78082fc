/*
 * Top-level book list response: a status code and message plus an array of BookItemResult. The
 * BOOK_STATUS_ constants name the status codes 1 to 7 used by BookItemResult.status; as static
 * fields without @Key they are not part of the JSON. The accessors return and store the array
 * itself.
 */
package com.elrelio.chaokuai.chaokuai.model.json.book;

import com.google.api.client.util.Key;

import java.util.Arrays;

public class BookResult {

    /**
     * 已退款
     */
    public final static transient int BOOK_STATUS_REFUNDED = 6;
    /**
     * 退款中
     */
    public final static transient int BOOK_STATUS_REFUNDING = 5;
    /**
     * 已成功
     */
    public final static transient int BOOK_STATUS_SUCCESS = 4;
    /**
     * 待评价
     */
    public final static transient int BOOK_STATUS_UNREVIEWED = 3;
    /**
     * 待确认
     */
    public final static transient int BOOK_STATUS_UNCONFIRMED = 2;
    /**
     * 待付款
     */
    public final static transient int BOOK_STATUS_UNPAYED = 1;

    /**
     * Code 7 follows refunded (6) at the end of the scale; 0 or any value above 7 matches none of
     * these constants.
     */
    public final static transient int BOOK_STATUS_CLOSED = 7;


    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    /**
     * Entries keep the order in which the server sends them; this class neither sorts nor filters
     * them.
     */
    @Key
    private BookItemResult[] bookItemResults;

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

    public BookItemResult[] getBookItemResults() {
        return bookItemResults;
    }

    public void setBookItemResults(BookItemResult[] bookItemResults) {
        this.bookItemResults = bookItemResults;
    }

    /**
     * Expands the array through Arrays.toString, so each BookItemResult's own toString appears in
     * the log.
     */
    @Override
    public String toString() {
        return "BookResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", bookItemResults=" + Arrays.toString(bookItemResults) +
                '}';
    }
}
