/*
 * Asks for a sex with a radio group, preselects the stored value and closes as soon as a button is
 * checked. onCreateView checks the stored choice before handleEvents attaches the listener, so the
 * preselection does not close the dialog. A later check sets canceled to false, records the code
 * and dismisses, and onDismiss then sends reqId, canceled, the code and data to the activity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;

/**
 * Sex picker; 1 means boy, 2 girl, and 0 means nothing was chosen. Nothing is reported when the
 * window closes because the activity is destroyed or recreated; the instance is retained across
 * recreation (rotation), so its fields survive it.
 */
public class DialogChooserSex extends SherlockDialogFragment {

	private RadioGroup sexRadioGroup;

	private int reqId;
	/**
	 * Set true by newInstance and stays true when the dialog closes without a new check.
	 */
	private boolean canceled;
	private int checkedSex;
	private Object data;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		OnDialogChooserSexDismissedListener activity = (OnDialogChooserSexDismissedListener) getActivity();
		// The cast throws ClassCastException if the hosting activity does not implement the
		// listener.
		activity.onDialogChooserSexDismissed(reqId, canceled, checkedSex, data);
	}

	public static DialogChooserSex newInstance(int reqId, Object data) {

		DialogChooserSex da = new DialogChooserSex();
		da.reqId = reqId;
		da.data = data;
		da.canceled = true;
		da.checkedSex = 0;
		da.setRetainInstance(true);

		return da;
	}

	public interface OnDialogChooserSexDismissedListener {
		public void onDialogChooserSexDismissed(int reqId, boolean canceled,
				int checkedSex, Object data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_person_males, container);
		sexRadioGroup = view.findViewById(R.id.sexRadioGroup);
		
		// Any stored value other than 1 or 2 leaves no button checked.
		int sex = CookieUtil.getPersonalSex(getActivity());
		if(sex == 1){
			sexRadioGroup.check(R.id.boy);
		} else if(sex == 2){
			sexRadioGroup.check(R.id.girl);
		}		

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
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Fires only when the checked button changes, so tapping the preselected
						// button does not close the dialog; any other id reports canceled false
						// with the code unchanged.
						canceled = false;
						if (checkedId == R.id.boy) {
							checkedSex = 1;
						} else if (checkedId == R.id.girl) {
							checkedSex = 2;
						}
						
						dismiss();
					}
				});
	}

}
