package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser (not served): turns its loaded data source
 * into items for a danmaku view, which hands it the screen it draws on.
 */
public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;
    private IDisplayer mDisplayer;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        mDisplayer = displayer;
        return this;
    }

    public IDisplayer getDisplayer() {
        return mDisplayer;
    }

    public IDanmakus getDanmakus() {
        return parse();
    }

    protected abstract IDanmakus parse();
}
