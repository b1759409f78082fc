/*
 * Sends a UnionPayResultQuery, carrying tradeNo and tradeStatus, as a JSON POST to
 * Config.UNION_PAY_RESULT_CHECK_URL and returns the body parsed as UnionPayResult. The stored
 * Context is passed to requestToServer before execution and to serverResponded after it.
 * setUnionPayResultQuery must be called before loadDataFromNetwork, because the query is only read
 * there.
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
import com.elrelio.chaokuai.chaokuai.model.json.pay.UnionPayResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class GetUnionPayResultSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<UnionPayResult> {

    private Context context;
    private UnionPayResultQuery unionPayResultQuery;
    private String baseUrl = Config.UNION_PAY_RESULT_CHECK_URL;

    public GetUnionPayResultSpiceRequest(Context context) {
        super(UnionPayResult.class);
        this.context = context;
    }

    public void setUnionPayResultQuery(UnionPayResultQuery unionPayResultQuery) {
        this.unionPayResultQuery = unionPayResultQuery;
    }

    @Override
    public UnionPayResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // The field is read at this point, so a query set after the request has started is not
        // sent.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), unionPayResultQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // An IOException from execute skips this hook and the parse below.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
