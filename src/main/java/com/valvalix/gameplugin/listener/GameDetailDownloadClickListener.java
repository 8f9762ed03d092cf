/*
 * Handles the download button on a game-detail page. The action depends on whether the game's
 * package is installed and on the stored download record for the game's id. An installed package
 * is opened. With no record, an AsyncTask resolves the real download address through
 * NetManager.request and then starts the download. A finished record is installed and a running
 * one is stopped. Paused, failed, pending or out-of-space records are resumed. Downloads started
 * here use the game id as download id and report to a GameDetailDownloadListener created on each
 * click.
 */
package com.valvalix.gameplugin.listener;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cn.emagsoftware.ui.adapterview.ViewHolder;
import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.xmlpull.simpledom.Element;
import cn.emagsoftware.xmlpull.simpledom.SimpleDomManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.GameDetail;
import com.valvalix.gameplugin.fragment.GameDetailsFragment;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.valvalix.loginplugin.network.NetManager;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.Request;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDetailDownloadClickListener implements View.OnClickListener{

    private Context context;
    private ViewHolder vh;
    private GameDetail game;
    private GameDetailDownloadListener mDownloadListener;
    /**
     * Overwritten by a fresh query on each click that passes the permission check; the
     * constructor's value is not read before that.
     */
    private DownloadTaskInfo downloadRecord;
    public GameDetailDownloadClickListener(Context context,ViewHolder vh,GameDetail game,DownloadTaskInfo downloadRecord){
        this.context=context;
        this.game=game;
        this.vh=vh;
        this.downloadRecord=downloadRecord;
    }
    
    /**
     * 获取下载任务
     */
    public static Request getDownloadRq(GameDetail game,DownloadTaskInfo info){
        Request request = new Request();
        request.rqDownloadId = game.getId();
        request.rqTitle = game.getName();
        request.rqDescription = game.getDescription();
        request.rqUrl = info==null?game.getDownloadAction().getUrl()
                :info.dlUri;
        request.rqExtralValue1=game.getLogo();
        request.rqExtralValue2=game.getPkgName();
        return request;
    }
    
    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/listener/GameDetailDownloadClickListener", "onClick", "onClick(Landroid/view/View;)V");
        // A refused permission check just ends the click; unlike DownloadManagerClickListener, no
        // clicked view is stored.
        if(context instanceof Activity&&!PermissionUtils.checkAndRequestStoragePermission((Activity) context)){
            return;
        }
        mDownloadListener=new GameDetailDownloadListener(context, game,vh,GameDetailsFragment.class.getName());
        String pName=game.getPkgName();
        downloadRecord=DownloadManager.Default(context).queryDownloadTaskByDownloadId(game.getId());
        // The installed check comes before any record check, so an installed game is opened
        // whatever state its download record is in.
        if(PackagerManager.isPackageInstalled(context, pName)){
            PackagerManager.openApp(context, pName);
        }else{
            // With no record, the download URL is first resolved in the background, and the
            // download is started from onPostExecute.
            if(downloadRecord==null){
                String url=game.getDownloadAction().getUrl();
                DownloadTask task=new DownloadTask();
                String[] params=new String[]{url};
                task.execute(params);
            }else if(downloadRecord.isSuccess()){
                String packageName=game.getPkgName();
                if(!PackagerManager.isPackageInstalled(context, packageName)){
                    // Installs the downloaded file stored at dlDestination.
                    PackagerManager.install(context, downloadRecord.dlDestination);
                }else{
                    PackagerManager.openApp(context, packageName);
                }
            }else if(downloadRecord.isRunning()){
                DownloadManager.Default(context).stop(game.getId());
            }else if(downloadRecord.isInsufficientMemory()){
                // Insufficient memory, error, pause and pending all resume through
                // continueDownload, which rebuilds the request from the record and so reuses its
                // saved dlUri.
                continueDownload();
            }else if(downloadRecord.isError()){
                continueDownload();
            }else if(downloadRecord.isPause()){
                continueDownload();
            }else if(downloadRecord.isPending()){
                continueDownload();
            }
        }
    }
    
    private void continueDownload(){
        Request req = getDownloadRq(game,downloadRecord);
        DownloadManager.Default(context).start(req, mDownloadListener);
    }
    
    private class DownloadTask extends AsyncTask<String, Integer, String>{
       
        /**
         * 向服务器查询下载信息
         * @throws CodeException
         */
        public Map<String, String> checkDownloading(String downloadUrl) throws CodeException{
            String url = "https://api.example/SecureProxy4/servlet/service";
            String data = NetManager.request(url, null, downloadUrl, false);
            try{
                // 解析数据
                List<Element> els = SimpleDomManager.parseData(data);
                // Each child of the first parsed element becomes a map entry from tag to trimmed
                // text; a repeated tag overwrites the earlier value.
                List<Element> respList = els.get(0).getChildren();
                Map<String, String> returnVal=new HashMap<String, String>();
                for(Element element : respList){
                    returnVal.put(element.getTag(), element.getText().trim());
                }
                return returnVal;
            }catch(Exception e){
                // Any parse or access failure, including an empty element list, is rethrown as a
                // CodeException with code "-104".
                throw new CodeException("-104", NetManager.CODE_DESC_DEFAULT, e);
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the game's download-action URL passed in from onClick.
            String url=params[0];
            Map<String, String> maps;
            try {
                maps = checkDownloading(url);
                // Only a reply whose type is "download" yields an address. Any other type, or a
                // CodeException, makes the task return null to onPostExecute.
                if("download".equals(maps.get("type"))){
                  url=maps.get("url");
                  return url;
                }
            } catch (CodeException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // On this path the record was null when the task started, so the action URL set by
            // getDownloadRq is replaced by the resolved address.
            Request req = getDownloadRq(game,downloadRecord);
            req.rqUrl = url;
            // onPostExecute runs on the main thread, so the Toast can be shown directly; a request
            // that fails isValid is reported and not started.
            if(!req.isValid()){
                Toast.makeText(context, context.getString(R.string.get_download_address_failure), Toast.LENGTH_SHORT).show();
                return;
            }
            DownloadManager.Default(context).start(req, mDownloadListener);
        }
    }
}
