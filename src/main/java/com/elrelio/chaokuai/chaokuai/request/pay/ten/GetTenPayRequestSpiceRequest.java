/*
 * Posts a TenPayRequestQuery as JSON to Config.TEN_PAY_REQUEST_URL and decodes the reply into
 * TenPayResult. A caller constructs it with a Context, supplies the query through
 * setTenPayRequestQuery, and lets the spice framework call loadDataFromNetwork. That method blocks
 * on the HTTP exchange and throws IOException on transport failures.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.ten;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.pay.TenPayResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

/**
 * Asks the backend to open a WeChat (Tenpay) payment for an order; the result carries the trade
 * number the payment is made under.
 */
public class GetTenPayRequestSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<TenPayResult> {

    private Context context;
    /**
     * Must be set before execution, because a null value makes the JsonHttpContent constructor
     * throw a NullPointerException.
     */
    private TenPayRequestQuery tenPayRequestQuery;
    private String baseUrl = Config.TEN_PAY_REQUEST_URL;

    public GetTenPayRequestSpiceRequest(Context context) {
        super(TenPayResult.class);
        this.context = context;
    }

    public void setTenPayRequestQuery(TenPayRequestQuery tenPayRequestQuery) {
        this.tenPayRequestQuery = tenPayRequestQuery;
    }

    @Override
    public TenPayResult loadDataFromNetwork() throws IOException {

        // Only the endpoint is logged; the query body is never written to the log.
        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), tenPayRequestQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Runs only after execute returns normally, so with default settings it sees successful
        // responses only. It is called before parseAs reads and closes the body.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
