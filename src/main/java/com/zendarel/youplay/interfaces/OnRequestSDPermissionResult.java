/*
 * Single-method callback reporting one boolean outcome through onResult.
 */
package com.zendarel.youplay.interfaces;

public interface OnRequestSDPermissionResult {
    void onResult(boolean isSuccess);
}
