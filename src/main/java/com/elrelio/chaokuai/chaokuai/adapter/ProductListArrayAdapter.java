/*
 * Builds the settlement list, where each cart entry becomes a row holding its own nested list of
 * products and the entry's combined price. That price is formatted in the default locale's
 * currency. The first row hides its top border. Inside a row, the first product hides its dashed
 * border and every later product shows it, so the dashed borders appear only between products.
 * Both product-view builders share one helper that fills in the name and the count.
 */
package com.elrelio.chaokuai.chaokuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemProductResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemResult;

import java.text.NumberFormat;
import java.util.List;

public class ProductListArrayAdapter extends ArrayAdapter<CartItemResult> {

    private final Context context;

    public ProductListArrayAdapter(Context context, List<CartItemResult> values) {
        super(context, R.layout.settlement_list_item, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call. Because product views are appended to
        // productListGroup, starting from an empty inflated group keeps products from piling up
        // across binds.
        final View rowView = inflater.inflate(R.layout.settlement_list_item, parent, false);
        ViewGroup productListGroup = rowView.findViewById(R.id.productList);
        TextView totalPriceTextView = rowView.findViewById(R.id.totalPriceTextView);

        // Only the first row of the list hides its top border.
        if (position == 0) {
            View topBorder = rowView.findViewById(R.id.topBorder);
            topBorder.setVisibility(View.GONE);
        }

        final CartItemResult cartItemResult = getItem(position);
        CartItemProductResult[] cartItemProductResults = cartItemResult.getCartItemProductResults();
        // With zero products nothing is added. With one product only the first view is added. With
        // three products, the first is added without a dashed border and indexes 1 and 2 are added
        // with one.
        if (cartItemProductResults.length == 1) {
            productListGroup.addView(createTheFirstProductView(cartItemProductResults[0], inflater, productListGroup));
        } else if (cartItemProductResults.length > 1) {
            productListGroup.addView(createTheFirstProductView(cartItemProductResults[0], inflater, productListGroup));
            for (int i = 1; i < cartItemProductResults.length; i++) {
                productListGroup.addView(createTheOtherProductView(cartItemProductResults[i], inflater, productListGroup));
            }
        }

        // getCurrencyInstance() takes its currency symbol and decimal places from the default
        // locale; under Locale.CHINA, for example, 12.5 formats as ¥12.50.
        totalPriceTextView.setText(NumberFormat.getCurrencyInstance().format(cartItemResult.getCombinedPrice()));

        return rowView;
    }

    /**
     * Builds the product view for index 0, with its dashed border hidden.
     */
    private View createTheFirstProductView(CartItemProductResult cartItemProductResult, LayoutInflater layoutInflater, ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.settlement_list_item_left, parent, false);
        View productDashedBorder = rowView.findViewById(R.id.productDashedBorder);
        productDashedBorder.setVisibility(View.GONE);
        initProductRowView(cartItemProductResult, rowView);
        return rowView;
    }

    /**
     * Builds the product view for index 1 and later, showing the dashed border that the first
     * product hides.
     */
    private View createTheOtherProductView(CartItemProductResult cartItemProductResult, LayoutInflater layoutInflater, ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.settlement_list_item_left, parent, false);
        View productDashedBorder = rowView.findViewById(R.id.productDashedBorder);
        productDashedBorder.setVisibility(View.VISIBLE);
        initProductRowView(cartItemProductResult, rowView);
        return rowView;
    }

    /**
     * Fills in the name and count for both kinds of product view. String.valueOf turns the count
     * into its decimal text before it is displayed.
     */
    private void initProductRowView(CartItemProductResult cartItemProductResult, View rowView) {
        TextView productNameTextView = rowView.findViewById(R.id.productNameTextView);
        TextView productCntTextView = rowView.findViewById(R.id.productCntTextView);

        productNameTextView.setText(cartItemProductResult.getName());
        productCntTextView.setText(String.valueOf(cartItemProductResult.getCnt()));
    }

}
