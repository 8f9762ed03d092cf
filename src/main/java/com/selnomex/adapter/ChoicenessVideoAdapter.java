/*
 * Supplies rows for an expandable list of home-page sections, where each section is a group header
 * and its rows show videos two per row, a single grid of games, or an optional fixed banner as the
 * last row. One setDatas variant converts a HomeResponse.HomeData into ChoicenessGroupBean groups.
 * setFixedBanners fills a map keyed by group type. getChildrenCount, getChildType and getChildView
 * all read that map to decide whether a group gets an extra banner row at the end. Any click
 * resolves the group or banner action through CommandUtils and requires the context to be a
 * BasePluginFragmentActivity.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.VideoSmallItem;
import com.selnomex.bean.BaseVideoItem;
import com.selnomex.bean.CategoryBean;
import com.selnomex.bean.ChoicenessGroupBean;
import com.selnomex.bean.FixedBannerBean;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.HomeResponse;
import com.selnomex.bean.LiveItem;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommandUtils;
import com.selnomex.util.StringUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 精选页面的Adapter
 */
public class ChoicenessVideoAdapter extends BaseExpandableListAdapter {

    /**
     * Groups in display order; created by initGroupList in the constructor, so it is non-null for
     * the adapter's lifetime.
     */
    private ArrayList<ChoicenessGroupBean> groupList;
    /**
     * Fallback header icons indexed by group type minus one, so type 1 maps to index 0 and type 5
     * maps to index 4.
     */
    private int[] img = new int[] {
            R.drawable.ic_choicness_elite,
            R.drawable.ic_choicness_subscribe,
            R.drawable.ic_choicness_intradayhot,
            R.drawable.ic_choicness_game,
            R.drawable.ic_choicness_live
    };
    private Context context;
    private LayoutInflater inflater;

