/*
 * Inflates a row of three radio buttons and turns clicks on them into video, attention or praise
 * selections for one registered listener. Selection from code goes the other way. setCountBarState
 * posts the type to a Handler, which later checks the matching button, so the check happens on the
 * handler's looper and not inside the call.
 */
package com.selnomex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;

import java.util.ArrayList;
import java.util.List;

public class CountBar extends RelativeLayout{
	
	private Context 		context;
	private RadioButton 	rb_video_count;
	private RadioButton 	rb_attention_count;
	private RadioButton 	rb_praise_count;
	private CountBarClickListener countBarClickListener;
	
	// 按钮被选中的状态枚举
	public enum CountBarSelectType {
		video,
		attention,
		praise
	};
	// 监听子监听被选中
	public interface CountBarClickListener {
		void onSelect(CountBarSelectType type);
	}
	public CountBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	public CountBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * 初始化控件，添加到当前view上
	 */
	private void init(){
		View view = LayoutInflater.from(context).inflate(R.layout.count_bar, null);
		// The inflated row fills the width and wraps its height; findViewById then finds the
		// buttons through this layout.
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rb_video_count=(RadioButton) findViewById(R.id.rb_video_count);
		rb_attention_count=(RadioButton) findViewById(R.id.rb_attention_count);
		rb_praise_count=(RadioButton) findViewById(R.id.rb_praise_count);
		// clickListener and handler are field initializers, which run before the constructor body
		// calls init, so both are non-null here.
		rb_video_count.setOnClickListener(clickListener);
		rb_attention_count.setOnClickListener(clickListener);
		rb_praise_count.setOnClickListener(clickListener);
		
	}
	private OnClickListener clickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			List<Object> list = new ArrayList<>();
			list.add(v);
			MobileDispatcher.monitorListener(list, "com/selnomex/widget/CountBar$2", "onClick",
					"onClick(Landroid/view/View;)V");
			// Matches the clicked view by identity against the three buttons. A click is ignored
			// while no listener is registered.
			if(v==rb_video_count){
				if(countBarClickListener!=null)
					countBarClickListener.onSelect(CountBarSelectType.video);
			}else if(v==rb_attention_count){
				if(countBarClickListener!=null)
					countBarClickListener.onSelect(CountBarSelectType.attention);
			}else if(v==rb_praise_count){
				if(countBarClickListener!=null)
					countBarClickListener.onSelect(CountBarSelectType.praise);
			}
		}
	};
	
	// 处理控件状态更新
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			// The Handler is created without a Looper argument, so it runs on the looper of the
			// thread that constructs the CountBar. msg.obj must be a non-null CountBarSelectType,
			// because equals is called on it.
			CountBarSelectType type=(CountBarSelectType) msg.obj;
			if(type.equals(CountBarSelectType.video)){
				rb_video_count.setChecked(true);
			}else if(type.equals(CountBarSelectType.attention)){
				rb_attention_count.setChecked(true);
			}else if(type.equals(CountBarSelectType.praise)){
				rb_praise_count.setChecked(true);
			}
		}
	};
	// 对外公布方法，更改该tab控件的状态
	public void setCountBarState(CountBarSelectType type){
		final CountBar.CountBarSelectType type1=type;
		// obtainMessage returns a Message already aimed at handler, so setChecked runs only when
		// the queue reaches it, after this method returns.
		Message msg=handler.obtainMessage();
		msg.obj=type1;
		handler.sendMessage(msg);
	}
	// 对外公布方法，设置控件状态点击的监听
	public void setCountBarClickListener(CountBarClickListener countBarClickListener){
		this.countBarClickListener=countBarClickListener;
	}
	
}
