/*
 * Shows a full-screen, swipeable set of welcome images. onCreate reads IS_SPLASH from the Intent,
 * hides the title and action bar, and gives WelcomeSlidesFragmentAdapter to the ViewPager. The
 * adapter makes one WelcomeFragment per entry in IMAGES and tells it which image to show, whether
 * it is the last one and whether this run is the splash. Only the last slide of a splash run shows
 * the start button, which records that the welcome pages were seen and opens MainActivity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.util.Util;
import com.viewpagerindicator.IconPagerAdapter;

public class WelcomeActivity extends SherlockFragmentActivity {

    /**
     * Intent extra key; when it is absent the value is true, so only a caller that passes false
     * gets slides without the start button.
     */
    public static final String IS_SPLASH = "IS_SPLASH";
    private WelcomeSlidesFragmentAdapter welcomeSlidesFragmentAdapter;
    private ViewPager mPager;


    /**
     * The order of this array is the slide order; its length is the page count, and its last index
     * marks the slide with the start button.
     */
    private int[] IMAGES = {
            R.drawable.welcome1,
            R.drawable.welcome2,
            R.drawable.welcome3,
            R.drawable.welcome4
    };
    private boolean isSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSplash = getIntent().getBooleanExtra(IS_SPLASH, true);
        // requestWindowFeature has to be called before setContentView, which is why the window
        // setup comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The null check lets this run whether or not an action bar exists after the no-title
        // request.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_welcome);
        welcomeSlidesFragmentAdapter = new WelcomeSlidesFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager)findViewById(R.id.imageViewPager);
        mPager.setAdapter(welcomeSlidesFragmentAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * The fields are set through setters and kept in the saved state, so a fragment the system
     * recreates shows the same slide.
     */
    public static final class WelcomeFragment extends Fragment {
        private boolean last;
        private boolean isSplash;
        private int resource;

        public void setResource(int resource) {
            this.resource = resource;
        }

        public void setLast (boolean last) {
            this.last = last;
        }

        public void setSplash(boolean isSplash) {
            this.isSplash = isSplash;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                last = savedInstanceState.getBoolean("last");
                isSplash = savedInstanceState.getBoolean("isSplash");
                resource = savedInstanceState.getInt("resource");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("last", last);
            outState.putBoolean("isSplash", isSplash);
            outState.putInt("resource", resource);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Each slide is one image plus a start button whose visibility depends on last and
            // isSplash.
            View view = inflater.inflate(R.layout.welcome_slider_item, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(resource);
            Button startBtn = view.findViewById(R.id.startBtn);
            // Both conditions are needed. With four images, position 3 of a splash run shows the
            // button, while position 3 of a non-splash run and positions 0 to 2 of any run hide
            // it.
            if (last && isSplash) {
                startBtn.setVisibility(View.VISIBLE);
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is written through CookieUtil before MainActivity is started.
                        CookieUtil.setWelcomePageShowed(getActivity(), true);
                        Util.startActivityWithNoHistory(getActivity(), MainActivity.class);
                    }
                });
            } else {
                startBtn.setVisibility(View.GONE);
            }

            return view;
        }
    }

    public class WelcomeSlidesFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        public WelcomeSlidesFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getIconResId(int index) {
            // Returns 0 for every index.
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position.
            // The setters therefore run only on first creation, and fragments the system restores
            // later depend on their saved state.
            WelcomeFragment welcomeFragment = new WelcomeFragment();
            welcomeFragment.setLast(position == IMAGES.length - 1);
            welcomeFragment.setSplash(isSplash);
            welcomeFragment.setResource(IMAGES[position]);
            return welcomeFragment;
        }

        @Override
        public int getCount() {
            // One page per image, so with four entries positions run from 0 to 3.
            return IMAGES.length;
        }
    }
}
