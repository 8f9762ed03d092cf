/*
 * Handles taps on the action button of a row in the download-manager list, and picks the action
 * from the state of the row's task. When the context is an Activity, storage permission is checked
 * first. If that check fails, the clicked view is handed to DownloadManagerFragment and nothing
 * else happens. Otherwise a finished download is installed, or opened if its package is already
 * present. A running one is stopped. A failed, paused or out-of-space one is restarted from a
 * Request rebuilt from the stored task, and a new DownloadManagerListener bound to the same row
 * receives its callbacks.
 */
package com.valvalix.gameplugin.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.fragment.DownloadManagerFragment;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.Request;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerClickListener implements View.OnClickListener{

    private Context context;
    /**
     * Snapshot of the task taken when the listener is built; onClick branches on its state as of
     * that moment and does not query the download manager again.
     */
    private DownloadTaskInfo taskInfo;
    private DownloadManagerListener mDownloadListener;
    private ViewHolder vh;
    private DataHolder dataHolder;

    public DownloadManagerClickListener(Context context,DownloadTaskInfo info,ViewHolder vh,DataHolder dataHolder){
        this.context=context;
        taskInfo=info;
        this.vh=vh;
        this.dataHolder=dataHolder;
    }
    
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/listener/DownloadManagerClickListener", "onClick", "onClick(Landroid/view/View;)V");
        if(context instanceof Activity && !PermissionUtils.checkAndRequestStoragePermission((Activity) context)){
            DownloadManagerFragment.setClickedDownloadButton(v);
        }else{
            // A fresh listener is made on each click that passes the permission check, so a
            // restarted download reports to this row's views and data holder.
            mDownloadListener=new DownloadManagerListener(context, taskInfo,vh, dataHolder,DownloadManagerFragment.class.getName());
            if(taskInfo.isSuccess()){
                // dlObligate_2 holds the package name, the same extra slot that
                // GameDetailDownloadClickListener fills with the package name as rqExtralValue2.
                String packageName=taskInfo.dlObligate_2;
                if(!PackagerManager.isPackageInstalled(context, packageName)){
                    PackagerManager.install(context, taskInfo.dlDestination);
                }else{
                    PackagerManager.openApp(context, packageName);
                }
            }else if(taskInfo.isRunning()){
                // Stopping is keyed by dlDownloadId alone; the listener created above is not used
                // on this path.
                DownloadManager.Default(context).stop(taskInfo.dlDownloadId);
            }else if(taskInfo.isInsufficientMemory()){
                // Insufficient memory, error and pause are all resumed the same way, by starting a
                // request that carries the task's own download id.
                Request req = getDownloadRq(taskInfo);
                DownloadManager.Default(context).start(req, mDownloadListener);
            }else if(taskInfo.isError()){
                Request req = getDownloadRq(taskInfo);
                DownloadManager.Default(context).start(req, mDownloadListener);
            }else if(taskInfo.isPause()){
                Request req = getDownloadRq(taskInfo);
                DownloadManager.Default(context).start(req, mDownloadListener);
            }else if(taskInfo.isPending()){
                
            }
        }
    }
    
    /**
     * 获取下载任务
     */
    private Request getDownloadRq(DownloadTaskInfo info){
        // Every field is copied from the stored task, including all five extra slots, so the
        // restarted request keeps the original id, URL and metadata.
        Request request = new Request();
        request.rqTitle = info.dlTitle;
        request.rqUrl = info.dlUri;
        request.rqDownloadId = info.dlDownloadId;
        request.rqDescription = info.dlDescription;
        request.rqMiniType = info.dlMimetype;
        request.rqExtralValue1 = info.dlObligate_1;
        request.rqExtralValue2 = info.dlObligate_2;
        request.rqExtralValue3 = info.dlObligate_3;
        request.rqExtralValue4 = info.dlObligate_4;
        request.rqExtralValue5 = info.dlObligate_5;
        return request;
    }
}
