package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (not served): one bullet comment, its text, style,
 * the time (on the view's clock, ms) it enters, and its measured size.
 */
public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int textColor;
    public float paintWidth;
    public float paintHeight;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
