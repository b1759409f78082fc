/*
 * Fetches one system message's detail by posting a SystemMessageDetailQuery as JSON and parsing
 * the reply into SystemMessageDetailResult. The URL starts as a Config constant, but setBaseUrl
 * can replace it, and the query is set through its own setter before the request runs.
 * loadDataFromNetwork logs the URL, builds the POST, calls requestToServer, executes, calls
 * serverResponded, then parses.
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
import com.elrelio.chaokuai.chaokuai.model.json.SystemMessageDetailResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class SystemMessageDetailQuerySpiceRequest extends BaseGoogleHttpClientSpiceRequest<SystemMessageDetailResult> {
    private Context context;
    /**
     * Starts at the configured detail URL; setBaseUrl replaces it for this instance only, and
     * unlike the upload request no emptiness check guards it.
     */
    private String baseUrl = Config.SYSTEM_MESSAGE_DETAIL_VIEW_URL;
    private SystemMessageDetailQuery systemMessageDetailQuery;

    public SystemMessageDetailQuerySpiceRequest(final Context context) {
        super(SystemMessageDetailResult.class);

        this.context = context;
    }

    public void setSystemMessageDetailQuery(SystemMessageDetailQuery systemMessageDetailQuery) {
        this.systemMessageDetailQuery = systemMessageDetailQuery;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public SystemMessageDetailResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // Serializes the query's @Key fields, so the body carries message_id.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), systemMessageDetailQuery);

        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(baseUrl), content);

        request.setParser(new JacksonFactory().createJsonObjectParser());

        requestToServer(context, request);

        // Blocks until the reply arrives; error statuses surface from the client as IOException
        // subclasses.
        HttpResponse httpResponse = request.execute();

        serverResponded(context, httpResponse);

        // Maps the reply onto SystemMessageDetailResult, the class passed to super.
        return httpResponse.parseAs(getResultType());
    }
}
