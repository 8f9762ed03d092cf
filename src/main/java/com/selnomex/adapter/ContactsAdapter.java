/*
 * Backs a contacts list in which each row shows a contact's portrait and nickname from a
 * ContactsInfo list, and implements SectionIndexer by matching the first letter of each item's
 * sort letters. Tapping a row opens a private-message screen for that contact, but only when a
 * user is logged in and has a ut value. Otherwise the tap starts the MiGu login helper, whose
 * result is posted on EventBus as a LoginResultEvent tagged 6. Tapping a portrait opens that
 * contact's homepage as a plugin activity. Views are built in createConvertView and rebound in
 * freshConvertView through a holder kept in the view tag.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.pojo.ContactsInfo;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.MessageLetterAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactsAdapter extends BaseListAdapter<ContactsInfo> implements SectionIndexer {
    private Context mContext;

    public ContactsAdapter(Context ctx) {
        super(ctx);
        this.mContext = ctx;
    }

    /**
     * Stores the caller's list itself rather than a copy, then asks the view to redraw.
     */
    public void updateListView(List<ContactsInfo> list) {
        this.arrayList = list;
        notifyDataSetChanged();
    }

    public List<ContactsInfo> getArrayList() {
        return arrayList;
    }

    @Override
    public Object[] getSections() {
        // No section labels are exposed; sections are addressed only by character value through
        // the two methods below.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int i) {

        // Scans from the start for the first item whose upper-cased first sort letter equals the
        // section's char code, so section 66 ('B') matches an item sorted under "b". Every scanned
        // item needs a non-empty sort string, or charAt(0) throws. The method returns -1 when no
        // item matches.
        for (int position = 0; position < super.getCount(); position++) {
            String sortStr = arrayList.get(position).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == i) {
                return position;
            }

        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        // section is the char value of the item's first sort letter
        return arrayList.get(i).getSortLetters().charAt(0);
    }

    public static List<ContactsInfo> contactsList;

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        // The holder caches the row's child views in the view tag, so freshConvertView can rebind
        // without looking the views up again.
        ContactsHolder holder = new ContactsHolder();;
        View view = View.inflate(ctx, R.layout.item_contactslist, null);;
        holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
        holder.aiv_portrait = (RoundedImageView) view
                .findViewById(R.id.aiv_portrait);
        holder.tv_user_nick = (TextView) view.findViewById(R.id.tv_user_nick);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void freshConvertView(final int position, View view, ViewGroup parent) {
        ContactsHolder holder = (ContactsHolder) view.getTag();
        ContactsInfo item = getItem(position);
        // Each bind wraps the contact in a new UserBean, which both click listeners capture for
        // this row.
        holder.aiv_portrait.setAsyncCacheImage(item.photo, R.drawable.ic_default_head);
        holder.tv_user_nick.setText(item.nickname);
        setListener1(holder, new UserBean(item), position);
    }
    /**
     * Set to the tapped contact just before a login flow starts; in that case the message screen
     * is not opened.
     */
    UserBean currentBean;
    private void setListener1(ContactsHolder holder, final UserBean item, final int position) {
        holder.rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // Reports the click to MobileDispatcher, with this listener's class, method name
                // and signature, before any other handling.
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ContactsAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if (!UserCenter.isLogin()) {
                    currentBean = item;
                    new MiGuLoginSDKHelper(ctx,
                            false, new PostLoginResult() {

                        @Override
                        public void postLoginResultType(
                                boolean loginMiGuSuccess) {
                            LoginResultEvent event = new LoginResultEvent(loginMiGuSuccess);
                            // The login result is not handled here; it only leaves as an event
                            // with callback id 6 on the default EventBus.
                            event.login_result_callback = 6;
                            EventBus.getDefault().post(event);
                        }
                    });
                    return;
                } else if (UserCenter.user() == null||UserCenter.user().ut==null) {
                    currentBean = item;
                    new MiGuLoginSDKHelper(ctx,
                            false, new PostLoginResult() {

                        @Override
                        public void postLoginResultType(
                                boolean loginMiGuSuccess) {
                            LoginResultEvent event = new LoginResultEvent(loginMiGuSuccess);
                            event.login_result_callback = 6;
                            EventBus.getDefault().post(event);
                        }
                    });
                    return;
                }
                MessageLetterAty.startMessageLetterAty(mContext, item);
            }
        });
        holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ContactsAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // ctx must be a BasePluginFragmentActivity, or the cast below throws
                // ClassCastException; the homepage receives the contact's user_id under the key
                // UserId.
                WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME,
                        PersonalHomepageAty.class);
                intent.putExtra("UserId", item.user_id);
                ((BasePluginFragmentActivity) ctx).startPluginActivity(intent);
            }
        });

    }

    static class ContactsHolder{
        RoundedImageView aiv_portrait;
        RelativeLayout rl;
        TextView tv_user_nick;
    }

}
