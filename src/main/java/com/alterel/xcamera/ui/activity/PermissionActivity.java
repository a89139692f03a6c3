/*
 * Explains which runtime permissions (camera, storage, audio) the app needs and drives the request
 * for them. createIntent packs the target permissions, a source code used for statistics and a
 * manual flag, and parseIntent reads them back. The positive button either asks through
 * PermissionRequester, whose system results come back through onRequestPermissionsResult, or in
 * manual mode opens a settings screen with a guide window. When the user returns from settings,
 * onRestart asks for storage access again. A global requested flag in PermissionStore decides
 * whether the dialog is mandatory (no close button, back ignored), and each permission's result is
 * also saved there.
 */
package com.alterel.xcamera.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.permission.DeviceVariantChecker;
import com.alterel.xcamera.permission.EmuiPermissionWindow;
import com.alterel.xcamera.permission.HuaweiUtils;
import com.alterel.xcamera.permission.MeizuUtils;
import com.alterel.xcamera.permission.ModelChecker;
import com.alterel.xcamera.permission.PermissionFloatWindow;
import com.alterel.xcamera.permission.PermissionRequester;
import com.alterel.xcamera.permission.VendorChecker;
import com.alterel.xcamera.permission.callback.PermissionResultCallback;
import com.alterel.xcamera.report.event.ActionStatistics;
import com.alterel.xcamera.report.event.StatRecorder;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.PermissionStore;

