/*
 * Posts a BookReviewQuery as a JSON body to Config.BOOK_REVIEW_URL and returns the reply as a
 * CommonResult. The Context given at construction is held only for the inherited requestToServer
 * and serverResponded calls around the HTTP exchange.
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

public class BookReviewQuerySpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<CommonResult> {

    private Context context;
    private BookReviewQuery bookReviewQuery;
    /**
     * Set once from Config at construction; with no setter it cannot be changed afterwards.
     */
    private String baseUrl = Config.BOOK_REVIEW_URL;

    public BookReviewQuerySpiceRequest(Context context) {
        super(CommonResult.class);
        this.context = context;
    }

    public void setBookReviewQuery(BookReviewQuery bookReviewQuery) {
        this.bookReviewQuery = bookReviewQuery;
    }

    @Override
    public CommonResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), bookReviewQuery);

        // The JSON content and the parser come from separate JacksonFactory instances, so the
        // request writes and reads JSON with the same library.
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        // A blocking network call; an IOException thrown here leaves loadDataFromNetwork before
        // serverResponded is reached.
        HttpResponse response = request.execute();

        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
