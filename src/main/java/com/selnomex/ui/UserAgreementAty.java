/*
 * Shows a static user agreement page: onCreateView sets the title and inflates a fixed layout,
 * with no data loading of its own.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;

/**
 * 【用户协议】
 *
 */
public class UserAgreementAty extends BaseLoadingAty {
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        setTitle(R.string._user_agreements_5);
        return that.getLayoutInflater().inflate(R.layout.activity_user_agreement,
                null);
    }
}
