/*
 * Shows a modal input dialog with a title, optional message and tip lines, a text field and two
 * buttons, and hands the typed text back to the hosting activity. A caller builds it with one of
 * the newInstance factories, which set fields directly and mark the instance retained, and then
 * shows it. onCreateView fills the views and wires the buttons through handleEvents. However the
 * dialog closes, onDismiss passes reqId, the canceled flag, the field's text and the caller's data
 * object to the activity, which must implement OnDialogPromptDismissedListener.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * 弹出对话框：提示信息，输入框。
 *
 */
public class DialogPrompt extends SherlockDialogFragment {
    /**
     * Returned unchanged in the dismiss callback so one activity can tell several prompts apart.
     */
    private int reqId;
    private String title;
    private String message;
    private CharSequence tip;
    private String hint;
    private String positiveBtnMsg;
    private String negativeBtnMsg;
    /**
     * Opaque object returned unchanged to the listener; the dialog itself never reads it.
     */
    private Object data;
    /**
     * Starts true, so any dismissal other than the OK button (back key, touch outside, cancel) is
     * reported as canceled.
     */
    private boolean canceled = true;
    private TextView titleTextView;
    private TextView messageTextView;
    private TextView tipTextView;
    private EditText inputEditText;
    private Button okButton;
    private Button cancelButton;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast needs the hosting activity to implement OnDialogPromptDismissedListener,
        // otherwise it throws ClassCastException; the text is read from the field built in
        // onCreateView.
        OnDialogPromptDismissedListener dismissedListener = (OnDialogPromptDismissedListener) getActivity();
        dismissedListener.onDialogPromptDismissed(reqId, canceled, inputEditText.getText().toString(), data);
    }

    public static DialogPrompt newInstance(int reqId, String title, String hint, String positiveBtnMsg, String negativeBtnMsg, Object data) {
        // Passes empty strings for message and tip, so onCreateView hides both lines and only the
        // title, field and buttons show.
        return newInstance(reqId, title, "", "", hint, positiveBtnMsg, negativeBtnMsg, data);
    }

    public static DialogPrompt newInstance(int reqId, String title, String message, CharSequence tip, String hint, String positiveBtnMsg, String negativeBtnMsg, Object data) {
        final DialogPrompt df = new DialogPrompt();
        df.reqId = reqId;
        df.title = title;
        df.message = message;
        df.tip = tip;
        df.hint = hint;
        df.positiveBtnMsg = positiveBtnMsg;
        df.negativeBtnMsg = negativeBtnMsg;
        df.data = data;
        df.canceled = true;
        df.setRetainInstance(true);
        return df;
    }

    /**
     * The framework recreates fragments through this no-argument constructor; fields set by
     * newInstance are not saved, but the instance is retained across recreation (rotation), so
     * only a fragment restored in a new process holds defaults (canceled still true).
     */
    public DialogPrompt() {
        // 必须要有一个空的构造方法
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_prompt, container);
        titleTextView = view.findViewById(R.id.titleTextView);
        messageTextView = view.findViewById(R.id.messageTextView);
        tipTextView = view.findViewById(R.id.tipTextView);
        inputEditText = view.findViewById(R.id.inputEditText);
        okButton = view.findViewById(R.id.okButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        inputEditText.setHint(hint);
        // isEmpty is true for both null and "", so a caller passing either gets the default OK
        // label from resources; the cancel label below follows the same rule.
        if (StringUtils.isEmpty(positiveBtnMsg)) {
            okButton.setText(getResources().getString(R.string.remind_box_btn_ok));
        } else {
            okButton.setText(positiveBtnMsg);
        }
        if (StringUtils.isEmpty(negativeBtnMsg)) {
            cancelButton.setText(getResources().getString(R.string.remind_box_btn_cancel));
        } else {
            cancelButton.setText(negativeBtnMsg);
        }

        titleTextView.setText(title);
        // An empty message or tip removes the view with GONE rather than INVISIBLE, so it takes no
        // space in the layout.
        if (StringUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(message);
        }
        if (StringUtils.isEmpty(tip)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(tip);
        }

        // requestFeature must run before the dialog window gets its content; DialogFragment sets
        // the returned view as content only after onCreateView, so this call is still in time.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background define what
        // the user sees.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        handleEvents();

        // Focusing the field and asking for SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as
        // the dialog appears.
        inputEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The window closed by the activity's destruction or recreation is not the user's answer.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void handleEvents() {
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before dismiss() because dismissal triggers onDismiss, which
                // reads it; in the reverse order OK would be reported as canceled.
                canceled = false;
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                canceled = true;
                dismiss();
            }
        });
    }

    /**
     * text carries the field content in both cases, so canceled is what separates a confirmed
     * answer from a dismissed one.
     */
    public static interface OnDialogPromptDismissedListener {
        /**
         * activity必须实现该方法
         */
        public void onDialogPromptDismissed(int reqId, boolean canceled, String text, Object data);
    }
}
