package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.math.BigDecimal;

/**
 * The start class (not a test): launches the app in Robolectric the way Android would, against the
 * backend stand-in, prints the texts of the screen in front (and what the app hands to other apps,
 * such as the dialer or the share chooser) and writes its picture to target/. README tells how to
 * run it and lists the steps that the property "start" may hold.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        // An empty property splits to one empty string, not to no steps; that is why the first
        // step is checked for emptiness and the loop skips empty steps.
        String[] steps = System.getProperty("start", "").trim().split("\\s+");
        int first = 0;
        // A first step such as "Name?..." or "account.Name" names an activity to open directly.
        // "BACK" also starts with a capital, so it is excluded by name.
        if (steps.length > 0 && !steps[0].isEmpty() && steps[0].matches("([a-z]+\\.)*[A-Z].*")
                && !steps[0].equals("BACK")) {
            host.open(intentFor(steps[0]));
            first = 1;
        } else {
            // With no activity named, the app starts the way the launcher would start it.
            host.launch();
        }
        // The first screen is shown before any step, so the output holds one more block than there
        // are steps.
        show(host, "start");
        for (int i = first; i < steps.length; i++) {
            String step = steps[i];
            if (step.isEmpty()) {
                continue;
            }
            // A failing step, such as a bad number or a missing view, is printed and the run goes
            // on. Its screen is still shown.
            try {
                doStep(host, step);
            } catch (RuntimeException e) {
                System.out.println("step " + step + " failed: " + e);
            }
            show(host, step);
        }
    }

    private static void doStep(AppHost host, String step) {
        if (step.equals("BACK")) {
            host.back();
        } else if (step.startsWith("@scan=")) {
            host.scan(step.substring("@scan=".length()));
        } else if (step.startsWith("@")) {
            // The newest order's number is read before any server action, so every action acts on
            // that same order.
            String no = AppHost.server().lastBookNo();
            if (step.equals("@till")) {
                // Exactly the amount due is paid.
                AppHost.server().payAtTill(no, AppHost.server().moneyDue(no));
            } else if (step.equals("@check")) {
                AppHost.server().cashierCheck(no);
            } else if (step.equals("@refund")) {
                AppHost.server().refundDone(no);
            } else if (step.equals("@push") || step.equals("@pushRefund")) {
                // the push service's message that the newest order was checked out
                cn.jpush.android.api.JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(),
                        "订单已结账", "{\"bookNo\":\"" + no + "\",\"hasRefunding\":" + step.equals("@pushRefund") + "}");
            }
            // Lets the app handle what the server change or the push set off before the picture is
            // taken.
            host.settle();
        } else if (step.contains("=")) {
            // Only the first '=' splits, so the typed text may itself hold '='.
            int eq = step.indexOf('=');
            String text = step.substring(eq + 1);
            // The phone number must already be typed into phoneEditText by an earlier step.
            if (text.equals("@sms")) {
                // the verify code the SMS gateway sent to the number in the screen's phoneEditText
                text = AppHost.server().smsCode(
                        ((android.widget.TextView) host.find("phoneEditText", 0)).getText().toString());
            }
            host.type(step.substring(0, eq), text);
        } else if (step.contains(">")) {
            int gt = step.indexOf('>');
            View v = host.find(step.substring(0, gt), 0);
            // A non-number throws NumberFormatException, which run reports as a failed step.
            int n = Integer.parseInt(step.substring(gt + 1));
            if (v instanceof ViewPager) {
                // at once: a smooth scroll would still be under way when the picture is taken
                ((ViewPager) v).setCurrentItem(n, false);
            } else if (v instanceof RatingBar) {
                ((RatingBar) v).setRating(n);
            } else if (v instanceof PullToRefreshAdapterViewBase) {
                // a pull-to-refresh list: past its end pulls it up (next page), below 0 pulls it down
                AbsListView list = (AbsListView) ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
                // Example: a list of 5 is pulled up by "id>5" or more and pulled down by "id>-1".
                // "id>0" to "id>4" only select a row.
                if (n < 0 || n >= list.getCount()) {
                    host.pull(step.substring(0, gt), n >= 0);
                } else {
                    list.setSelection(n);
                }
            } else {
                ((AbsListView) v).setSelection(n);
            }
            host.settle();
        } else if (step.contains("@")) {
            int at = step.indexOf('@');
            host.click(step.substring(0, at), Integer.parseInt(step.substring(at + 1)));
        } else {
            host.click(step);
        }
    }

    /**
     * "Name?KEY=VALUE&..." to an intent for that activity; 12L is a long, 12 an int, 1.5B a
     * BigDecimal, '12' a String.
     */
    private static Intent intentFor(String spec) throws ClassNotFoundException {
        // The limit of 2 keeps any later '?' inside the extras.
        String[] parts = spec.split("\\?", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.elrelio.chaokuai.chaokuai." + parts[0]));
        if (parts.length > 1) {
            // There is no escaping: a value cannot hold '&'. A pair without '=' throws, and this
            // ends the run because it happens outside the step loop.
            for (String kv : parts[1].split("&")) {
                String key = kv.substring(0, kv.indexOf('='));
                String value = kv.substring(kv.indexOf('=') + 1);
                // A lone "'" is not taken as quoted, since it is both the first and the last
                // character. "''" gives the empty string.
                if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                    intent.putExtra(key, value.substring(1, value.length() - 1));
                } else if (value.matches("-?\\d+L")) {
                    intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.matches("-?[\\d.]+B")) {
                    intent.putExtra(key, new BigDecimal(value.substring(0, value.length() - 1)));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    // Anything else is a String. Quotes are needed only for text that would read
                    // as a number or a boolean, such as '12' or 'true'.
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }

    private void show(AppHost host, String step) throws Exception {
        Activity a = host.current();
        System.out.println("=== after " + step + ": " + (a == null ? "no screen" : a.getClass().getSimpleName()) + " ===");
        // With no screen, no picture is taken, the counter keeps its value, and toasts and outside
        // intents stay queued for the next show.
        if (a == null) {
            return;
        }
        System.out.print(host.texts());
        // Only toasts raised since the previous look are listed, so each one is printed once.
        for (String toast : host.newToasts()) {
            System.out.println("toast: " + toast);
        }
        for (Intent outside : host.newOutsideIntents()) {
            // what another app (dialer, share chooser, browser) is asked to do
            Intent inner = outside.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("opens outside: " + outside.getAction() + " " + outside.getDataString()
                    + (inner == null ? "" : " [" + outside.getStringExtra(Intent.EXTRA_TITLE) + ": "
                    + inner.getAction() + " " + inner.getStringExtra(Intent.EXTRA_TEXT) + "]"));
        }
        // Pictures are numbered across the whole run from 0, relative to the working directory. A
        // later run overwrites the same names.
        File file = new File("target/screen-" + (shot++) + ".png");
        host.picture(file);
        System.out.println("picture: " + file.getPath());
    }
}
