/*
 * Exposes image-choosing and close calls to page JavaScript and turns them into IMEvent posts on
 * the default EventBus, leaving the work to whichever subscriber handles them. chooseImage saves
 * the page's success and failure callback names in fields, then shows the photograph/album/cancel
 * dialog with this object as its listener. The chosen button posts an event carrying those saved
 * names. Because the names live in shared fields, a later chooseImage call replaces them before an
 * earlier choice is made.
 */
package com.selnomex.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zendarel.yiyue.R;
import com.selnomex.bean.event.base.BaseEvent;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.OnSelectedDialogBtnListener;

import org.greenrobot.eventbus.EventBus;

/**
 * JS给本地提供接口类
 */
public class IMJSInterface implements OnSelectedDialogBtnListener{
	
	/**
	 * Command codes carried in IMEvent.command; subscribers switch on them.
	 */
	public static final int SELECT_IMAGE_FROM_FILE = 0x1001;
	public static final int SELECT_IMAGE_FROM_CAMERA = 0x1002;
	public static final int CLOSE = 0x1003;

	private Context context;
	/**
	 * Callback names from the latest chooseImage call, read when a dialog button is pressed.
	 */
	private String success,failure;

	public IMJSInterface(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 关闭当前的activity
	 */
	@JavascriptInterface
	public void close(){
		EventBus.getDefault().post(new IMEvent(CLOSE));
	}

	/**
	 * 选择本地图片
	 * @param success js回调
	 */
	@JavascriptInterface
	public void chooseImage(String success){
		// The single-argument form passes an empty failure name.
		this.chooseImage(success,"");
	}

	@JavascriptInterface
	public void chooseImage(String success,String failure){
		this.success = success;
		this.failure = failure;
        // Needs an Activity to show the dialog; with any other context the call does nothing and
        // no event is ever posted.
        if (context != null && context instanceof Activity) {
            CommonUnity.showDialog(
                    (Activity) context,
                    context.getString(R.string._account_photograph),
                    context .getString(R.string._account_album),
                    context.getString(R.string._account_cancel),
                    this, false);
        }
	}

	/**
	 * Cancel posts no event, so neither page callback hears about it.
	 */
	@Override
	public void onSelectedDialogBtnNo3() {}

	@Override
	public void onSelectedDialogBtnNo2() {
		EventBus.getDefault().post(new IMEvent(SELECT_IMAGE_FROM_FILE,success,failure));
	}

	@Override
	public void onSelectedDialogBtnNo1() {
		EventBus.getDefault().post(new IMEvent(SELECT_IMAGE_FROM_CAMERA,success,failure));
	}

	/**
	 * command defaults to CLOSE; the one-argument constructor leaves success and failure as empty
	 * strings rather than null.
	 */
	public static class IMEvent extends BaseEvent{
        public int command = CLOSE;
		public String success = "";
		public String failure = "";
        public IMEvent(int command){
            this.command = command;
        }
		public IMEvent(int command,String success,String failure){
			this(command);
			this.success = success;
			this.failure = failure;
		}
	}

}
