/*
 * Loads the whole contact list from Url.CONTACTS in one request, with no paging, whenever the list
 * is refreshed, starting with the first load in initData. Each successful response is sorted with
 * PinyinComparator and then passed to the adapter and to the static contactsList, replacing the
 * previous list. A failed or empty response ends as an empty list with the empty view; a load
 * error only removes the loading view.
 */
package com.selnomex.ui.fragment;

import android.view.View;

import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.adapter.ContactsAdapter;
import com.selnomex.bean.BaseData;
import com.selnomex.bean.BaseResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.pojo.ContactsInfo;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人: the users the logged-in user follows or is followed by (Url.CONTACTS), sorted by the
 * first letter of their pinyin for the side bar of ContactsAty.
 */
public class ContactsFragment extends BaseListFragment<ContactsFragment.ContactsListResponse> {

    /** The full list last loaded; ContactsAty filters it by name or pinyin. */
    public static List<ContactsInfo> contactsList = new ArrayList<ContactsInfo>();
    /**
     * Created in initData and returned by getListAdapter, so it must exist before anything asks
     * for the list adapter.
     */
    private ContactsAdapter contactsAdapter;

    /**
     * Response shape: the users sit under data.users, and either level may be missing.
     */
    public static class ContactsListResponse extends BaseResponse {
        public ContactsData data;

        public static class ContactsData extends BaseData {
            public ArrayList<ContactsInfo> users;
        }
    }

    public ContactsAdapter getContactsAdapter() {
        return contactsAdapter;
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        contactsAdapter = new ContactsAdapter(getActivity());
        super.initData();
        // Pull to refresh is enabled, and onRefresh starts the first load behind the loading view.
        getListView().setPullRefreshEnable(true);
        setLoadingView();
        onRefresh();
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return contactsAdapter;
    }

    @Override
    public String getUrl() {
        return Url.HOSTNAME + Url.CONTACTS;
    }

    @Override
    public OkParams getParams() {
        // The request carries no parameters of its own.
        return HttpManager.getEmptyParams();
    }

    @Override
    public Class getClazz() {
        return ContactsListResponse.class;
    }

    @Override
    public void onLoadSuccess(ContactsListResponse t, boolean isRefresh) {
        hideLoadingView();
        // A new list is built on every load and isRefresh is not read, so each response replaces
        // the whole list; a failed or empty response becomes an empty list.
        List<ContactsInfo> list = new ArrayList<ContactsInfo>();
        if (t != null && t.isSuccess() && t.data != null && t.data.users != null) {
            list.addAll(t.data.users);
        }
        Collections.sort(list, new PinyinComparator());
        // The static field is given the new list rather than having it changed in place, so a
        // reference taken earlier keeps the old contacts.
        contactsList = list;
        contactsAdapter.updateListView(list);
        if (list.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void onLoadError() {
        // Only the loading view goes; the adapter and contactsList keep what was loaded last.
        hideLoadingView();
    }
}
