/*
 * Uploads one file as the raw body of a POST to a caller-given URL and parses the JSON reply into
 * CommonResult. The caller builds it with a context and URL, calls setFile, and the RoboSpice
 * runner then calls loadDataFromNetwork. That method checks the URL, builds the request, passes it
 * to the base-class requestToServer hook, executes it, hands the response to serverResponded and
 * parses the body.
 */
package com.elrelio.chaokuai.chaokuai.request;

import android.content.Context;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.temp.Ln;

public class FileUploadSpiceRequest extends BaseGoogleHttpClientSpiceRequest<CommonResult> {

    private Context context;
    private String baseUrl;
    private File file;

    public FileUploadSpiceRequest(Context context, String baseUrl) {
        super(CommonResult.class);

        this.context = context;
        this.baseUrl = baseUrl;

    }

    public void setFile(final File file) {
        this.file = file;
    }

    @SuppressWarnings("unchecked")
	@Override
    public CommonResult loadDataFromNetwork() throws IOException {

        // A null or zero-length baseUrl stops here with IOException before any request is built.
        if (StringUtils.isEmpty(baseUrl)) {
            throw new IOException("baseUrl should be set.");
        }

        Ln.d("Call web service " + baseUrl);
        // setFile must already have been called, since file is read here; the body is labelled
        // image/jpeg whatever the file holds.
        FileContent fileContent = new FileContent("image/jpeg", file); // "image/jpeg" is the MIME type

        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(baseUrl), fileContent);

        // The JSON parser lets parseAs below map the reply onto the result class.
        request.setParser(new JacksonFactory().createJsonObjectParser());

        requestToServer(context, request);

        // Blocks until the server replies; by default the client throws HttpResponseException, an
        // IOException, on a non-success status.
        HttpResponse httpResponse = request.execute();

        serverResponded(context, httpResponse);

        // getResultType yields the class given to super, here CommonResult.
        return httpResponse.parseAs(getResultType());
    }
}
