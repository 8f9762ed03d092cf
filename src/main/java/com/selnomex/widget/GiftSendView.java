/*
 * A pop-up panel for sending a gift. It loads the gift list and allowed send counts from
 * GiftEngine and shows the user's credit from CreditEngine. The user picks a gift from a
 * horizontal list and a count from a drop-down popup, and the panel sends the gift for authorId
 * and targetId. Callers set giftFrom, authorId and targetId, then open or close the panel with
 * show or toggle; opening needs a logged-in user. Fields such as gifts, counts,
 * selectedCountIndex, isFullScreen and isLand hold the state that the click handlers, network
 * callbacks and dialogs all read.
 */
package com.selnomex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.adapter.GiftSend4CountAdapter;
import com.selnomex.adapter.GiftSendAdapter;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.CreditUserResponse;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.GiftSendBean;
import com.selnomex.bean.GiftSendListResponse;
import com.selnomex.bean.Size;
import com.selnomex.engine.CreditEngine;
import com.selnomex.engine.GiftEngine;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.TaskAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.StringUtils;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;

public class GiftSendView extends RelativeLayout {
    /**
     * One of the GiftEngine.GiftFrom values, passed unchanged to GiftEngine.send.
     */
    private int giftFrom;
    private String authorId;
    private String targetId;
    private GiftSendAdapter mGiftAdapter;
    private RecyclerView recyclerView;
    private LinearLayout ll_content;
    private LinearLayout ll_content_land;
    private TextView tv_you_mi;
    private TextView tv_you_mi_land;
    private TextView tv_count_text;
    private TextView tv_count;
    private TextView tv_count_land;
    /**
     * Index into counts of the chosen count; starts at 0 and is read by getCount, so it has to
     * stay within the bounds of whatever array counts holds.
     */
    private int selectedCountIndex;
    private View v_send;
    private View v_send_land;
    private View v_loading;
    private View v_top;
    private View v_line;
    private View v_space;

    /**
     * Gift list from the last successful load; while it is null, show retries initData instead of
     * only refreshing credit.
     */
    private ArrayList<GiftSendBean> gifts;
    /**
     * Count choices for the popup until the server's available_num replaces them; the last entry
     * is the default, here "1".
     */
    private String[] counts = new String[]{"520", "100", "50", "20", "10", "1"};
    private PopupWindow popupWindow;
    /**
     * Vertical popup offset made from -200 dp, so the popup opens 200 dp higher than a plain
     * drop-down would.
     */
    private int dip_200;
    private RecyclerView popView;
    private GiftSend4CountAdapter countAdapter;
    private View.OnClickListener onSendClickListener;
    /**
     * Horizontal popup offset made from -4 dp.
     */
    private int dip_4;
    /**
     * Index of the default count, kept as the last index of counts; free gifts are locked to it.
     */
    private int countIndexDefault = 5;
    private ImageView iv_count;
    private ImageView iv_count_land;
    /**
     * Elapsed-realtime time of the last popup dismissal, used to ignore a count tap that arrives
     * within 100 ms of it.
     */
    private long prePopDismissMiss;
    private int textColorFullScreenF;
    private int textColorFullScreenT;
    private int contentBgColorFullScreenF;
    private int contentBgColorFullScreenT;
    /**
     * True when the screen was wider than tall at the last real mode switch in
     * setScreenStateChange; false until then.
     */
    private boolean isLand;
    private boolean isFullScreen = false;
    private int screenWidth;
    private OnDismissListener onDismissListener;

    public GiftSendView(Context context) {
        super(context);
        init();
    }

    public GiftSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public GiftSendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both values are negative, so they shift the count popup left and upward from its anchor,
        // see showCountPop.
        dip_4 = AndroidUtils.dip2px(getContext(), -4);
        dip_200 = AndroidUtils.dip2px(getContext(), -200);

        textColorFullScreenT = Color.WHITE;
        textColorFullScreenF = getResources().getColor(R.color.main_color_dark_level2);
        contentBgColorFullScreenT = getResources().getColor(R.color.color_gift_bg_full);
        contentBgColorFullScreenF = Color.WHITE;

        screenWidth = AndroidUtils.getScreenWidth(getContext());

