/*
 * Hosts a collected-videos fragment with a delete bar. The right icon in the navigation bar shows
 * or hides the bar, while select-all and delete clicks are passed on to the fragment. Both click
 * handlers first report the click through MobileDispatcher.monitorListener, and they act only when
 * mFragment is a UserCollectVideosFragment2.
 */
package com.selnomex.ui;

import android.view.View;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.ui.fragment.UserCollectVideosFragment2;
import com.selnomex.ui.interfaces.ISelection;

import java.util.ArrayList;
import java.util.List;

public class UserCollectVideoAty extends SingleFragmentAty implements View.OnClickListener {

    private TextView tvSelectedAll;

    @Override
    public void initView() {
        super.initView();
        final View delBar = findViewById(R.id.sbBar);

        findViewById(R.id.viewChooiceAll).setOnClickListener(this);
        findViewById(R.id.viewDelete).setOnClickListener(this);
        tvSelectedAll = (TextView) findViewById(R.id.tvSelectedAll);

        // Each tap flips the delete bar, calls updateNeedDelete on the fragment and registers a
        // fresh selection callback.
        this.getNavigationBar().setRightIcon(R.drawable.icon_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // The click is reported with this listener's class path and method signature
                // before it is handled.
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/UserCollectVideoAty$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if(mFragment instanceof UserCollectVideosFragment2) {
                    if(delBar.getVisibility() == View.GONE) {
                        delBar.setVisibility(View.VISIBLE);
                    } else {
                        delBar.setVisibility(View.GONE);
                    }
                    ((UserCollectVideosFragment2) mFragment).updateNeedDelete();
                    ((UserCollectVideosFragment2) mFragment).setSelection(new ISelection() {

                        @Override
                        public void select(int selected, int all) {
                            // The label offers to clear the selection only when every item is
                            // selected and there is at least one: 3 of 3 gives chooise_not_all,
                            // while 2 of 3 or 0 of 0 give chooise_all.
                            if(selected == all && all > 0) {
                                tvSelectedAll.setText(R.string.chooise_not_all);
                            } else {
                                tvSelectedAll.setText(R.string.chooise_all);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected View createView() {
        return that.getLayoutInflater().inflate(R.layout.activity_user_self_fragment,
                null);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/UserCollectVideoAty", "onClick",
                "onClick(Landroid/view/View;)V");
        // With any other fragment type these clicks do nothing.
        if(mFragment instanceof UserCollectVideosFragment2) {
            UserCollectVideosFragment2 fragment = (UserCollectVideosFragment2) mFragment;
            switch (v.getId()) {
                case R.id.viewChooiceAll:
                    fragment.selectAll();
                    break;
                case R.id.viewDelete:
                    fragment.deleteSelected();
                    break;
            }
        }
    }
}
