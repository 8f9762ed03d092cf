/*
 * Handles the clear button on a game-detail page. It cancels the game's download, keyed by the
 * game id, and may reset the page's download area. The seven views it changes are unpacked once in
 * the constructor from a ViewHolder's params. Whether the task is running is read before the
 * cancel call, so the check sees the state at the moment of the click. Only a task that was not
 * running gets its layout reset by this listener.
 */
package com.valvalix.gameplugin.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.GameDetail;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class GameDetailClearButtonClickListener implements View.OnClickListener{
    
    private ImageView mClearButton;
    private Button mDownloadButton;
    private LinearLayout mCertificateLayout;
    private ViewHolder mViewHolder;
    private LinearLayout mProgressBarLayout;
    private LinearLayout mSizeAndDownloadLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private Context mContext;
    private GameDetail mGameDetail;
    
    public GameDetailClearButtonClickListener(Context context,ViewHolder vh,GameDetail game){
        this.mContext=context;
        mViewHolder=vh;
        mGameDetail=game;
        init();
    }
    
    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/listener/GameDetailClearButtonClickListener", "onClick", "onClick(Landroid/view/View;)V");
        boolean isDownloading=isDownloading();
        //取消下载并清除下载记录
        DownloadManager.Default(mContext).cancel(mGameDetail.getId());
        // When the task was running, this listener leaves the layout as it is after cancelling.
        if(!isDownloading){
            hideProgressLayout();
        }
    }
    
    /**
     * Returns the page to its not-downloaded look. The certificate row and the size/download row
     * are shown and the progress row is hidden. Progress is reset to 0 and "0%", the clear button
     * is hidden, and the button is relabelled with R.string.download.
     */
    private void hideProgressLayout(){
        if(mCertificateLayout.getVisibility()!=View.VISIBLE){
            mCertificateLayout.setVisibility(View.VISIBLE);
        }
        if(mSizeAndDownloadLayout.getVisibility()!=View.VISIBLE){
            mSizeAndDownloadLayout.setVisibility(View.VISIBLE);
        }
        if(mProgressBarLayout.getVisibility()!=View.GONE){
            mProgressBarLayout.setVisibility(View.GONE);
        }
        // Only the progress bar and its text are null-checked; a missing layout or button throws
        // NullPointerException.
        if(mProgressBar!=null){
            mProgressBar.setProgress(0);
        }
        if(mProgressText!=null){
            mProgressText.setText("0%");
        }
        if(mClearButton.getVisibility()!=View.GONE){
            mClearButton.setVisibility(View.GONE);
        }
        mDownloadButton.setText(R.string.download);
    }
    
    /**
     * Expects this params order: clear button, certificate layout, progress layout, download
     * button, size/download layout, progress bar, progress text. A mismatch fails with
     * ClassCastException inside the constructor.
     */
    private void init(){
        View[] params=mViewHolder.getParams();
        mClearButton=(ImageView) params[0];
        mCertificateLayout=(LinearLayout) params[1];
        mProgressBarLayout=(LinearLayout) params[2];
        mDownloadButton=(Button) params[3];
        mSizeAndDownloadLayout=(LinearLayout) params[4];
        mProgressBar=(ProgressBar) params[5];
        mProgressText=(TextView) params[6];
    }
    
    /**
     * Returns false both when no record exists for the game id and when the record is in any state
     * other than running.
     */
    private boolean isDownloading(){
        boolean state=false;
        DownloadTaskInfo info=DownloadManager.Default(mContext).queryDownloadTaskByDownloadId(mGameDetail.getId());
        if(info!=null&&info.isRunning()){
            state=true;
        }
        return state;
    }
}
