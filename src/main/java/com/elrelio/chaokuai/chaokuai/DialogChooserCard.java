/*
 * Lists cards as radio buttons, each showing a card number and its padded points, and reports the
 * chosen card number to the hosting activity. newInstance packs three parallel arrays into the
 * arguments. onCreateView reads them back, builds one item per entry and records the card number
 * of the checked entry. Confirm requires a choice and then dismisses with canceled false, and
 * onDismiss hands canceled and the card number to the activity when one is attached.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.apache.commons.lang3.StringUtils;

public class DialogChooserCard extends SherlockDialogFragment {

	/**
	 * Parallel arrays: entry i of each describes the same card, so cardNos and marks must be at
	 * least as long as names.
	 */
	private String[] names;
	private String[] cardNos;
	private String[] marks;

	private boolean canceled = true;
	/**
	 * Empty until an item is checked; confirm treats empty as nothing chosen.
	 */
	private String selectedCardNo = "";

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		OnDialogChooserCardDismissedListener activity = (OnDialogChooserCardDismissedListener) getActivity();
		// No activity when the dialog went with it (turned or recreated); the new one shows it again.
		if (activity != null) {
			activity.onDialogChooserCardDismissed(canceled, selectedCardNo);
		}
	}

	public static DialogChooserCard newInstance(String[] names,
			String[] cardNos, String[] marks) {

		DialogChooserCard da = new DialogChooserCard();
		// Kept in the arguments, which the fragment gets back when it is recreated.
		Bundle args = new Bundle();
		args.putStringArray("names", names);
		args.putStringArray("cardNos", cardNos);
		args.putStringArray("marks", marks);
		da.setArguments(args);

		return da;
	}

	public interface OnDialogChooserCardDismissedListener {
		public void onDialogChooserCardDismissed(boolean canceled,
				String selectedCardNo);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Read from the arguments on every view creation, so a recreated fragment rebuilds the
		// same list.
		names = getArguments().getStringArray("names");
		cardNos = getArguments().getStringArray("cardNos");
		marks = getArguments().getStringArray("marks");
		View view = inflater.inflate(R.layout.dialog_fragment_chooser_bag,
				container);
		final RadioGroup cardsRadioGroup = view
				.findViewById(R.id.cardsRadioGroup);

		for (int i = 0; i < names.length; ++i) {
			cardsRadioGroup.addView(createItem(inflater, names[i], cardNos[i],
					marks[i]));
		}

		cardsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the checked child by position, and that position lines up with cardNos
				// only while the group holds just the items added above, in array order.
				for (int i = 0; i < group.getChildCount(); ++i) {
					RadioButton radioButton = (RadioButton) group.getChildAt(i);
					if (radioButton.isChecked()) {
						selectedCardNo = cardNos[i];
						break;
					}
				}
			}
		});

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		Button okButton = view.findViewById(R.id.okButton);
		Button cancelButton = view.findViewById(R.id.cancelButton);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a chosen card, the dialog stays open and shows a toast.
				if(StringUtils.isEmpty(selectedCardNo)){
					Toast.makeText(getActivity(),
							getResources().getString(R.string.card_bind_choose_new_card),
							Toast.LENGTH_SHORT).show();					
				} else {
					canceled = false;
					dismiss();					
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// canceled keeps its initial true value, while selectedCardNo is still reported as
				// last checked.
				dismiss();
			}
		});

		return view;
	}

	private View createItem(LayoutInflater inflater, String name,
			String cardNo, String mark) {

		// Inflated with no parent, so the item's root layout attributes are not applied, and
		// addView gives it the group's default params.
		RadioButton radioButton = (RadioButton) inflater.inflate(
				R.layout.dialog_chooser_bag_list_item, null);

		// Left-pad the points with non-breaking spaces to a width of 10
		int len = mark.length();
		// For mark "150", len is 3 and seven "&nbsp;" entities are prepended; a mark of 10 or more
		// characters gets none.
		for (int i = 0; i < (10 - len); ++i) {
			mark = "&nbsp;" + mark;
		}

		// fromHtml turns each &nbsp; into a non-breaking space, so the padding survives where
		// plain spaces would collapse.
		CharSequence text = Html.fromHtml("<font color='#666666' size='14.6dp'>"
				+ cardNo
				+ "</font>"
				+ "<font color='#0099cc' size='14.6dp'>" + mark + "积分</font>");

		radioButton.setText(text);

		return radioButton;
	}
}
