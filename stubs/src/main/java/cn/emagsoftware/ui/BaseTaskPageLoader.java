package cn.emagsoftware.ui;

import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the emagsoftware framework's BaseTaskPageLoader (not served): binds an adapter view
 * to an OnPageLoading callback that fires when the list is scrolled to within "remain" rows of its
 * end (the list's scroll helper reports scrolling through onScroll).
 */
public final class BaseTaskPageLoader {

    public interface OnPageLoading {
        void onPageLoading(AdapterView<? extends Adapter> adapterView);
    }

    private static final Map<AdapterView<?>, Object[]> BINDINGS = new WeakHashMap<AdapterView<?>, Object[]>();

    private BaseTaskPageLoader() {
    }

    public static void bindPageLoading(AdapterView<? extends Adapter> adapterView, OnPageLoading onPageLoading, int remain) {
        BINDINGS.put(adapterView, new Object[]{onPageLoading, remain});
    }

    @SuppressWarnings("unchecked")
    public static void onScroll(AdapterView<? extends Adapter> adapterView, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
        Object[] binding = BINDINGS.get(adapterView);
        if (binding != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - (Integer) binding[1]) {
            ((OnPageLoading) binding[0]).onPageLoading(adapterView);
        }
    }
}