public class PermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
    private Button positiveButton;
    private TextView messageView;
    private View closeButton;
    private String[] targetPermissions;
    private PermissionRequester permissionRequester;
    private View rootView;
    /**
     * True means the positive button opens a settings screen instead of the system dialog. It
     * comes from the intent, and it is also switched on after a denial on devices that no device
     * check matches.
     */
    private boolean manualMode = false;
    private PermissionFloatWindow floatWindow;
    private EmuiPermissionWindow emuiWindow;
    /**
     * Values 1 to 6 select statistics codes in the report methods. Any other value reports
     * nothing.
     */
    private int source = 0;
    /**
     * Runs the delayed permission requests. onDestroy clears its queue so a posted request never
     * runs after the activity is gone.
     */
    private Handler handler = new Handler();

    /**
     * Logs the reason carried by each close-system-dialogs broadcast. Every branch then returns
     * without any further effect.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                AppLog.debug("HomeKeyReceiver", "reason " + reason);
                if ("homekey".equals(reason)) {
                    return;
                }
                if ("recentapps".equals(reason) || "lock".equals(reason)) {
                    return;
                }
                if ("assist".equals(reason)) {
                }
            }
        }
    }

    /**
     * The extra keys written here must match those read in parseIntent.
     */
    public static Intent createIntent(Context context, String[] neededPermissions, int source, boolean manualGo) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("target_permissions", neededPermissions);
        intent.putExtra("target_from", source);
        intent.putExtra("manual", manualGo);
        return intent;
    }

    /**
     * The views must be looked up before updateViews runs, and the receiver registered here is
     * released in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initViews();
        parseIntent(getIntent());
        updateViews();
        this.permissionRequester = new PermissionRequester(this);
        registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        reportShow();
    }

    /**
     * Delivered when an existing instance is reused. It replaces the target, source and mode and
     * refreshes the text, but does not report another show event.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("PermissionActivity -> ", "onNewIntent");
        parseIntent(intent);
        updateViews();
    }

    /**
     * A null intent keeps the previous values. Missing extras give null, 0 and false.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            this.targetPermissions = intent.getStringArrayExtra("target_permissions");
            this.source = intent.getIntExtra("target_from", 0);
            this.manualMode = intent.getBooleanExtra("manual", false);
        }
    }

    /**
     * Until the requested flag is set, the generic all-permissions text is shown. Afterwards the
     * recognised permissions are named. If none is recognised the name string is empty and the
     * generic text is used again.
     */
    private String buildRequestMessage(String[] permissions) {
        if (PermissionStore.isRequested()) {
            String permissionNames = buildPermissionNames(permissions);
            return permissionNames.length() > 0 ? getString(R.string.permission_request, new Object[]{permissionNames}) : getString(R.string.permission_request_all);
        } else {
            return getString(R.string.permission_request_all);
        }
    }

    /**
     * Matches names case-insensitively and skips empty, null and unrecognised entries; the request
     * callbacks rely on this by blanking granted entries. Example: on a device where every check
     * is false, {CAMERA, "", RECORD_AUDIO} builds "相机权限、录音权限、" and then "相机权限、录音权限" once the
     * trailing separator is cut.
     */
    private String buildPermissionNames(String[] permissions) {
        StringBuilder sb = new StringBuilder();
        if (permissions != null) {
            for (String requestedPermission : permissions) {
                if (!TextUtils.isEmpty(requestedPermission)) {
                    AppLog.debug("PermissionActivity -> ", "request Open Permission:" + requestedPermission);
                    if ("android.permission.CAMERA".equalsIgnoreCase(requestedPermission)) {
                        sb.append(getPermissionName("android.permission.CAMERA")).append("权限、");
                    } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(requestedPermission)) {
                        sb.append(getPermissionName("android.permission.WRITE_EXTERNAL_STORAGE")).append("权限、");
                    } else if ("android.permission.RECORD_AUDIO".equalsIgnoreCase(requestedPermission)) {
                        sb.append(getPermissionName("android.permission.RECORD_AUDIO")).append("权限、");
                    }
                }
            }
        }
        String joinedNames = sb.toString();
        // Only the final separator is cut. An empty result stays empty.
        if (joinedNames.length() > 0) {
            joinedNames = joinedNames.substring(0, joinedNames.lastIndexOf("、"));
        }
        return joinedNames;
    }

    /**
     * The label depends on the device. The checks run in a fixed order and the first match wins.
     * Any permission other than these three gives null.
     */
    public static String getPermissionName(String requestedPermission) {
        if ("android.permission.CAMERA".equalsIgnoreCase(requestedPermission)) {
            return HuaweiUtils.isEmui() ? "调用摄像头" : ModelChecker.isMatched() ? "相机" : VendorChecker.isMatched() ? VendorChecker.isNewVersion() ? "相机" : "摄像头" : DeviceVariantChecker.isMatched() ? "使用摄像头" : MeizuUtils.isFlyme() ? "拍照和录像" : "相机";
        } else {
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(requestedPermission)) {
                return HuaweiUtils.isEmui() ? "存储" : ModelChecker.isMatched() ? "读写手机存储" : VendorChecker.isMatched() ? "相册" : DeviceVariantChecker.isMatched() ? "相册" : MeizuUtils.isFlyme() ? "相册" : "读取相册";
            } else {
                if ("android.permission.RECORD_AUDIO".equalsIgnoreCase(requestedPermission)) {
                    return HuaweiUtils.isEmui() ? HuaweiUtils.isEmui20() ? "录音" : "启用录音" : ModelChecker.isMatched() ? "录音" : VendorChecker.isMatched() ? "录音" : DeviceVariantChecker.isMatched() ? "录音或者通话录音" : MeizuUtils.isFlyme() ? "通话及本地录音" : "录音";
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Pending delayed requests are removed before the guide windows are destroyed, so no callback
     * can reach a torn-down window.
     */
    protected void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        unregisterReceiver(this.homeKeyReceiver);
        if (this.floatWindow != null) {
            this.floatWindow.destroy();
            this.floatWindow = null;
        }
        if (this.emuiWindow != null) {
            this.emuiWindow.destroy();
            this.emuiWindow = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        this.positiveButton = findViewById(R.id.btnPositive);
        this.messageView = findViewById(R.id.tvMessage);
        this.positiveButton.setOnClickListener(this);
        this.closeButton = findViewById(R.id.btnTopClose);
        this.closeButton.setOnClickListener(this);
        this.rootView = findViewById(R.id.permission_root);
        // Returning true consumes touches that land on the root outside its child views.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The first button text is used before the first request and, after it, on devices matched by
     * either check. All other devices get the second text.
     */
    private void updateViews() {
        this.messageView.setText(Html.fromHtml(buildRequestMessage(this.targetPermissions)));
        if (PermissionStore.isRequested()) {
            if (DeviceVariantChecker.isMatched() || VendorChecker.isMatched()) {
                this.positiveButton.setText(R.string.permission_positive1);
            } else {
                this.positiveButton.setText(R.string.permission_positive2);
            }
        } else {
            this.positiveButton.setText(R.string.permission_positive1);
        }
        // The close button is only ever hidden here, so a later updateViews, for example from
        // onNewIntent, does not show it again.
        if (isMandatory()) {
            this.closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mandatory until markRequested sets the flag, which either button does.
     */
    private boolean isMandatory() {
        return !PermissionStore.isRequested();
    }

    /**
     * While mandatory, back does nothing. Otherwise the base handling runs first and then the
     * dismissal state is saved.
     */
    public void onBackPressed() {
        if (!isMandatory()) {
            super.onBackPressed();
            recordPermissionsDismissed();
        }
    }

    /**
     * Writes state 5 for every target permission. The close button writes the same value.
     */
    private void recordPermissionsDismissed() {
        if (this.targetPermissions != null) {
            for (String key : this.targetPermissions) {
                PermissionStore.saveState(key, 5);
            }
        }
    }

    public void finish() {
        super.finish();
        // Passing zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Only matters in manual mode, when the user comes back from a settings screen. The screen
     * closes if the system is older than API 23 (no runtime permissions), if there is nothing to
     * request, or if everything is already granted. Otherwise the guide windows are dismissed and
     * storage access is requested again.
     */
    protected void onRestart() {
        super.onRestart();
        if (this.manualMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.permissionRequester == null || this.targetPermissions == null || this.permissionRequester.hasPermissions()) {
                finish();
                return;
            }
            if (this.emuiWindow != null) {
                this.emuiWindow.dismiss();
            }
            if (this.floatWindow != null) {
                this.floatWindow.dismiss();
            }
            requestStoragePermission();
        }
    }

    /**
     * Asks only for storage access, after a 10 ms delay. The screen always closes after a result.
     * A null permission array closes it with no toast.
     */
    private void requestStoragePermission() {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                PermissionActivity.this.permissionRequester.request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionResultCallback() {
                    public void onResult(String[] permissions, int[] grantFlags) {
                        if (permissions == null) {
                            PermissionActivity.this.finish();
                            return;
                        }
                        int deniedFlag = 0;
                        // Starts as a copy of the request; granted entries are blanked so
                        // the toast names only the ones still denied.
                        String[] failedPermissions = new String[permissions.length];
                        System.arraycopy(permissions, 0, failedPermissions, 0, permissions.length);
                        for (int i = 0; i < permissions.length; i++) {
                            // grantFlags is indexed in step with permissions, so the requester
                            // must return two arrays of the same length.
                            PermissionStore.saveState(permissions[i], grantFlags[i]);
                            if (grantFlags[i] != PermissionRequester.FLAG_GRANTED) {
                                deniedFlag = 1;
                            } else {
                                failedPermissions[i] = "";
                            }
                        }
                        // The toast names only the permissions still denied, because granted
                        // entries were blanked above.
                        if (deniedFlag != 0) {
                            PermissionActivity.this.showToast(PermissionActivity.this.getString(R.string.permission_open_failed, new Object[]{PermissionActivity.this.buildPermissionNames(failedPermissions)}));
                        }
                        PermissionActivity.this.finish();
                    }
                });
            }
        }, 10);
    }

    /**
     * Both buttons set the requested flag, so any later showing of this screen is no longer
     * mandatory.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPositive:
                // The dialog content is hidden before the system dialog or the settings screen
                // appears. A denial may show it again from the request callback.
                this.rootView.setVisibility(View.GONE);
                reportPositive();
                markRequested();
                if (this.manualMode) {
                    this.rootView.setVisibility(View.GONE);
                    openPermissionSettings();
                    return;
                } else {
                    requestTargetPermissions(this.targetPermissions);
                    return;
                }
            case R.id.btnTopClose:
                this.rootView.setVisibility(View.GONE);
                reportClose();
                markRequested();
                recordPermissionsDismissed();
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Source N reports code N*100+1 on show, N*100+2 on the positive button and N*100+3 on close.
     * Example: source 3 reports 301, 302 and 303. Each code is cast to short.
     */
    private void reportShow() {
        int statCode = 0;
        switch (this.source) {
            case 1:
                statCode = 101;
                break;
            case 2:
                statCode = 201;
                break;
            case 3:
                statCode = 301;
                break;
            case 4:
                statCode = 401;
                break;
            case 5:
                statCode = 501;
                break;
            case 6:
                statCode = 601;
                break;
        }
        if (statCode != 0) {
            StatRecorder.report((short) statCode);
        }
    }

    /**
     * Unlike the other two report methods, this has no case for source 1, so closing from that
     * source reports nothing.
     */
    private void reportClose() {
        int statCode = 0;
        switch (this.source) {
            case 2:
                statCode = 203;
                break;
            case 3:
                statCode = 303;
                break;
            case 4:
                statCode = 403;
                break;
            case 5:
                statCode = 503;
                break;
            case 6:
                statCode = 603;
                break;
        }
        if (statCode != 0) {
            StatRecorder.report((short) statCode);
        }
    }

    private void reportPositive() {
        int statCode = 0;
        switch (this.source) {
            case 1:
                statCode = 102;
                break;
            case 2:
                statCode = 202;
                break;
            case 3:
                statCode = 302;
                break;
            case 4:
                statCode = 402;
                break;
            case 5:
                statCode = 502;
                break;
            case 6:
                statCode = 602;
                break;
        }
        if (statCode != 0) {
            StatRecorder.report((short) statCode);
        }
    }

    /**
     * Runs after 10 ms. If the requester is null, nothing is requested and the screen stays
     * hidden.
     */
    private void requestTargetPermissions(final String[] requested) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (PermissionActivity.this.permissionRequester != null) {
                    PermissionActivity.this.permissionRequester.request(requested, new PermissionResultCallback() {
                        public void onResult(String[] permissions, int[] grantFlags) {
                            if (permissions == null) {
                                PermissionActivity.this.finish();
                                return;
                            }
                            int deniedFlag = 0;
                            String[] failedPermissions = new String[permissions.length];
                            System.arraycopy(permissions, 0, failedPermissions, 0, permissions.length);
                            for (int i = 0; i < permissions.length; i++) {
                                AppLog.debug("open:" + permissions[i] + "=" + grantFlags[i]);
                                // Each result is saved under its permission name before the flag
                                // is checked.
                                PermissionStore.saveState(permissions[i], grantFlags[i]);
                                // Any flag other than FLAG_GRANTED counts as a denial.
                                if (grantFlags[i] != PermissionRequester.FLAG_GRANTED) {
                                    deniedFlag = 1;
                                } else {
                                    failedPermissions[i] = "";
                                }
                                // Each granted camera, audio or storage permission is reported
                                // with second byte 2, 3 or 4 respectively. Denied ones are not
                                // reported.
                                if (grantFlags[i] == PermissionRequester.FLAG_GRANTED && permissions[i].equals("android.permission.CAMERA")) {
                                    new ActionStatistics().report((byte) 1, (byte) 2);
                                } else if (grantFlags[i] == PermissionRequester.FLAG_GRANTED && permissions[i].equals("android.permission.RECORD_AUDIO")) {
                                    new ActionStatistics().report((byte) 1, (byte) 3);
                                } else if (grantFlags[i] == PermissionRequester.FLAG_GRANTED && permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    new ActionStatistics().report((byte) 1, (byte) 4);
                                }
                            }
                            // After a denial the toast lists the failed permissions. On devices
                            // that neither check matches, the dialog is shown again in manual
                            // mode, so the next positive click opens settings. Matched devices
                            // close instead.
                            if (deniedFlag != 0) {
                                PermissionActivity.this.showToast(PermissionActivity.this.getString(R.string.permission_open_failed, new Object[]{PermissionActivity.this.buildPermissionNames(failedPermissions)}));
                                if (!DeviceVariantChecker.isMatched()) {
                                    if (!VendorChecker.isMatched()) {
                                        PermissionActivity.this.rootView.setVisibility(View.VISIBLE);
                                        PermissionActivity.this.manualMode = true;
                                        return;
                                    }
                                }
                                PermissionActivity.this.finish();
                                return;
                            }
                            PermissionActivity.this.finish();
                        }
                    });
                }
            }
        }, 10);
    }

    /**
     * Posts to the UI thread because the request callback's thread is not fixed here.
     */
    void showToast(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(PermissionActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the system result on to the requester, which is what brings the request flow to its
     * callbacks.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.permissionRequester != null) {
            this.permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the flag only once. Later calls leave it unchanged.
     */
    private void markRequested() {
        if (!PermissionStore.isRequested()) {
            PermissionStore.setRequested(true);
        }
    }

    /**
     * The first matching device check chooses the settings screen. The default is the standard
     * app-details screen for this package.
     */
    private void openPermissionSettings() {
        Intent intent;
        if (ModelChecker.isMatched()) {
            intent = ModelChecker.getPermissionIntent(getBaseContext());
        } else if (HuaweiUtils.isEmui()) {
            intent = HuaweiUtils.getPermissionIntent(getBaseContext());
        } else if (MeizuUtils.isFlyme()) {
            intent = MeizuUtils.getAppSecIntent(getBaseContext());
        } else {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // If the settings activity cannot be started, no guide window is shown and the screen,
        // already hidden, closes.
        try {
            startActivity(intent);
            showGuideWindow();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Specific vendor system versions get their own guide window and every other device gets the
     * floating one. Each is created once and reused on later calls.
     */
    private void showGuideWindow() {
        if (HuaweiUtils.isEmui30() || HuaweiUtils.isEmui31() || HuaweiUtils.isEmui40Or41() || HuaweiUtils.isEmui50()) {
            if (this.emuiWindow == null) {
                this.emuiWindow = new EmuiPermissionWindow(this, this.targetPermissions);
            }
            this.emuiWindow.show();
            return;
        }
        if (this.floatWindow == null) {
            this.floatWindow = new PermissionFloatWindow(this, this.targetPermissions);
        }
        this.floatWindow.show();
    }
}
