/*
 * Builds one row of the live-room chat list and fills it from a LiveDanMu message. The constructor
 * inflates the row and caches the name, welcome, system and gift colors, plus 36dp in pixels.
 * updateView then picks a layout by the message type, 0 to 4. The same row is meant to be
 * refilled, so each case resets the image visibility and the text's minimum height, which an
 * earlier message may have changed.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.LiveDanMu;
import com.selnomex.util.AndroidUtils;

public class LiveroomDanMuItemView {
    private int giftColor, welColor, nameColor, sysColor;
    private Context mContext;
    private View contentView;
    private int dip36 ;
    private TextView tv_content;
    private AsyncImageView img_content;

    public LiveroomDanMuItemView(Context context) {
        mContext = context;
        init();

        nameColor = context.getResources().getColor(R.color.cl_home_title_font_selected);
        welColor = context.getResources().getColor(R.color.live_sub_title_color);
        sysColor = context.getResources().getColor(R.color.main_color_dark_level5);
        giftColor = context.getResources().getColor(R.color.main_color_red4);

        // Pixel value of 36dp for this screen density, used as the minimum text height of welcome
        // messages.
        dip36 = AndroidUtils.dip2px(context, 36);
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.item_liveroom_chat, null);
        tv_content = (TextView) contentView.findViewById(R.id.txtMGCChat);
        img_content = (AsyncImageView) contentView.findViewById(R.id.imgMGCChat);
    }

    /**
     * A null item makes the row INVISIBLE rather than GONE, so it keeps its place in the layout. A
     * type outside 0 to 4 makes the row visible but leaves the text and image from the previous
     * message.
     */
    public void updateView(LiveDanMu item) {
        // 无数据时隐藏
        if (item == null) {
            contentView.setVisibility(View.INVISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            switch (item.type) {
                case 0: {
                    // 聊天弹幕：昵称 + 内容
                    img_content.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.nickname)) {
                        // An empty nickname is replaced with the guest label on the message object
                        // itself, so later reads of item.nickname see the label too.
                        item.nickname = "游客";
                    }
                    String sT = item.nickname + ": ";
                    SpannableString ssT = new SpannableString(sT);
                    // The span's end is exclusive, so the message text appended next does not take
                    // the name color and keeps the view's default color.
                    ssT.setSpan(new ForegroundColorSpan(nameColor), 0, ssT.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_content.setText(ssT);
                    tv_content.append(item.text);
                    // Resets the minimum height that a welcome message (type 2) may have set on
                    // this reused row.
                    tv_content.setMinimumHeight(0);
                    break;
                }
                case 1: {
                    // 系统发送信息
                    img_content.setVisibility(View.GONE);
                    String sS = item.text;
                    SpannableString ssS = new SpannableString(sS);
                    ssS.setSpan(new ForegroundColorSpan(sysColor), 0, sS.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_content.setText(ssS);
                    tv_content.setMinimumHeight(0);
                    break;
                }
                case 2: {
                    // 欢迎
                    img_content.setVisibility(View.GONE);
                    String sW = item.text;
                    SpannableString ssW = new SpannableString(sW);
                    // 颜色
                    ssW.setSpan(new ForegroundColorSpan(welColor), 0, sW.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // 字符大小 第二个参数: 是否用dp
                    ssW.setSpan(new AbsoluteSizeSpan(16, true), 0, sW.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    tv_content.setText(ssW);
                    // Only welcome messages get the 36dp minimum height; every other type sets it
                    // back to 0.
                    tv_content.setMinimumHeight(dip36);
                    break;
                }
                case 3: {
                    // 礼物：昵称 + 礼物数量与名称 + 图片
                    img_content.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.nickname)) {
                        item.nickname = "游客";
                    }
                    String sG = item.nickname + ": ";
                    SpannableString ssG = new SpannableString(sG);
                    ssG.setSpan(new ForegroundColorSpan(nameColor), 0, ssG.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_content.setText(ssG);

                    // The text after the name says the sender gave the host num of the named gift,
                    // all in the gift color. The gift image is then loaded from imguri.
                    String sC = "送给主播" + item.num + "个" + item.text;
                    SpannableString ssC = new SpannableString(sC);
                    ssC.setSpan(new ForegroundColorSpan(giftColor), 0, ssC.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_content.append(ssC);
                    tv_content.setMinimumHeight(0);
                    img_content.setAsyncCacheImage(item.imguri);
                    break;
                }
                case 4: {
                    // 礼物文本
                    img_content.setVisibility(View.GONE);
                    // Type 4 shows only the gift text, with no name and no image.
                    SpannableString ssLG = new SpannableString(item.text);
                    ssLG.setSpan(new ForegroundColorSpan(giftColor), 0, ssLG.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_content.setText(ssLG);
                    tv_content.setMinimumHeight(0);
                    break;
                }
            }
        }
    }

    /**
     * 获取child视图
     * */
    public View getContentView() {
        return contentView;
    }


    class MyURLSpan extends ClickableSpan {
        private String name;
        private int id;

        MyURLSpan(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public void onClick(View widget) {
        }
    }

}
