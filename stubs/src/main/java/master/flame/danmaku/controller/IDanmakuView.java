package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster's IDanmakuView (not served): the listener for taps on shown items.
 */
public interface IDanmakuView {

    interface OnDanmakuClickListener {
        void onDanmakuClick(IDanmakus danmakus);

        void onDanmakuClick(BaseDanmaku latest);
    }
}
