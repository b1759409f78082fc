/*
 * Shows a titled message with an optional tip line and one or two buttons, and reports the outcome
 * to the hosting activity. A newInstance overload fills the fields and marks the result as
 * canceled. onCreateView lays out the view from those fields and wires the buttons. A click sets
 * canceled and calls dismiss, and onDismiss then passes reqId, canceled and the caller's data to
 * the activity. onDestroyView cuts the dialog's own dismiss notice, so tearing down the window
 * does not reach onDismiss.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog whose owner activity must implement OnDialogAlertDismissedListener, which receives reqId,
 * canceled and data on every dismissal, but not when the window closes because the activity is
 * destroyed or recreated. The instance is retained across recreation (rotation), so its fields and
 * the caller's data survive it.
 */
public class DialogAlert extends SherlockDialogFragment {

	private Button okButton;
	private Button cancelButton;

	private int reqId;
	private String title;
	private CharSequence message;
	private CharSequence tip;
	private String positiveBtnText;
	private boolean negativeVisible;
	/**
	 * Starts true, so any close other than the positive button, such as back or an outside touch,
	 * reports a cancel; only the ok click clears it.
	 */
	private boolean canceled = true;
	private Object data;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The cast throws ClassCastException if the hosting activity does not implement the
		// listener.
		OnDialogAlertDismissedListener activity = (OnDialogAlertDismissedListener) getActivity();
		activity.onDialogAlertDismissed(reqId, canceled, data);
	}

	public static DialogAlert newInstance(int reqId, String title,
			CharSequence message, CharSequence tip, String positiveBtnText,
			boolean negativeVisible, Object data) {
		// Delegates to the fuller overload with cancelable set to true.
		return newInstance(reqId, title, message, tip, positiveBtnText,
				negativeVisible, true, data);
	}

	public static DialogAlert newInstance(int reqId, String title,
			CharSequence message, CharSequence tip, String positiveBtnText,
			boolean negativeVisible, boolean cancelable, Object data) {
		DialogAlert da = new DialogAlert();
		da.reqId = reqId;
		da.title = title;
		da.message = message;
		da.tip = tip;
		da.data = data;
		da.positiveBtnText = positiveBtnText;
		da.negativeVisible = negativeVisible;
		da.canceled = true;
		// With cancelable false, back and outside touches no longer dismiss, so only the two
		// buttons close the dialog.
		da.setCancelable(cancelable);
		da.setRetainInstance(true);
		return da;
	}

	public static DialogAlert newInstance(int reqId, String title,
			CharSequence message, CharSequence tip, String positiveBtnText,
			Object data) {
		DialogAlert da = new DialogAlert();
		da.reqId = reqId;
		da.title = title;
		da.message = message;
		da.tip = tip;
		da.data = data;
		da.positiveBtnText = positiveBtnText;
		// This overload always shows the negative button and leaves the fragment's default
		// cancelability untouched.
		da.negativeVisible = true;
		da.canceled = true;
		da.setRetainInstance(true);

		return da;
	}

	/**
	 * positiveBtnText stays null, so onCreateView keeps the layout's own label on the positive
	 * button.
	 */
	public static DialogAlert newInstance(int reqId, String title,
			String message, CharSequence tip, Object data) {
		DialogAlert da = new DialogAlert();
		da.reqId = reqId;
		da.title = title;
		da.message = message;
		da.tip = tip;
		da.data = data;
		da.negativeVisible = true;
		da.canceled = true;
		da.setRetainInstance(true);

		return da;
	}

	public interface OnDialogAlertDismissedListener {
		public void onDialogAlertDismissed(int reqId, boolean canceled,
				Object data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_fragment_alert, container);
		TextView titleTextView = view
				.findViewById(R.id.titleTextView);
		TextView messageTextView = view
				.findViewById(R.id.messageTextView);
		TextView tipTextView = view.findViewById(R.id.tipTextView);
		okButton = view.findViewById(R.id.okButton);
		cancelButton = view.findViewById(R.id.cancelButton);

		// Without a negative button, the positive one is centered alone
		if (!negativeVisible) {
			// Width 0 with weight 1 lets the positive button's container take the space freed once
			// the cancel button's container is GONE, and the gravity centers the button within it.
			LinearLayout layout = (LinearLayout) okButton.getParent();
			layout.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, WindowManager.LayoutParams.WRAP_CONTENT, 1.0f);
			layout.setLayoutParams(params);
			ViewGroup group = (ViewGroup) cancelButton.getParent();
			group.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(positiveBtnText)) {
			okButton.setText(positiveBtnText);
		}

		// An empty or null tip hides the tip line instead of leaving a blank row.
		if (!StringUtils.isEmpty(tip)) {
			tipTextView.setText(tip);
		} else {
			tipTextView.setVisibility(View.GONE);
		}

		titleTextView.setText(title);
		messageTextView.setText(message);
		tipTextView.setText(tip);

		// This is done here, before the fragment sets this view as the dialog's content, because a
		// window feature can only be requested before content is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		handleEvents();

		return view;
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null) {
			// With no dismiss message, the dialog no longer notifies the fragment's onDismiss when
			// the window is torn down together with the view.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	private void handleEvents() {

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before dismiss because onDismiss reads it to report the result.
				canceled = false;
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canceled = true;
				dismiss();
			}
		});
	}

}
