package master.flame.danmaku.danmaku.parser;

/**
 * Stand-in for DanmakuFlameMaster's IDataSource (not served): loaded danmaku data for a parser.
 */
public interface IDataSource<T> {

    T data();
}
