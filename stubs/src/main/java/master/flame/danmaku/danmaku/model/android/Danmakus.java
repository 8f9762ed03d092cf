package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster's Danmakus (not served): a list of danmaku items.
 */
public class Danmakus extends ArrayList<BaseDanmaku> implements IDanmakus {
}
