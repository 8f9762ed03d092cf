package cn.emagsoftware.ui;

/** Stand-in for the emagsoftware UI framework's LoaderResult (not served): a load's data or its exception. */
public class LoaderResult<D> {

    private Exception mException;
    private D mData;

    public LoaderResult(Exception exception, D data) {
        mException = exception;
        mData = data;
    }

    public D getData() {
        return mData;
    }

    public Exception getException() {
        return mException;
    }
}