    /**
     * width is the list width in pixels; it sizes both the video thumbnails and the fixed banners.
     */
    public ChoicenessVideoAdapter(Context context, int width) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.width = width;
        // Thumbnail height for half the width minus 26dp of gaps, at a 16:9 ratio. For example,
        // with width 1080 and dip2px returning 78: (1002 / 2) * 9 / 16 = 501 * 9 / 16 = 281 with
        // integer division.
        height = (width - AndroidUtils.dip2px(context, 26)) / 2 * 9 / 16;
        initGroupList();
        mapFixedBanner = new HashMap<>();
    }

    /**
     * Replaces the groups with a copy of the given list but does not call notifyDataSetChanged, so
     * the caller must refresh the list; a null argument fails in addAll.
     */
    public void setDatas(ArrayList<ChoicenessGroupBean> groupList) {
        if (this.groupList == null) {
            this.groupList = new ArrayList<ChoicenessGroupBean>();
        }
        this.groupList.clear();
        this.groupList.addAll(groupList);
    }

    /**
     * Rebuilds the banner map from scratch, so banners that have expired or are absent from the
     * new list disappear on the next refresh.
     */
    public void setFixedBanners(List<FixedBannerBean> banners) {
        mapFixedBanner.clear();
        if (banners != null && banners.size() > 0) {
            for (FixedBannerBean banner : banners) {
                if (!banner.isExpired()) {
                    // A banner's position is translated into the group type whose section it ends:
                    // position 1 goes under type 1 and position 2 under type 5; any other position
                    // is dropped.
                    switch (banner.position) {
                        case 1:
                            mapFixedBanner.put(1, banner);
                            break;
                        case 2:
                            mapFixedBanner.put(5, banner);
                            break;
                        default:
                    }
                }
            }
        }
        // Needed because getChildrenCount changes for any group whose type gained or lost a
        // banner.
        notifyDataSetChanged();
    }

    /**
     * Builds the groups in a fixed order: server categories (or, if there are none, a type 1 group
     * from hottest_of_today), then a type 5 live group, then type 2 groups from sub_games, then
     * type 3 groups from hot_games.
     */
    public void setDatas(HomeResponse.HomeData data) {
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        groupList.clear();
        // Categories take priority; the hottest_of_today fallback is used only when the category
        // list is null or empty.
        if (data.getCategories() != null && !data.getCategories().isEmpty()) {
            for (CategoryBean c : data.getCategories()) {
                groupList.add(CategoryBean.getGroupBean(c));
            }
        } else {
            if (data.hottest_of_today != null && !data.hottest_of_today.isEmpty()) {
                String name = context.getString(R.string._choiceness_elite);
                ChoicenessGroupBean bean = new ChoicenessGroupBean(
                        name, name, data.hottest_of_today, 1);
                bean.action = "playsdk://videos/elite";
                groupList.add(bean);
            }
        }
        // The live group is type 5, which selects the fifth fallback icon and the position-2 fixed
        // banner, and makes setLiveEventId copy video ids into event ids.
        if (data.hot_lives != null && !data.hot_lives.isEmpty()) {
            String name = context.getString(R.string._choiceness_live);
            ChoicenessGroupBean bean = new ChoicenessGroupBean(
                    name, name,
                    LiveItem.getList(data.hot_lives), 5);
            bean.ctype = "video";
            // The header action for the live group is a JSON command wrapping an intent URI that
            // opens HomeAty in this package with the extra home_index set to 4.
            bean.action = "{\"intent\":\"intent:#Intent;component="
                    + context.getPackageName()
                    + "/com.selnomex.ui.HomeAty;i.home_index=4;end\"}";
            groupList.add(bean);
        }

        // Entries whose game is null are skipped; the game's id and name become the group's id and
        // name, and these groups carry no action, so a header click opens the game detail list by
        // id.
        if (data.sub_games != null) {
            for (HomeResponse.Videos_GameBean bean : data.sub_games) {
                if (bean.game != null) {
                    ChoicenessGroupBean choicenessGroupBean = new ChoicenessGroupBean(
                            bean.game.game_id, bean.game.name,
                            bean.videos, 2);
                    groupList.add(choicenessGroupBean);
                }
            }
        }

        // Built the same way as sub_games but with type 3, which selects the third fallback icon.
        if (data.hot_games != null) {
            for (HomeResponse.Videos_GameBean bean : data.hot_games) {
                if (bean.game != null) {
                    ChoicenessGroupBean choicenessGroupBean = new ChoicenessGroupBean(
                            bean.game.game_id, bean.game.name,
                            bean.videos, 3);
                    groupList.add(choicenessGroupBean);
                }
            }
        }

        notifyDataSetChanged();
    }

    private void initGroupList() {
        groupList = new ArrayList<ChoicenessGroupBean>();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * Counts rows rather than videos. A "game" group gets one row holding the whole grid; any
     * other group gets ceil(n / 2) rows plus one if a banner is mapped to its type. For example, 5
     * videos with a banner give 3 + 1 = 4 rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;

        if (groupList == null || groupList.isEmpty()) return size;
        if (groupList.get(groupPosition).childList == null
                || groupList.get(groupPosition).childList.isEmpty()) return size;

        // Game groups skip the banner check, so a banner is never appended under a game grid.
        if (!StringUtils.isEmpty(groupList.get(groupPosition).ctype)
                && groupList.get(groupPosition).ctype.equals("game")) {
            size = 1;
        } else {
            // Two videos share a row, so an odd count needs one more row for the single leftover
            // video.
            if (groupList.get(groupPosition).childList.size() % 2 == 0) {
                size = groupList.get(groupPosition).childList.size() / 2;
            } else {
                size = groupList.get(groupPosition).childList.size() / 2 + 1;
            }
            ChoicenessGroupBean item = (ChoicenessGroupBean) getGroup(groupPosition);
            // Keys are group types (1 or 5), not positions in the list.
            if (mapFixedBanner.containsKey(item.type)) {
                size++;
            }
        }

        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are positions, so they describe a position rather than a particular group across data
     * changes.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A "game" group is drawn with the hot header layout, which only gets a click listener; every
     * other group uses the full header and is fully rebound. The list recycles each layout only
     * for groups of the same group type.
     */
    @Override
    public View getGroupView(int groupPosition,
            boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        final ChoicenessGroupBean item = (ChoicenessGroupBean) getGroup(groupPosition);

        // The item used by the click listeners is captured per call, so listeners are attached on
        // every bind, not only when a view is inflated; otherwise a recycled header would open the
        // section it showed earlier.
        if (convertView == null) {
            if (getGroupType(groupPosition) != 0) {
                GroupHotHolder groupHotHolder = new GroupHotHolder();
                convertView = inflater.inflate(R.layout.item_choiceness_hot_group, null);
                groupHotHolder.rl_category_container = (RelativeLayout) convertView
                        .findViewById(R.id.rl_category_container);
                // An empty action means the click falls back to the game detail list for item.id;
                // otherwise the parsed command starts a plugin activity, and an action that parses
                // to null does nothing.
                groupHotHolder.rl_category_container
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list,
                                        "com/selnomex/adapter/ChoicenessVideoAdapter$1",
                                        "onClick", "onClick(Landroid/view/View;)V");
                                if (!StringUtils.isEmpty(item.action)) {
                                    WXIntent wxIntent = CommandUtils
                                            .parseCommand(item.action);
                                    if (wxIntent != null) {
                                        ((BasePluginFragmentActivity) context)
                                                .startPluginActivity(wxIntent);
                                    }
                                } else {
                                    GameDetailVideoListAty.startGameDetailVideoListAty(context,
                                            item.id, true);
                                }
                            }
                        });
                convertView.setTag(groupHotHolder);
                return convertView;
            } else {
                groupHolder = new GroupHolder();
                convertView = inflater.inflate(R.layout.item_choiceness_group, null);
                groupHolder.convertView = convertView;
                groupHolder.rl_category_container = (RelativeLayout) convertView
                        .findViewById(R.id.rl_category_container);
                groupHolder.iv_category_icon = (ImageView) convertView
                        .findViewById(R.id.iv_category_icon);
                groupHolder.tv_category_name = (TextView) convertView
                        .findViewById(R.id.tv_category_name);
                groupHolder.view_line_bottom = convertView.findViewById(R.id.view_line_bottom);
                groupHolder.view_line_top = convertView.findViewById(R.id.view_line_top);
                convertView.setTag(groupHolder);
            }
        } else {
            // The recycled hot header only needs its listener replaced because this layout shows
            // no per-group text or icon.
            if (getGroupType(groupPosition) != 0) {
                GroupHotHolder groupHotHolder = (GroupHotHolder) convertView.getTag();
                groupHotHolder.rl_category_container
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list,
                                        "com/selnomex/adapter/ChoicenessVideoAdapter$2",
                                        "onClick", "onClick(Landroid/view/View;)V");
                                if (!StringUtils.isEmpty(item.action)) {
                                    WXIntent wxIntent = CommandUtils
                                            .parseCommand(item.action);
                                    if (wxIntent != null) {
                                        ((BasePluginFragmentActivity) context)
                                                .startPluginActivity(wxIntent);
                                    }
                                } else {
                                    GameDetailVideoListAty.startGameDetailVideoListAty(context,
                                            item.id, true);
                                }
                            }
                        });
                return convertView;
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
        }

        // The visibility, line and colour values are reset on every bind so a recycled header
        // shows the same state as a newly inflated one.
        groupHolder.rl_category_container.setVisibility(View.VISIBLE);
        groupHolder.view_line_bottom.setVisibility(View.GONE);
        groupHolder.view_line_top.setBackgroundColor(context.getResources().getColor(
                R.color.main_color_dark_level4));
        groupHolder.tv_category_name.setText(item.name);
        // A remote icon is used only when the URL is non-empty and ImageLoader has been
        // initialised; otherwise the drawable is picked by type.
        if (!StringUtils.isEmpty(item.icon)
                && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(
                    item.icon, groupHolder.iv_category_icon);
        } else {
            // Types outside 1 to 5 leave whatever image the recycled view already holds.
            switch (item.type) {
                case 1:
                    groupHolder.iv_category_icon.setImageResource(img[0]);
                    break;
                case 2:
                    groupHolder.iv_category_icon.setImageResource(img[1]);
                    break;
                case 3:
                    groupHolder.iv_category_icon.setImageResource(img[2]);
                    break;
                case 4:
                    groupHolder.iv_category_icon.setImageResource(img[3]);
                    break;
                case 5:
                    groupHolder.iv_category_icon.setImageResource(img[4]);
                    break;
                default:
                    break;
            }
        }
        // Same action rule as the hot header: parse and start the command if there is one,
        // otherwise open the game detail list.
        groupHolder.rl_category_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ChoicenessVideoAdapter$3",
                        "onClick", "onClick(Landroid/view/View;)V");
                // The cast requires that the adapter was built with a BasePluginFragmentActivity
                // context, or this click throws ClassCastException.
                if (!StringUtils.isEmpty(item.action)) {
                    WXIntent wxIntent = CommandUtils.parseCommand(item.action);
                    if (wxIntent != null) {
                        ((BasePluginFragmentActivity) context).startPluginActivity(wxIntent);
                    }
                } else {
                    GameDetailVideoListAty.startGameDetailVideoListAty(context, item.id, true);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns 1 only for "game" groups, which matches the two values declared by
     * getGroupTypeCount.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (groupList.get(groupPosition) != null
                && !StringUtils.isEmpty(groupList.get(groupPosition).ctype)
                && groupList.get(groupPosition).ctype.equals("game")) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Only the last row of a group whose type has a banner is type 1. In the 4-row example, row 3
     * is the banner and rows 0 to 2 are videos.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        ChoicenessGroupBean item = (ChoicenessGroupBean) getGroup(groupPosition);
        if (item != null
                && mapFixedBanner.containsKey(item.type)
                && getChildrenCount(groupPosition) - 1 == childPosition)
            return 1;
        return 0;
    }

    /**
     * Game groups build a new grid on each call and ignore convertView; other groups bind by child
     * type, so initFixedBannerView only runs when a banner exists for the group's type.
     */
    @Override
    public View getChildView(int groupPosition,
            int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        final ChoicenessGroupBean group = (ChoicenessGroupBean) getGroup(groupPosition);
        if (group == null) {
            view = new View(inflater.getContext());
        } else if (!StringUtils.isEmpty(group.ctype) && group.ctype.equals("game")) {
            view = getGameView(inflater.getContext(), group.childList);
        } else {
            // Case 1 falls through into the default branch, which only breaks, so the banner view
            // is returned unchanged.
            switch (getChildType(groupPosition, childPosition)) {
                case 0:
                    view = initItem(convertView, group, childPosition);
                    break;
                case 1:
                    view = initFixedBannerView(convertView, group);
                default:
                    break;
            }
        }

        return view;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's new HashMap
     * replaces this null before any other method can read it.
     */
    private HashMap<Integer, FixedBannerBean> mapFixedBanner = null;

    /**
     * banner is non-null here because getChildType only returns 1 when the map contains the
     * group's type.
     */
    private View initFixedBannerView(View convertView,
                                     final ChoicenessGroupBean group) {
        FixedBannerHolder holder;
        FixedBannerBean banner = mapFixedBanner.get(group.type);
        // A recycled video row carries a VideoSmallItem tag; clearing the tag forces a banner
        // layout to be inflated instead of casting the wrong holder.
        if (convertView != null && convertView.getTag() != null
                && !(convertView.getTag() instanceof FixedBannerHolder)) {
            convertView.setTag(null);
        }
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_fixed_banner, null);
            holder = new FixedBannerHolder(context, width, convertView);
        } else {
            holder = (FixedBannerHolder) convertView.getTag();
        }
        // The default banner drawable stays visible until the remote image loads.
        holder.imageView.setAsyncCacheImage(
                banner.image, R.drawable.ic_banner_default);
        final FixedBannerBean finalBanner = banner;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ChoicenessVideoAdapter$4",
                        "onClick", "onClick(Landroid/view/View;)V");
                WXIntent wxIntent = CommandUtils.parseCommand(finalBanner.action);
                if (wxIntent != null) {
                    ((BasePluginFragmentActivity) context).startPluginActivity(wxIntent);
                }
            }
        });
        return convertView;
    }

    /**
     * Binds row childPosition to videos 2k and 2k+1 from the group's list. For example, row 2
     * shows indices 4 and 5; with 5 videos, items[1] stays null and the row shows a single video.
     */
    private View initItem(View convertView,
            ChoicenessGroupBean group, int childPosition) {
        VideoSmallItem holder;
        // A recycled banner row has a FixedBannerHolder tag, so its tag is cleared to make the
        // code below inflate a video row.
        if (convertView != null
                && convertView.getTag() != null
                && !(convertView.getTag() instanceof VideoSmallItem)) {
            convertView.setTag(null);
        }
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_choiceness_child, null);
            convertView.setBackgroundColor(Color.WHITE);
            int margin = convertView.getPaddingLeft();
            convertView.setPadding(margin, 0, margin, 0);
            // The computed thumbnail height goes to every new row holder, so all video rows share
            // the same image size.
            holder = new VideoSmallItem(convertView, height);
            convertView.setTag(holder);
        } else {
            holder = (VideoSmallItem) convertView.getTag();
        }
        // 初始化
        List<BaseVideoItem> childList = group.childList;
        if (childList == null) {
            holder.container.setVisibility(View.GONE);
        } else {
            // A new two-element array is built on every bind, so no video from an earlier bind
            // carries over into a null slot.
            BaseVideoItem[] items = new BaseVideoItem[2];
            if ((childPosition * 2) < childList.size()) {
                items[0] = childList.get(childPosition * 2);
                setLiveEventId(group.type, items[0]);
                if ((childPosition * 2 + 1) < childList.size()) {
                    items[1] = childList.get(childPosition * 2 + 1);
                    setLiveEventId(group.type, items[1]);
                }
                boolean showGameName = false;
                // Only "video" groups, which setDatas gives to the live section, show the game
                // name on each item.
                if(!StringUtils.isEmpty(group.ctype) && group.ctype.equals("video")){
                	showGameName = true;
                }
                holder.setShowGameName(showGameName);
                holder.update(items);
            } else {
                holder.container.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Changes the shared bean in place: for type 5 (live) items with a video id, event_id becomes
     * that id before the row is drawn.
     */
    private void setLiveEventId(int type, BaseVideoItem item) {
        if (type == 5 && !TextUtils.isEmpty(item.video_id)) {
            item.event_id = item.video_id;
        }
    }

    /**
     * Builds a new two-column grid fixed at 150dp high on every call, so the number of games shown
     * is limited by that height.
     */
    private View getGameView(Context context, List<GameBean> data) {
        RecyclerView hlv = new RecyclerView(context, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidUtils.dip2px(context, 150));
        hlv.setLayoutParams(layoutParams);
        hlv.setBackgroundResource(R.color.white);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        hlv.setLayoutManager(layoutManager);
        // The arguments 1 and 0 are DividerItemDecoration.VERTICAL and HORIZONTAL, which draw
        // lines between rows and between columns.
        hlv.addItemDecoration(new DividerItemDecoration(context, 1));
        hlv.addItemDecoration(new DividerItemDecoration(context, 0));

        ChoicenessGameAdapter adapter = new ChoicenessGameAdapter(context, data);
        hlv.setAdapter(adapter);
        return hlv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holder for the game header, which only needs its container to attach the click listener.
     */
    static class GroupHotHolder {
        RelativeLayout rl_category_container;
    }

    /**
     * Holder for the standard header; all of its views are reset on each bind.
     */
    static class GroupHolder {
        RelativeLayout rl_category_container;
        ImageView iv_category_icon;
        TextView tv_category_name;
        View view_line_top;
        View view_line_bottom;
        View convertView;
    }

    /**
     * width is set in the constructor; height is the derived thumbnail height passed to every
     * VideoSmallItem.
     */
    int width;
    int height;

    /**
     * Creating the holder also sizes the banner row and stores itself as the view's tag, so
     * callers must not set the tag again.
     */
    static class FixedBannerHolder {
        public AsyncImageView imageView;

        public FixedBannerHolder(Context context, int width, View convertView) {
            this.imageView = (AsyncImageView) convertView.findViewById(R.id.ivImg);
            int padding = AndroidUtils.dip2px(context, 20);
            // The banner keeps a 68:20 aspect ratio over the width minus 20dp. For example, width
            // 1080 with 60px of padding gives 1020 * 20 / 68 = 300.
            int height = (width - padding) * 20 / 68;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(this);
        }
    }

}
