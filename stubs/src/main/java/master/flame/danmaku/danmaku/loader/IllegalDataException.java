package master.flame.danmaku.danmaku.loader;

/**
 * Stand-in for DanmakuFlameMaster's IllegalDataException (not served): danmaku data that can't be
 * read.
 */
public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
