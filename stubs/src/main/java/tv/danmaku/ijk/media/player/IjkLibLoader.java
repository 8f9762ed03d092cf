package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkLibLoader (not served): how the native libraries would be loaded.
 */
public interface IjkLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
