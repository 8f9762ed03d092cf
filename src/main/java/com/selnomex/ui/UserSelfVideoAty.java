/*
 * Gives the user's own videos fragment a delete mode inside a single-fragment screen. The delete
 * icon in the navigation bar toggles the delete bar, asks the fragment to update its delete state,
 * and installs a selection callback that keeps the select-all label in step with the selection.
 * Clicks on the select-all and delete views reach the fragment through onClick. Each action is
 * skipped unless mFragment is a UserSelfVideosFragment2, and the label changes only after the icon
 * has been tapped at least once.
 */
package com.selnomex.ui;

import android.view.View;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.ui.fragment.UserSelfVideosFragment2;
import com.selnomex.ui.interfaces.ISelection;

import java.util.ArrayList;
import java.util.List;

public class UserSelfVideoAty extends SingleFragmentAty implements View.OnClickListener {
    /**
     * Written by the selection callback and bound in initView.
     */
    private TextView tvSelectedAll;
    
    @Override
    public void initView() {
        super.initView();
        
        // Captured final for the anonymous icon listener, which flips it between GONE and VISIBLE.
        final View delBar = findViewById(R.id.sbBar);
        
        findViewById(R.id.viewChooiceAll).setOnClickListener(this);
        findViewById(R.id.viewDelete).setOnClickListener(this);
        tvSelectedAll = (TextView) findViewById(R.id.tvSelectedAll);
        
        // Toggles the delete bar and tracks the selection state
        getNavigationBar().setRightIcon(R.drawable.icon_del, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/UserSelfVideoAty$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if(mFragment instanceof UserSelfVideosFragment2){
                    if(delBar.getVisibility()==View.GONE){
                        delBar.setVisibility(View.VISIBLE);
                    }else{
                        delBar.setVisibility(View.GONE);
                    }
                    ((UserSelfVideosFragment2)mFragment).updateNeedDelete();
                    ((UserSelfVideosFragment2)mFragment).setSelection(new ISelection() {
                        @Override
                        public void select(int selected, int total) {
                            // The total > 0 check keeps an empty list on the select-all text: 0 of
                            // 0 shows chooise_all, 5 of 5 shows chooise_not_all.
                            if(selected==total&&total>0){
                                tvSelectedAll.setText(R.string.chooise_not_all);
                            }else{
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
        // Inflates the same layout as the recent-videos screen, so both screens share the delete
        // bar and control IDs.
        return that.getLayoutInflater().inflate(R.layout.activity_user_self_fragment, null);
    }
    
    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/UserSelfVideoAty", "onClick",
                "onClick(Landroid/view/View;)V");
        if(mFragment instanceof UserSelfVideosFragment2){
            UserSelfVideosFragment2 f = (UserSelfVideosFragment2) mFragment;
            // Only the two views wired in initView reach here; other IDs are ignored.
            switch (v.getId()) {
                case R.id.viewChooiceAll:
                    f.selectAll();
                    break;
                case R.id.viewDelete:
                    f.deleteSelected();
                    break;
            }
        }
        
    }
}
