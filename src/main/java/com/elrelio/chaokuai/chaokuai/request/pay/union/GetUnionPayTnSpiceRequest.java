/*
 * Posts a UnionPayTnQuery holding bookNo as JSON to Config.UNION_PAY_GET_TN_URL and parses the
 * reply into UnionPayTnResult. The Context from the constructor is handed to the base class hooks
 * that surround execution. setUnionPayTnQuery provides the body and has to run before
 * loadDataFromNetwork. That method then builds the POST, attaches a Jackson parser, executes it
 * and maps the response.
 */
package com.elrelio.chaokuai.chaokuai.request.pay.union;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.pay.UnionPayTnResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class GetUnionPayTnSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<UnionPayTnResult> {

    private Context context;
    private UnionPayTnQuery unionPayTnQuery;
    /**
     * Fixed from Config at construction; no setter exists, so the target cannot be changed per
     * instance.
     */
    private String baseUrl = Config.UNION_PAY_GET_TN_URL;

    public GetUnionPayTnSpiceRequest(Context context) {
        super(UnionPayTnResult.class);
        this.context = context;
    }

    public void setUnionPayTnQuery(UnionPayTnQuery unionPayTnQuery) {
        this.unionPayTnQuery = unionPayTnQuery;
    }

    @Override
    public UnionPayTnResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), unionPayTnQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Called only after execute returns, since an IOException from execute exits the method
        // first.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
