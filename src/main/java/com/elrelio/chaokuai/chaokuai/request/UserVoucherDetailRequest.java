/*
 * Fetches voucher detail by plan: it posts a UserVoucherDetailByPlanQuery as JSON to a configured
 * URL and parses the reply into VoucherDetailResult. The caller sets the plan query through its
 * setter before execution. loadDataFromNetwork then logs the URL, builds the POST, passes it to
 * the base-class requestToServer hook, executes it, hands the response to serverResponded and
 * parses the body.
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
import com.elrelio.chaokuai.chaokuai.model.json.VoucherDetailResult;

import java.io.IOException;

import roboguice.util.temp.Ln;

public class UserVoucherDetailRequest extends BaseGoogleHttpClientSpiceRequest<VoucherDetailResult> {
    private Context context;
    /**
     * Fixed to the plan-based detail URL from Config with no setter, and the body is always the
     * by-plan query type held below.
     */
    private String baseUrl = Config.SUPERMARKET_VOUCHER_DETAIL_PLAN_URL;
    private UserVoucherDetailByPlanQuery userVoucherDetailByPlanQuery;

    public UserVoucherDetailRequest(final Context context) {
        super(VoucherDetailResult.class);

        this.context = context;
    }

    public void setUserVoucherDetailByPlanQuery(UserVoucherDetailByPlanQuery userVoucherDetailByPlanQuery) {
        this.userVoucherDetailByPlanQuery = userVoucherDetailByPlanQuery;
    }


    @Override
    public VoucherDetailResult loadDataFromNetwork() throws IOException {

        Ln.d("Call web service " + baseUrl);

        // Only voucherPlanId is sent, since it is the query's sole @Key field.
        JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), userVoucherDetailByPlanQuery);

        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(baseUrl), content);

        request.setParser(new JacksonFactory().createJsonObjectParser());

        requestToServer(context, request);

        // Blocks until a reply; error statuses surface as IOException subclasses from the client.
        HttpResponse httpResponse = request.execute();

        serverResponded(context, httpResponse);

        // Maps the reply onto VoucherDetailResult, the class passed to super.
        return httpResponse.parseAs(getResultType());
    }
}
