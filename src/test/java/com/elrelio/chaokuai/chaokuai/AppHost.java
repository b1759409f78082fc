package com.elrelio.chaokuai.chaokuai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.octo.android.robospice.JacksonGoogleHttpClientSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Plays Android's and the host's part for the start class and the tests: the backend stand-in on a
 * loopback port, RoboSpice's service bound, activities created, started, paused and finished the way
 * Android does, results handed back, and the main looper idled while requests run.
 */
public class AppHost {

    private static BackendServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int toasts;
    private final List<Intent> outside = new ArrayList<>();

    /** Starts the backend stand-in once, or resets its state, and binds RoboSpice's service. */
    public static AppHost start() {
        // The server and the host property survive across tests. The URL stays the same for the
        // whole JVM, and later runs only reset its state.
        if (server == null) {
            server = BackendServer.start();
            System.setProperty("chaokuai.host", server.url());
        } else {
            server.reset();
        }
        // a new run of the app: the image loader starts anew on this run's caches
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, JacksonGoogleHttpClientSpiceService.class);
        // Registering this binder makes bindService from the app connect a SpiceManager to a real
        // service instance instead of failing to bind.
        IBinder binder = Robolectric.setupService(JacksonGoogleHttpClientSpiceService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, JacksonGoogleHttpClientSpiceService.class), binder);
        return new AppHost();
    }

    public static BackendServer server() {
        return server;
    }

    /** Opens the manifest's launcher activity. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    public Activity launch(Class<? extends Activity> cls) {
        return open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Creates the activity of the intent as Android would, then follows what it starts. */
    public Activity open(Intent intent) {
        push(intent, -1);
        return settle();
    }

    public Activity current() {
        // This is null once the stack is empty. find, back and scan dereference it without a
        // check.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                // Android destroys the cleared activities without calling their finish(), which
                // many screens override to open another one.
                ActivityController<? extends Activity> gone = pop();
                try {
                    gone.destroy();
                } catch (RuntimeException ignored) {
                    // already destroyed, or never started
                }
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // A top that is already finishing is left as it is. step() pauses, stops and destroys
            // it when it removes it.
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // requestCode is -1 for open() and set only by startActivityForResult. The calling
            // activity is set before create() so onCreate can already read it.
            if (requestCode >= 0 && !stack.isEmpty()) {
                // started for a result: it sees its caller, as on a device
                shadowOf(controller.get()).setCallingActivity(stack.get(stack.size() - 1).get().getComponentName());
            }
            controller.create();
            stack.add(controller);
            requestCodes.add(requestCode);
            // An activity that finished in onCreate is still pushed, so the next step() removes it
            // and delivers its result. It just never gets started.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> pop() {
        // requestCodes runs parallel to stack. Both must be removed from and added to together, or
        // results go to the wrong caller.
        requestCodes.remove(requestCodes.size() - 1);
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        try {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            } else {
                controller.pause().stop();
            }
        } catch (RuntimeException ignored) {
            // An activity that finished in onCreate was never started.
        }
        return controller;
    }

    /** One round: runs the looper, starts what was started, closes what finished. */
    private boolean step() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        // the clock runs on as on a device for what is posted a moment ahead (at most 100 ms),
        // not for timers (countdowns, slide shows)
        long ahead = main.getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
        // Only tasks due within 100 ms are reached by moving the clock. One posted 80 ms ahead
        // runs now, but a countdown tick 1000 ms ahead waits, so timers never fire on their own
        // while the test idles.
        if (ahead > 0 && ahead <= 100) {
            main.idleFor(java.time.Duration.ofMillis(ahead));
        }
        boolean changed = false;
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            // Only intents for this app's own activities go on the stack. Anything else is either
            // answered as a picture pick or recorded in outside for newOutsideIntents().
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
                push(next.intent, next.requestCode);
                // the next round first follows what the new one starts (also when it finished at once)
                return true;
            } else if (next != null && next.requestCode >= 0 && pickPicture(top, next.intent)) {
                changed = true;
            } else if (next != null) {
                outside.add(next.intent);
            }
        }
        // Walking from the top down means removing index i never shifts the indices still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                continue;
            }
            // A result is handed back, and the caller restarted, only when the closed activity was
            // on top and had one below it. A finished activity lower in the stack is dropped
            // without either.
            boolean wasTop = i == stack.size() - 1;
            int requestCode = requestCodes.get(i);
            ActivityController<? extends Activity> gone = stack.remove(i);
            requestCodes.remove(i);
            try {
                gone.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // never started
            }
            if (wasTop && i > 0) {
                ActivityController<? extends Activity> caller = stack.get(i - 1);
                // A requestCode of -1 means the activity was opened without asking for a result,
                // so its caller gets no onActivityResult.
                if (requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(a);
                    shadowOf(caller.get()).receiveResult(a.getIntent(), shadow.getResultCode(),
                            shadow.getResultIntent());
                }
                if (!caller.get().isFinishing()) {
                    caller.restart().resume();
                }
            }
            changed = true;
        }
        return changed;
    }

    /**
     * The camera's and the gallery's part when the app asks one for a picture (800 x 600): the
     * camera answers with it in the "data" extra, the gallery with the Uri of a PNG file.
     */
    private static boolean pickPicture(Activity top, Intent request) {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x3F, 0x8F, 0xBF));
        Intent result = new Intent();
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            result.putExtra("data", picture);
        } else if (Intent.ACTION_PICK.equals(request.getAction())) {
            // Every gallery pick writes the same file in the cache directory, so a second pick
            // replaces the first picture.
            File file = new File(top.getCacheDir(), "gallery.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            result.setData(android.net.Uri.fromFile(file));
        } else {
            return false;
        }
        // The result is handed to the requesting activity at once with the request intent. The
        // picker itself never goes on the stack.
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }

    /** Idles until the screen stops changing (requests answered), a few seconds at most. */
    public Activity settle() {
        // The 8000 ms cap makes this return whatever is in front even when the screen never
        // settles. Callers must check the screen they got back.
        long end = System.currentTimeMillis() + 8000;
        String last = null;
        int still = 0;
        while (System.currentTimeMillis() < end) {
            boolean changed = step();
            // The screen's signature is its class name plus its visible texts. It is an empty
            // string when no activity is open.
            String now = current() == null ? "" : current().getClass().getName() + texts();
            // a showing progress dialog means a request is still on its way
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean waiting = (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
                    || requestsPending();
            if (!changed && now.equals(last) && !waiting) {
                // Six quiet rounds of 50 ms each (about 300 ms) with no change, the same screen
                // text and nothing waiting count as settled. Any change resets the count.
                if (++still >= 6) {
                    break;
                }
            } else {
                still = 0;
            }
            last = now;
            sleep(50);
        }
        return current();
    }

    /** True while the screen in front has RoboSpice requests not yet answered. */
    private boolean requestsPending() {
        Activity a = current();
        try {
            com.octo.android.robospice.SpiceManager m = (com.octo.android.robospice.SpiceManager)
                    a.getClass().getMethod("getSpiceManager").invoke(a);
            // Requests queued but not yet sent count as pending, as do requests already running.
            return m.getPendingRequestCount() + m.getRequestToLaunchCount() > 0;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** Idles until the condition holds, a few seconds at most. */
    public boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            step();
            // A round always runs before the first check. After 8000 ms without the condition
            // holding, the result is false.
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(50);
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets a test runner that interrupted the thread still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The root of what is in front: a showing dialog, else the activity's window. */
    public View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null
                && (dialog.getOwnerActivity() == current() || activityOf(dialog.getContext()) == current())) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    private static Activity activityOf(android.content.Context context) {
        // A dialog's context is usually a wrapper around the activity, so the chain of base
        // contexts is followed until an Activity or a non-wrapper is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The n-th shown view with this id name, in the dialog in front or else in the activity. */
    public View find(String idName, int n) {
        Activity a = current();
        // getIdentifier returns 0 when no id resource has this name.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        List<View> found = new ArrayList<>();
        collect(front(), id, found);
        // When the dialog holds fewer than n + 1 matches, the search is repeated over the
        // activity's own window instead.
        if (found.size() <= n) {
            found.clear();
            collect(a.getWindow().getDecorView(), id, found);
        }
        if (found.size() <= n) {
            throw new IllegalArgumentException("no shown view " + idName + "@" + n + " on " + a.getClass().getSimpleName());
        }
        return found.get(n);
    }

    /** Whether a view with this id name is shown. */
    public boolean shown(String idName) {
        try {
            return find(idName, 0).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void collect(View v, int id, List<View> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so views under a
        // GONE or INVISIBLE parent are never found.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    /** The text of the first shown view with this id name. */
    public String text(String idName) {
        return ((TextView) find(idName, 0)).getText().toString();
    }

    /** Clicks the view (or, for a list, its n-th row), then settles. */
    public Activity click(String idName) {
        return click(idName, 0);
    }

    public Activity click(String idName, int n) {
        View v = find(idName, 0);
        if (v instanceof com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase) {
            // a pull-to-refresh list: its rows are in the list it wraps
            v = ((com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // row n counts the data rows: a list's header views (a pull-to-refresh list has one) come first
            int pos = n + (list instanceof android.widget.ListView
                    ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
            // getView with a null convertView builds a fresh row, not the one on screen. Only the
            // listeners the adapter sets on it can be exercised.
            View row = list.getAdapter().getView(pos, null, list);
            if (row.hasOnClickListeners()) {
                // the adapter gave the row its own listener (no item listener on the list)
                row.performClick();
            } else {
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
            }
        } else if (v instanceof android.widget.RadioGroup) {
            // a radio group (e.g. the card chooser's) with buttons added in code: check the n-th one
            ((android.widget.RadioGroup) v).getChildAt(n).performClick();
        } else {
            View target = find(idName, n);
            // a disabled view takes no taps (performClick alone would still run its listener)
            if (target.isEnabled()) {
                target.performClick();
            }
        }
        return settle();
    }

    public Activity type(String idName, String text) {
        ((EditText) find(idName, 0)).setText(text);
        return settle();
    }

    public Activity back() {
        current().onBackPressed();
        return settle();
    }

    /**
     * Holds a barcode (EAN-8 for 8 digits, else EAN-13) before the scanner's camera: one NV21
     * preview frame with the bars in its luminance plane, then settles.
     */
    public Activity scan(String code) {
        android.hardware.Camera camera = ((ScannerActivity) current()).getCamera();
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full luminance plane plus half as many bytes of interleaved chroma. A 640 x
        // 480 preview takes 307200 + 153600 = 460800 bytes. The value 128 leaves the chroma
        // neutral, so only the luminance plane below carries the bars.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        try {
            com.google.zxing.common.BitMatrix bars = new com.google.zxing.MultiFormatWriter().encode(code,
                    code.length() == 8 ? com.google.zxing.BarcodeFormat.EAN_8 : com.google.zxing.BarcodeFormat.EAN_13,
                    size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Bars are written as 0 (dark) and spaces as 255 (light). Only the first width
                    // * height bytes, the luminance plane, are touched.
                    nv21[y * size.width + x] = bars.get(x, y) ? 0 : (byte) 255;
                }
            }
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalArgumentException(e);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        return settle();
    }

    /** The texts shown in front, one a line, toasts marked. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        appendTexts(front(), sb);
        return sb.toString();
    }

    private static void appendTexts(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field shows its hint in parentheses, so screens with blank inputs still
            // list them.
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (t.length() > 0) {
                // getId() > 0 leaves out views without an id (NO_ID is -1). A name that cannot be
                // resolved prints no tag.
                String name = v.getId() > 0 ? safeName(v) : "";
                sb.append(name.isEmpty() ? "" : "[" + name + "] ").append(t.toString().trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                appendTexts(g.getChildAt(i), sb);
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> out = new ArrayList<>();
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // toasts counts the toasts already returned, so each call returns only those shown since
        // the previous call.
        for (int i = toasts; i < shown.size(); i++) {
            try {
                // The toast's text is read from the shadow's private "text" field.
                java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
                text.setAccessible(true);
                out.add(String.valueOf(text.get(org.robolectric.shadow.api.Shadow.extract(shown.get(i)))));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        toasts = shown.size();
        return out;
    }

    /** Turns the phone's networks on or off; off, the app's requests fail before they are sent. */
    public void network(boolean on) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(on ? android.net.NetworkInfo.State.CONNECTED
                    : android.net.NetworkInfo.State.DISCONNECTED);
        }
    }

    /**
     * Turns the networks off and reloads the list with its spinner showing, as a pull-down does;
     * true when the spinner still turns after the failed request. The networks stay off.
     */
    @SuppressWarnings("rawtypes")
    public boolean spinsAfterOfflinePullDown(String idName) {
        com.handmark.pulltorefresh.library.PullToRefreshBase v =
                (com.handmark.pulltorefresh.library.PullToRefreshBase) find(idName, 0);
        network(false);
        // The spinner is put up first, so isRefreshing() afterwards shows whether the failure path
        // took it down.
        v.setRefreshing(false);
        pull(idName, false);
        return v.isRefreshing();
    }

    /**
     * Pulls a pull-to-refresh list as a finger would: up asks for the next page, down reloads. The
     * listener the screen set is called the way the library calls it when the pull is released.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Activity pull(String idName, boolean up) {
        com.handmark.pulltorefresh.library.PullToRefreshBase v =
                (com.handmark.pulltorefresh.library.PullToRefreshBase) find(idName, 0);
        try {
            java.lang.reflect.Field two = com.handmark.pulltorefresh.library.PullToRefreshBase.class
                    .getDeclaredField("mOnRefreshListener2");
            java.lang.reflect.Field one = com.handmark.pulltorefresh.library.PullToRefreshBase.class
                    .getDeclaredField("mOnRefreshListener");
            two.setAccessible(true);
            one.setAccessible(true);
            Object listener = two.get(v);
            // With only the single-listener form set, up and down both reload and the up flag is
            // ignored.
            if (listener == null) {
                ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) one.get(v)).onRefresh(v);
            } else if (up) {
                ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) listener).onPullUpToRefresh(v);
            } else {
                ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) listener).onPullDownToRefresh(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** The intents for other apps (dialer, share chooser, browser, ...) started since the last call. */
    public List<Intent> newOutsideIntents() {
        // The list is copied before clearing, so the caller keeps its intents after the next round
        // adds new ones.
        List<Intent> out = new ArrayList<>(outside);
        outside.clear();
        return out;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the screen in front (the activity and a dialog over it) into a PNG file. */
    public void picture(File file) throws java.io.IOException {
        View decor = current().getWindow().getDecorView();
        // Before layout the decor can measure 0 x 0, and createBitmap rejects a zero size, hence
        // the minimum of 1.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        View front = front();
        if (front != decor && front.getWidth() > 0) {
            // 0x66 alpha is about 40 % black, dimming the activity under the dialog.
            canvas.drawColor(0x66000000);
            canvas.save();
            // This centres the dialog. With a 1080 px screen and a 900 px dialog, the shift is 90
            // px.
            canvas.translate((w - front.getWidth()) / 2f, (h - front.getHeight()) / 2f);
            front.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
