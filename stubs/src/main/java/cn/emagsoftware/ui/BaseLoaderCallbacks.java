package cn.emagsoftware.ui;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Stand-in for the emagsoftware UI framework's BaseLoaderCallbacks (not served): splits a
 * LoaderResult into onLoadSuccess or onLoadFailure.
 */
public abstract class BaseLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<LoaderResult<D>> {

    private boolean mLoaded;

    @Override
    public void onLoadFinished(Loader<LoaderResult<D>> loader, LoaderResult<D> result) {
        boolean isLaunch = !mLoaded;
        mLoaded = true;
        if (result.getException() == null) {
            onLoadSuccess(loader, result.getData(), isLaunch);
        } else {
            onLoadFailure(loader, result.getException(), isLaunch);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<D>> loader) {
    }

    protected abstract void onLoadSuccess(Loader<LoaderResult<D>> loader, D data, boolean isLaunch);

    protected abstract void onLoadFailure(Loader<LoaderResult<D>> loader, Exception e, boolean isLaunch);
}
