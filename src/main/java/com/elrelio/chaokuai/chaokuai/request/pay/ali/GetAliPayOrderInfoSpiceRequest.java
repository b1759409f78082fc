/*
 * Posts an AliPayOrderInfoQuery as JSON to Config.ALI_PAY_PARAMS_GET_URL and maps the JSON reply
 * onto AliPayOrderInfoResult. The caller passes a Context to the constructor, then sets the query
 * with setAliPayOrderInfoQuery, which has to happen before loadDataFromNetwork reads it. That
 * method serializes the query, builds the POST, and calls the base class hooks requestToServer and
 * serverResponded just before and just after execution. It then parses the response body.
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
import com.elrelio.chaokuai.chaokuai.model.json.pay.AliPayOrderInfoResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class GetAliPayOrderInfoSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<AliPayOrderInfoResult> {

    private Context context;
    private AliPayOrderInfoQuery aliPayOrderInfoQuery;
    private String baseUrl = Config.ALI_PAY_PARAMS_GET_URL;

    public GetAliPayOrderInfoSpiceRequest(Context context) {
        super(AliPayOrderInfoResult.class);
        this.context = context;
    }

    public void setAliPayOrderInfoQuery(AliPayOrderInfoQuery aliPayOrderInfoQuery) {
        this.aliPayOrderInfoQuery = aliPayOrderInfoQuery;
    }

    @Override
    public AliPayOrderInfoResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // The query is serialized when the request runs, so whichever object was set last is the
        // one sent.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), aliPayOrderInfoQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Skipped when execute throws, because the IOException leaves the method before this line.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
