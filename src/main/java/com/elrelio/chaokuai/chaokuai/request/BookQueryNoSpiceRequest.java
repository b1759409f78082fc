/*
 * Posts a BookQueryNo as JSON to Config.BOOK_QUERY_NO_URL and parses the reply as BookCartResult,
 * the type passed to super and declared as the generic result. Context, payload and URL are held
 * per instance. loadDataFromNetwork brackets the HTTP call with the inherited requestToServer and
 * serverResponded hooks.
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
import com.elrelio.chaokuai.chaokuai.model.json.book.BookCartResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class BookQueryNoSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<BookCartResult> {

    private Context context;
    private BookQueryNo bookQueryNo;
    private String baseUrl = Config.BOOK_QUERY_NO_URL;

    public BookQueryNoSpiceRequest(Context context) {
        super(BookCartResult.class);
        this.context = context;
    }

    public void setBookQueryNo(BookQueryNo bookQueryNo) {
        // Replaces any earlier payload, so only the last one set is sent.
        this.bookQueryNo = bookQueryNo;
    }

    @Override
    public BookCartResult loadDataFromNetwork() throws IOException {

        // Logs only the URL, not the payload.
        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), bookQueryNo);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        // By default a non-2xx status makes this throw HttpResponseException, which skips
        // serverResponded and the parsing.
        HttpResponse response = request.execute();

        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
