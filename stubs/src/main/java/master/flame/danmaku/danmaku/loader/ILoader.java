package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's ILoader (not served): reads danmaku data from a stream.
 */
public interface ILoader {

    void load(InputStream in) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
