package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuTimer (not served): the danmaku view's clock, in ms.
 */
public class DanmakuTimer {

    public long currMillisecond;
}
