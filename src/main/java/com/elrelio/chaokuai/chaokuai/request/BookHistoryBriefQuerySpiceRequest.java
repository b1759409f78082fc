/*
 * Posts a BookHistoryBriefQuery as a JSON body to Config.BOOK_QUERY_HISTORY_BRIEF_URL and returns
 * the answer parsed into BookHistoryBriefResult. A caller constructs it with a Context, sets the
 * query, and runs it. loadDataFromNetwork makes one POST per call, with no retry or caching of its
 * own.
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
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryBriefResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class BookHistoryBriefQuerySpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<BookHistoryBriefResult> {

    private Context context;
    private BookHistoryBriefQuery bookHistoryBriefQuery;
    /**
     * Fixed per instance, since the field is private and has no setter.
     */
    private String baseUrl = Config.BOOK_QUERY_HISTORY_BRIEF_URL;

    public BookHistoryBriefQuerySpiceRequest(Context context) {
        super(BookHistoryBriefResult.class);
        this.context = context;
    }

    public void setBookHistoryBriefQuery(BookHistoryBriefQuery bookHistoryBriefQuery) {
        this.bookHistoryBriefQuery = bookHistoryBriefQuery;
    }

    @Override
    public BookHistoryBriefResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // The query object is written as JSON only when execute sends the request.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), bookHistoryBriefQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        // Reached only when execute did not throw, so this hook sees only responses the client
        // accepted.
        serverResponded(context, response);

        return response.parseAs(getResultType());
    }

}
