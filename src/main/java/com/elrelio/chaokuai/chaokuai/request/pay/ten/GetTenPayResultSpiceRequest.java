/*
 * Posts a TenPayResultQuery as JSON to Config.TEN_PAY_RESULT_CHECK_URL and maps the reply into
 * TenPayResult. Construction stores the Context that is later handed to the base class hooks
 * around the network call. setTenPayResultQuery supplies the body and has to be called before
 * loadDataFromNetwork runs. loadDataFromNetwork then serializes the body, executes the POST
 * between requestToServer and serverResponded, and parses the response.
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

public class GetTenPayResultSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<TenPayResult> {

    private Context context;
    private TenPayResultQuery tenPayResultQuery;
    /**
     * Taken from Config when the object is built, and nothing in this class changes it, so every
     * instance posts to the same URL.
     */
    private String baseUrl = Config.TEN_PAY_RESULT_CHECK_URL;

    public GetTenPayResultSpiceRequest(Context context) {
        super(TenPayResult.class);
        this.context = context;
    }

    public void setTenPayResultQuery(TenPayResultQuery tenPayResultQuery) {
        this.tenPayResultQuery = tenPayResultQuery;
    }

    @Override
    public TenPayResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), tenPayResultQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Not reached if execute throws, so this hook only sees requests that returned a response.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
