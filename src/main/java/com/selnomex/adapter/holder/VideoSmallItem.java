/*
 * Drives a row of two VideoCellSmall cells, left and right. It passes the display options and the
 * delete listener to both cells and splits an item array between them. The row remembers
 * needDelete so that update(beans) can reuse the last mode.
 */
package com.selnomex.adapter.holder;

import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.bean.BaseVideoItem;

public class VideoSmallItem{
    
//************************************************UI*********************************************//

    public View container;
    public VideoCellSmall[] videoCells;
    
    public VideoSmallItem(View container, int videoHeight){
        this(container, false, videoHeight, null);
    }
    
    public VideoSmallItem(View container, boolean needDelete, int videoHeight, VideoCellSmall.OnDeleteClickListener l){
        this.needDelete = needDelete;
        this.container = container;
        videoCells = new VideoCellSmall[2];
        videoCells[0] = new VideoCellSmall(container.findViewById(R.id.layout_left), needDelete, videoHeight);
        videoCells[1] = new VideoCellSmall(container.findViewById(R.id.layout_right), needDelete, videoHeight);
        setOnDeleteClickListener(l);
    }
    
    private boolean needDelete;
    /**
     * Only stores the value; the cells change at the next update call.
     */
    public void setNeedDelete(boolean needDelete){
        this.needDelete = needDelete;
    }
    
    private void setOnDeleteClickListener(VideoCellSmall.OnDeleteClickListener l){
        int len = videoCells.length;
        for(int i = 0; i < len; i++){
            videoCells[i].setOnDeleteClickListener(l);
        }
    }
    
    public void setShowGameName(boolean show) {
        int len = videoCells.length;
        for(int i = 0; i < len; i++){
            videoCells[i].setShowGameName(show);
        }
    }
    
    public void setShowFollowing(boolean show) {
        int len = videoCells.length;
        for(int i = 0; i < len; i++){
            videoCells[i].setShowFollowing(show);
        }
    }
    
//************************************************数据*********************************************//

    public void update(BaseVideoItem[] beans){
        update(beans, needDelete);
    }
    
    /**
     * An array shorter than two changes nothing at all, and a longer one uses only its first two
     * entries. A null entry hides that cell while keeping its space: {a, null} shows a on the left
     * and leaves the right side blank.
     */
    public void update(BaseVideoItem[] beans, boolean needDelete){
        this.needDelete = needDelete;
        if(beans.length >= videoCells.length){
            int len = videoCells.length;
            for(int i = 0; i < len; i++){
                videoCells[i].update(beans[i], this.needDelete);
            }
        }
    }
}
