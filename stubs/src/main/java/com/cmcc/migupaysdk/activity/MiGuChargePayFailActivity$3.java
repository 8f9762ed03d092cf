package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's balance callback of MiGuChargePayFailActivity (its compiled name): shows
 * the loaded balance (total, charged, donated) and keeps the counts the screen's buttons hand on.
 */

import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceLoader;

class MiGuChargePayFailActivity$3 implements BalanceLoader.BalanceListener {

    private final MiGuChargePayFailActivity act;

    MiGuChargePayFailActivity$3(MiGuChargePayFailActivity act) {
        this.act = act;
    }

    @Override
    public void onBalanceLoaded(Long totalMigu, Long chargedMigu, Long donatedMigu, Long expiredMigu) {
        act.chargeMiguNum = chargedMigu;
        act.sendNum = donatedMigu;
        act.availableView.setText(AmountFormatter.format(totalMigu));
        act.availableChargeView.setText(AmountFormatter.format(chargedMigu));
        act.availableSendView.setText(AmountFormatter.format(donatedMigu));
    }

    @Override
    public void onFailure() {
    }
}
