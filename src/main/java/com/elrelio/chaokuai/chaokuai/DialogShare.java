/*
 * Shows a share-target picker with QQ, Weibo and Weixin entries and reports the tapped one to the
 * hosting activity when the dialog closes. newInstance stores reqId and the caller's data. A click
 * on an entry records its SHARE_ constant in shareTo and dismisses, and onDismiss hands reqId,
 * canceled, shareTo and data to the activity through OnDialogShareDismissedListener. reqId,
 * canceled and a Serializable data object are saved in onSaveInstanceState and read back in
 * onCreate, so a restored dialog reports the same values.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.io.Serializable;

/**
 * 分享朋友对话框
 *
 */
public class DialogShare extends SherlockDialogFragment {
    private boolean canceled;
    private int reqId;
    public final static int SHARE_QQ = 1;
    public final static int SHARE_WEIBO = 2;
    public final static int SHARE_WEIXIN = 3;
    /**
     * Stays 0 when the dialog closes without a tap on an entry (back key, touch outside), which
     * tells that case apart from the share constants 1 to 3.
     */
    private int shareTo = 0;
    private Object data;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast needs the activity to implement OnDialogShareDismissedListener; a non-null
        // activity of another type throws ClassCastException.
        OnDialogShareDismissedListener dismissedListener = (OnDialogShareDismissedListener) getActivity();
        // No activity when the dialog was only hidden because its activity was destroyed, e.g.
        // recreated on rotation; the restored dialog reports for it.
        if (dismissedListener != null) {
            dismissedListener.onDialogShareDismissed(reqId, canceled, shareTo, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a first show. On restore the keys must match those written
        // in onSaveInstanceState, and data comes back null if it was not Serializable when saved.
        if (savedInstanceState != null) {
            reqId = savedInstanceState.getInt("reqId");
            canceled = savedInstanceState.getBoolean("canceled");
            data = savedInstanceState.getSerializable("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for the dialog that Android restores when it recreates the activity; data only
        // when a Bundle can hold it.
        outState.putInt("reqId", reqId);
        outState.putBoolean("canceled", canceled);
        if (data instanceof Serializable) {
            outState.putSerializable("data", (Serializable) data);
        }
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

        shareToQQView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareTo is set before dismiss() because dismissal runs onDismiss, which reads it
                // at once; the other two entries follow the same order.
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

        // Called inside onCreateView, before the framework sets this view as the dialog's content,
        // which requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        return view;
    }

    /**
     * shareTo is SHARE_QQ, SHARE_WEIBO or SHARE_WEIXIN, or 0 when no entry was tapped.
     */
    public static interface OnDialogShareDismissedListener {
        /**
         * activity必须实现该方法
         */
        public void onDialogShareDismissed(int reqId, boolean canceled, int shareTo, Object data);
    }
}
