/*
 * Builds one list row per order: the market logo, brand and name, the creation time, the total and
 * the status text. The order's status then picks a variant. A refunding order shows the negated
 * sum of its online-paid refund amounts and a red fixed label. An unreviewed order swaps its
 * status text for a button that opens the review screen. An unconfirmed order only tints its
 * status red. Tapping anywhere on the row opens the order detail screen, and the order number
 * passed with the Intent is what identifies the order there.
 */
package com.elrelio.chaokuai.chaokuai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrelio.chaokuai.chaokuai.BookDetailActivity;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.ReviewActivity;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemPayResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class BookListArrayAdapter extends ArrayAdapter<BookItemResult> {

    /**
     * Used only to obtain the layout inflater; the click handlers start activities through the
     * adapter's getContext() instead.
     */
    private final Context context;

    public BookListArrayAdapter(Context context, List<BookItemResult> values) {
        super(context, R.layout.all_books_list_item, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no visibility,
        // colour or listener from another item can carry over into this row.
        View rowView = inflater.inflate(R.layout.all_books_list_item, parent, false);
        final BookItemResult bookItemResult = getItem(position);

        //定义每一项中的UI元素
        TextView marketBrandTextView = rowView.findViewById(R.id.marketBrandTextView);
        TextView marketNameTextView = rowView.findViewById(R.id.marketNameTextView);
        TextView bookTimeTextView = rowView.findViewById(R.id.bookTimeTextView);
        TextView bookTotalMoneyTextView = rowView.findViewById(R.id.bookTotalMoneyTextView);
        TextView bookStatusTextView = rowView.findViewById(R.id.bookStatusTextView);
        Button bookButton = rowView.findViewById(R.id.bookButton);
        ImageView marketBrandImageView = rowView.findViewById(R.id.marketBrandImageView);

        ImageLoader.getInstance().displayImage(bookItemResult.getMarketLogoUrl(), marketBrandImageView);
        marketBrandTextView.setText(bookItemResult.getMarketBrand());
        marketNameTextView.setText(bookItemResult.getMarketName());
        // Date(long) reads getCreatedAt() as milliseconds since the epoch before it is passed to
        // Util.prettyFormat.
        bookTimeTextView.setText(Util.prettyFormat(new Date(bookItemResult.getCreatedAt())));
        bookTotalMoneyTextView.setText(Util.formatMoney(bookItemResult.getTotalMoney()));
        bookStatusTextView.setText(Util.parseBookStatus(bookItemResult.getStatus()));
        // These are the defaults: the button is hidden and the status is shown. Only the
        // unreviewed branch below flips them.
        bookButton.setVisibility(View.GONE);
        bookStatusTextView.setVisibility(View.VISIBLE);

        // At most one branch runs. Any other status keeps the text from Util.parseBookStatus, the
        // default colour and the plain total.
        if (bookItemResult.getStatus() == BookResult.BOOK_STATUS_REFUNDING) {
            BigDecimal refundingMoney = BigDecimal.ZERO;
            // Only payments marked as paid online add to the sum; the rest are skipped. For
            // example, online refunds of 10.00 and 5.50 plus one offline payment give 15.50. An
            // empty payment list leaves the sum at zero.
            for (BookItemPayResult bookItemPayResult : bookItemResult.getBookItemPayResults()) {
                if (bookItemPayResult.isPayedOnline()) {
                    refundingMoney = refundingMoney.add(bookItemPayResult.getRefundingMoney());
                }
            }
            // The sum is negated so that it displays as a negative amount: 15.50 becomes -15.50
            // before Util.formatMoney formats it.
            refundingMoney = refundingMoney.multiply(new BigDecimal("-1"));
            bookTotalMoneyTextView.setText(Util.formatMoney(refundingMoney));
            bookStatusTextView.setText("退款中");
            // 0xFFF00000 is an opaque ARGB colour with only the red channel set; the unconfirmed
            // branch uses the same colour.
            bookStatusTextView.setTextColor(0xFFF00000);
        } else if (bookItemResult.getStatus() == BookResult.BOOK_STATUS_UNREVIEWED) {
            bookButton.setVisibility(View.VISIBLE);
            bookStatusTextView.setVisibility(View.GONE);
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getContext(), ReviewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The review screen reads the order number under the lowercase key "book_no",
                    // while the detail screen below uses "BOOK_NO". Each key must match the one
                    // its receiving activity reads.
                    intent.putExtra("book_no", bookItemResult.getNo());
                    getContext().startActivity(intent);
                }
            });
        } else if (bookItemResult.getStatus() == BookResult.BOOK_STATUS_UNCONFIRMED) {
            bookStatusTextView.setTextColor(0xFFF00000);
        }

        // This listener is set for every status, including unreviewed. A tap on the review button
        // is handled by the button's own listener, and a tap elsewhere on the row reaches this
        // one.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), BookDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The detail screen opens with its pay pane hidden, and RETURN_TYPE 2 is passed
                // along as is; the voucher adapter passes the same value.
                intent.putExtra("SHOW_PAY_PANE", false);
                intent.putExtra("BOOK_NO", bookItemResult.getNo());
                intent.putExtra("RETURN_TYPE",2);
                getContext().startActivity(intent);
            }
        });

        return rowView;
    }
}
