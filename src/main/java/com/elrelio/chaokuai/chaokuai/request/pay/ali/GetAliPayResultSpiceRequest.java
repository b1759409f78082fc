/*
 * Sends an AliPayResultQuery as a JSON POST to Config.ALI_PAY_RESULT_CHECK_URL and returns the
 * reply parsed into AliPayResult. The Context given at construction goes to the base class hooks
 * requestToServer and serverResponded, which are called just before and just after the call. The
 * query comes from setAliPayResultQuery, which must run before loadDataFromNetwork reads it.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.ali;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.pay.AliPayResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class GetAliPayResultSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<AliPayResult> {

    private Context context;
    private AliPayResultQuery aliPayResultQuery;
    private String baseUrl = Config.ALI_PAY_RESULT_CHECK_URL;

    public GetAliPayResultSpiceRequest(Context context) {
        super(AliPayResult.class);
        this.context = context;
    }

    public void setAliPayResultQuery(AliPayResultQuery aliPayResultQuery) {
        this.aliPayResultQuery = aliPayResultQuery;
    }

    @Override
    public AliPayResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // The query object, with its tradeNo and tradeStatus keys, becomes the JSON request body
        // here.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), aliPayResultQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Reached only when execute returns; an IOException from it propagates out of
        // loadDataFromNetwork first.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
