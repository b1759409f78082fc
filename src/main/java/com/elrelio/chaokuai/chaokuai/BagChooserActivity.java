/*
 * Shows a transparent, title-less popup where the user picks a bag size, and returns the choice to
 * the caller as an activity result. The caller passes pixel offsets: OFFSET_X shifts offsetXView
 * right, and once that view is measured, offsetYView is pushed down by OFFSET_Y plus its height.
 * Picking a radio button returns RESULT_OK with size 1, 2 or 3 under CHOOSED_BAG. Tapping the
 * background or pressing Back returns RESULT_CANCELED with size 0.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class BagChooserActivity extends SherlockActivity {
    public final static String CHOOSED_BAG = "CHOOSED_BAG";
    public final static String OFFSET_X = "OFFSET_X";
    public final static String OFFSET_Y = "OFFSET_Y";

    private int offsetX, offsetY;
    private ImageView offsetXView;
    private View offsetYView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before super.onCreate and setContentView, because Android rejects
        // requestFeature once content has been added.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        offsetX = intent.getIntExtra(OFFSET_X, 0);
        offsetY = intent.getIntExtra(OFFSET_Y, 0);

        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.activity_bag_chooser);
    	
    	offsetXView = (ImageView) findViewById(R.id.offsetXView);
    	offsetYView = findViewById(R.id.offsetYView);
    	
    	ViewTreeObserver vto = offsetXView.getViewTreeObserver(); 
        // offsetXView's height is unknown until layout, so the margin is set just before the first
        // draw. The listener removes itself so it runs once. For example, an OFFSET_Y of 200 and a
        // measured height of 40 give a top margin of 240.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                offsetXView.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                lp2.setMargins(0, offsetY + offsetXView.getMeasuredHeight(), 0, 0);
                offsetYView.setLayoutParams(lp2);
                return true;
            }
        });
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Shifts offsetXView right by OFFSET_X pixels, with the default 0 when the extra is
        // missing.
        lp.setMargins(offsetX, 0, 0, 0);
        offsetXView.setLayoutParams(lp);
    	
    	View backgroundView = findViewById(R.id.backgroundView);
    	backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishBagSelect(true, 0, "");
			}
		});
    	
    	RadioGroup bagGroup = (RadioGroup) findViewById(R.id.bagRadioGroup);
    	// The first checked size ends the activity at once. An id not listed here is ignored.
    	bagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int resId) {
				// bag sizes: 1 big, 2 medium, 3 small
				if (resId == R.id.big) {
					finishBagSelect(false, 1, "");
				} else if (resId == R.id.midium) {
					finishBagSelect(false, 2, "");
				} else if (resId == R.id.small) {
					finishBagSelect(false, 3, "");
				}
			}
		});
    }
    
	@Override  
    public void onBackPressed() {  
		finishBagSelect(true, 0, "");
    }

    /**
     * CHOOSED_BAG is always put, even on cancel, when size is 0. The result code is what tells a
     * cancel from a choice.
     */
    private void finishBagSelect(boolean canceled, int size, String message) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(CHOOSED_BAG, size);
        if (canceled) {
            setResult(Activity.RESULT_CANCELED, dataIntent);
        } else {
            setResult(Activity.RESULT_OK, dataIntent);
        }
        finish(); // result ready and we're done on this activity
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		return super.onOptionsItemSelected(item);
	}
}
