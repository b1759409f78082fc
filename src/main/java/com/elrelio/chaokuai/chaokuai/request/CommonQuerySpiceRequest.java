/*
 * A generic JSON POST that sends a CommonQuery to whatever URL the caller supplies and parses the
 * reply as CommonResult. Both the payload and the URL are set by the caller and must be set before
 * running. loadDataFromNetwork checks the URL first, then builds, sends and parses the call
 * between the inherited requestToServer and serverResponded hooks.
 */
package com.elrelio.chaokuai.chaokuai.request;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.temp.Ln;

/**
 * Sends a {@link CommonQuery} to the URL the caller sets with {@link #setBaseUrl(String)};
 * the endpoint's answer comes back in {@link CommonResult#getResultMsg()}.
 */
public class CommonQuerySpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<CommonResult> {

    private Context context;
    private CommonQuery commonQuery;
    /**
     * Null until setBaseUrl is called; there is no default address.
     */
    private String baseUrl;

    public CommonQuerySpiceRequest(Context context) {
        super(CommonResult.class);
        this.context = context;
    }

    public void setCommonQuery(CommonQuery commonQuery) {
        this.commonQuery = commonQuery;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public CommonResult loadDataFromNetwork() throws IOException {

        // Catches both null and "" before any logging or network work. As an IOException, it fails
        // the request the same way a network error would.
        if (StringUtils.isEmpty(baseUrl)) {
            throw new IOException("baseUrl should be set.");
        }

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), commonQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        // By default a non-success status throws HttpResponseException here, before
        // serverResponded is called.
        HttpResponse response = request.execute();

        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
