/*
 * Sends a BookHistoryDetailQuery to Config.BOOK_QUERY_HISTORY_DETAIL_URL as a JSON POST and
 * returns the reply mapped onto BookHistoryDetailResult. The request holds three pieces of state:
 * the Context for the inherited hooks, the query set by the caller, and the URL fixed at
 * construction.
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
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryDetailResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class BookHistoryDetailQuerySpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<BookHistoryDetailResult> {

    private Context context;
    /**
     * Stays null until setBookHistoryDetailQuery is called; set it before the request runs.
     */
    private BookHistoryDetailQuery bookHistoryDetailQuery;
    private String baseUrl = Config.BOOK_QUERY_HISTORY_DETAIL_URL;

    public BookHistoryDetailQuerySpiceRequest(Context context) {
        super(BookHistoryDetailResult.class);
        this.context = context;
    }

    public void setBookHistoryDetailQuery(BookHistoryDetailQuery bookHistoryDetailQuery) {
        this.bookHistoryDetailQuery = bookHistoryDetailQuery;
    }

    @Override
    public BookHistoryDetailResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), bookHistoryDetailQuery);

        // Built from the request factory the base class supplies. The parser line that follows
        // must stay before execute so the response can be parsed.
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        serverResponded(context, response);

        // Maps the JSON keys of the reply onto BookHistoryDetailResult, the class handed to super.
        return response.parseAs(getResultType());
    }

}