        inflate(getContext(), R.layout.view_gift_send, this);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_content_land = (LinearLayout) findViewById(R.id.ll_content_land);
        v_loading = findViewById(R.id.v_loading);
        v_top = findViewById(R.id.v_top);
        v_line = findViewById(R.id.v_line);
        v_space = findViewById(R.id.v_space);
        v_send = findViewById(R.id.btn_send);
        v_send_land = findViewById(R.id.btn_send_land);
        tv_count_text = (TextView) findViewById(R.id.tv_count_text);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_count = (ImageView) findViewById(R.id.iv_count);
        tv_count_land = (TextView) findViewById(R.id.tv_count_land);
        iv_count_land = (ImageView) findViewById(R.id.iv_count_land);
        tv_you_mi = (TextView) findViewById(R.id.tv_you_mi);
        tv_you_mi_land = (TextView) findViewById(R.id.tv_you_mi_land);
        recyclerView = (RecyclerView) findViewById(R.id.rv_gift);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The content row is sized to the full screen width, and the gift adapter gets the same
        // width to lay out its items.
        ViewGroup.LayoutParams layoutParams = ll_content.getLayoutParams();
        layoutParams.width = screenWidth;
        mGiftAdapter = new GiftSendAdapter(layoutParams.width);
        mGiftAdapter.setFullScreen(isFullScreen);
        mGiftAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Free gifts can only be sent in the default count, so picking one resets the
                // popup selection and the shown count; this reset only happens once the count
                // popup has been built.
                if (mGiftAdapter.getSelectedGift().isFree() && countAdapter != null) {
                    countAdapter.setSelectedPosition(countIndexDefault);
                    setCount(countIndexDefault);
                }
            }
        });

        // Starts with the outer color that setScreenStateChange uses when isFullScreen is false,
        // which is the initial mode.
        setBackgroundColor(contentBgColorFullScreenT);

        View.OnClickListener onClickListener = getOnCountClickListener();
        findViewById(R.id.ll_count).setOnClickListener(onClickListener);
        findViewById(R.id.ll_count_land).setOnClickListener(onClickListener);
        // Both send buttons receive the same cached listener instance.
        v_send.setOnClickListener(getSendClickListener());
        v_send_land.setOnClickListener(getSendClickListener());

        // Taps that reach the panel itself, outside any clickable child, hide the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
            }
        });

        // Zero credit and the loading view stay visible until the list and credit requests answer.
        setYouMi(0);
        showLoading(true);
    }

    /**
     * Recolors the panel for full-screen or normal mode and does nothing if the mode is unchanged,
     * so isLand is only recomputed on a real switch. In full screen the content row takes the
     * full-screen color and the outer area turns transparent; otherwise the content row turns
     * white and the outer area takes the full-screen color.
     */
    public void setScreenStateChange(boolean isFullScreen) {
        if (this.isFullScreen != isFullScreen) {
            this.isFullScreen = isFullScreen;

            Size screenSize = AndroidUtils.getScreenSize(getContext());
            isLand = screenSize.width > screenSize.height;

            int textColor;
            if (isFullScreen) {
                textColor = textColorFullScreenT;
                ll_content.setBackgroundColor(contentBgColorFullScreenT);
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                textColor = textColorFullScreenF;
                ll_content.setBackgroundColor(contentBgColorFullScreenF);
                setBackgroundColor(contentBgColorFullScreenT);
            }

            tv_you_mi.setTextColor(textColor);
            tv_count_text.setTextColor(textColor);
            tv_count.setTextColor(textColor);

            if (mGiftAdapter != null) {
                mGiftAdapter.setFullScreen(isFullScreen);
            }

            // The popup may not exist yet; showCountPop reads isFullScreen when it builds it.
            if (popView != null) {
                popView.setBackgroundResource(isFullScreen ? R.drawable.bg_pop_gift_count_full : R.drawable.bg_pop_gift_count);
            }

            if (countAdapter != null) {
                countAdapter.setFullScreen(isFullScreen);
            }

            // The icon is reset to its closed-popup state for the new mode.
            updateCountIcon(false);
            tv_count.setBackgroundResource(isFullScreen ? R.drawable.bg_gray_frame_sharp_full : R.drawable.bg_gray_frame_sharp);

            updateViewByScreenChange(isFullScreen);
        }
    }

    /**
     * The landscape content row replaces the top bar and divider only in full-screen landscape.
     * This is skipped while loading, because showLoading(false) calls it again once the list
     * arrives.
     */
    private void updateViewByScreenChange(boolean isFullScreen) {
        if (v_loading.getVisibility() != VISIBLE) {
            if (isFullScreen && isLand) {
                ll_content_land.setVisibility(VISIBLE);

                v_top.setVisibility(GONE);
                v_line.setVisibility(GONE);
                v_space.setVisibility(VISIBLE);
            } else {
                ll_content_land.setVisibility(GONE);

                v_top.setVisibility(VISIBLE);
                v_line.setVisibility(VISIBLE);
                v_space.setVisibility(GONE);
            }
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setGiftFrom(@GiftEngine.GiftFrom int giftFrom) {
        this.giftFrom = giftFrom;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Returns the chosen count as the string sent to the server; for example, index 5 of the
     * default counts gives "1".
     */
    public String getCount() {
        return counts[selectedCountIndex];
    }

    /**
     * Opening without a login starts the login flow and leaves visibility unchanged. Otherwise the
     * full data load is repeated if the list never arrived, or only the credit is refreshed.
     * Hiding also notifies the dismiss listener, and both paths close any open count popup.
     */
    public void show(boolean show) {
        if (show && !UserCenter.isLogin()) {
            toLogin();
            return;
        }

        if (gifts == null) {
            initData();
        } else {
            getYoumi();
        }

        setVisibility(show ? VISIBLE : GONE);
        if (!show && onDismissListener != null) {
            onDismissListener.onDismiss();
        }

        dismissCountPop();
    }

    /**
     * Goes through show, so the login check still applies; the returned value is the requested
     * state, which can be true even when the login path left the panel hidden.
     */
    public boolean toggle() {
        boolean show = getVisibility() != VISIBLE;
        show(show);
        return show;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    private OnClickListener getOnCountClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftSendBean selectedGift = mGiftAdapter.getSelectedGift();
                // Free gifts refuse a count change and show a toast naming the default count.
                if (selectedGift != null && selectedGift.isFree()) {
                    CommonUnity.showToast(v.getContext(), "免费礼物每次只能赠送" + counts[countIndexDefault] + "个");
                    return;
                }

                // A tap within 100 ms of the popup closing is ignored, so a tap that closes the
                // popup does not reopen it at once.
                if (SystemClock.elapsedRealtime() - prePopDismissMiss > 100) {
                    showCountPop(v);
                }
            }
        };
    }

    @NonNull
    private OnClickListener getSendClickListener() {
        // Built once and cached, so every call returns the same listener.
        if (onSendClickListener == null) {
            onSendClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without both ids nothing is sent and no loading view is shown.
                    if (StringUtils.isEmpty(authorId) || StringUtils.isEmpty(targetId)) {
                        return;
                    }

                    // The host's loading view stays up until the send listener reports success or
                    // failure.
                    showActivityLoading(true);
                    GiftEngine.send(authorId, String.valueOf(mGiftAdapter.getSelectedGift().gift_id), getCount(), giftFrom, targetId, getSendListener());
                }
            };
        }

        return onSendClickListener;
    }

    public void setYouMi(long youMi) {
        // CreditEngine.getCredit4Show formats the raw amount, and the portrait and landscape
        // labels get the same text.
        String text = getContext().getString(R.string._gift_my_you_mi_text, CreditEngine.getCredit4Show(youMi));
        tv_you_mi.setText(text);
        tv_you_mi_land.setText(text);
    }

    private void toLogin() {
        Context context = getContext();
        // The login helper is only created inside a plugin fragment activity; in any other host
        // this call has no effect.
        if (context instanceof BasePluginFragmentActivity) {
            new MiGuLoginSDKHelper(getContext(), false, null);
        }
    }

    @NonNull
    private OnRequestListener<EmptyResponse> getSendListener() {
        return new OnRequestListener<EmptyResponse>() {
            @Override
            public void loadDataSuccess(EmptyResponse emptyResponse) {
                showActivityLoading(false);
                if (emptyResponse != null) {
                    // A successful send lowers the selected gift's free_num by one, resets the
                    // adapter selection, refreshes credit and shows the success dialog.
                    if (emptyResponse.isSuccess()) {
                        mGiftAdapter.getSelectedGift().free_num--;
                        mGiftAdapter.setInitSelected();

                        getYoumi();

                        showSendSuccessDialog();
                        // The class comparison is exact, so a subclass of VideoDetailsAty is not
                        // refreshed.
                        if (getContext().getClass() == VideoDetailsAty.class) {
                            ((VideoDetailsAty) getContext()).updateCommentCount(true);
                            ((VideoDetailsAty) getContext()).doRefresh();
                        }
                    } else {
                        showSendFailDialog(emptyResponse.errmsg);
                    }
                } else {
                    // A null response is handled like a network error: the loading view is hidden
                    // and a failure toast is shown.
                    loadDataError(null);
                }
            }

            @Override
            public void loadDataError(Throwable e) {
                showActivityLoading(false);
                CommonUnity.showToast(getContext(), R.string._gift_present_fail);
            }
        };
    }

    /**
     * Builds the failure dialog for msg. If the author is the current user, the dialog has only an
     * OK button and no action. Otherwise the selected gift's credit_type picks the button text and
     * action: 1 shows a toast, 2 opens TaskAty as a plugin activity, and 3 sets text with no
     * action.
     */
    private void showSendFailDialog(String msg) {
        int text = 0;
        boolean needCancel = true;
        Runnable runnable = null;
        if (authorId.equals(UserCenter.user().user_id)) {
            needCancel = false;
            text = android.R.string.ok;
        } else {
            // A credit_type outside 1 to 3 leaves text at 0 and no action.
            switch (mGiftAdapter.getSelectedGift().credit_type) {
                case 1:
                    text = R.string._gift_present_fail_get_piao;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            CommonUnity.showToast(getContext(), "进入邮票充值页面！\n更多精彩，敬请期待。");
                        }
                    };
                    break;
                case 2:
                    text = R.string._gift_present_fail_get_mi_free;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            Context context = getContext();
                            if (context instanceof BasePluginFragmentActivity) {
                                WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), TaskAty.class);
                                ((BasePluginFragmentActivity) context).startPluginActivity(intent);
                            }
                        }
                    };
                    break;
                case 3:
                    text = R.string._gift_present_fail_other;
                    break;
            }
        }

        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(msg);
        dialog.setPositiveButton(text);
        if (needCancel) {
            dialog.setNegativeButton(android.R.string.cancel);
        } else {
            dialog.setNegativeButton(null);
        }
        // Copied to a final local so the anonymous listener can capture it.
        final Runnable finalRunnable = runnable;
        dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(ConfirmDialog noticeDialog,
                                @ConfirmDialog.ConfirmDialogIndex
                                int buttonIndex) {
                // Index 1 runs the action chosen above and index -1 hides the panel; other indexes
                // do nothing here.
                switch (buttonIndex) {
                    case 1:
                        if (finalRunnable != null) {
                            finalRunnable.run();
                        }
                        break;
                    case -1:
                        show(false);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showSendSuccessDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(R.string._gift_present_success);
        dialog.setPositiveButton(R.string._gift_present_success_continue);
        dialog.setNegativeButton(android.R.string.ok);
        dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(ConfirmDialog noticeDialog,
                                @ConfirmDialog.ConfirmDialogIndex
                                int buttonIndex) {
                // Only index -1 hides the panel; the other button leaves it open for another send.
                switch (buttonIndex) {
                    case -1:
                        show(false);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the count popup once and reuses it afterwards. Its content is a vertical list of
     * counts; picking a row closes the popup and applies that count. A transparent background is
     * set together with outside-touchable, so a touch outside the popup can dismiss it.
     */
    private void showCountPop(View parent) {
        if (popupWindow == null) {
            popView = (RecyclerView) inflate(getContext(), R.layout.pop_gift_count, null);
            popView.setBackgroundResource(isFullScreen ? R.drawable.bg_pop_gift_count_full : R.drawable.bg_pop_gift_count);
            popView.setLayoutManager(new LinearLayoutManager(getContext()));
            countAdapter = new GiftSend4CountAdapter();
            countAdapter.setFullScreen(isFullScreen);
            countAdapter.setData(counts);
            countAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    dismissCountPop();
                    setCount(position);
                }

            });
            popView.setAdapter(countAdapter);

            popupWindow = new PopupWindow(getContext());
            popupWindow.setContentView(popView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, whether by a pick or an outside touch, records the time for
                    // the 100 ms guard and puts the icon back to its closed state.
                    prePopDismissMiss = SystemClock.elapsedRealtime();
                    updateCountIcon(false);
                }
            });
        }

        // The offsets are applied to the anchor's bottom-left corner, placing the popup above the
        // count button and slightly to its left.
        popupWindow.showAsDropDown(parent, dip_4, dip_200);
        // Each time the popup opens, its highlighted row is synced with the current count.
        countAdapter.setSelectedPosition(selectedCountIndex);
        updateCountIcon(true);
    }

    /**
     * Picks one of four icons from the open/closed state and full-screen mode; depending on
     * isLand, only the landscape or only the portrait icon is updated.
     */
    private void updateCountIcon(boolean isOpen) {
        int icon;
        if (isFullScreen) {
            icon = R.drawable.ic_gift_count_to_open_full;
        } else {
            icon = R.drawable.ic_gift_count_to_open;
        }

        if (isOpen) {
            if (isFullScreen) {
                icon = R.drawable.ic_gift_count_to_close_full;
            } else {
                icon = R.drawable.ic_gift_count_to_close;
            }
        }

        if (isLand) {
            iv_count_land.setImageResource(icon);
        } else {
            iv_count.setImageResource(icon);
        }
    }

    private boolean dismissCountPop() {
        // Records the time even when no popup is showing, so every show call also arms the 100 ms
        // guard; returns whether a popup was actually closed.
        prePopDismissMiss = SystemClock.elapsedRealtime();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }

        return false;
    }

    private void setCount(int position) {
        // Labels are only written when the index changes. For example, the default counts set
        // index 5 and both labels read "1", while a one-entry list gives index 0, the starting
        // value, and leaves the labels as they were.
        if (selectedCountIndex != position) {
            selectedCountIndex = position;

            if (tv_count != null) {
                tv_count.setText(counts[position]);
            }

            if (tv_count_land != null) {
                tv_count_land.setText(counts[position]);
            }
        }
    }

    /**
     * Swaps the loading view with the top bar, gift list and content row; once loading ends, the
     * layout for the current screen mode is reapplied.
     */
    private void showLoading(boolean showLoading) {
        v_loading.setVisibility(showLoading ? VISIBLE : GONE);
        v_top.setVisibility(showLoading ? GONE : VISIBLE);
        recyclerView.setVisibility(showLoading ? GONE : VISIBLE);
        ll_content.setVisibility(showLoading ? GONE : VISIBLE);

        if (!showLoading) {
            updateViewByScreenChange(isFullScreen);
        }
    }

    /**
     * The loading view is only toggled when the host is a BaseLoadingAty that is not finishing;
     * any other host is left untouched.
     */
    private void showActivityLoading(boolean showLoading) {
        Context context = getContext();
        if (context instanceof BaseLoadingAty) {
            BaseLoadingAty aty = (BaseLoadingAty) context;
            if (!aty.isFinishing()) {
                if (showLoading) {
                    aty.setLoadingView();
                } else {
                    aty.hideLoadingView();
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requests the gift list and credit once inflation finishes; init has already run in the
        // constructor.
        initData();
    }

    private void initData() {
        GiftEngine.getAll(new OnRequestListener<GiftSendListResponse>() {
            @Override
            public void loadDataSuccess(GiftSendListResponse giftListContainer) {
                // A failed or unsuccessful response leaves gifts null and the loading view
                // showing, so the next show retries the load.
                if (giftListContainer != null && giftListContainer.isSuccess()) {
                    gifts = giftListContainer.data.gifts;
                    if (mGiftAdapter != null) {
                        mGiftAdapter.setGifts(gifts);
                        recyclerView.setAdapter(mGiftAdapter);
                    }

                    showLoading(false);

                    // The server's available_num replaces the count choices, and its last entry
                    // becomes the default; five entries, for example, give default index 4.
                    counts = giftListContainer.data.available_num;
                    countIndexDefault = counts.length - 1;
                    setCount(countIndexDefault);
                }
            }

            @Override
            public void loadDataError(Throwable e) {
            }
        });

        // Credit is requested on every initData call, whatever happens to the list request.
        getYoumi();
    }

    private void getYoumi() {
        CreditEngine.getUserCredit(new OnRequestListener<CreditUserResponse>() {
            @Override
            public void loadDataSuccess(CreditUserResponse response) {
                // Errors and empty data keep the last shown credit.
                if (response != null && response.isSuccess() && response.data != null) {
                    setYouMi(response.data.gold);
                }
            }

            @Override
            public void loadDataError(Throwable e) {

            }
        });
    }

    /**
     * Called each time show(false) runs, including from the dialogs and from taps on the panel's
     * background.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
