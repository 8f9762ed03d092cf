package com.tencent.connect.common;

import android.app.Activity;

/**
 * Stand-in for the QQ SDK's helper activity (not served). The app looks the class up to learn that
 * the QQ SDK is present.
 */
public class AssistActivity extends Activity {
}
