package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.elrelio.chaokuai.chaokuai.util.Util;
import com.octo.android.robospice.JacksonGoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Base of the plain (non-fragment) screens: owns the RoboSpice manager, bound to the service
 * while the screen is started, and makes sure Universal Image Loader is set up.
 */
public class BaseSpiceActivity extends SherlockActivity {

    private final SpiceManager spiceManager = new SpiceManager(JacksonGoogleHttpClientSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before subclasses inflate views that load images.
        Util.initImageLoader(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Paired with shouldStop in onStop, so the manager runs only while the screen is started.
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Requests executed before onStart are queued until the manager has started.
     */
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
