/*
 * Lays out VideoBean items as two-column grid cells, each sized to its video's aspect ratio. The
 * constructor works out one column width from the total width. freshConvertView turns each item's
 * ratio string into a cell height and hands the item to the VideoCellSmall holder that
 * createConvertView stored in the row's tag.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.bean.VideoBean;
import com.selnomex.util.AndroidUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 精华视频列表
 */
public class EliteVideoAdapter extends BaseListAdapter<VideoBean> {
    int width;
    int defaultHeight, maxHeight;
    /**
     * Two runs of digits joined by one separator character from the bracket set, so "1280x720"
     * yields 1280 and 720.
     */
    String regex_ratio = "^(\\d+)[(×|x|X|*)](\\d+)$";
    Pattern p = Pattern.compile(regex_ratio);

    public EliteVideoAdapter(Context ctx, int width) {
        super(ctx);
        // Subtracts 26dp and halves it: 1080px at density 3 gives (1080 - 78) / 2 = 501 per
        // column.
        this.width = (width - AndroidUtils.dip2px(ctx, 26)) / 2;
        defaultHeight = this.width * 9 / 16;
        maxHeight = defaultHeight * 2;

    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewGroup convertView = (ViewGroup) View.inflate(ctx, R.layout.item_elite_video, null);
        VideoCellSmall holder = new VideoCellSmall(convertView.getChildAt(0), 0);
        holder.setShowGameName(true);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        VideoCellSmall holder = (VideoCellSmall) convertView.getTag();
        VideoBean item = getItem(position);
        // A 512x288 default gives a 16:9 height when the ratio is absent or does not match.
        int vw = 512;
        int vh = 288;
        if (item.ratio != null) {
            Matcher m = p.matcher(item.ratio);
            if (m.find()) {
                try {
                    vw = Integer.parseInt(m.group(1));
                    vh = Integer.parseInt(m.group(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps the ratio at column width: for "720x1280" and width 501 the height is 501 * 1280 /
        // 720 = 890. A zero parsed width falls back to defaultHeight.
        int h = vw > 0 ? width * vh / vw : defaultHeight;
        holder.setVideoSize(0, h);
        holder.update(item);
    }
}
