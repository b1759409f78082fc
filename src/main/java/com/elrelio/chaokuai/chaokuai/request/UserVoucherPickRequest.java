/*
 * Sends a UserVoucherPickQuery as a JSON POST to Config.USER_VOUCHER_PICK_URL and reads the reply
 * as the generic CommonResult rather than a voucher-specific type. The query must be set before
 * the spice framework calls loadDataFromNetwork. The same Context is handed to the inherited hooks
 * on both sides of the network call.
 */
package com.elrelio.chaokuai.chaokuai.request;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class UserVoucherPickRequest extends
        BaseGoogleHttpClientSpiceRequest<CommonResult> {

    private Context context;
    private UserVoucherPickQuery userVoucherPickQuery;
    private String baseUrl = Config.USER_VOUCHER_PICK_URL;

    /**
     * The Context is used only to pass to requestToServer and serverResponded.
     */
    public UserVoucherPickRequest(Context context) {
        super(CommonResult.class);
        this.context = context;
    }

    public void setUserVoucherPickQuery(UserVoucherPickQuery userVoucherPickQuery) {
        this.userVoucherPickQuery = userVoucherPickQuery;
    }

    @Override
    public CommonResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), userVoucherPickQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        // With the library's default settings, a non-2xx status throws HttpResponseException here,
        // so serverResponded and parsing are skipped for error replies.
        HttpResponse response = request.execute();

        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
