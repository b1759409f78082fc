/*
 * Posts a CartQuery to Config.CART_QUERY_URL as JSON and maps the JSON answer onto CartResult.
 * Construct it with a Context, call setCartQuery, then run it. The HTTP exchange is bracketed by
 * the inherited requestToServer and serverResponded calls, both given that Context.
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
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class CartQuerySpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<CartResult> {

    private Context context;
    /**
     * Null until setCartQuery is called; it is serialized only when execute writes the body.
     */
    private CartQuery cartQuery;
    private String baseUrl = Config.CART_QUERY_URL;

    public CartQuerySpiceRequest(Context context) {
        super(CartResult.class);
        this.context = context;
    }

    public void setCartQuery(CartQuery cartQuery) {
        this.cartQuery = cartQuery;
    }

    @Override
    public CartResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), cartQuery);

        // The parser is attached right after building so that parseAs at the end can map the JSON
        // reply.
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Skipped when execute throws, so only answered requests reach it.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
