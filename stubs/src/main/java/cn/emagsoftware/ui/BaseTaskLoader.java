package cn.emagsoftware.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Stand-in for the emagsoftware UI framework's BaseTaskLoader (not served): an AsyncTaskLoader that
 * runs loadInBackgroundImpl and hands back its data or exception as a LoaderResult.
 */
public abstract class BaseTaskLoader<D> extends AsyncTaskLoader<LoaderResult<D>> {

    private LoaderResult<D> mResult;
    private boolean mLoaded;

    public BaseTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) deliverResult(mResult);
        if (mResult == null || takeContentChanged()) forceLoad();
    }

    @Override
    public LoaderResult<D> loadInBackground() {
        boolean isLaunch = !mLoaded;
        mLoaded = true;
        try {
            return new LoaderResult<D>(null, loadInBackgroundImpl(isLaunch));
        } catch (Exception e) {
            return new LoaderResult<D>(e, null);
        }
    }

    @Override
    public void deliverResult(LoaderResult<D> data) {
        if (isReset()) {
            if (data != null && data.getData() != null) onReleaseData(data.getData());
            return;
        }
        mResult = data;
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (mResult != null && mResult.getData() != null) onReleaseData(mResult.getData());
        mResult = null;
    }

    protected abstract D loadInBackgroundImpl(boolean isLaunch) throws Exception;

    protected abstract void onReleaseData(D data);
}
