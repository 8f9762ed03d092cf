/*
 * Builds the app's toasts and its dialogs that use the selector layout. getToast reuses one static
 * Toast and gives it a newly inflated view on every call; the showToast overloads show it in the
 * layout's default text color. Each showDialog variant inflates dialog_selector into a translucent
 * Dialog with no title and sets which parts are visible. It then wires click handlers that report
 * each click to MobileDispatcher before acting, and shows the dialog at once. Two variants offer
 * three buttons at the bottom, one shows a centered image or the about section, and one shows a
 * clickable image that launches an action.
 */
package com.selnomex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class CommonUnity {
	/**
	 * Shared by every caller. It is created once with the first caller's application context and
	 * then reused, so each new message replaces the view of the same instance.
	 */
	static Toast toast;

	public static Toast getToast(Context ctx, CharSequence msg, int color) {
		if (toast == null) {
			toast = new Toast(ctx.getApplicationContext());
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		RelativeLayout view = (RelativeLayout) View.inflate(ctx.getApplicationContext(), R.layout.toast, null);
		TextView tv = (TextView) view.findViewById(R.id.toast);
		tv.setText(msg);
		// Any negative value, including the -1 passed by both showToast overloads, keeps the text
		// color set in the layout.
		if(color>=0){
		    tv.setTextColor(color);
		}
		toast.setView(view);
		return toast;
	}

	public static void showToast(Context ctx, CharSequence msg) {
		getToast(ctx, msg, -1).show();
	}

	public static void showToast(Context ctx, int stringId) {
		getToast(ctx, ctx.getText(stringId), -1).show();
	}

	/** 
	 * 底部菜单对话框 
	 */  
	public static void showDialog(Activity context, String btnTxt1, String btnTxt2, String btnTxt3, final OnSelectedDialogBtnListener listener){
		// The listener is called without a null check, so it must be non-null. Each button calls
		// its own listener method and then dismisses; back or an outside touch dismisses without
		// calling any.
		final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
	    d.setContentView(R.layout.dialog_selector);  
	    d.getWindow().setGravity(Gravity.BOTTOM);  
	    RelativeLayout about_us = (RelativeLayout) d.findViewById(R.id.about_us);
		// GONE removes the about section from the layout entirely.
		about_us.setVisibility(View.GONE);
	    Button btn_dialog_no_1 = (Button) d.findViewById(R.id.btn_dialog_no_1);
	    btn_dialog_no_1.setText(btnTxt1);
	    btn_dialog_no_1.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	             List<Object> list = new ArrayList<>();
	             list.add(v);
	             MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$1", "onClick",
	                     "onClick(Landroid/view/View;)V");
	             listener.onSelectedDialogBtnNo1();
	    	     d.dismiss();
	        }  
	    });  
	    Button btn_dialog_no_2 = (Button) d.findViewById(R.id.btn_dialog_no_2);  
	    btn_dialog_no_2.setText(btnTxt2);
	    btn_dialog_no_2.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	             List<Object> list = new ArrayList<>();
	             list.add(v);
	             MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$2", "onClick",
	                     "onClick(Landroid/view/View;)V");
	             listener.onSelectedDialogBtnNo2();
	    	     d.dismiss();
	        }  
	    });  
	    Button btn_dialog_no_3 = (Button) d.findViewById(R.id.btn_dialog_no_3);  
	    btn_dialog_no_3.setText(btnTxt3);
	    btn_dialog_no_3.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	             List<Object> list = new ArrayList<>();
	             list.add(v);
	             MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$3", "onClick",
	                     "onClick(Landroid/view/View;)V");
	             listener.onSelectedDialogBtnNo3();
	    	     d.dismiss();
	        }  
	    });  
	    d.setCancelable(true);  
	    d.setCanceledOnTouchOutside(true);  
	    d.show();  
	}

	/**
	 * 底部菜单对话框
	 */
	public static void showDialog(Activity context, String btnTxt1, String btnTxt2, String btnTxt3, final OnSelectedDialogBtnListener listener,boolean isAboutUs){
		// When isAboutUs is true, the call goes to the five-argument version, which hides the
		// about section with GONE. Otherwise this copy hides it with INVISIBLE, so it still takes
		// up its space.
		if(isAboutUs){
			showDialog(context, btnTxt1,btnTxt2, btnTxt3, listener);
			return;
		}
		final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		d.setContentView(R.layout.dialog_selector);
		d.getWindow().setGravity(Gravity.BOTTOM);
		RelativeLayout about_us = (RelativeLayout) d.findViewById(R.id.about_us);
		about_us.setVisibility(View.INVISIBLE);
		Button btn_dialog_no_1 = (Button) d.findViewById(R.id.btn_dialog_no_1);
		btn_dialog_no_1.setText(btnTxt1);
		btn_dialog_no_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$4", "onClick",
						"onClick(Landroid/view/View;)V");
				listener.onSelectedDialogBtnNo1();
				d.dismiss();
			}
		});
		Button btn_dialog_no_2 = (Button) d.findViewById(R.id.btn_dialog_no_2);
		btn_dialog_no_2.setText(btnTxt2);
		btn_dialog_no_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$5", "onClick",
						"onClick(Landroid/view/View;)V");
				listener.onSelectedDialogBtnNo2();
				d.dismiss();
			}
		});
		Button btn_dialog_no_3 = (Button) d.findViewById(R.id.btn_dialog_no_3);
		btn_dialog_no_3.setText(btnTxt3);
		btn_dialog_no_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$6", "onClick",
						"onClick(Landroid/view/View;)V");
				listener.onSelectedDialogBtnNo3();
				d.dismiss();
			}
		});
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		d.show();
	}
	
	 /** 
     * 居中 菜单对话框
     */ 
	@SuppressWarnings("deprecation")
	public static void showDialog(Activity context, String imgUrl){

		final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		d.setContentView(R.layout.dialog_selector);
		d.getWindow().setGravity(Gravity.CENTER);
		LinearLayout btn = (LinearLayout) d.findViewById(R.id.btn_dialog);
		// Hides the button bar, so this dialog has no buttons.
		btn.setVisibility(View.GONE);
		int screenWidth = AndroidUtils.getScreenWidth(context);
		
		final RelativeLayout rl = (RelativeLayout) d.findViewById(R.id.about_us);
		AsyncImageView imageView = (AsyncImageView) d.findViewById(R.id.ivImg);
		RelativeLayout rootView = (RelativeLayout) d.findViewById(R.id.dialog);
		// A tap on the root layout dismisses whatever is shown.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$7", "onClick",
						"onClick(Landroid/view/View;)V");
				d.dismiss();
			}
		});
		
		// With a non-empty URL only the image shows, and an outside touch dismisses. Otherwise the
		// about section shows, and only back dismisses.
		if(!StringUtils.isEmpty(imgUrl)){
			rl.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// 根据屏幕计算图片宽高
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
			params.width = screenWidth;
			// Height is 1.1 times the screen width, truncated: a width of 1080 gives a height of
			// 1188.
			params.height = (int) (screenWidth * 1.1);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAsyncCacheImage(imgUrl);
			d.setCancelable(true);
			d.setCanceledOnTouchOutside(true);
		}else{
			rl.setVisibility(View.VISIBLE);
			d.setCancelable(true);
			d.setCanceledOnTouchOutside(false);
		}
		d.show();
	}

	/**
	 * Shows the image inside the about section with a close button. Neither back nor an outside
	 * touch closes it, so only the close button or a tap on the image dismisses it. type must be
	 * non-null, and for "app" or "app_h5" the context must be a BasePluginFragmentActivity, since
	 * the click handler casts it.
	 */
	public static void showDialog(final Activity context, String imgUrl, final String action, final String type){

		final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		d.setContentView(R.layout.dialog_selector);
		d.getWindow().setGravity(Gravity.CENTER);
		LinearLayout btn = (LinearLayout) d.findViewById(R.id.btn_dialog);
		btn.setVisibility(View.GONE);
		final RelativeLayout rl = (RelativeLayout) d.findViewById(R.id.about_us);
		rl.setVisibility(View.VISIBLE);
		AsyncImageView imageView = (AsyncImageView) d.findViewById(R.id.iv_about_us);
		ImageView btn_close = (ImageView) d.findViewById(R.id.btn_close);
		btn_close.setVisibility(View.VISIBLE);
		imageView.setAsyncCacheImage(imgUrl);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$8", "onClick",
						"onClick(Landroid/view/View;)V");
				// "app" and "app_h5" send action through CommandUtils.parseCommand and start the
				// result as a plugin activity; a null result starts nothing but still dismisses.
				// Any other type opens action as a URI with ACTION_VIEW.
				if(type.equals("app") || type.equals("app_h5")){
					WXIntent wxIntent = CommandUtils.parseCommand(action);
					if (wxIntent != null) {
						((BasePluginFragmentActivity)context).startPluginActivity(wxIntent);
					}
				}else{
					Intent intent =new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(action);
					intent.setData(content_url);
					context.startActivity(intent);
				}
				d.dismiss();
			}
		});
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/util/CommonUnity$9", "onClick",
						"onClick(Landroid/view/View;)V");
				d.dismiss();
			}
		});
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		d.show();
	}
}
