package com.valvalix.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.valvalix.gameplugin.activity.GenericActivity;
import com.valvalix.gameplugin.activity.NewGamesActivity;
import com.valvalix.gameplugin.view.GenericListView;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The new-game store plug-in against the stand-in store servlet: anonymous login, the game list,
 * a game's detail page, a download started from a list row, and the plug-in's download manager.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStoreTest {

    private static Activity open(AppRunner app, Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGamesActivity.class).putExtras(extras);
        app.start(intent);
        Activity next = app.runUntilNextActivity(10000);
        assertNotNull("the anonymous login did not lead on", next);
        assertTrue(next instanceof GenericActivity);
        return next;
    }

    private static ListAdapter listAfterLoad(AppRunner app, Activity a) throws Exception {
        assertTrue(app.runUntil(() -> {
            GenericListView list = (GenericListView) a.findViewById(R.id.lvGenericListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }, 10000));
        return ((GenericListView) a.findViewById(R.id.lvGenericListView)).getAdapter();
    }

    @Test
    public void newGameListShowsTheStoreGames() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = open(app, new Intent().putExtra("type", "newGameList"));
        ListAdapter adapter = listAfterLoad(app, a);
        assertEquals(5, adapter.getCount());
        android.view.View row = adapter.getView(0, null, (GenericListView) a.findViewById(R.id.lvGenericListView));
        assertEquals("荣耀战场", ((TextView) row.findViewById(R.id.tvSingleGameName)).getText().toString());
        assertEquals("5v5公平竞技", ((TextView) row.findViewById(R.id.tvSingleGameIntro)).getText().toString());
    }

    @Test
    public void theStoreScreenShowsItsTitleBarWhenAsked() throws Exception {
        AppRunner app = new AppRunner();
        GenericActivity a = (GenericActivity) open(app, new Intent().putExtra("type", "newGameList"));
        a.showTitleBar(true);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.llgenericToolbar).getVisibility());
    }

    @Test
    public void gameDetailShowsTheGameAndItsRecommendations() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = open(app, new Intent().putExtra("type", "newGameDetail").putExtra("url", "cmd=GameDetail&id=xyg2"));
        assertTrue(app.runUntil(() -> {
            TextView name = (TextView) a.findViewById(R.id.tvGameDetailName);
            return name != null && name.getText().length() > 0;
        }, 10000));
        assertEquals("甜蜜消消乐", ((TextView) a.findViewById(R.id.tvGameDetailName)).getText().toString());
        GridView recommend = (GridView) a.findViewById(R.id.gvGameDetailsGameRecommend);
        assertEquals(4, recommend.getAdapter().getCount());
    }

    @Test
    public void downloadFromAListRowFetchesThePackageAndOffersToInstallIt() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = open(app, new Intent().putExtra("type", "newGameList"));
        ListAdapter adapter = listAfterLoad(app, a);
        android.view.View row = adapter.getView(0, null, (GenericListView) a.findViewById(R.id.lvGenericListView));
        ((Button) row.findViewById(R.id.btnGameListAction)).performClick();

        DownloadManager dm = DownloadManager.Default(a);
        assertTrue(app.runUntil(() -> {
            DownloadTaskInfo t = dm.queryDownloadTaskByDownloadId("xyg1");
            return t != null && t.isSuccess();
        }, 15000));
        DownloadTaskInfo task = dm.queryDownloadTaskByDownloadId("xyg1");
        assertEquals("http://cdn.example/pkg/g1.apk", task.dlUri);
        assertEquals("com.example.game1", task.dlObligate_2);
        assertTrue(new File(task.dlDestination).length() > 0);
        Intent[] started = new Intent[1];
        app.runUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) started[0] = i;
            }
            return started[0] != null;
        }, 5000);
        Intent install = started[0];
        assertNotNull("no install was offered", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(task.dlDestination, install.getData().getPath());
    }

    @Test
    public void downloadManagerFromTheListTitleShowsTheFinishedGameAndClearsIt() throws Exception {
        AppRunner app = new AppRunner();
        Activity list = open(app, new Intent().putExtra("type", "newGameList"));
        ListAdapter adapter = listAfterLoad(app, list);
        adapter.getView(1, null, (GenericListView) list.findViewById(R.id.lvGenericListView))
                .findViewById(R.id.btnGameListAction).performClick();
        DownloadManager dm = DownloadManager.Default(list);
        assertTrue(app.runUntil(() -> {
            DownloadTaskInfo t = dm.queryDownloadTaskByDownloadId("xyg2");
            return t != null && t.isSuccess();
        }, 15000));

        ((android.view.ViewGroup) list.findViewById(R.id.lvGenericListView).getParent()).findViewById(R.id.title).performClick();
        Activity a = app.runUntilNextActivity(5000);
        assertTrue(a instanceof GenericActivity);
        GenericListView tasks = (GenericListView) a.findViewById(R.id.downloadmanager_list);
        assertEquals(2, tasks.getAdapter().getCount());
        android.view.View group = tasks.getAdapter().getView(0, null, tasks);
        android.view.View row = tasks.getAdapter().getView(1, null, tasks);
        assertEquals("甜蜜消消乐", ((TextView) row.findViewById(R.id.download_content_title)).getText().toString());
        group.findViewById(R.id.download_group_clear).performClick();
        assertEquals(null, dm.queryDownloadTaskByDownloadId("xyg2"));
    }

    @Test
    public void clearingTheLastUnfinishedRowLeavesTheFinishedGroupHeader() throws Exception {
        AppRunner app = new AppRunner();
        Activity list = open(app, new Intent().putExtra("type", "newGameList"));
        ListAdapter adapter = listAfterLoad(app, list);
        DownloadManager dm = DownloadManager.Default(list);
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // 荣耀战场 is started offline and stops unfinished; 甜蜜消消乐 finishes
        for (int i = 0; i < 2; i++) {
            shadowOf(cm).setActiveNetworkInfo(i == 0 ? null : online);
            adapter.getView(i, null, (GenericListView) list.findViewById(R.id.lvGenericListView))
                    .findViewById(R.id.btnGameListAction).performClick();
            String id = "xyg" + (i + 1);
            assertTrue(app.runUntil(() -> {
                DownloadTaskInfo t = dm.queryDownloadTaskByDownloadId(id);
                return t != null && (t.isError() || t.isSuccess());
            }, 15000));
        }

        ((android.view.ViewGroup) list.findViewById(R.id.lvGenericListView).getParent()).findViewById(R.id.title).performClick();
        Activity a = app.runUntilNextActivity(5000);
        GenericListView tasks = (GenericListView) a.findViewById(R.id.downloadmanager_list);
        assertTrue(app.runUntil(() -> tasks.getChildCount() == 4, 5000));
        tasks.getChildAt(1).findViewById(R.id.download_content_clearButton).performClick();
        // the list lays out again on the header views it has
        assertTrue(app.runUntil(() -> tasks.getChildCount() == 2, 5000));
        assertEquals("已完成（1）", ((TextView) tasks.getChildAt(0).findViewById(R.id.download_group_title)).getText().toString());
        assertEquals(android.view.View.VISIBLE, tasks.getChildAt(0).findViewById(R.id.download_group_clear).getVisibility());
    }
}
