/*
 * Shows a screen with a button that opens the scanner and, when the cart holds products, a button
 * that opens the cart. The title comes from the TITLE extra only when SET_TITLE is true, otherwise
 * from a string resource. The title-bar back button and the back key both go through the
 * overridden finish, which opens MainActivity through Util.startActivityWithNoHistory.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.util.Util;

public class ReceiptActivity extends SherlockActivity {
	
	public final static String SET_TITLE = "SET_TITLE";
	public final static String TITLE = "TITLE";
	
	
	/**
	 * Defaults to false when the extra is absent, and then TITLE is ignored even if it was passed.
	 */
	private boolean setTitle = false;
	
	private String title;
	
	private Button goScanButton;

	private Button goCartButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);
		
		Intent intent = getIntent();
		setTitle = intent.getBooleanExtra(SET_TITLE, false);
		title = intent.getStringExtra(TITLE);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
      //Set title bar
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        if(setTitle) {
            centerTextView.setText(title);
        } else {
            centerTextView.setText(R.string.title_activity_receipt);
        }
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		
		initUI();

	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		Util.startActivityWithNoHistory(this, MainActivity.class);
	}
	
	private void initUI() {
		goScanButton = (Button) findViewById(R.id.goScanButton);
		goCartButton = (Button) findViewById(R.id.goCartButton);
		
		goScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Util.startActivity(ReceiptActivity.this, ScannerActivity.class);
            }
        });

		// The count is read once, since initUI runs only from onCreate; a count of zero or below
		// hides the button with GONE, which removes its space, and leaves it without a click
		// listener.
		int cartProductCnt = CookieUtil.getCartProductCnt(this);
        if (cartProductCnt <= 0) {
            goCartButton.setVisibility(View.GONE);
		} else {
            goCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                    Util.startActivity(ReceiptActivity.this, CartActivity.class);
                }
	        });
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the receipt menu; an item with the action_settings id is consumed without any
		// action in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.receipt, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
