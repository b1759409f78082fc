/*
 * Wraps JPush alias and tag registration. setAlias registers the alias with JPush and, only when
 * JPush reports code 0, stores it through CookieUtil and uploads it with AliasSetSpiceRequest on
 * the given activity's spice manager, whose reply AliasSetSpiceRequestListener logs. setTag and
 * setAliasAndTags each wrap the one tag in a single-element set before calling JPush.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.request.AliasSet;
import com.elrelio.chaokuai.chaokuai.request.AliasSetSpiceRequest;

import java.util.HashSet;
import java.util.Set;

public class Push {
    private static final String TAG = Push.class.getSimpleName();
    /**
     * context must be a BaseSpiceActivity because the upload goes through its getSpiceManager; the
     * parameters are final since the callback uses them after setAlias returns.
     */
    public static void setAlias (final BaseSpiceActivity context, final String alias){

        JPushInterface.setAlias(context, alias, new TagAliasCallback(){

            @Override
            public void gotResult(int code, String s, Set<String> strings) {
                Log.i(TAG, "code: " + code);
                // Only code 0 leads to the cookie write and the upload; any other code is only
                // logged.
                if(code == 0){ //Set successfully.
                	AliasSetSpiceRequest aliasSetSpiceRequest = new AliasSetSpiceRequest(context);
                	CookieUtil.setUserAlias(context, alias);
                 	AliasSet aliasSet = new AliasSet();
                	aliasSet.alias = alias;
                	aliasSetSpiceRequest.setAliasSet(aliasSet);
                	context.getSpiceManager().execute(aliasSetSpiceRequest, "aliasSetSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new AliasSetSpiceRequestListener());
                	Log.i(TAG, "aliasSetSpiceRequest is sent. " + aliasSetSpiceRequest);
                }
            }
        });
    }

    public static void setTag(Context context, String tag, TagAliasCallback tagAliasCallback){

        Set<String> tags = new HashSet<String>();
        tags.add(tag);
        JPushInterface.setTags(context, tags, tagAliasCallback);

    }

    public static void setAliasAndTags(Context context, String alias, String tag) {
    	// Passing null makes the four-argument overload call the JPush method that takes no
    	// callback.
    	setAliasAndTags(context, alias, tag, null);
    }
    
    public static void setAliasAndTags(Context context, String alias, String tag, TagAliasCallback tagAliasCallback){
        Set<String> tags = new HashSet<String>();
        tags.add(tag);
        if (tagAliasCallback != null) {
        	JPushInterface.setAliasAndTags(context, alias, tags, tagAliasCallback);
        } else {
        	JPushInterface.setAliasAndTags(context, alias, tags);
        }
    }

    /**
     * Handles the server's reply to the alias upload by writing it to the log.
     */
    private final static class AliasSetSpiceRequestListener implements RequestListener<CommonResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	Log.e(TAG, "", spiceException);
            if(spiceException.getCause() != null && spiceException.getCause().getMessage() != null
                    && spiceException.getCause().getMessage().contains("authentication")) {
            }
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
        	Log.i(TAG, commonResult.toString());
        	if (commonResult.getResultCode() == 0) {
        		Log.i(TAG, "alias[" + commonResult.getResultMsg() + "] is set successfully.");
        	}
        }
    }

}
