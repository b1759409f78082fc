package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * A fragment screen that also reports to the push service: it starts the service (the entry
 * screen uses this base) and tells it when the screen is in front.
 */
public class BaseJPushFragmentSpiceActivity extends BaseFragmentSpiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the push service holds no reference to this screen.
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        // Paired with onResume; called before super.onPause.
        JPushInterface.onPause(this);
        super.onPause();
    }
}
