/*
 * Shows a prompt with two buttons and a checkbox, and on dismissal reports whether it was
 * canceled, whether it was skipped and whether the box was ticked. The buttons set the flags and
 * call dismiss, and the checkbox listener keeps remember in step with the box. onDismiss passes
 * the three flags to the hosting activity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Prompt whose listener receives canceled, skipped and remember on each dismissal, but not when
 * the window closes because the activity is destroyed or recreated. The instance is retained
 * across recreation (rotation), so its fields survive it.
 */
public class DialogMemberAlert extends SherlockDialogFragment {

	private Button okButton;
	private Button cancelButton;
	private CheckBox checkBox;

	/**
	 * Starts true from newInstance, so only a close without either button, such as back or an
	 * outside touch, reports canceled.
	 */
	private boolean canceled;
	/**
	 * False by default; only the cancel button sets it.
	 */
	private boolean skipped;
	private boolean remember;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		OnDialogMemberAlertDismissedListener activity = (OnDialogMemberAlertDismissedListener) getActivity();
		// The cast throws ClassCastException if the hosting activity does not implement the
		// listener.
		activity.onDialogMemberAlertDismissed(canceled, skipped, remember);
	}

	public static DialogMemberAlert newInstance() {
		DialogMemberAlert da = new DialogMemberAlert();
		// remember starts false and changes only when the box's checked state changes.
		da.remember = false;
		da.canceled = true;
		da.setRetainInstance(true);
		return da;
	}

	public interface OnDialogMemberAlertDismissedListener {
		public void onDialogMemberAlertDismissed(boolean canceled,
				boolean skipped, boolean remember);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_fragment_member_alert,
				container);

		okButton = view.findViewById(R.id.okButton);
		cancelButton = view.findViewById(R.id.cancelButton);
		checkBox = view.findViewById(R.id.checkBox);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		handleEvents();

		return view;
	}

	@Override
	public void onDestroyView() {
		// With no dismiss message, tearing down the window with the view does not call onDismiss.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	private void handleEvents() {

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// skipped stays false, which is how the caller tells this button from the other.
				canceled = false;
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button reports skipped rather than canceled, so the caller sees canceled
				// false and skipped true.
				canceled = false;
				skipped = true;
				dismiss();
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Read only in onDismiss, so the state at close time is what gets reported.
				remember = isChecked;
			}
		});
	}

}
