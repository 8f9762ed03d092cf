/*
 * Builds and shows two styled dialogs: a bottom-anchored share sheet and a full-width picture
 * dialog. showSharingDialog inflates the sheet, adds one tile per available share target through
 * initDialogLayout, and attaches one shared ButtonListener to every tile. When a tile is tapped,
 * ButtonListener turns the tapped view's id into a numeric position code. It forwards that code,
 * with the dialog, to the caller's AlertViewClick, which decides what to do and whether to close
 * the dialog. Both show methods return null without showing anything if layout inflation throws.
 */
package com.selnomex.widget.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogTools
{
    public static final String TAG = "DialogTools";
    /**
     * Fixed view ids given to generated tiles. Each target's button id and layout id resolve to
     * the same position code in ButtonListener, so all these values must stay distinct from one
     * another.
     */
    private static final int WEIXIN_BUTTON_ID = 114;
    private static final int WEIXIN_LAYOUT_ID = 225;
    private static final int GROUP_BUTTON_ID = 115;
    private static final int GROUP_LAYOUT_ID = 226;
    private static final int SINA_BUTTON_ID = 111;
    private static final int SINA_LAYOUT_ID = 222;
    private static final int TENCT_BUTTON_ID = 112;
    private static final int TENCT_LAYOUT_ID = 223;
    private static final int QZONE_BUTTON_ID = 113;
    private static final int QZONE_LAYOUT_ID = 224;
    private static final int TENCENT_BUTTON_ID = 117;
    private static final int TENCENT_LAYOUT_ID = 227;

    /**
     * Receives the position code chosen in ButtonListener (1, 2, 3, 4, 6 or 8) plus the open
     * dialog, so the implementation can close it when done.
     */
    public interface AlertViewClick
    {
        public void onClick(int position, Dialog dialog);
    }

    /**
     * Shows the share sheet and returns it already visible, or null if alert_sharing fails to
     * inflate. Tiles are added in a fixed order: qq then qzone when qqExist, then wxfriend when
     * wxExist, then wxgroup only when both wxExist and supportWxGroup hold. Example:
     * qqExist=false, wxExist=true, supportWxGroup=false yields a single wxfriend tile.
     */
    public static Dialog showSharingDialog(final Context context,boolean qqExist, boolean wxExist, boolean supportWxGroup, AlertViewClick viewClick)
    {
        final Dialog alertDialog = new Dialog(context, R.style.custom_dlg);
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        try
        {
            view = factory.inflate(R.layout.alert_sharing, null);
        } catch (InflateException e)
        {
            e.printStackTrace();
            return null;
        }
        LinearLayout container = (LinearLayout) view.findViewById(R.id.dialogContainer);
        // One listener instance serves every tile and tells them apart only by view id, so each
        // tile must carry the id set in initDialogLayout.
        ButtonListener listener = new ButtonListener(viewClick, alertDialog);

        if (qqExist) {
            LinearLayout layout = initDialogLayout(context, TENCENT_BUTTON_ID, R.drawable.btn_qq_bg, R.string.qq, TENCENT_LAYOUT_ID, listener);
            LinearLayout qzoneLayout = initDialogLayout(context, QZONE_BUTTON_ID, R.drawable.btn_qzone_forward_bg, R.string.qzone, QZONE_LAYOUT_ID, listener);
            container.addView(layout);
            container.addView(qzoneLayout);
        }

        if (wxExist)
        {
            LinearLayout layout = initDialogLayout(context, WEIXIN_BUTTON_ID,R.drawable.btn_wxfriend_bg, R.string.wxfriend, WEIXIN_LAYOUT_ID,listener);
            container.addView(layout);
            if(supportWxGroup)
            {
                LinearLayout groupLayout = initDialogLayout(context,GROUP_BUTTON_ID, R.drawable.btn_wxgroup_bg, R.string.wxgroup, GROUP_LAYOUT_ID, listener);
                container.addView(groupLayout);
            }
        }

        alertDialog.setContentView(view);
        // Window settings are applied after setContentView: the sheet dims what is behind it, is
        // pinned to the bottom edge at full width with wrap-content height, and animates with
        // PopUpBottomAnimation.
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.PopUpBottomAnimation;
        alertDialog.getWindow().setAttributes(layoutParams);
        // Back press and outside taps both close the sheet without calling AlertViewClick.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows a dialog whose back view is painted with the given drawable resource id. Returns null
     * if alert_act fails to inflate.
     */
    public static Dialog showActDialog(final Context context, int drwable)
    {
        final Dialog alertDialog = new Dialog(context, R.style.custom_dlg);
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        try
        {
            view = factory.inflate(R.layout.alert_act, null);
            view.findViewById(R.id.back).setBackgroundDrawable(context.getResources().getDrawable(drwable));
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Object> list = new ArrayList<>();
                    list.add(view);
                    // Reports the click to MobileDispatcher with the view and this method's
                    // identity before acting on it.
                    MobileDispatcher.monitorListener(list, "com/selnomex/widget/util/DialogTools$1", "onClick",
                            "onClick(Landroid/view/View;)V");
                    alertDialog.cancel();
                    alertDialog.dismiss();
                }
            });
        } catch (InflateException e)
        {
            e.printStackTrace();
            return null;
        }

        alertDialog.setContentView(view);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        // Back press and outside touches cannot close this dialog, so the iv_close icon handler
        // above is its only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Builds one share tile: a vertical LinearLayout holding a 36dp square button above a
     * single-line label, carrying id lid and click listener ls. Zero width with weight 1 makes
     * sibling tiles split the parent's width equally when the parent lays out horizontally; for
     * example, four tiles each get a quarter.
     */
    private static LinearLayout initDialogLayout(Context context, int btnId, int drawable, int tvId, int lid, View.OnClickListener ls)
    {
        LinearLayout layout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                AndroidUtils.dip2px(context, 36), AndroidUtils.dip2px(context, 36)
        );
        buttonParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10dp text margin is converted once and reused below as the tile's top and bottom
        // padding, so both gaps match.
        textParams.topMargin = AndroidUtils.dip2px(context, 10);
        textParams.gravity = Gravity.CENTER;

        Button btn = new Button(context);
        // The button is not clickable, so taps on it fall through to the layout, whose listener
        // then sees lid rather than btnId.
        btn.setClickable(false);
        btn.setId(btnId);
        btn.setBackgroundResource(drawable);

        TextView text = new TextView(context);
        text.setText(tvId);
        text.setSingleLine();
        text.setTextColor(context.getResources().getColorStateList(R.color.share_dialog_text_color_selector));

        layout.setPadding(0, textParams.topMargin, 0, textParams.topMargin);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        layout.addView(btn, buttonParams);
        layout.addView(text, textParams);
        layout.setOnClickListener(ls);
        layout.setId(lid);
        layout.setBackgroundResource(R.drawable.tran_click_bg_on_main_bg);
        return layout;
    }

    /**
     * Maps a tapped view id to a position code and forwards it with the dialog. It holds both
     * references for as long as the tiles exist.
     */
    private static class ButtonListener implements View.OnClickListener
    {
        AlertViewClick viewClick;
        Dialog dialog;

        public ButtonListener(AlertViewClick _click, Dialog _dialog)
        {
            viewClick = _click;
            dialog = _dialog;
        }

        @Override
        public void onClick(View view)
        {
            List<Object> list = new ArrayList<>();
            list.add(view);
            MobileDispatcher.monitorListener(list, "com/selnomex/widget/util/DialogTools$ButtonListener", "onClick",
                    "onClick(Landroid/view/View;)V");
            // Button and layout ids of a target map to the same code: wxfriend 3, wxgroup 4, sina
            // 1, tenct 2, tencent 8, qzone 6. Any other id matches nothing, so no callback runs
            // and the dialog stays open.
            switch (view.getId()) {
                case DialogTools.WEIXIN_BUTTON_ID:
                case DialogTools.WEIXIN_LAYOUT_ID:
                    viewClick.onClick(3, dialog);
                    break;
                case DialogTools.GROUP_BUTTON_ID:
                case DialogTools.GROUP_LAYOUT_ID:
                    viewClick.onClick(4, dialog);
                    break;
                case DialogTools.SINA_BUTTON_ID:
                case DialogTools.SINA_LAYOUT_ID:
                    viewClick.onClick(1, dialog);
                    break;
                case DialogTools.TENCT_BUTTON_ID:
                case DialogTools.TENCT_LAYOUT_ID:
                    viewClick.onClick(2, dialog);
                    break;
                case DialogTools.TENCENT_BUTTON_ID:
                case DialogTools.TENCENT_LAYOUT_ID:
                    viewClick.onClick(8, dialog);
                    break;
                case DialogTools.QZONE_BUTTON_ID:
                case DialogTools.QZONE_LAYOUT_ID:
                    viewClick.onClick(6, dialog);
                    break;
                default:
            }
        }

    }
}
