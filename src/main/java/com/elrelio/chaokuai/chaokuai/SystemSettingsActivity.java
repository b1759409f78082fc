/*
 * A settings screen that wires each row to another screen or action, shows the image cache size,
 * and toggles whether personal push messages are received. Each onResume registers a
 * download-complete receiver and asks the server for the latest version; the reply either marks
 * the app current or turns the version row into a button that enqueues an APK download. The
 * download id is kept in SharedPreferences. When DownloadManager reports a finished download,
 * queryDownloadStatus reads that id back and opens the installer only if the file's package name
 * and signatures match the installed app. The push toggle sets a push tag first and then tells the
 * server, under one shared progress dialog.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.TagAliasCallback;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.request.CommonQuery;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SystemSettingsActivity extends BaseFragmentSpiceActivity
        implements DialogShare.OnDialogShareDismissedListener, DialogAlert.OnDialogAlertDismissedListener {
    private static final String TAG = SystemSettingsActivity.class.getSimpleName();

    /**
     * Request code handed to DialogAlert by the suggestions row and matched again in
     * onDialogAlertDismissed to tell the login prompt apart from other dialogs.
     */
    private final int REQ_LOGIN = 2;
    private final static int REQ_SHARE = 1;

    /**
     * SharedPreferences key for the DownloadManager id; startDownloadApk writes it,
     * queryDownloadStatus reads it and removes it once a download fails or is rejected.
     */
    private final static String DL_ID = "KCAppDownloadId";

    private View versionUpdate;
    private TextView versionTextView;
    private ProgressBar versionProgressBar;
    private ProgressDialog progressDialog;
    private TextView systemMessageTextView;
    private DownloadManager downloadManager;
    private SharedPreferences prefs;

    /**
     * Creates the dialog on first use and returns the same instance afterwards, so the toggle
     * handler and SetReceiveStateSpiceRequestListener show and dismiss one dialog; it is not
     * cancelable, so only those dismiss calls hide it.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_menu);
        // ActionBar menu
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A custom title bar replaces the action bar title; its back button calls the overridden
        // finish, so it leaves the screen the same way the back key does.
        View mCustomView = getLayoutInflater().inflate(R.layout.common_title_bar, null);

        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(getResources().getString(R.string.settings_item_setting));

        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingsActivity.this.finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM as the mask changes only that bit and keeps the home and
        // title flags cleared above.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        // ActionBar menu ends
        initUI();
        // These are set after initUI but only used from clicks and broadcasts, which cannot arrive
        // before onCreate returns.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Handles the version-check reply, whose message carries the latest version before a '#' and a
     * system-message flag after it, for example "1.2.3#1".
     */
    private final class VersionCheckSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(SystemSettingsActivity.this, spiceException, false);
            Log.d(TAG, spiceException.toString());
            // The spinner is hidden on failure as well, so the row never stays in a loading state;
            // its text and click listener are left unchanged.
            versionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());

            versionProgressBar.setVisibility(View.GONE);

            if (commonResult.getResultCode() == 0) {
                String localVer = Util.getAppVersion(SystemSettingsActivity.this);
                // For "1.2.3#1" this yields "1.2.3"; trimToEmpty means a blank or missing version
                // part becomes "" rather than null.
                String latest = StringUtils.trimToEmpty(StringUtils.substringBefore(commonResult.getResultMsg(), "#"));
                // Compared number by number between the dots, a missing one counting as 0: "1.10"
                // is above "1.9". When latest is below the local version, neither branch runs and
                // the row keeps its text and click listener.
                String[] latestNums = latest.split("\\."), localNums = localVer.split("\\.");
                int val = 0;
                // The loop stops at the first part that differs. Latest "1.2.3" against local
                // "1.2": 1=1, 2=2, then 3 against a missing part counted as 0 gives val 1.
                // NumberUtils.toInt turns a non-numeric part such as "beta" into 0.
                for (int i = 0; val == 0 && i < Math.max(latestNums.length, localNums.length); i++) {
                    val = Integer.compare(i < latestNums.length ? NumberUtils.toInt(latestNums[i]) : 0,
                            i < localNums.length ? NumberUtils.toInt(localNums[i]) : 0);
                }
                if (val == 0) {
                    versionTextView.setText(getResources().getString(R.string.settings_already_last_version));
                    versionUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(SystemSettingsActivity.this,
                                    getResources().getString(R.string.settings_already_last_version),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (val > 0) {
                    // A newer server version shows the update text with the version appended, and
                    // tapping the row starts the APK download.
                    versionTextView.setText(getResources().getString(R.string.settings_version_can_update_to) + latest);
                    versionUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(SystemSettingsActivity.this,
                                    "已经开始下载 ...",
                                    Toast.LENGTH_LONG).show();
                            startDownloadApk();
                        }
                    });
                }

                // The part after '#' decides whether the system-message indicator is shown: 1
                // shows it, any other number hides it.
                if (Integer.parseInt(StringUtils.substringAfter(commonResult.getResultMsg(), "#")) == 1) {
                    systemMessageTextView.setVisibility(View.VISIBLE);
                } else {
                    systemMessageTextView.setVisibility(View.GONE);
                }
            } else {
                // A non-zero result code means the server refused the request; its message is
                // shown as is and the version row is left unchanged.
                Toast.makeText(SystemSettingsActivity.this,
                        commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkVersion() {
        CommonQuery commonQuery = new CommonQuery();
        // extraStr names the platform whose latest version the server should report.
        commonQuery.extraStr = "android";
        CommonQuerySpiceRequest commonQuerySpiceRequest = new CommonQuerySpiceRequest(this);
        commonQuerySpiceRequest.setCommonQuery(commonQuery);
        commonQuerySpiceRequest.setBaseUrl(Config.SYSTEM_APP_VERSION_CHECK_URL);
        // Uses the cache key "commonQuerySpiceRequest" with duration ALWAYS_EXPIRED. The toggle's
        // request has its own key, so the two are never merged into one.
        getSpiceManager().execute(commonQuerySpiceRequest, "commonQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                new VersionCheckSpiceRequestListener());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Both the back key and the title-bar button end up here, so leaving this screen always goes
     * to SettingsActivity through Util.startActivityWithNoHistory.
     */
    @Override
    public void finish() {
        Util.startActivityWithNoHistory(SystemSettingsActivity.this, SettingsActivity.class);
    }

    /**
     * Sizes the image loader's disk cache directory in bytes.
     */
    private String getCacheSizeText() {
        long size = FileUtils.sizeOfDirectory(ImageLoader.getInstance().getDiskCache().getDirectory());
        // Anything under 1000 bytes shows as "0 KB". Otherwise byteCountToDisplaySize rounds down
        // in 1024 steps, so 1500 bytes shows as "1 KB".
        if (size < 1000)
            return "0 KB";
        else
            return FileUtils.byteCountToDisplaySize(size);
    }

    /**
     * Binds each settings row to its action. It also stores the version row views, which the
     * version-check listener needs once onResume has started a check.
     */
    private void initUI() {
        systemMessageTextView = (TextView) findViewById(R.id.systemMessageTextView);
        View sysMessage = findViewById(R.id.sysMessage);
        sysMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(SystemSettingsActivity.this, SystemMessageActivity.class);
            }
        });

        View shareFriends = findViewById(R.id.shareFriends);
        shareFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareApp(SystemSettingsActivity.this);
            }
        });

        View suggestionBack = findViewById(R.id.suggestionBack);
        suggestionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback needs a session; without one, a DialogAlert tagged REQ_LOGIN asks
                // first, and its answer arrives in onDialogAlertDismissed.
                if (!CookieUtil.isLoggedIn(SystemSettingsActivity.this)) {
                    DialogAlert.newInstance(REQ_LOGIN, getResources().getString(R.string.remind_box_title),
                            getResources().getString(R.string.whether_login), "",
                            getResources().getString(R.string.remind_box_btn_ok), null)
                            .show(getSupportFragmentManager(), "fragment_alert");
                } else {
                    Util.startActivityWithNoHistory(SystemSettingsActivity.this, SuggestionsActivity.class);
                }
            }
        });

        View helpCenter = findViewById(R.id.helpCenter);
        helpCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(SystemSettingsActivity.this, HelpCenterActivity.class);
            }
        });

        // The size is computed once here and recomputed only after a cache clean, not on each
        // resume.
        final TextView cacheSizeTextView = (TextView) findViewById(R.id.cacheSizeTextView);
        cacheSizeTextView.setText(getCacheSizeText());

        View cleanCache = findViewById(R.id.cleanCache);
        cleanCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both caches are cleared, but the label is measured from the disk cache directory
                // only.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                Toast.makeText(SystemSettingsActivity.this, getResources().getString(R.string.settings_menu_clean_buffer_ok),
                        Toast.LENGTH_SHORT).show();
                cacheSizeTextView.setText(getCacheSizeText());
            }
        });

        View servicePhone = findViewById(R.id.servicePhone);
        servicePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView ServicePhoneTextView = (TextView) findViewById(R.id.servicePhoneTextView);
                // The number is read from the label at click time, and ACTION_DIAL only opens the
                // dialer with it filled in; no call is placed.
                String number = "tel:" + ServicePhoneTextView.getText().toString().trim();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                startActivity(callIntent);
            }
        });

        View serviceAgreement = findViewById(R.id.serviceAgreement);
        serviceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(SystemSettingsActivity.this, ServiceAgreement.class);
            }
        });

        View aboutUs = findViewById(R.id.aboutUs);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(SystemSettingsActivity.this, AboutUsActivity.class);
            }
        });

        View shoppingSkills = findViewById(R.id.shoppingSkills);
        shoppingSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingsActivity.this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // IS_SPLASH false lets WelcomeActivity tell this visit apart from the app's splash
                // start.
                intent.putExtra("IS_SPLASH", false);
                startActivity(intent);
            }
        });

        ToggleButton mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        // The saved state is applied before the listener is attached, so this setChecked does not
        // start a push or server update.
        mTogBtn.setChecked(CookieUtil.isPersonalMessageSate(this));
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                getProgressDialog().setMessage(getResources().getString(R.string.settings_wait_for_setting));
                getProgressDialog().show();
                // The push tag comes first. The server is told only when gotResult reports code 0,
                // so the two never disagree because of a failed tag change.
                String tag = isChecked ? "RECEIVE" : "NOT_RECEIVE";
                Push.setTag(SystemSettingsActivity.this, tag, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        Log.i(TAG, "Received code: " + code);

                        if (code == 0) {
                            CommonQuery commonQuery = new CommonQuery();
                            // The server receives 1 for receive and 0 for not receive; its reply,
                            // not isChecked, decides what is saved locally.
                            commonQuery.extraInt = isChecked ? 1 : 0;
                            CommonQuerySpiceRequest commonQuerySpiceRequest = new CommonQuerySpiceRequest(SystemSettingsActivity.this);
                            commonQuerySpiceRequest.setCommonQuery(commonQuery);
                            commonQuerySpiceRequest.setBaseUrl(Config.SYSTEM_APP_RECEIVE_STATE_URL);
                            getSpiceManager().execute(commonQuerySpiceRequest, "setReceiveStateSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                                    new SetReceiveStateSpiceRequestListener());
                        } else {
                            // On a failed tag change the dialog is dismissed here, because no
                            // server request will follow to dismiss it.
                            getProgressDialog().dismiss();
                            Toast.makeText(SystemSettingsActivity.this, getResources().getString(R.string.settings_setting_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // These views are read asynchronously by VersionCheckSpiceRequestListener, so they must be
        // bound before the first checkVersion in onResume.
        versionUpdate = findViewById(R.id.versionUpdate);
        versionTextView = (TextView) findViewById(R.id.versionTextView);
        versionProgressBar = (ProgressBar) findViewById(R.id.versionProgressBar);
    }

    /**
     * Returns true when at least one activity can handle the intent, and false when the
     * PackageManager query finds none.
     */
    public static boolean intentIsAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * Ends the toggle flow: it dismisses the shared dialog in every outcome and, on result code 0,
     * saves the state the server sent back.
     */
    private final class SetReceiveStateSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(SystemSettingsActivity.this, spiceException, true);
            getProgressDialog().dismiss();
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());

            getProgressDialog().dismiss();

            if (commonResult.getResultCode() == 0) {
                // The reply message is parsed as an integer and any non-zero value is stored as
                // "receive", for example "1" saves true and "0" saves false.
                int state = Integer.parseInt(commonResult.getResultMsg());
                CookieUtil.setPersonalMessageSate(SystemSettingsActivity.this, state != 0);
                Toast.makeText(SystemSettingsActivity.this, getResources().getString(R.string.person_toast_set_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SystemSettingsActivity.this, getResources().getString(R.string.settings_setting_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDialogShareDismissed(int reqCode, boolean cancelled, int which, Object data) {
    }

    /**
     * A cancelled dialog does nothing. A confirmed REQ_LOGIN dialog opens the login screen.
     */
    @Override
    public void onDialogAlertDismissed(int reqCode, boolean cancelled, Object data) {
        if (cancelled) {
            return;
        }
        if (reqCode == REQ_LOGIN) {
            // Force user to log in
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK clears the current task before LoginActivity starts, so
            // after login the user cannot return here with the back key.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // RETURN_TYPE 7 is passed through for LoginActivity to read.
            intent.putExtra("RETURN_TYPE", 7);
            startActivity(intent);
        }
    }

    /**
     * Enqueues the APK download with DownloadManager and saves the returned id. The result is
     * handled later by the receiver through queryDownloadStatus, not here.
     */
    private void startDownloadApk() {
        String apkUrl = "http://www.store.example/app/android/download";
        Uri resource = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // Mobile and Wi-Fi are allowed but roaming is not, so a roaming device holds the download
        // until roaming ends.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // The file lands in the public Downloads folder as kc.apk, which is the path the installer
        // later gets through COLUMN_LOCAL_URI.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "kc.apk");
        request.setTitle("快超");
        long id = downloadManager.enqueue(request);
        // save the id to prefs for later use
        prefs.edit().putLong(DL_ID, id).apply();
    }

    /**
     * Reads the status of the download whose id was saved by startDownloadApk. Depending on that
     * status it prompts installation, discards the download, or only logs.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // With no saved id the query uses 0, which normally matches no download, so the method
        // only closes the cursor.
        query.setFilterById(prefs.getLong(DL_ID, 0));
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending have no break and fall through to the running case, so a
                // paused download logs all three lines and then stops at that break.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.v("down", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.v("down", "下载完成");
                    // install updates
                    //启动应用安装程序
                    // STATUS_SUCCESSFUL
                    int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileUri = c.getString(fileUriIdx);
                    // The cursor is closed here because both paths of this case return before the
                    // close at the end of the method.
                    c.close();
                    // A missing local URI or a signature check failure removes the download and
                    // forgets its id, so a later broadcast does not check it again.
                    if (fileUri == null || !isApkFromSameSigner(Uri.parse(fileUri).getPath())) {
                        Log.v("down", "APK signature mismatch");
                        downloadManager.remove(prefs.getLong(DL_ID, 0));
                        prefs.edit().remove(DL_ID).apply();
                        return;
                    }
                    // The installer is opened with the file URI and the APK MIME type; only files
                    // that passed the signature check reach this point.
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse(fileUri), "application/vnd.android.package-archive");
                    startActivity(promptInstall);
                    return;
                case DownloadManager.STATUS_FAILED:
                    //清除已下载的内容
                    //STATUS_FAILED
                    Log.v("down", "STATUS_FAILED");
                    // A failed download is removed from DownloadManager and its id forgotten as in
                    // the mismatch case.
                    downloadManager.remove(prefs.getLong(DL_ID, 0));
                    prefs.edit().remove(DL_ID).apply();
            }
        }
        c.close();
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and carries a
     * signature array equal, element by element and in order, to the installed app's.
     */
    private boolean isApkFromSameSigner(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // An unreadable archive, one without signatures, or one for another package is rejected
        // before the installed app's signatures are loaded.
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // If the installed app's signatures are missing the result is false, as it is when the
            // app's own package cannot be found.
            return installed.signatures != null && Arrays.equals(installed.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause; a download that finishes while
        // the screen is paused is not handled until a later broadcast. Each resume also starts a
        // new version check.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        checkVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This unregister pairs with the register in onResume; calling one without the other would
        // leak the receiver or make unregisterReceiver throw.
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id in the broadcast is only logged; queryDownloadStatus checks the id saved in
            // preferences, so any completed download triggers a check of the app's own download.
            Log.v("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            queryDownloadStatus();
        }
    };
}
