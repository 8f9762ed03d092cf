/*
 * Binds one SingleGame to a list row. onCreateView inflates game_list_item, fills in the icon,
 * name, size, download count, intro and white-sign image, and stores the row's views in a
 * SingleGameViewHolder as the view tag. onUpdateView reads that tag back to refill a recycled row.
 * Both then look up the game's download task by id, call initState to set the action button's
 * label from the install and download state, and attach a new GameDownloadClickListener. The icon
 * is drawn with getDisplayImageOptions()[0] and the white sign with [1].
 */
package com.valvalix.gameplugin.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.fragment.BaseFragment;
import com.valvalix.gameplugin.listener.GameDownloadClickListener;
import com.valvalix.gameplugin.listener.GameDownloadListener;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter holder
 */

public class SingleGameDataHolder extends DataHolder {


    /**
     * The round options are passed first and the transparent options second, which is the order
     * the view code reads back at indexes 0 and 1.
     */
    public SingleGameDataHolder(Object data, DisplayImageOptions displayRoundOptions, DisplayImageOptions displayImageTransparent, BaseFragment baseFragment) {
        super(data, displayRoundOptions, displayImageTransparent);
    }

    @Override
    public View onCreateView(Context context, int position, Object object) {
        // Create content view
        View view = LayoutInflater.from(context).inflate(R.layout.game_list_item, null);
        // Game
        SingleGame singleGame = (SingleGame) object;
        // Game logo image view
        ImageView ivGameLogo = (ImageView) view.findViewById(R.id.ivSingleGameLogo);
        ImageLoader.getInstance().displayImage(singleGame.getIcon(), ivGameLogo, getDisplayImageOptions()[0]);
        // Game name
        TextView tvGameName = (TextView) view.findViewById(R.id.tvSingleGameName);
        tvGameName.setText(singleGame.getName());
        // Game type
        TextView tvGameType = (TextView) view.findViewById(R.id.tvSingleGameNameType);
        // Game size
        TextView tvGameSize = (TextView) view.findViewById(R.id.tvSingleGameNameSize);
        tvGameSize.setText(singleGame.getSize());
        // Install amount
        TextView tvGameInstall = (TextView) view.findViewById(R.id.tvSingleGameNameInstall);
        tvGameInstall.setText(singleGame.getDownload());
        // Sale flag
        ImageView ivSale = (ImageView) view.findViewById(R.id.ivSingleGameSale);
        // Game intro
        TextView tvIntro = (TextView) view.findViewById(R.id.tvSingleGameIntro);
        String introStr = singleGame.getIntro();
        // TextUtils.isEmpty treats null and "" alike; INVISIBLE, unlike GONE, hides the intro but
        // keeps its space in the row.
        if (TextUtils.isEmpty(introStr)) {
            tvIntro.setVisibility(View.INVISIBLE);
        } else {
            tvIntro.setText(singleGame.getIntro());
            tvIntro.setVisibility(View.VISIBLE);
        }
        // Game download button
        Button action = (Button) view.findViewById(R.id.btnGameListAction);

        // White sign
        ImageView ivWhiteSign = (ImageView) view.findViewById(R.id.ivSingleGameWhiteSign);
        ImageLoader.getInstance().displayImage(singleGame.getWhiteSign(), ivWhiteSign, getDisplayImageOptions()[1]);

        // Update view tag
        SingleGameViewHolder singleGameViewHolder = new SingleGameViewHolder(ivGameLogo, tvGameName, tvGameType, tvGameSize, tvGameInstall, ivSale, action, tvIntro, ivWhiteSign);
        singleGameViewHolder.setSingleGame(singleGame);
        view.setTag(singleGameViewHolder);

        // Initialize download state
        ViewHolder vh = new ViewHolder(action);
        // The game id is used as the download id; a null result means no task is recorded, and
        // initState then shows the download label.
        DownloadTaskInfo downloadRecord = DownloadManager.Default(context).queryDownloadTaskByDownloadId(singleGame.getId());
        GameDownloadClickListener clickListener = new GameDownloadClickListener(context, vh, singleGame, downloadRecord);
        initState(context, singleGame, downloadRecord, vh);
        // The button holds one click listener, so the listener bound to this game replaces any
        // earlier one.
        action.setOnClickListener(null);
        action.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onUpdateView(Context context, int position, View convertView, Object object) {
        // A row whose tag is null is left unchanged.
        SingleGameViewHolder singleGameViewHolder = (SingleGameViewHolder) convertView.getTag();
        if (singleGameViewHolder != null) {
            // Update game
            View[] views = singleGameViewHolder.getParams();
            SingleGame singleGame = (SingleGame) object;
            // Recycled rows still carry their previous game, so the holder is pointed at the game
            // now shown.
            singleGameViewHolder.setSingleGame(singleGame);
            // Update logo
            ImageView icon = (ImageView) views[0];
            ImageLoader.getInstance().displayImage(singleGame.getIcon(), icon, getDisplayImageOptions()[0]);
            // Update name
            TextView tvGameName = (TextView) views[1];
            tvGameName.setText(singleGame.getName());
            // Type view
            TextView tvGameType = (TextView) views[2];
            // Update down size
            TextView tvGameSize = (TextView) views[3];
            tvGameSize.setText(singleGame.getSize());
            // Update install amount
            TextView tvGameInstall = (TextView) views[4];
            tvGameInstall.setText(singleGame.getDownload());
            // Sale flag view
            ImageView ivSale = (ImageView) views[5];
            // Update intro
            TextView tvIntro = (TextView) views[7];
            String intro = singleGame.getIntro();
            if (TextUtils.isEmpty(intro)) {
                tvIntro.setVisibility(View.INVISIBLE);
            } else {
                tvIntro.setText(singleGame.getIntro());
                tvIntro.setVisibility(View.VISIBLE);
            }
            // Update white sign
            ImageView ivWhiteSign = (ImageView) views[8];
            ImageLoader.getInstance().displayImage(singleGame.getWhiteSign(), ivWhiteSign, getDisplayImageOptions()[1]);
            // Update download action
            Button action = (Button) views[6];
            // A new ViewHolder, task lookup and listener are built on every bind, so the button
            // follows this game's task and not the previous game of the row.
            ViewHolder vhDownload = new ViewHolder(action);
            DownloadTaskInfo downloadRecord = DownloadManager.Default(context).queryDownloadTaskByDownloadId(singleGame.getId());
            GameDownloadClickListener clickListener = new GameDownloadClickListener(context, vhDownload,singleGame, downloadRecord);
            initState(context, singleGame, downloadRecord, vhDownload);
            action.setOnClickListener(null);
            action.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Picks the button label in priority order: installed package first, then no task, success,
     * running, insufficient memory, error, pause, pending, and the download label for any other
     * state. For example, a game whose package is installed shows open even when its download task
     * is paused.
     */
    private static void initState(Context context, SingleGame game, DownloadTaskInfo downloadRecord, ViewHolder vh) {
        Button button = (Button) vh.getParams()[0];
        String pName = game.getPkgName();
        if (PackagerManager.isPackageInstalled(context, pName)) {
            button.setText(R.string.open);
            return;
        }
        if (downloadRecord == null) {
            button.setText(R.string.download);
        } else if (downloadRecord.isSuccess()) {
            if (PackagerManager.isPackageInstalled(context, pName)) {
                button.setText(R.string.open);

            } else {
                button.setText(R.string.install);
            }
        } else if (downloadRecord.isRunning()) {
            // Progress text is updated by the listener while the download runs
            GameDownloadListener gameDownloadListener = new GameDownloadListener(context, game, vh,SingleGameDataHolder.class.getName());
            DownloadManager.Default(context).addListener(game.getId(), gameDownloadListener);

        } else if (downloadRecord.isInsufficientMemory()) {
            button.setText(R.string.wait_to_retry);

        } else if (downloadRecord.isError()) {
            button.setText(R.string.wait_to_retry);

        } else if (downloadRecord.isPause()) {
            button.setText(R.string.wait_to_go_on);

        } else if (downloadRecord.isPending()) {
            // A pending task shows a literal 0% until progress arrives.
            button.setText("0%");

        } else {
            button.setText(R.string.download);
        }
    }
}
