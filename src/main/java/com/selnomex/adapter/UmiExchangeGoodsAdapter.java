/*
 * Shows the items of the first store in the list as exchange cards, each with an image, a price,
 * the stock left and an exchange button. A card with stock gets a click listener that opens a
 * ConfirmDialog. Confirming posts store_id, item_id and the user token through HttpManager, then
 * shows a toast. On success it also posts UmiConsumeEvent(true) on the default EventBus. Only
 * goods.get(0) is ever read, both for the rows and for the store_id that is sent.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.ExchangeProResponse;
import com.selnomex.bean.StoresBean;
import com.selnomex.bean.StoresItemBean;
import com.selnomex.bean.event.UmiConsumeEvent;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UmiExchangeGoodsAdapter extends RecyclerView.Adapter<UmiExchangeGoodsAdapter.ExchangeGoodsHolder>{

    private static final int UPI_VALUE_TYPE = 1;
    private static final int UMI_VALUE_TYPE = 2;
    /**
     * Stored as given, not copied. Element 0 supplies every row through its items list, and its
     * store_id is used for each exchange request.
     */
    private List<StoresBean> goods;
    Context context;

    public UmiExchangeGoodsAdapter(Context context,List<StoresBean> goods) {
        this.goods = goods;
        this.context = context;
    }

    @Override
    public ExchangeGoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the root of the item XML are not applied
        // against the RecyclerView.
        View convertView = View.inflate(parent.getContext(), R.layout.item_lottery_exchange,null);
        ExchangeGoodsHolder holder = new ExchangeGoodsHolder(convertView);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Counts only the first store's items, the same list that onBindViewHolder indexes. A null
        // list gives zero rows.
        return goods!=null?goods.get(0).items.size():0;
    }

    @Override
    public void onBindViewHolder(ExchangeGoodsHolder holder, int position) {
        final StoresItemBean item = goods.get(0).items.get(position);
        holder.goodsIcon.setAsyncCacheImage(item.product.product_image);
        setCreditValue(holder, item);
        // For example, left_num 3 gives "剩余: 3件".
        holder.goodesRemained.setText("剩余: "+item.left_num+"件");
        // Sold-out items (left_num zero or less) get a grey background and are made unclickable.
        // All other items get the blue selector and a listener that opens the confirmation dialog.
        if (item.left_num<=0) {
            holder.goodsExchange.setBackgroundResource(R.drawable.bt_corner_grey_nostroke_press_sharp);
            holder.goodsExchange.setClickable(false);
        }else {
            holder.goodsExchange.setBackgroundResource(R.drawable.bt_corner_blue_grey_selector);
            holder.goodsExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Object> list = new ArrayList<>();
                    list.add(view);
                    // Hands the clicked view and this listener's class and method names to
                    // MobileDispatcher.monitorListener before any dialog work is done.
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/UmiExchangeGoodsAdapter$1", "onClick", "onClick(Landroid/view/View;)V");
                    // Uses the adapter's stored context, not the clicked view's context.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    // The message shows the raw credit_value with no 万 scaling. credit_type 1 is
                    // labelled 游票 and every other type 游米.
                    confirmDialog.setMessage(context.getString(R.string._exchange_notify, item.title, item.credit_type==1?item.credit_value+"游票":item.credit_value+"游米"))
                            .setNegativeButton(context.getString(R.string._text_common_neg),context.getResources().getDrawable(R.drawable.bt_corner_gray_selected_sharp))
                            .setPositiveButton(context.getString(R.string._text_common_pos),context.getResources().getDrawable(R.drawable.bt_corner_blue_selected_sharp));
                    confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                        @Override
                        public void onClick(ConfirmDialog noticeDialog, int button) {
                            switch (button) {
        					// Button value 1 is the only one that sends the exchange request. Any
        					// other value falls through to default and does nothing.
        					case 1: {
        						// 请求数据
        						OkParams params = new OkParams();
                                // Both ids are turned into strings by joining them with "". The
                                // store id always comes from the first store.
                                params.put("store_id", "" + goods.get(0).store_id);
                                params.put("item_id", "" + item.item_id);
                                // Sends a null token when UserCenter.user() returns null. user()
                                // is called twice, once for the check and once for the value.
                                params.put("ut", UserCenter.user() == null ? null : UserCenter.user().ut);
                                // POSTs to Url.EXCHAGEN_PRODUCT, and the reply is parsed into
                                // ExchangeProResponse.
                                HttpManager.loadData("post", Url.EXCHAGEN_PRODUCT, params, new OnRequestListener<ExchangeProResponse>() {
                                    @Override
                                    public void loadDataSuccess(ExchangeProResponse o) {
                                        // A reply can arrive and still report failure. In that
                                        // case the server's errmsg is shown, and only a successful
                                        // reply fires UmiConsumeEvent.
                                        if (o.isSuccess()){
                                            Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
                                            EventBus.getDefault().post(new UmiConsumeEvent(true));
                                        }else {
                                            Toast.makeText(context, o.errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void loadDataError(Throwable t) {
                                        // Covers request or parsing errors, as opposed to a
                                        // failure the server reports, and shows a fixed retry
                                        // message.
                                        Toast.makeText(context, "兑换失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }, ExchangeProResponse.class);
                    			
        						break;
        					}
        					default:
        						break;
        					}
                        }
                    });
                    // The listener is attached before show() so that the first button press is
                    // handled.
                    confirmDialog.show();
                }
            });
        }
    }

    /**
     * Values over 10000 that divide evenly by 100 are shown in 万 through float division. For
     * example, 25000 gives 2.5, shown as "2.5万游票", and 20000 gives "2.0万游米". 10000 is not over
     * 10000 and 10050 does not divide by 100, so both show in full. A credit_type other than 1 or
     * 2 sets no text.
     */
    private void setCreditValue(ExchangeGoodsHolder holder, StoresItemBean item) {
        if (item.credit_type==1) {
            if (item.credit_value>10000&&item.credit_value%100==0) {
                holder.goodsValue.setText(item.credit_value/10000.0f+"万游票");
            }else {
                holder.goodsValue.setText(item.credit_value+"游票");
            }
        }
        if (item.credit_type==2) {
            if (item.credit_value>10000&&item.credit_value%100==0) {
                holder.goodsValue.setText(item.credit_value/10000.0f+"万游米");
            }else {
                holder.goodsValue.setText(item.credit_value+"游米");
            }
        }
    }

    /**
     * Looks up the four views once for each inflated row, so binding never needs findViewById.
     */
    class ExchangeGoodsHolder extends RecyclerView.ViewHolder{
        public AsyncImageView goodsIcon;
        public TextView goodsValue;
        public Button goodsExchange;
        public TextView goodesRemained;

        public ExchangeGoodsHolder(View itemView) {
            super(itemView);
            goodsIcon = (AsyncImageView) itemView.findViewById(R.id.iv_goods_item_icon);
            goodsValue = (TextView) itemView.findViewById(R.id.tv_lottery_value);
            goodsExchange = (Button) itemView.findViewById(R.id.tv_goods_exchange);
            goodesRemained = (TextView) itemView.findViewById(R.id.tv_goodes_remained);
        }
    }
}
