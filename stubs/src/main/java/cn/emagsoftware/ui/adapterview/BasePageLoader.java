package cn.emagsoftware.ui.adapterview;

import android.content.Context;

import cn.emagsoftware.ui.BaseTaskLoader;
import cn.emagsoftware.ui.LoaderResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emagsoftware framework's BasePageLoader (not served): loads a list page by page
 * and delivers every row loaded so far. forceLoad reloads from the first page; forcePageLoad loads
 * the next one. A page shorter than the page size means all is loaded.
 */
public abstract class BasePageLoader extends BaseTaskLoader<List<DataHolder>> {

    private final int mPageSize;
    private List<DataHolder> mLoaded = new ArrayList<DataHolder>();
    private int mPageIndex = -1;
    private volatile boolean mNextPage;
    private volatile boolean mLoading;
    private boolean mPageException;
    private boolean mLoadedAll;

    public BasePageLoader(Context context, int pageSize) {
        super(context);
        mPageSize = pageSize;
    }

    @Override
    protected void onForceLoad() {
        mLoading = true;
        super.onForceLoad();
    }

    @Override
    protected List<DataHolder> loadInBackgroundImpl(boolean isLaunch) throws Exception {
        boolean nextPage = mNextPage;
        mNextPage = false;
        int index = nextPage ? mPageIndex + 1 : 0;
        List<DataHolder> page;
        try {
            page = loadPageInBackground(!nextPage && !isLaunch, index, mPageSize);
        } catch (Exception e) {
            mPageException = nextPage;
            throw e;
        }
        List<DataHolder> all = new ArrayList<DataHolder>(nextPage ? mLoaded : new ArrayList<DataHolder>());
        all.addAll(page);
        mLoaded = all;
        mPageIndex = index;
        mPageException = false;
        mLoadedAll = page.size() < mPageSize;
        return all;
    }

    @Override
    public final void deliverResult(LoaderResult<List<DataHolder>> data) {
        mLoading = false;
        deliverLoadedResult(data);
    }

    protected void deliverLoadedResult(LoaderResult<List<DataHolder>> data) {
        super.deliverResult(data);
    }

    @Override
    protected void onReleaseData(List<DataHolder> data) {
    }

    public void forcePageLoad() {
        mNextPage = true;
        forceLoad();
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isPageException() {
        return mPageException;
    }

    public boolean isLoadedAll() {
        return mLoadedAll;
    }

    protected abstract List<DataHolder> loadPageInBackground(boolean isRefresh, int pageIndex, int pageSize)
            throws Exception;
}
