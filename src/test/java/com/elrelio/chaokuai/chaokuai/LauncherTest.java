/*
 * Drives a fresh app start under Robolectric: the first launch is expected to show the welcome
 * slides, and the start button on their last page to open the home screen titled with the seed
 * market's name.
 */
package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void firstRunShowsWelcomeSlidesThenHome() {
        AppHost host = AppHost.start();
        assertTrue(host.launch() instanceof WelcomeActivity);
        ((ViewPager) host.find("imageViewPager", 0)).setCurrentItem(3);
        host.settle();
        assertTrue(host.click("startBtn") instanceof MainActivity);
        assertEquals("示范超市-一号门市", ((TextView) host.find("centerTextView", 0)).getText().toString());
    }
}
