/*
 * Runs an activation screen: a caller goes through startMiGuQinGongActivity, which reads a stored
 * activation code from SharedPreferences and either opens this activity or, if a code exists,
 * reports onHasActivated on a new thread. On screen, the user types a code; the button is enabled
 * from 8 characters, and a click shows a loading dialog and hands the trimmed code to
 * NetworkManager.activateApp with this activity as the callback. Each callback clears the
 * in-flight flag, dismisses the dialog, shows a toast and forwards the result to the static
 * listener saved by the start call; success also stores the code. validateStart and validateStop
 * forward page timing to SettingDP, and stop also sends an access request.
 */
package com.melnevo.miguqingonglib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melnevo.miguqingonglib.QuickLoadingDialog;
import com.melnevo.miguqingonglib.R;
import com.melnevo.miguqingongsdk.network.http.NetworkManager;
import com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener;
import com.melnevo.miguqingongsdk.sdk.SettingDP;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own OnActivateAppListener so NetworkManager reports back here; each result is then
 * relayed to the listener registered in startMiGuQinGongActivity.
 */
public class MiGuQinGongActivity extends Activity implements OnActivateAppListener {
    /**
     * The preference key and file name below hold the accepted code; a null value means no
     * activation has been stored yet.
     */
    public static final String QG_SHARED_PREFERENCES_CHECK_NUM = "qg_shared_preferences_check_num";
    public static final String QG_SHARED_PREFERENCES_NAME = "qg_shared_preferences_name";
    /**
     * Static, so it is shared by every instance and replaced on each startMiGuQinGongActivity
     * call; every callback below only forwards, and only does its UI work, when it is non-null.
     */
    private static OnActivateAppListener activateAppListener;
    public static int REQUEST_CODE = 10;
    public static int SUCCESS = 1;
    public static int CHECK_ALREDAY = 0;
    public static String RESUlT = "result";
    public static String CHECK_NUM = "qg_check_num";
    private ImageView qg_active_logo = null;
    private EditText qg_edt_check = null;
    private Button qg_btn_active = null;
    private QuickLoadingDialog dialog = null;
    /**
     * Captured from the input at click time; onSuccess persists this value, not the current text.
     */
    private String activeCode = null;
    /**
     * Set only by onError and never cleared, so a later onHasActivated in the same instance still
     * sees it.
     */
    private String errMessage = null;
    /**
     * True from the click that sends a request until any callback arrives; blocks a second
     * concurrent request.
     */
    private boolean isModifying = false;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onCreate(savedInstanceState);
        // Window feature 1 (FEATURE_NO_TITLE) removes the title bar; it must come before
        // setContentView in setupQgPresetInitView or the framework throws.
        requestWindowFeature(1);
        setupQgPresetInitView();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK; swallowing it means the screen closes only through the exit
        // button or a result callback, so the listener always hears onCancel, onSuccess or
        // onHasActivated.
        if (event.getKeyCode() == 4) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The watcher registered below reads qg_btn_active, which is assigned later in this method;
     * this works because the watcher fires only on text changes after setup.
     */
    protected void setupQgPresetInitView() {
        setContentView(R.layout.qg_init_preset_qg);
        this.qg_active_logo = (ImageView) findViewById(R.id.qg_logo);
        this.qg_active_logo.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/melnevo/miguqingonglib/activity/MiGuQinGongActivity$1", "onClick", "onClick(Landroid/view/View;)V");
                MiGuQinGongActivity.loadUrlByBrower(MiGuQinGongActivity.this, "http://wap.portal.example/app-free/mgqg/xq/");
            }
        });
        this.qg_edt_check = (EditText) findViewById(R.id.qg_edt_check);
        this.qg_edt_check.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                String active_code = s.toString();
                // Length is counted before trimming, e.g. "1234567" (7) keeps the button disabled
                // while "12345678" enables it; spaces count here but are removed on click.
                if (active_code.length() >= 8) {
                    MiGuQinGongActivity.this.qg_btn_active.setEnabled(true);
                } else {
                    MiGuQinGongActivity.this.qg_btn_active.setEnabled(false);
                }
            }
        });
        this.qg_btn_active = (Button) findViewById(R.id.qg_check);
        this.qg_btn_active.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/melnevo/miguqingonglib/activity/MiGuQinGongActivity$3", "onClick", "onClick(Landroid/view/View;)V");
                // Trimmed, so input of only spaces counts as empty and gets the enter-code toast
                // instead of a request.
                MiGuQinGongActivity.this.activeCode = MiGuQinGongActivity.this.qg_edt_check.getText().toString().trim();
                if (TextUtils.isEmpty(MiGuQinGongActivity.this.activeCode)) {
                    Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), "请输入激活码", 0).show();
                } else if (MiGuQinGongActivity.this.isModifying) {
                    Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), "正在激活，请稍候", 0).show();
                } else {
                    MiGuQinGongActivity.this.isModifying = true;
                    // Tapping the dialog only dismisses it; isModifying stays true, so further
                    // clicks still get the wait toast until a callback arrives.
                    MiGuQinGongActivity.this.dialog = new QuickLoadingDialog(MiGuQinGongActivity.this, new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v) {
                            List<Object> list = new ArrayList<>();
                            list.add(v);
                            MobileDispatcher.monitorListener(list, "com/melnevo/miguqingonglib/activity/MiGuQinGongActivity$3$1", "onClick", "onClick(Landroid/view/View;)V");
                            MiGuQinGongActivity.this.dialog.dismiss();
                        }
                    });
                    MiGuQinGongActivity.this.dialog.setShowWaitPromptMessage(R.string.qg_wait_prompt_for_migu_qingong);
                    MiGuQinGongActivity.this.dialog.show();
                    NetworkManager.activateApp(MiGuQinGongActivity.this.getApplicationContext(), MiGuQinGongActivity.this.activeCode, MiGuQinGongActivity.this);
                }
            }
        });
        findViewById(R.id.qg_exit).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/melnevo/miguqingonglib/activity/MiGuQinGongActivity$4", "onClick", "onClick(Landroid/view/View;)V");
                // Calls the external listener directly, bypassing this class's onCancel, after
                // scheduling the finish.
                MiGuQinGongActivity.this.finish();
                if (MiGuQinGongActivity.activateAppListener != null) {
                    MiGuQinGongActivity.activateAppListener.onCancel();
                }
            }
        });
    }

    private static String getActiveCode(Context context) {
        // Mode 0 is MODE_PRIVATE; getString returns null when nothing was ever stored.
        SharedPreferences preferences = context.getSharedPreferences(QG_SHARED_PREFERENCES_NAME, 0);
        String active_code = preferences.getString(QG_SHARED_PREFERENCES_CHECK_NUM, null);
        return active_code;
    }

    private static void setActiveCode(Context context, String active_code) {
        SharedPreferences preferences = context.getSharedPreferences(QG_SHARED_PREFERENCES_NAME, 0);
        // commit writes synchronously, so a startMiGuQinGongActivity call right after success
        // already reads the code.
        preferences.edit().putString(QG_SHARED_PREFERENCES_CHECK_NUM, active_code).commit();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still showing does not outlive the activity's window.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Example: first call with nothing stored opens the screen; after a successful activation the
     * code is stored, and later calls skip the screen and call onHasActivated on a fresh
     * background thread, so the listener must not touch views directly there.
     */
    public static void startMiGuQinGongActivity(Activity context, OnActivateAppListener listener) {
        String active_code = getActiveCode(context);
        activateAppListener = listener;
        if (active_code == null && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, MiGuQinGongActivity.class);
            context.startActivity(intent);
        } else if (activateAppListener != null) {
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    MiGuQinGongActivity.activateAppListener.onHasActivated();
                }
            }).start();
        }
    }

    /**
     * Pair with validateStop: start records page entry time, stop records exit time and then sends
     * the access request.
     */
    public static void validateStart(Activity context) {
        SettingDP.pageStartTime(context);
    }

    public static void validateStop(Activity context) {
        SettingDP.pageExitTime(context);
        pageAccessReq(context);
    }

    private static void pageAccessReq(Activity context) {
        NetworkManager.validateAccess(context);
    }

    private static void loadUrlByBrower(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // FLAG_ACTIVITY_NO_HISTORY keeps the browser activity off the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    @Override // com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener
    public void onCancel() {
        // Only resets the flag and forwards; unlike the other callbacks it neither dismisses the
        // dialog nor finishes the screen.
        this.isModifying = false;
        if (activateAppListener != null) {
            activateAppListener.onCancel();
        }
    }

    @Override // com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener
    public void onError(String message) {
        // Stored before the runnable is posted, because the runnable reads the field rather than
        // the parameter.
        this.errMessage = message;
        this.isModifying = false;
        // All visible handling sits inside this check, so with no registered listener the dialog
        // stays up and no toast appears.
        if (activateAppListener != null) {
            runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (MiGuQinGongActivity.this.dialog != null) {
                        MiGuQinGongActivity.this.dialog.dismiss();
                        MiGuQinGongActivity.this.dialog = null;
                    }
                    // Null or blank text, e.g. "  " trimming to length 0, gives the generic
                    // failure toast; otherwise the supplied message is shown.
                    if (MiGuQinGongActivity.this.errMessage == null || MiGuQinGongActivity.this.errMessage.trim().length() <= 0) {
                        Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), "激活失败，请稍候再试", 0).show();
                    } else {
                        Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), MiGuQinGongActivity.this.errMessage, 0).show();
                    }
                }
            });
            // Forwarded right away, possibly before the posted UI runnable has run.
            activateAppListener.onError(message);
        }
    }

    @Override // com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener
    public void onSuccess() {
        this.isModifying = false;
        if (activateAppListener != null) {
            // Persisted before finishing so later startMiGuQinGongActivity calls take the
            // already-activated branch.
            setActiveCode(this, this.activeCode);
            runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (MiGuQinGongActivity.this.dialog != null) {
                        MiGuQinGongActivity.this.dialog.dismiss();
                        MiGuQinGongActivity.this.dialog = null;
                    }
                    Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), "恭喜您，激活成功！", 0).show();
                    MiGuQinGongActivity.this.finish();
                }
            });
            activateAppListener.onSuccess();
        }
    }

    @Override // com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener
    public void onHasActivated() {
        this.isModifying = false;
        if (activateAppListener != null) {
            runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (MiGuQinGongActivity.this.dialog != null) {
                        MiGuQinGongActivity.this.dialog.dismiss();
                        MiGuQinGongActivity.this.dialog = null;
                    }
                    // May show an error text left by an earlier failed attempt in this instance
                    // instead of the already-activated toast.
                    if (MiGuQinGongActivity.this.errMessage == null || MiGuQinGongActivity.this.errMessage.trim().length() <= 0) {
                        Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), "已激活过", 0).show();
                    } else {
                        Toast.makeText(MiGuQinGongActivity.this.getApplicationContext(), MiGuQinGongActivity.this.errMessage, 0).show();
                    }
                    MiGuQinGongActivity.this.finish();
                }
            });
            activateAppListener.onHasActivated();
        }
    }

    @Override // android.app.Activity
    public void onStart() {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onStart();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
    }

    @Override // android.app.Activity
    public void onStop() {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onStop();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
    }
}
