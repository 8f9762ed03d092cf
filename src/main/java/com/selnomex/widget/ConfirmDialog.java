/*
 * Builds a centered, title-less confirm dialog with a message, a negative button, a positive
 * button and optional extras: a picture, a description, and hiding of the cancel area. Setter
 * calls made before the dialog is created only store text, drawables and flags. onCreate inflates
 * getContentView and applies those stored values, while setter calls made afterwards change the
 * views directly. A click on either button passes the view to MobileDispatcher.monitorListener and
 * dismisses the dialog. It then hands INDEX_NEGATIVE or INDEX_POSITIVE to the registered
 * OnClickListener.
 */
package com.selnomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog extends Dialog
{

    public static final int INDEX_NEGATIVE = -1;
    public static final int INDEX_POSITIVE = 1;

    /**
     *	标记传给 OnClickListener 的按钮位置：INDEX_NEGATIVE(-1) 或 INDEX_POSITIVE(1)
     */
    public @interface ConfirmDialogIndex {}


    /**
     * Read only in onCreate: when true, the rl_cancel view is set GONE.
     */
    private boolean delCancel = false;  // 添加了一个变量，是否显示取消（赠送）的按钮
    /**
     * Set only through setMessage(String, boolean) and read only in onCreate, so setting it after
     * the dialog is created does not restyle the message.
     */
    private boolean isChange = false; // 添加了一个变量，是否改变显示框的样式

    private boolean ivVisiable = false;  // 是否显示祝贺图片
    /**
     * Set only by the four-argument constructor; onCreate shows tv_description only when this is
     * non-empty.
     */
    private String description;

    private TextView txtMsg;
    private Button btnNegative;
    private Button btnPositive;
    /**
     * Kept so that onCreate can apply backgrounds given before the buttons existed; a null value
     * leaves the layout's own background.
     */
    private Drawable negBag;
    private Drawable posBag;

    private String msg;
    /**
     * Null means never set, so onCreate keeps the layout's label. The setters store "" for null or
     * empty text, and that empty label makes onCreate hide the button.
     */
    private String strNegative;
    private String strPositive;

    private OnClickListener onClickListener;

    private RelativeLayout rl_cancel;
    private ImageView iv_congratulation;
    private TextView tv_description;

    public ConfirmDialog(Context context)
    {
        super(context);
    }

    public ConfirmDialog(Context context, boolean delCancel)
    {
        super(context);
        this.delCancel = delCancel;
    }

    public ConfirmDialog(Context context, boolean delCancel,boolean ivVisiable,String description)
    {
        super(context);
        this.delCancel = delCancel;
        this.ivVisiable = ivVisiable;
        this.description = description;
    }

    /**
     * Subclasses override this to supply another layout. onCreate calls it once and finds the
     * buttons and message by id in the returned view, so a replacement layout needs those ids.
     */
    protected View getContentView()
    {
        return LayoutInflater.from(getContext()).inflate(R.layout.magicsdk_dialog_confirm, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        // requestFeature has to run before setContentView, or the window rejects the request.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        View view = getContentView();
        setContentView(view);
        dialogWindow.setGravity(Gravity.CENTER);

        btnNegative = (Button) view.findViewById(R.id.btnMGCNoticeDlgNegative);


        if(strNegative != null){
            btnNegative.setText(strNegative);
        }

        setButtonBag(btnNegative, negBag);
        // Runs after the stored label and the background are applied. An empty label therefore
        // hides the button and its parent, even when setButtonBag has just made them visible.
        setButtonText(btnNegative, btnNegative.getText().toString());
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/widget/ConfirmDialog$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // The dialog is dismissed whether or not a listener is registered.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(ConfirmDialog.this, INDEX_NEGATIVE);		//	点击,-1,
                }
            }
        });

        btnPositive = (Button) view.findViewById(R.id.btnMGCNoticeDlgPositive);
        if(strPositive != null){
            btnPositive.setText(strPositive);
        }
        setButtonBag(btnPositive, posBag);
        setButtonText(btnPositive, btnPositive.getText().toString());
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/widget/ConfirmDialog$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(ConfirmDialog.this, INDEX_POSITIVE);		// 点击了 1
                }
            }
        });

        txtMsg = (TextView) view.findViewById(R.id.txtMGCNoticeDlgMsg);
        // A null or empty msg leaves the layout's default message text.
        if(!StringUtils.isEmpty(msg)){
            txtMsg.setText(msg);
        }
        // 在此处改变显示内容的样式
        if (isChange) {
            // Runs after the text is set; setTextStyle rewrites the text from msg along with the
            // colour and size.
            setTextStyle();
        }


        // Each optional view is looked up only when its flag or text asks for it; otherwise it
        // keeps the visibility the layout gives it.
        if(ivVisiable){
            iv_congratulation = (ImageView) view.findViewById(R.id.iv_congratulation);
            iv_congratulation.setVisibility(View.VISIBLE);
        }

        if(!StringUtils.isEmpty(description)){
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            tv_description.setVisibility(View.VISIBLE);
            tv_description.setText(description);
        }

        // 添加了是否显示取消按钮
        if (delCancel) {
            rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
            rl_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Before onCreate, txtMsg is null, so the text is only stored in msg and applied later. After
     * onCreate, the text changes at once.
     */
    public ConfirmDialog setMessage(String msg)
    {
        if (txtMsg != null) {
            txtMsg.setText(msg);
        }
        this.msg = msg;
        return this;
    }

    /**
     * Like setMessage(String), but isChange has effect only when this runs before onCreate.
     */
    public ConfirmDialog setMessage(String msg, boolean isChange)
    {
        if (txtMsg != null) {
            txtMsg.setText(msg);
        }
        this.msg = msg;
        this.isChange = isChange;
        return this;
    }

    public ConfirmDialog setPositiveButton(String text)
    {
        setButtonText(btnPositive, text);
        // Before onCreate, btnPositive is null and setButtonText returns at once, so the stored
        // label covers that case. For example, setPositiveButton(null) stores "", which hides the
        // button once onCreate runs.
        strPositive = StringUtils.isEmpty(text)?"":text;
        return this;
    }

    public ConfirmDialog setNegativeButton(String text)
    {
        setButtonText(btnNegative, text);
        strNegative = StringUtils.isEmpty(text)?"":text;
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, Drawable bag)
    {
        // The background goes first because setButtonBag makes the button visible; setButtonText
        // then hides it again when the text is empty.
        setButtonBag(btnPositive, bag);
        setButtonText(btnPositive, text);
        strPositive = StringUtils.isEmpty(text)?"":text;
        posBag = bag;
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, Drawable bag)
    {
        setButtonBag(btnNegative, bag);
        setButtonText(btnNegative, text);
        strNegative = StringUtils.isEmpty(text)?"":text;
        negBag = bag;
        return this;
    }

    public ConfirmDialog setMessage(int resId)
    {
        return setMessage(getString(resId));
    }

    /**
     * Passes a null drawable, so the current background is left alone and posBag is reset to null.
     */
    public ConfirmDialog setPositiveButton(int resId)
    {
        return setPositiveButton(getString(resId), null);
    }

    public ConfirmDialog setNegativeButton(int resId)
    {
        return setNegativeButton(getString(resId), null);
    }

    public ConfirmDialog setOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
        return this;
    }

    private String getString(int resId)
    {
        return getContext().getResources().getString(resId);
    }

    public interface OnClickListener
    {
        /**
         * This method will be invoked when a button in the dialog is clicked.
         * @param dialog	点击的所在的dailog
         * @param index		点击的位置，（负-1，正1）
         */
        void onClick(ConfirmDialog dialog, @ConfirmDialogIndex int index);

    }


    /**
     * Shows the button and its parent for non-empty text, and sets both GONE for null or empty
     * text. Does nothing when v is null, as it is before onCreate. The parent must be a ViewGroup
     * for the cast to hold.
     */
    public void setButtonText(Button v, String text)
    {
        if(v == null) return;
        v.setText(text);
        int vis = View.VISIBLE;
        if(StringUtils.isEmpty(text)) vis = View.GONE;
        v.setVisibility(vis);
        ((ViewGroup)v.getParent()).setVisibility(vis);
    }

    /**
     * Returns at once for a null drawable. Otherwise it always shows the button and its parent,
     * but it sets the background only on API 16 (JELLY_BEAN) and above, where setBackground
     * exists.
     */
    public void setButtonBag(Button v, Drawable bag)
    {
        if(v == null || bag == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(bag);
        }

        int vis = View.VISIBLE;
        v.setVisibility(vis);
        ((ViewGroup)v.getParent()).setVisibility(vis);
    }

    // 设置显示内容的样式
    public void setTextStyle(){
        // Does nothing before onCreate. The size uses pixel units because getDimension already
        // returns pixels.
        if (txtMsg != null) {
            txtMsg.setTextColor(this.getContext().getResources().getColor(R.color.color_gift_dialog));
            txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.main_textsize_level9));
            txtMsg.setText(msg);
        }
    }

}
