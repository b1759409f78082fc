/*
 * POSTs a SuperMarketBusQuery as JSON to Config.SUPERMARKET_BUS_QUERY_URL and returns the parsed
 * SuperMarketBusResult. Callers must set the query before the request runs. The request factory
 * and the two hooks that bracket the network call come from the base class.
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
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketBusResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class SuperMarketBusSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<SuperMarketBusResult> {

    /**
     * Kept for the request's lifetime because both hooks take it as an argument.
     */
    private Context context;
    private SuperMarketBusQuery superMarketBusQuery;
    private String baseUrl = Config.SUPERMARKET_BUS_QUERY_URL;

    public SuperMarketBusSpiceRequest(Context context) {
        super(SuperMarketBusResult.class);
        this.context = context;
    }

    /**
     * Replaces any earlier query, so the last value set before loadDataFromNetwork runs is the one
     * that gets posted.
     */
    public void setSuperMarketBusQuery(SuperMarketBusQuery superMarketBusQuery) {
        this.superMarketBusQuery = superMarketBusQuery;
    }

    @Override
    public SuperMarketBusResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), superMarketBusQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        // Sends the POST and waits for the reply. An IOException from a connection failure
        // propagates out of loadDataFromNetwork to the spice framework as the request's failure.
        HttpResponse response = request.execute();

        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
