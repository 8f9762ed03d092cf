package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's IDanmakus (not served): a collection of danmaku items.
 */
public interface IDanmakus {

    int size();
}
