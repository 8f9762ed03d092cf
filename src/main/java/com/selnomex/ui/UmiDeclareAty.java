/*
 * Shows the static Umi declaration layout under the title "游米声明".
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;

public class UmiDeclareAty extends BaseLoadingAty {

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_umi_declare, null);
	}

	@Override
	public void initView() {
		setTitle("游米声明");
	}

}
