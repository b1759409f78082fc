/*
 * Lets the user pick a size from a radio group and a quantity with plus and minus buttons, then
 * reports both to the hosting activity. newInstance takes a cap and the count already in the cart.
 * handleEvents keeps plus and minus enabled only within the range from 1 up to the remaining
 * allowance, limit minus cartCnt. A confirm click reads the quantity text into cnt, and onDismiss
 * passes reqId, state, size, cnt and data to the activity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Size and quantity picker; the listener gets state 0 when dismissed without a button, 1 on
 * cancel, 2 on confirm; nothing when the window closes because the activity is destroyed or
 * recreated. The instance is retained across recreation (rotation), so its fields survive it.
 */
public class DialogChooserBag extends SherlockDialogFragment {

	private RadioGroup bagGroup;
	private ImageButton decreaseImageButton;
	private ImageButton increaseImageButton;
	private ImageButton addToCartImageButton;
	private EditText productNumEditText;
	private Button okButton;
	private Button cancelButton;

	private int reqId;
	private int state;
	/**
	 * Stays 0 until a size is checked, and confirm refuses to close while it is 0.
	 */
	private int size;
	/**
	 * A limit of 0 or less skips every cap check below, so plus is never disabled by the cap.
	 */
	private int limit;
	private int cartCnt;
	/**
	 * Stays 0 unless the dialog closes through confirm.
	 */
	private int cnt;
	private Object data;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		OnDialogChooserBagDismissedListener activity = (OnDialogChooserBagDismissedListener) getActivity();
		// The cast throws ClassCastException if the hosting activity does not implement the
		// listener.
		activity.onDialogChooserBagDismissed(reqId, state, size, cnt, data);
	}

	public static DialogChooserBag newInstance(int reqId, int limit,
			int cartCnt, Object data) {
		DialogChooserBag da = new DialogChooserBag();
		da.reqId = reqId;
		da.limit = limit;
		da.cartCnt = cartCnt;
		da.data = data;
		da.state = 0;
		da.size = 0;
		da.cnt = 0;
		da.setRetainInstance(true);
		return da;
	}

	public interface OnDialogChooserBagDismissedListener {
		public void onDialogChooserBagDismissed(int reqId, int state, int size,
				int cnt, Object data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.dialog_chooser_bag, container);
		bagGroup = view.findViewById(R.id.bagRadioGroup);
		decreaseImageButton = view
				.findViewById(R.id.decreaseImageButton);
		increaseImageButton = view
				.findViewById(R.id.increaseImageButton);
		addToCartImageButton = view
				.findViewById(R.id.addToCartImageButton);
		productNumEditText = view
				.findViewById(R.id.productNumEditText);
		productNumEditText.setCursorVisible(false);
		okButton = view.findViewById(R.id.okButton);
		cancelButton = view.findViewById(R.id.cancelButton);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		handleEvents();

		return view;
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null) {
			// With no dismiss message, tearing down the window with the view does not call
			// onDismiss.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	private void handleEvents() {

		// 已选规格
		bagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to 1, 2 or 3; any other id leaves the previous size.
				if (checkedId == R.id.big) {
					size = 1;
				} else if (checkedId == R.id.midium) {
					size = 2;
				} else if (checkedId == R.id.small) {
					size = 3;
				}
			}
		});

		// The field starts at a count of 1 here, so decrease is disabled until increase is
		// pressed, and increase is disabled when the remaining allowance is 1 or less.
		decreaseImageButton.setEnabled(false);
		// For example, limit 5 and cartCnt 4 give 5 - 4 = 1, so plus starts disabled; cartCnt 2
		// gives 3, so it stays on.
		if (limit > 0 && limit - cartCnt <= 1)
			increaseImageButton.setEnabled(false);
		decreaseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int val = Integer.parseInt(productNumEditText.getText()
						.toString());
				// The value never drops below 1, and reaching 1 disables minus again.
				if (val >= 2)
					--val;
				if (val == 1)
					decreaseImageButton.setEnabled(false);

				// Going down reopens plus once the value is below the allowance; with limit 5 and
				// cartCnt 2, going from 3 to 2 gives 2 < 3.
				if (limit > 0 && val < limit - cartCnt) {
					increaseImageButton.setEnabled(true);
				}
				productNumEditText.setText(String.valueOf(val));
			}
		});

		increaseImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int val = Integer.parseInt(productNumEditText.getText()
						.toString());
				// Pre-increment, so the checks use the new value, and reaching 2 or more turns
				// minus back on.
				if (++val >= 2)
					decreaseImageButton.setEnabled(true);

				// With limit 5 and cartCnt 2, going from 2 to 3 gives 3 >= 3, so plus is disabled
				// and cannot push past the allowance.
				if (limit > 0 && val >= limit - cartCnt) {
					increaseImageButton.setEnabled(false);
				}

				productNumEditText.setText(String.valueOf(val));
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a size, the dialog stays open and only a toast appears.
				if(size == 0){
					Toast.makeText(getActivity(),
							getResources().getString(R.string.bag_choose_size_remind),
							Toast.LENGTH_SHORT).show();		
				} else {
					state = 2;
					// The quantity is read from the text field at confirm time and is not tracked
					// separately.
					cnt = Integer.parseInt(productNumEditText.getText().toString());
					dismiss();					
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// size keeps whatever was checked, so the caller must rely on state 1 to recognise
				// a cancel.
				state = 1;
				dismiss();
			}
		});
	}

}
