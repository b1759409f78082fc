/*
 * Sends a SuperMarketCardMeQuery as JSON by POST to Config.SUPERMARKET_CARD_ME_QUERY_URL and reads
 * a SuperMarketCardMeResult back. The setter must come before execution. Each run issues one POST,
 * with the body built from the query at send time.
 */
package com.elrelio.chaokuai.chaokuai.request.supermarket;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardMeResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class SuperMarketCardMeSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<SuperMarketCardMeResult> {

    private Context context;
    /**
     * Its fields are written as the JSON body when execute streams the content, so edits made
     * after the setter but before execution still go out.
     */
    private SuperMarketCardMeQuery superMarketCardMeQuery;
    private String baseUrl = Config.SUPERMARKET_CARD_ME_QUERY_URL;

    public SuperMarketCardMeSpiceRequest(Context context) {
        super(SuperMarketCardMeResult.class);
        this.context = context;
    }

    public void setSuperMarketCardMeQuery(SuperMarketCardMeQuery superMarketCardMeQuery) {
        this.superMarketCardMeQuery = superMarketCardMeQuery;
    }

    @Override
    public SuperMarketCardMeResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), superMarketCardMeQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Called with the same Context given to requestToServer, so the two hooks are paired
        // around execute.
        serverResponded(context, response);

        // A null result reaches the caller, rather than an exception, when the response carries no
        // body.
        return response.parseAs(getResultType());
    }

}
