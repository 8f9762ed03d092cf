/*
 * Fetches the user's credit from the server and formats credit amounts for display.
 */
package com.selnomex.engine;

import android.support.annotation.Nullable;

import com.selnomex.bean.CreditUserResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;

import java.util.Locale;

public class CreditEngine {

    public static void getUserCredit(@Nullable OnRequestListener<CreditUserResponse> listener) {
        String ut = Utility.getUt();
        OkParams params = null;
        // With no ut the params stay null and the request is sent without it.
        if (!StringUtils.isEmpty(ut)) {
            params = new OkParams();
            params.put("ut", ut);
        }
        // Url.CREDIT_USER is used as a complete URL, without the Url.HOSTNAME prefix that other
        // requests add.
        HttpManager.loadData("get", Url.CREDIT_USER, params, listener, CreditUserResponse.class);
    }

    public static String getCredit4Show(long credit) {
        // Example: 25000 gives 2.5, so the result is "2.50万"; exactly 10000 gives 1.0, which is
        // not greater than 1, so the result is "10000".
        float credit_factor = credit / 10000.0f;
        if (credit_factor > 1.0f) {
            return String.format(Locale.getDefault(), "%.2f万", credit_factor);
        } else {
            return String.valueOf(credit);
        }
    }

}
