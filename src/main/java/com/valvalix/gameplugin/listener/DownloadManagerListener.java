/*
 * Receives download-engine callbacks for one row of the download-manager list and repaints that
 * row. The constructor unpacks the row's ViewHolder into typed views. It also tags a detached View
 * with the ViewHolder, and that View is what DownloadManagerContentDataHolder.onUpdateView is
 * given. State callbacks (running, stopped, error) re-query the task by its id, so the repaint
 * uses current state. Progress touches only the bar and the size text, and finishing refreshes the
 * whole data holder. Every UI change is posted to a Handler on the main looper, so views are
 * touched on the UI thread whatever thread delivers the callback.
 */
package com.valvalix.gameplugin.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.valvalix.gameplugin.bean.DownloadManagerContentDataHolder;
import com.valvalix.gameplugin.utils.Utilities;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;

public class DownloadManagerListener extends MyDownloadListener{
    
    /**
     * Replaced by a freshly queried record on each state callback; the posted repaint reads
     * whichever record is current when it runs.
     */
    private DownloadTaskInfo mTaskInfo;
    private Context context;
    private Handler mHandler=new Handler(Looper.getMainLooper());
    private MyViewHolder mVh;
    private DownloadManagerContentDataHolder mContentDataHolder;
    private ViewHolder vh;
    /**
     * Detached View whose tag is the row's ViewHolder; each onUpdateView call receives it as its
     * view argument, with position 0.
     */
    private View carrier;
    
    private DownloadManagerListener(String className){
        super(className);
    }
    
    public DownloadManagerListener(Context context,DownloadTaskInfo info,ViewHolder vh,DataHolder dataholder,String className){
        this(className);
        this.context=context;
        this.mTaskInfo=info;
        this.vh=vh;
        mVh=get(vh);
        carrier=new View(context);
        carrier.setTag(vh);
        // The cast requires a DownloadManagerContentDataHolder; any other DataHolder throws
        // ClassCastException during construction.
        mContentDataHolder=(DownloadManagerContentDataHolder) dataholder;
    }
    
    @Override
    public void onRunning(){
        // Re-reads the record by id so the repaint shows the state the engine reports now, not the
        // one captured at construction.
        mTaskInfo=update(mTaskInfo.dlDownloadId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContentDataHolder.onUpdateView(context, 0, carrier, mTaskInfo);
            }
        });
    }
    
    @Override
    public void onPending(){
        
    }
    
    @Override
    public void onProgress(final long sofar,final long total){
        final String progressText=Utilities.getUnitsByBytes(sofar)+"/"+Utilities.getUnitsByBytes(total);
        // A total of zero or less gives 0 rather than dividing by zero. For example, sofar 512000
        // of total 1024000 gives 50. The product sofar*100 is computed in long before the division
        // and the int cast.
        final int progressInt=total>0?(int)((sofar*100)/total):0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mVh.downloadProgress.setProgress(progressInt);
                mVh.downloadPercent.setText(progressText);
            }
        });
    }
    
    @Override
    public void onStop(){
        // Same re-query and repaint as onRunning, so the row shows its stopped state.
        mTaskInfo=update(mTaskInfo.dlDownloadId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContentDataHolder.onUpdateView(context, 0, carrier, mTaskInfo);
            }
        });
    }
    
    @Override
    public void onCancel(String downloadId){
        
    }
    
    @Override
    public void onFinish(String downloadId){
        // Unlike the other state callbacks, finishing does not re-query the task; it asks the data
        // holder to refresh as a whole.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContentDataHolder.refresh();
            }
        });
    }
    
    @Override
    public void onError(int errCode){
        // Same re-query and repaint as onRunning; errCode itself is not passed on to the view.
        mTaskInfo=update(mTaskInfo.dlDownloadId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContentDataHolder.onUpdateView(context, 0, carrier, mTaskInfo);
            }
        });
    }
    
    private DownloadTaskInfo update(String downloadId){
        return DownloadManager.Default(context).queryDownloadTaskByDownloadId(downloadId);
    }
    
    /**
     * Builds a click listener from a freshly queried record of this task, bound to the same row
     * and data holder.
     */
    private DownloadManagerClickListener getClickListener(){
        DownloadTaskInfo downloadRecord=DownloadManager.Default(context).queryDownloadTaskByDownloadId(mTaskInfo.dlDownloadId);
        return new DownloadManagerClickListener(context, downloadRecord,vh,mContentDataHolder);
    }
    
    /**
     * Depends on the order of the ViewHolder's params: icon, title, speed, percent text, progress
     * bar, action button, clear button. A different order fails with ClassCastException, and fewer
     * than seven views fails with ArrayIndexOutOfBoundsException.
     */
    private MyViewHolder get(ViewHolder vh){
        MyViewHolder mvh=new MyViewHolder();
        View[] views=vh.getParams();
        mvh.downloadIcon=(ImageView) views[0];
        mvh.downloadTitle=(TextView) views[1];
        mvh.downloadSpeed=(TextView) views[2];
        mvh.downloadPercent=(TextView) views[3];
        mvh.downloadProgress=(ProgressBar) views[4];
        mvh.actionButton=(Button) views[5];
        mvh.clearButton=views[6];
        return mvh;
    }
    
    private static class MyViewHolder{
        public ImageView downloadIcon;
        public TextView downloadTitle;
        public TextView downloadSpeed;
        public TextView downloadPercent;
        public ProgressBar downloadProgress;
        public Button actionButton;
        public View clearButton;
    }
}
