/*
 * Posts an IndexImageQuery as JSON to a configured URL and parses the reply into IndexImageResult.
 * Callers set the query with setIndexImageQuery before the request runs. loadDataFromNetwork then
 * logs the URL, builds the POST, passes it to the base-class requestToServer hook, executes it,
 * hands the response to serverResponded and parses the body.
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
import com.elrelio.chaokuai.chaokuai.model.json.system.IndexImageResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class IndexImageSpiceRequest extends BaseGoogleHttpClientSpiceRequest<IndexImageResult> {
    private Context context;
    /**
     * Taken from Config with no setter, so every instance targets the same endpoint, and it is not
     * checked for emptiness.
     */
    private String baseUrl = Config.SYSTEM_APP_INDEX_IMAGE_REFRESH_URL;
    private IndexImageQuery indexImageQuery;

    public IndexImageSpiceRequest(final Context context) {
        super(IndexImageResult.class);

        this.context = context;
    }

    public void setIndexImageQuery(IndexImageQuery indexImageQuery) {
        this.indexImageQuery = indexImageQuery;
    }

    @Override
    public IndexImageResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // Serializes the query through its @Key fields, so the body holds just type; a fresh
        // JacksonFactory is made on each call.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), indexImageQuery);

        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(baseUrl), content);

        request.setParser(new JacksonFactory().createJsonObjectParser());

        // Runs after the body and parser are set but before execute, so the hook sees the finished
        // request.
        requestToServer(context, request);

        HttpResponse httpResponse = request.execute();

        serverResponded(context, httpResponse);

        // Maps the reply onto IndexImageResult, the class passed to super.
        return httpResponse.parseAs(getResultType());
    }
}
