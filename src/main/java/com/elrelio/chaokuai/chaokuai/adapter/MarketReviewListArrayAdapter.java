/*
 * Renders store reviews as list rows and reuses convertView when the list supplies one. Each row
 * shows the reviewer's avatar, name, time, text and star mark, plus a reply section that appears
 * only when the review has a reply. The showSimple flag, fixed at construction, limits both the
 * review text and the reply text to two lines; otherwise both are effectively unlimited.
 */
package com.elrelio.chaokuai.chaokuai.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketReviewItemResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class MarketReviewListArrayAdapter extends ArrayAdapter<SuperMarketReviewItemResult> {
    private final Context context;
    /**
     * Fixed for the adapter's lifetime, and applied to both the content text and the reply text.
     */
    private final boolean showSimple;

    public MarketReviewListArrayAdapter(Context context, List<SuperMarketReviewItemResult> values, boolean showSimple) {
        super(context, R.layout.market_detail_review_list_item, values);
        this.context = context;
        this.showSimple = showSimple;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view keeps whatever the previous item set on it. Every property that varies
        // by item, such as the reply part's visibility, is therefore set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.market_detail_review_list_item, parent, false);
        }
        final SuperMarketReviewItemResult superMarketReviewItemResult = getItem(position);

        TextView userNameTextView = convertView.findViewById(R.id.userNameTextView);
        TextView timeTextView = convertView.findViewById(R.id.timeTextView);
        TextView contentTextView = convertView.findViewById(R.id.contentTextView);
        RatingBar ratingBar = convertView.findViewById(R.id.ratingBar);
        CircleImageView headImageButton = convertView.findViewById(R.id.headImageButton);
        View replyPart = convertView.findViewById(R.id.replyPart);
        TextView replyTextView = convertView.findViewById(R.id.replyTextView);

        if (showSimple) {
            contentTextView.setMaxLines(2);
        } else {
            // A cap of 10000 lines works as no practical limit for the full view.
            contentTextView.setMaxLines(10000);
        }

        ImageLoader.getInstance().displayImage(superMarketReviewItemResult.url, headImageButton);
        userNameTextView.setText(superMarketReviewItemResult.name);
        timeTextView.setText(Util.prettyFormat(new Date(superMarketReviewItemResult.at)));
        contentTextView.setText(superMarketReviewItemResult.content);
        // RatingBar snaps the rating to its step size, which defaults to 0.5. With a step of 0.1,
        // a mark of 4.3 shows as 4.3 stars instead of being snapped to 4.5.
        ratingBar.setStepSize(0.1f);
        ratingBar.setRating(superMarketReviewItemResult.mark);
        if (superMarketReviewItemResult.replied) {
            if(showSimple){
                replyTextView.setMaxLines(2);
            }else{
                replyTextView.setMaxLines(10000);
            }
            replyPart.setVisibility(View.VISIBLE);
            // The reply title, a full-width colon and the reply content are joined into one HTML
            // string and parsed with Html.fromHtml. The font tag wraps only the title and the
            // colon, so only they get the colour.
            replyTextView.setText(Html.fromHtml("<html><font color=0x0099cc>" + superMarketReviewItemResult.replyTitle + "：</font>" + superMarketReviewItemResult.replyContent + "</html>"));
        } else {
            // The reply part must be hidden here because a recycled view may still show the reply
            // of a previously bound review.
            replyPart.setVisibility(View.GONE);
        }
        return convertView;
    }
}
