/*
 * Sends the SystemMessageQuery as a JSON POST body to Config.SYSTEM_MESSAGE_VIEW_URL and maps the
 * JSON reply onto SystemMessageResult. The caller constructs it with a Context and must call
 * setSystemMessageQuery. The spice framework then runs loadDataFromNetwork, which calls
 * requestToServer before the POST goes out and serverResponded after the reply comes back.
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
import com.elrelio.chaokuai.chaokuai.model.json.SystemMessageResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class SystemMessageSpiceRequest extends
        BaseGoogleHttpClientSpiceRequest<SystemMessageResult> {

    private Context context;
    /**
     * Stays null until setSystemMessageQuery is called. JsonHttpContent rejects a null body, so
     * running the request without a query fails with a NullPointerException before anything is
     * sent.
     */
    private SystemMessageQuery systemMessageQuery;
    private String baseUrl = Config.SYSTEM_MESSAGE_VIEW_URL;

    public SystemMessageSpiceRequest(Context context) {
        super(SystemMessageResult.class);
        this.context = context;
    }

    public void setSystemMessageQuery(SystemMessageQuery systemMessageQuery) {
        this.systemMessageQuery = systemMessageQuery;
    }

    @Override
    public SystemMessageResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), systemMessageQuery);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
        // turn on parser for automatic object mapping
        request.setParser(new JacksonFactory().createJsonObjectParser());

        // make call
        requestToServer(context, request);

        HttpResponse response = request.execute();

        serverResponded(context, response);

        // parseAs returns null instead of a result when the response has no body, for example on a
        // 204 status.
        return response.parseAs(getResultType());
    }

}
