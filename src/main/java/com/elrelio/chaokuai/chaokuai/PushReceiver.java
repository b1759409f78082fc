package com.elrelio.chaokuai.chaokuai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's custom messages. While an order detail screen is in front, the message and its
 * extras (JSON {bookNo, hasRefunding}) are passed on to it as
 * {@link BookDetailActivity#MESSAGE_RECEIVED_ACTION}; the screen decides whether the message is
 * about its order. Messages that arrive while it is not in front are only logged.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String message = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "message: " + message + ", extras: " + extras);

        if (BookDetailActivity.isForeground) {
            Intent msgIntent = new Intent(BookDetailActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra(BookDetailActivity.KEY_MESSAGE, message);
            msgIntent.putExtra(BookDetailActivity.KEY_EXTRAS, extras);
            context.sendBroadcast(msgIntent);
        }
    }
}
