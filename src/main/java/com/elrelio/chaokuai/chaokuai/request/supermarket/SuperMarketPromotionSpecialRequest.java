/*
 * Posts a SuperMarketPromotionQuery as JSON to
 * Config.SUPERMARKET_PROMOTION_SPECIAL_DETAIL_QUERY_URL and maps the reply onto
 * PromotionSpecialDetailResult. The query class and setter name match SuperMarketPromotionRequest,
 * while the endpoint and result type differ. The setter name alone therefore does not tell which
 * of the two requests it is being called on.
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
import com.elrelio.chaokuai.chaokuai.model.json.promotion.PromotionSpecialDetailResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class SuperMarketPromotionSpecialRequest extends
        BaseGoogleHttpClientSpiceRequest<PromotionSpecialDetailResult> {

    private Context context;
    private SuperMarketPromotionQuery superMarketPromotionQuery;
    /**
     * This is the detail endpoint. SuperMarketPromotionRequest uses
     * SUPERMARKET_PROMOTION_SPECIAL_QUERY_URL with the same query.
     */
    private String baseUrl = Config.SUPERMARKET_PROMOTION_SPECIAL_DETAIL_QUERY_URL;

    public SuperMarketPromotionSpecialRequest(Context context) {
        super(PromotionSpecialDetailResult.class);
        this.context = context;
    }

    public void setSuperMarketPromotionQuery(SuperMarketPromotionQuery superMarketPromotionQuery) {
        this.superMarketPromotionQuery = superMarketPromotionQuery;
    }

    @Override
    public PromotionSpecialDetailResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // The JSON body is written from the query's state at send time, not at this point.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), superMarketPromotionQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Receives the Context and the live response before parseAs reads and closes its content.
        serverResponded(context, response);

        // Returns null instead of a PromotionSpecialDetailResult when the response has no message
        // body.
        return response.parseAs(getResultType());
    }

}
