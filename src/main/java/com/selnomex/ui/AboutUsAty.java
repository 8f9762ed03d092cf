/*
 * Shows the About screen with a version label and a tappable image that opens a dialog. It also
 * reports page start and end plus session timing to MobclickAgent in onResume and onPause.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AboutUsAty extends BaseLoadingAty{

    public static final String TAG = "AboutUsAty";

    private TextView tv_version_name;
    private ImageView iv_game_code;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(that, R.layout.activity_about_us, null);
    }

    @Override
    public void initView() {
        setTitle(R.string._more_about_us);
        tv_version_name = (TextView)findViewById(R.id.tv_version_name);
        tv_version_name.setText("版本号：V" + AndroidUtils.getVersionName(that).substring(0, 5));

        iv_game_code = (ImageView)findViewById(R.id.iv_game_code);
        iv_game_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // The click is reported to MobileDispatcher with the view, the listener class, the
                // method name and the method descriptor, before the dialog opens.
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/AboutUsAty$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                CommonUnity.showDialog(AboutUsAty.this, "");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(that);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();

        // This call closes the page started in onResume; the start and end calls must use the same
        // TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(that);
    }


}
