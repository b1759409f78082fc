/*
 * POSTs a SuperMarketCardNewQuery as JSON to Config.SUPERMARKET_CARD_NEW_QUERY_URL and maps the
 * JSON reply to SuperMarketCardNewResult. Construction only stores the Context and passes the
 * result class to the base. All network work happens inside loadDataFromNetwork once the query has
 * been set.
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
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardNewResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class SuperMarketCardNewSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<SuperMarketCardNewResult> {

    private Context context;
    private SuperMarketCardNewQuery superMarketCardNewQuery;
    /**
     * Fixed per instance at construction; changing the endpoint means changing which Config
     * constant is read.
     */
    private String baseUrl = Config.SUPERMARKET_CARD_NEW_QUERY_URL;

    public SuperMarketCardNewSpiceRequest(Context context) {
        super(SuperMarketCardNewResult.class);
        this.context = context;
    }

    public void setSuperMarketCardNewQuery(SuperMarketCardNewQuery superMarketCardNewQuery) {
        this.superMarketCardNewQuery = superMarketCardNewQuery;
    }

    @Override
    public SuperMarketCardNewResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), superMarketCardNewQuery);

        // With a null query, this line is never reached, because the content constructor above
        // throws first.
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        // Blocks the calling thread until the server answers or the transport fails. In the latter
        // case it throws IOException and the hooks after it do not run.
        HttpResponse response = request.execute();

        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
