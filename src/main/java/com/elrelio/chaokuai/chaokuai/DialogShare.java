package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * 分享朋友对话框
 *
 */
public class DialogShare extends SherlockDialogFragment {
    /**
     * Starts true in newInstance and is never cleared, so the listener always receives true;
     * choices are told apart by shareTo.
     */
    private boolean canceled;
    private int reqId;
    public final static int SHARE_QQ = 1;
    public final static int SHARE_WEIBO = 2;
    public final static int SHARE_WEIXIN = 3;
    /**
     * Stays 0 when the dialog closes without tapping a target (back key or outside touch), which
     * means no share was chosen.
     */
    private int shareTo = 0;
    private Object data;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host activity must implement OnDialogShareDismissedListener, or this cast throws
        // ClassCastException.
        OnDialogShareDismissedListener dismissedListener = (OnDialogShareDismissedListener) getActivity();
        dismissedListener.onDialogShareDismissed(reqId, canceled, shareTo, data);
    }

    public static DialogShare newInstance(int reqId, Object data) {
        final DialogShare ds = new DialogShare();
        ds.reqId = reqId;
        ds.data = data;
        ds.canceled = true;
        return ds;
    }

    public DialogShare() {
        // 必须要有一个空的构造方法
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_share_friends, container);
        View shareToQQView = view.findViewById(R.id.shareToQQ);
        View shareToWeiboView = view.findViewById(R.id.shareToWeibo);
        View shareToWeixinView = view.findViewById(R.id.shareToWeixin);

        // Each target records its SHARE_ constant and then dismisses, so onDismiss reports exactly
        // one choice.
        shareToQQView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo = SHARE_QQ;
                dismiss();
            }
        });
        shareToWeiboView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo = SHARE_WEIBO;
                dismiss();
            }
        });
        shareToWeixinView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo = SHARE_WEIXIN;
                dismiss();
            }
        });

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        return view;
    }

    public static interface OnDialogShareDismissedListener {
        /**
         * activity必须实现该方法
         */
        public void onDialogShareDismissed(int reqId, boolean canceled, int shareTo, Object data);
    }
}
