/*
 * Renders the user's vouchers as list rows and reuses convertView when one is supplied. Each row
 * shows the market logo and brand, the valid period, the amount and the threshold amount. The
 * voucher's state picks the background and stamp images: the used state is checked first, then the
 * valid state, and anything else gets the invalid look. The last row hides its separator. Tapping
 * a row opens the voucher detail screen, but only for vouchers flagged valid.
 */
package com.elrelio.chaokuai.chaokuai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.ShowVoucherActivity;
import com.elrelio.chaokuai.chaokuai.model.json.VoucherItemResult;

import java.util.List;

public class UserVoucherListArrayAdapter extends ArrayAdapter<VoucherItemResult> {

    private final Context context;

    public UserVoucherListArrayAdapter(Context context, List<VoucherItemResult> values) {
        super(context, R.layout.voucher_list_item, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.voucher_list_item, parent, false);
        }

        final VoucherItemResult voucherItemResult = getItem(position);
        ImageView logoImageView = convertView.findViewById(R.id.logoImageView);
        ImageView voucherBackgroundImageView = convertView.findViewById(R.id.voucherBackgroundImageView);
        ImageView voucherInvalidImageView = convertView.findViewById(R.id.voucherInvalidImageView);
        TextView voucherTitleTextView = convertView.findViewById(R.id.voucherTitleTextView);
        TextView voucherValidDateTextView = convertView.findViewById(R.id.voucherValidDateTextView);
        TextView voucherMoneyTextView = convertView.findViewById(R.id.voucherMoneyTextView);
        TextView voucherThresholdMoneyTextView = convertView.findViewById(R.id.voucherThresholdMoneyTextView);
        View liseSeperator = convertView.findViewById(R.id.liseSeperator);

        // Only the last position hides the separator; with three items, position 2 hides it. Both
        // branches set the visibility because a recycled view may come from a different position.
        if (getCount() - 1 == position) {
            liseSeperator.setVisibility(View.GONE);
        } else {
            liseSeperator.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(voucherItemResult.logoUrl, logoImageView);
        voucherTitleTextView.setText(voucherItemResult.marketBrand);
        voucherValidDateTextView.setText(voucherItemResult.validPeriod);
        voucherMoneyTextView.setText(voucherItemResult.money);
        voucherThresholdMoneyTextView.setText(voucherItemResult.expectedMoney);
        // Used is checked before valid, so a voucher flagged both used and valid gets the used
        // images. The click handler, however, checks only the valid flag.
        if (voucherItemResult.used) {
            voucherBackgroundImageView.setImageResource(R.drawable.my_lable5);
            voucherInvalidImageView.setVisibility(View.VISIBLE);
            voucherInvalidImageView.setImageResource(R.drawable.my_lable6);
        } else if (voucherItemResult.valid) {
            voucherBackgroundImageView.setImageResource(R.drawable.settlement_lable1);
            // INVISIBLE hides the stamp but keeps its layout space, so the row's layout is the
            // same in every state.
            voucherInvalidImageView.setVisibility(View.INVISIBLE);
        } else {
            voucherBackgroundImageView.setImageResource(R.drawable.my_lable3);
            voucherInvalidImageView.setVisibility(View.VISIBLE);
            voucherInvalidImageView.setImageResource(R.drawable.my_lable4);
        }

        // A new listener is attached on each bind, so a recycled view always refers to the item
        // bound to it now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a voucher that is not flagged valid does nothing.
                if (voucherItemResult.valid) {
                    final Intent intent = new Intent(context, ShowVoucherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The voucher id goes under the key VOUCHER_PLAN_ID, together with the
                    // screen's title text and RETURN_TYPE 2, the same value the order adapter
                    // passes.
                    intent.putExtra("VOUCHER_PLAN_ID", voucherItemResult.voucherId);
                    intent.putExtra("TextName", "抵用券详情");
                    intent.putExtra("RETURN_TYPE", 2);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
