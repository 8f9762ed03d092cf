package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's IDisplayer (not served): the screen the items are drawn on.
 */
public interface IDisplayer {

    float getDensity();
}
